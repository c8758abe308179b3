package com.tivoli.jmx.modelmbean;

import java.util.HashMap;

/**
 * The map that holds the fields of a descriptor, keyed by normalized field name.
 */
public class DescriptorHashMap extends HashMap
{
    /**
     * The capacity only sizes the table; it does not limit the number of fields.
     */
    public DescriptorHashMap(int initialCapacity)
    {
        super(initialCapacity);
    }
}
