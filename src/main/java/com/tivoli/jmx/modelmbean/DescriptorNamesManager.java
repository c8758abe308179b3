/*
 * Maps descriptor field names to one spelling. A static table from the lower-case form of each
 * known field to its canonical form is built once, and normalize looks names up in it.
 */
package com.tivoli.jmx.modelmbean;

import java.util.HashMap;
import java.util.Map;

/**
 * Descriptor field names are case-insensitive: a known field name, in any case, becomes its
 * canonical spelling, and any other name becomes lower case.
 */
public final class DescriptorNamesManager
{
    private static final String[] KNOWN_FIELDS = { "name", "descriptorType", "displayName",
            "class", "role", "getMethod", "setMethod", "value", "default", "currencyTimeLimit",
            "lastUpdatedTimeStamp", "lastReturnedValue", "lastReturnedTimeStamp", "persistPolicy",
            "persistPeriod", "persistLocation", "persistName", "log", "logFile", "visibility",
            "severity", "messageID", "messageText", "presentationString", "protocolMap",
            "iterable", "export", "targetObject", "targetType" };

    /**
     * Keyed by lower-case name, valued by the canonical spelling.
     */
    private static final Map canonical = new HashMap();

    static
    {
        for (int i = 0; i < KNOWN_FIELDS.length; i++)
            canonical.put(KNOWN_FIELDS[i].toLowerCase(), KNOWN_FIELDS[i]);
    }

    private DescriptorNamesManager()
    {}

    public static String normalize(String name)
    {
        if (name == null)
            return null;
        String lower = name.toLowerCase();
        String known = (String) canonical.get(lower);
        // Example: "GETMETHOD" gives "getMethod" and "MyField" gives "myfield"; null stays null.
        return known != null ? known : lower;
    }
}
