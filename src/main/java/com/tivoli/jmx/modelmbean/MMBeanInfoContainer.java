package com.tivoli.jmx.modelmbean;

import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.RequiredModelMBean;

/**
 * Holds the owning model MBean and its own copy of the info, shared by the parts that do the
 * MBean's work.
 */
public class MMBeanInfoContainer
{
    private final RequiredModelMBean owner;

    private ModelMBeanInfoSupport info;

    /**
     * Without an info, an empty one named after RequiredModelMBean's class, so that the MBean can
     * still be registered.
     */
    public MMBeanInfoContainer(RequiredModelMBean owner)
    {
        this.owner = owner;
        // An empty description and null feature arrays give an info with no attributes,
        // operations, constructors or notifications.
        this.info = new ModelMBeanInfoSupport(RequiredModelMBean.class.getName(), "", null, null,
                null, null);
    }

    public MMBeanInfoContainer(RequiredModelMBean owner, ModelMBeanInfo info)
    {
        this.owner = owner;
        // The container always holds a new ModelMBeanInfoSupport built from the argument, never
        // the caller's object itself.
        setMMBeanInfo(info);
    }

    public RequiredModelMBean getOwner()
    {
        return owner;
    }

    /**
     * Returns the live info; a caller that changes it changes the container's info. Use
     * getMMBeanInfoCloned for a copy.
     */
    public synchronized ModelMBeanInfoSupport getMMBeanInfo()
    {
        return info;
    }

    public synchronized ModelMBeanInfoSupport getMMBeanInfoCloned()
    {
        return (ModelMBeanInfoSupport) info.clone();
    }

    public synchronized void setMMBeanInfo(ModelMBeanInfo info)
    {
        // Replaces the whole info under the same lock the getters use.
        this.info = new ModelMBeanInfoSupport(info);
    }
}
