package com.tivoli.jmx.loading;

import com.tivoli.jmx.GenericMBean;

/**
 * A slot of the default loader repository: its index, and the class-loader MBean in it (null for
 * a default loader).
 */
public class LoaderInfo
{
    /**
     * The slot's index when this was made, which a later removal from the repository can make
     * stale.
     */
    private final int index;

    private final GenericMBean mbean;

    public LoaderInfo(int index, GenericMBean mbean)
    {
        this.index = index;
        this.mbean = mbean;
    }

    public int getIndex()
    {
        return index;
    }

    public GenericMBean getMBean()
    {
        return mbean;
    }
}
