/*
 * Stand-in for the logging library's MessageCatalog, which can't be had: a java.util.ResourceBundle
 * whose texts are formatted with java.text.MessageFormat. A String[] (or any Object[]) given as the
 * one parameter fills {0}, {1}, ...
 */
package com.ibm.logging;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class MessageCatalog
{
    private final ResourceBundle bundle;

    public MessageCatalog(String bundleName)
    {
        this.bundle = ResourceBundle.getBundle(bundleName);
    }

    public String getMessage(String key)
    {
        return getMessage(key, null, null);
    }

    public String getMessage(String key, Object param)
    {
        return getMessage(key, param, null);
    }

    public String getMessage(String key, Object param1, Object param2)
    {
        Object[] params = param1 instanceof Object[] ? (Object[]) param1
                : new Object[] { param1, param2 };
        return MessageFormat.format(bundle.getString(key), params);
    }
}
