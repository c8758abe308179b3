/*
 * Stand-in for the logging library's Logger, which can't be had. It looks each message key up in
 * its component's catalog and hands the record on to java.util.logging (through System.Logger,
 * which the java.management module can reach), under a logger named for the component: type 1 at
 * FINE, 2 at WARNING, 4 at SEVERE.
 */
package com.ibm.logging;

public class Logger implements MessageLogger
{
    private final System.Logger logger;

    private final MessageCatalog catalog;

    public Logger(String component, MessageCatalog catalog)
    {
        this.logger = System.getLogger(component);
        this.catalog = catalog;
    }

    public void message(long type, Object source, String method, String key)
    {
        log(type, source, method, catalog, key, null, null);
    }

    public void message(long type, Object source, String method, String key, Object param)
    {
        log(type, source, method, catalog, key, param, null);
    }

    public void message(long type, Object source, String method, String key, Object param1,
            Object param2)
    {
        log(type, source, method, catalog, key, param1, param2);
    }

    public void msg(long type, Object source, String method, String key, String catalogName)
    {
        log(type, source, method, new MessageCatalog(catalogName), key, null, null);
    }

    public void exception(long type, Object source, String method, Throwable throwable)
    {
        System.Logger.Level level = level(type);
        if (logger.isLoggable(level))
            logger.log(level, where(source, method), throwable);
    }

    private void log(long type, Object source, String method, MessageCatalog messages, String key,
            Object param1, Object param2)
    {
        System.Logger.Level level = level(type);
        if (logger.isLoggable(level))
            logger.log(level, where(source, method) + ": "
                    + messages.getMessage(key, param1, param2));
    }

    private static System.Logger.Level level(long type)
    {
        // System.Logger's DEBUG, WARNING and ERROR are java.util.logging's FINE, WARNING, SEVERE.
        if (type >= 4L)
            return System.Logger.Level.ERROR;
        return type >= 2L ? System.Logger.Level.WARNING : System.Logger.Level.DEBUG;
    }

    private static String where(Object source, String method)
    {
        String name = source instanceof String ? (String) source : source.getClass().getName();
        return name + "." + method;
    }
}
