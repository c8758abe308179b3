/*
 * Builds fresh DescriptorSupport instances for each kind of model MBean feature. Feature
 * descriptors go through create, which sets name, descriptorType and a displayName equal to the
 * name, plus a role when one is given. The MBean descriptor is instead filled by DescriptorFiller,
 * which adds name, displayName and the persistence, log and visibility defaults.
 */
package com.tivoli.jmx.modelmbean;

import javax.management.modelmbean.DescriptorSupport;

/**
 * Makes the default descriptor of each kind: a valid descriptor with name, descriptorType and
 * displayName, and the role of operations and constructors.
 */
public final class DefaultDescriptorFactory
{
    private DefaultDescriptorFactory()
    {}

    public static DescriptorSupport createDefaultAttributeDescriptorInstance(String name)
    {
        return create(name, "attribute", null);
    }

    public static DescriptorSupport createDefaultAttributeDescriptorInstance(String name,
            String type)
    {
        return createDefaultAttributeDescriptorInstance(name);
    }

    public static DescriptorSupport createDefaultOperationDescriptorInstance(String name)
    {
        // Operations and constructors share descriptorType "operation" and differ only in role.
        return create(name, "operation", "operation");
    }

    public static DescriptorSupport createDefaultConstructorDescriptorInstance(String name)
    {
        return create(name, "operation", "constructor");
    }

    public static DescriptorSupport createDefaultNotificationDescriptorInstance(String name)
    {
        return create(name, "notification", null);
    }

    public static DescriptorSupport createDefaultModelMBeanInfoSupportDescriptorInstance(
            String name, String displayName)
    {
        DescriptorSupport descriptor = new DescriptorSupport();
        // descriptorType is set first; fill only adds fields that are absent, so it leaves this
        // one alone and supplies the rest.
        descriptor.setField("descriptorType", "mbean");
        DescriptorFiller.fill(descriptor, name, displayName);
        return descriptor;
    }

    private static DescriptorSupport create(String name, String descriptorType, String role)
    {
        DescriptorSupport descriptor = new DescriptorSupport();
        descriptor.setField("name", name);
        descriptor.setField("descriptorType", descriptorType);
        descriptor.setField("displayName", name);
        if (role != null)
            descriptor.setField("role", role);
        return descriptor;
    }
}
