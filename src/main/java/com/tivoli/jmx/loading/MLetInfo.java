package com.tivoli.jmx.loading;

import javax.management.ObjectName;

/**
 * One MLET tag of an MLET file. When the tag breaks the format, exception tells how.
 */
public class MLetInfo
{
    /** The class of the MBean (CODE), or null. */
    public String code;

    /** The .ser file of the MBean (OBJECT), or null. */
    public String object;

    /** The jar files (ARCHIVE). */
    public String[] archive;

    /** The URL the archives are relative to (CODEBASE), or null for the MLET file's own. */
    public String codebase;

    /** The name the MBean is registered under (NAME), or null. */
    public ObjectName name;

    /** The types of the ARG tags, never null. */
    public String[] signature = new String[0];

    /** The values of the ARG tags, never null. */
    public String[] paramsStringValues = new String[0];

    /** The constructor arguments built from the ARG tags. */
    public Object[] params;

    /** What is wrong with the tag, or null. */
    public Throwable exception;
}
