/*
 * Gives descriptors their model MBean feature infos: isContained looks up an existing info by the
 * descriptor's name field, and the create methods build a new info of each feature kind from the
 * descriptor, taking name and displayName from its fields. Only the attribute builder reads the
 * model MBean info, using the getter or setter operation to pick a type. Built operations and
 * constructors get no parameters, and operations report a void return type and UNKNOWN impact.
 */
package com.tivoli.jmx.modelmbean;

import javax.management.Descriptor;
import javax.management.DescriptorAccess;
import javax.management.MBeanException;
import javax.management.MBeanFeatureInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanConstructorInfo;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanNotificationInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;

/**
 * Finds the feature that a descriptor describes, and builds a new feature from its descriptor.
 */
public final class MMBMetadataBuilder
{
    /**
     * Zero-length, so this one array can be shared by every operation and constructor built here
     * without any contents to alter.
     */
    private static final MBeanParameterInfo[] NO_PARAMETERS = new MBeanParameterInfo[0];

    private MMBMetadataBuilder()
    {}

    /**
     * @return the stored info whose name is the descriptor's name field, or null.
     */
    public static DescriptorAccess isContained(Descriptor descriptor, MBeanFeatureInfo[] infos)
    {
        // A null name field matches nothing, because String.equals(null) is false, so the search
        // ends with null.
        Object name = descriptor.getFieldValue("name");
        for (int i = 0; i < infos.length; i++)
        {
            // Null slots are skipped, and the first match wins, so with duplicate names a later
            // info is never returned. The cast needs the matching info to implement
            // DescriptorAccess; a plain MBeanFeatureInfo would throw ClassCastException.
            if (infos[i] != null && infos[i].getName().equals(name))
                return (DescriptorAccess) infos[i];
        }
        return null;
    }

    /**
     * Readable with a getMethod, writable with a setMethod; of the return type of the operation
     * that getMethod names, else of the parameter type of the one that setMethod names, else of
     * java.lang.Object.
     */
    public static ModelMBeanAttributeInfo createMMBAttributeInfo(Descriptor descriptor,
            ModelMBeanInfo modelMBeanInfo) throws MBeanException
    {
        String getMethod = (String) descriptor.getFieldValue("getMethod");
        String setMethod = (String) descriptor.getFieldValue("setMethod");
        // Kept when no operation is found, for example when the descriptor has neither getMethod
        // nor setMethod, or names operations the info does not hold.
        String type = Object.class.getName();
        // ModelMBeanInfo.getOperation declares MBeanException, which is why this method declares
        // it too; it is called only with a non-null name.
        MBeanOperationInfo getter = getMethod != null ? modelMBeanInfo.getOperation(getMethod)
                : null;
        MBeanOperationInfo setter = setMethod != null ? modelMBeanInfo.getOperation(setMethod)
                : null;
        // The getter wins: if getMethod names an operation returning int and setMethod one taking
        // long, the type is int. A setter with an empty signature leaves java.lang.Object.
        if (getter != null)
            type = getter.getReturnType();
        else if (setter != null && setter.getSignature().length > 0)
            type = setter.getSignature()[0].getType();
        // Readable and writable follow whether the method fields are present, not whether their
        // operations were found; isIs is always false.
        return new ModelMBeanAttributeInfo(name(descriptor), type, displayName(descriptor),
                getMethod != null, setMethod != null, false, descriptor);
    }

    public static ModelMBeanOperationInfo createMMBOperationInfo(Descriptor descriptor)
    {
        // Only name and displayName are read from the descriptor, so signature, return type and
        // impact are fixed values.
        return new ModelMBeanOperationInfo(name(descriptor), displayName(descriptor),
                NO_PARAMETERS, "void", MBeanOperationInfo.UNKNOWN, descriptor);
    }

    public static ModelMBeanConstructorInfo createMMBConstructorInfo(Descriptor descriptor)
    {
        return new ModelMBeanConstructorInfo(name(descriptor), displayName(descriptor),
                NO_PARAMETERS, descriptor);
    }

    public static ModelMBeanNotificationInfo createMMBNotificationInfo(Descriptor descriptor)
    {
        // No notification types are read from the descriptor, so the types array is empty.
        return new ModelMBeanNotificationInfo(new String[0], name(descriptor),
                displayName(descriptor), descriptor);
    }

    /**
     * The cast throws ClassCastException if the name field holds something other than a String;
     * the same holds for displayName below.
     */
    private static String name(Descriptor descriptor)
    {
        return (String) descriptor.getFieldValue("name");
    }

    private static String displayName(Descriptor descriptor)
    {
        return (String) descriptor.getFieldValue("displayName");
    }
}
