package com.tivoli.jmx.modelmbean;

import com.ibm.logging.MessageCatalog;
import com.tivoli.jmx.utils.JmxLog;

import java.util.Arrays;
import java.util.List;

/**
 * Converts the String value of a typed descriptor field to the field's type.
 */
public final class MMBConverter
{
    /**
     * One catalog is shared by every call; its messages come from the ModelMBean bundle.
     */
    private static final MessageCatalog mc = JmxLog.getMessageCatalog("ModelMBean");

    static final List INTEGER_FIELDS = Arrays.asList(new String[] { "currencyTimeLimit",
            "persistPeriod", "visibility", "severity" });

    static final List LONG_FIELDS = Arrays.asList(new String[] { "lastUpdatedTimeStamp",
            "lastReturnedTimeStamp" });

    static final List BOOLEAN_FIELDS = Arrays.asList(new String[] { "log", "iterable" });

    private MMBConverter()
    {}

    /**
     * @param normalizedName the field name, as DescriptorNamesManager.normalize gives it.
     * @return the value as an Integer, Long or Boolean for a typed field, else the text itself.
     * @exception IllegalArgumentException if the text does not convert.
     */
    public static Object getInstance(String normalizedName, String text)
    {
        // Text is trimmed first, so " 5 " gives 5. A NumberFormatException is an
        // IllegalArgumentException, which is what callers are told to expect.
        if (INTEGER_FIELDS.contains(normalizedName))
            return Integer.valueOf(text.trim());
        if (LONG_FIELDS.contains(normalizedName))
            return Long.valueOf(text.trim());
        if (BOOLEAN_FIELDS.contains(normalizedName))
        {
            String flag = text.trim();
            // Only true/T/false/F are accepted, in any case. Anything else throws, including blank
            // text.
            if (flag.equalsIgnoreCase("true") || flag.equalsIgnoreCase("T"))
                return Boolean.TRUE;
            if (flag.equalsIgnoreCase("false") || flag.equalsIgnoreCase("F"))
                return Boolean.FALSE;
            throw new IllegalArgumentException(mc.getMessage("JMXmd0020E", normalizedName, text));
        }
        // Any field not in the three lists keeps its text unchanged.
        return text;
    }
}
