package com.tivoli.jmx.utils;

import com.ibm.logging.Logger;
import com.ibm.logging.MessageCatalog;
import com.ibm.logging.MessageLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the message logger and the message catalog of a component ("Loading", "Timer",
 * "ModelMBean"). The catalog of a component is the bundle com.tivoli.jmx.&lt;component&gt;Messages.
 */
public final class JmxLog
{
    /**
     * Guarded by the class lock in getMessageLogger, so each component gets exactly one logger.
     */
    private static final Map loggers = new HashMap();

    private JmxLog()
    {}

    public static synchronized MessageLogger getMessageLogger(String component)
    {
        MessageLogger logger = (MessageLogger) loggers.get(component);
        if (logger == null)
        {
            logger = new Logger(component, getMessageCatalog(component));
            loggers.put(component, logger);
        }
        return logger;
    }

    public static MessageCatalog getMessageCatalog(String component)
    {
        // Not cached: every call builds a new catalog for the component's bundle.
        return new MessageCatalog("com.tivoli.jmx." + component + "Messages");
    }
}
