package com.tivoli.jmx.modelmbean;

import javax.management.Descriptor;

/**
 * Gives an MBean descriptor the fields it lacks: name, displayName and the MBean defaults
 * persistPolicy never, log false and visibility 1. Fields that are present stay as they are.
 */
public final class DescriptorFiller
{
    private DescriptorFiller()
    {}

    public static void fill(Descriptor descriptor, String name, String displayName)
    {
        fillField(descriptor, "name", name);
        fillField(descriptor, "displayName", displayName);
        fillField(descriptor, "persistPolicy", "never");
        fillField(descriptor, "log", Boolean.FALSE);
        // 1 is the lowest visibility the validator accepts (range 1 to 4).
        fillField(descriptor, "visibility", Integer.valueOf(1));
    }

    private static void fillField(Descriptor descriptor, String field, Object value)
    {
        // A field counts as missing when getFieldValue returns null.
        if (descriptor.getFieldValue(field) == null)
            descriptor.setField(field, value);
    }
}
