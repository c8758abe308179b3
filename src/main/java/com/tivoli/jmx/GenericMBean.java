package com.tivoli.jmx;

import com.ibm.logging.MessageCatalog;
import com.tivoli.jmx.utils.JmxLog;

/**
 * A class-loader MBean as the default loader repository holds it, from the time it is registered
 * until it leaves the repository.
 */
public class GenericMBean
{
    private static final MessageCatalog mc = JmxLog.getMessageCatalog("Loading");

    private final ClassLoader loader;

    /**
     * Starts true because an instance is made when its loader is added; leave() sets it false and
     * nothing sets it back.
     */
    private boolean inRepository = true;

    public GenericMBean(ClassLoader loader)
    {
        this.loader = loader;
    }

    public ClassLoader getLoader()
    {
        return loader;
    }

    /**
     * Marks a use of the MBean.
     *
     * @exception IllegalStateException once the MBean has left the repository.
     */
    public synchronized void request(int use)
    {
        // Synchronized with leave(), so a request after leave() has returned always fails.
        if (!inRepository)
            throw new IllegalStateException(mc.getMessage("JMXlg0020E"));
    }

    /**
     * Ends a use of the MBean; a use holds nothing that has to be given back.
     */
    public void release(int use)
    {}

    /**
     * Called when the MBean leaves the repository.
     */
    public synchronized void leave()
    {
        inRepository = false;
    }
}
