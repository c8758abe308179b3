/*
 * Checks descriptors against the rules for their kind. Each factory method returns a
 * DescriptorValidator holding up to three extra constraints: a required descriptorType, a
 * constructor-role rule, and a type for value and default. isValidDescriptor first applies the
 * general rules shared by all kinds (name, descriptorType, ranges, boolean fields, persistPolicy,
 * role). It then applies the constraints the validator holds.
 */
package com.tivoli.jmx.modelmbean;

import java.util.Arrays;
import java.util.List;

import javax.management.Descriptor;

/**
 * Gives the validators of descriptors: the general one (what DescriptorSupport.isValid asks), and
 * one for each kind of descriptor, which adds the rules of its kind.
 */
public final class DescriptorValidatorFactory
{
    /**
     * Compared exactly, so "Attribute" is rejected.
     */
    private static final List DESCRIPTOR_TYPES = Arrays.asList(new String[] { "attribute",
            "operation", "notification", "mbean" });

    /**
     * Held in lower case; persistPolicy is lower-cased before lookup, so "OnUpdate" passes.
     */
    private static final List PERSIST_POLICIES = Arrays.asList(new String[] { "onupdate",
            "ontimer", "nomoreoftenthan", "always", "never" });

    private static final List ROLES = Arrays.asList(new String[] { "operation", "getter",
            "setter", "constructor" });

    /** The range of each typed field: its name, then its lowest and highest value. */
    private static final Object[][] RANGES = { { "currencyTimeLimit", -1L, Long.MAX_VALUE },
            { "persistPeriod", -1L, Long.MAX_VALUE }, { "visibility", 1L, 4L },
            { "severity", 0L, 6L }, { "lastUpdatedTimeStamp", 0L, Long.MAX_VALUE },
            { "lastReturnedTimeStamp", 0L, Long.MAX_VALUE } };

    /**
     * A null constructorRole means the role is not checked.
     */
    private static final Boolean ANY_ROLE = null;

    private DescriptorValidatorFactory()
    {}

    public static DescriptorValidator getDescriptorSupportValidator()
    {
        return new DescriptorValidator(null, ANY_ROLE, null);
    }

    public static DescriptorValidator getAttributeDescriptorValidator(String attributeType)
    {
        return new DescriptorValidator("attribute", ANY_ROLE, attributeType);
    }

    public static DescriptorValidator getOperationDescriptorValidator()
    {
        // Any role but constructor passes, a missing role included, since
        // "constructor".equals(null) is false.
        return new DescriptorValidator("operation", Boolean.FALSE, null);
    }

    public static DescriptorValidator getConstructorDescriptorValidator()
    {
        // The role must be exactly "constructor".
        return new DescriptorValidator("operation", Boolean.TRUE, null);
    }

    public static DescriptorValidator getNotificationDescriptorValidator()
    {
        return new DescriptorValidator("notification", ANY_ROLE, null);
    }

    public static DescriptorValidator getModelMBeanInfoSupportValidator()
    {
        return new DescriptorValidator("mbean", ANY_ROLE, null);
    }

    public static final class DescriptorValidator
    {
        /** The descriptorType the kind needs, or null for the general rules alone. */
        private final String descriptorType;

        /** Whether the role must be constructor (true), must not be (false), or either (null). */
        private final Boolean constructorRole;

        /** The type that a value or default must be of, or null. */
        private final String attributeType;

        /**
         * Package-private, so code outside this package gets validators only from the factory
         * methods.
         */
        DescriptorValidator(String descriptorType, Boolean constructorRole, String attributeType)
        {
            this.descriptorType = descriptorType;
            this.constructorRole = constructorRole;
            this.attributeType = attributeType;
        }

        public boolean isValidDescriptor(Descriptor descriptor)
        {
            // A null descriptor is invalid for every kind.
            if (descriptor == null || !isValidInGeneral(descriptor))
                return false;
            if (descriptorType != null
                    && !descriptorType.equals(descriptor.getFieldValue("descriptorType")))
                return false;
            if (constructorRole != null
                    && constructorRole.booleanValue() != "constructor".equals(descriptor
                            .getFieldValue("role")))
                return false;
            // Both value and default must match attributeType through Reflector.isInstance; a
            // missing one passes.
            return attributeType == null || (isOfType(descriptor.getFieldValue("value"))
                    && isOfType(descriptor.getFieldValue("default")));
        }

        private boolean isOfType(Object value)
        {
            return value == null || Reflector.isInstance(value, attributeType);
        }

        private static boolean isValidInGeneral(Descriptor descriptor)
        {
            Object name = descriptor.getFieldValue("name");
            Object type = descriptor.getFieldValue("descriptorType");
            // The name must be a non-empty String.
            if (!(name instanceof String) || ((String) name).length() == 0
                    || !DESCRIPTOR_TYPES.contains(type))
                return false;
            for (int i = 0; i < RANGES.length; i++)
            {
                if (!isInRange(descriptor, RANGES[i]))
                    return false;
            }
            // Each field listed in MMBConverter.BOOLEAN_FIELDS must be absent, a Boolean, or a
            // String that converts to a Boolean.
            for (int i = 0; i < MMBConverter.BOOLEAN_FIELDS.size(); i++)
            {
                if (!isOfTypeOrConverts(descriptor, (String) MMBConverter.BOOLEAN_FIELDS.get(i),
                        Boolean.class))
                    return false;
            }
            Object policy = descriptor.getFieldValue("persistPolicy");
            if (policy != null && !(policy instanceof String
                    && PERSIST_POLICIES.contains(((String) policy).toLowerCase())))
                return false;
            Object role = descriptor.getFieldValue("role");
            // role is compared exactly against the four known roles; an absent role passes.
            return role == null || ROLES.contains(role);
        }

        private static boolean isInRange(Descriptor descriptor, Object[] range)
        {
            String field = (String) range[0];
            Object value = descriptor.getFieldValue(field);
            if (value == null)
                return true;
            // Fields in MMBConverter.LONG_FIELDS must be Long and the others Integer; any other
            // Number class fails the check below.
            Class type = MMBConverter.LONG_FIELDS.contains(field) ? Long.class : Integer.class;
            if (!isOfTypeOrConverts(descriptor, field, type))
                return false;
            // The check above passed, so a String here converts to a Long or Integer and the cast
            // holds.
            long number = value instanceof Number ? ((Number) value).longValue()
                    : ((Number) MMBConverter.getInstance(field, (String) value)).longValue();
            // Both bounds are inclusive: visibility 4 or "4" passes and 5 fails; currencyTimeLimit
            // -1 passes and -2 fails.
            return number >= ((Long) range[1]).longValue()
                    && number <= ((Long) range[2]).longValue();
        }

        /** A typed field holds its type, or a String that converts to it. */
        private static boolean isOfTypeOrConverts(Descriptor descriptor, String field,
                Class type)
        {
            Object value = descriptor.getFieldValue(field);
            if (value == null || type.isInstance(value))
                return true;
            try
            {
                // Only a conversion that throws IllegalArgumentException counts as invalid; any
                // other exception leaves the method. A non-String of the wrong class fails.
                return value instanceof String && type.isInstance(MMBConverter.getInstance(field,
                        (String) value));
            }
            catch (IllegalArgumentException e)
            {
                return false;
            }
        }
    }
}
