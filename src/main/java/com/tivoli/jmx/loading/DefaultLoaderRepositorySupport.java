package com.tivoli.jmx.loading;

import com.tivoli.jmx.GenericMBean;

import java.util.Vector;

import javax.management.loading.DefaultLoaderRepository;

/**
 * Keeps the slots of the default loader repository in order: slot 0 the system class loader, then
 * each class-loader MBean (MLet) registered in an MBean server. The loaders list of
 * DefaultLoaderRepository holds the loader of each slot at the slot's index.
 */
public class DefaultLoaderRepositorySupport extends DefaultLoaderRepository
{
    /** The MBean of each slot, at the slot's index; null for a default loader. */
    private static final Vector mbeans = new Vector();

    /**
     * Slot 0 is filled once, at class initialization, with the system class loader and no MBean.
     */
    static
    {
        if (loaders == null)
            loaders = new Vector();
        loaders.addElement(ClassLoader.getSystemClassLoader());
        mbeans.addElement(null);
    }

    /**
     * Both vectors grow together, so a loader and its MBean always share an index.
     */
    public static synchronized void addLoader(ClassLoader loader)
    {
        loaders.addElement(loader);
        mbeans.addElement(new GenericMBean(loader));
    }

    /**
     * Only the first matching slot is removed, and slot 0 never matches because its MBean is null.
     * An unknown loader changes nothing. Later slots shift down by one.
     */
    public static synchronized void removeLoader(ClassLoader loader)
    {
        for (int i = 0; i < mbeans.size(); i++)
        {
            GenericMBean mbean = (GenericMBean) mbeans.elementAt(i);
            if (mbean != null && mbean.getLoader() == loader)
            {
                mbean.leave();
                mbeans.removeElementAt(i);
                loaders.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * The indices hold at the time of the call; a later removal can shift the slots they name.
     */
    public static synchronized LoaderInfo[] getLoaders()
    {
        LoaderInfo[] infos = new LoaderInfo[mbeans.size()];
        for (int i = 0; i < infos.length; i++)
            infos[i] = new LoaderInfo(i, (GenericMBean) mbeans.elementAt(i));
        return infos;
    }
}
