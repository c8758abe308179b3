/*
 * Serves a model MBean's attribute reads, attribute writes and operation calls from the
 * ModelMBeanInfo held by the container. Reads and writes follow each attribute descriptor's
 * getMethod and setMethod. These are run through invoke against the managed resource, so they must
 * also be declared as operations. Values are cached in the descriptor under currencyTimeLimit and
 * lastUpdatedTimeStamp and handed back to the info. setManagedResource must be called before any
 * operation can run, and writes report through the container's owner.
 */
package com.tivoli.jmx.modelmbean;

import com.ibm.logging.MessageCatalog;
import com.ibm.logging.MessageLogger;
import com.tivoli.jmx.ParameterTypes;
import com.tivoli.jmx.utils.JmxLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.Descriptor;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.ReflectionException;
import javax.management.RuntimeErrorException;
import javax.management.RuntimeMBeanException;
import javax.management.RuntimeOperationsException;
import javax.management.ServiceNotFoundException;
import javax.management.modelmbean.InvalidTargetObjectTypeException;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;

/**
 * The attributes and operations of a model MBean: read, written and invoked on its managed
 * resource as the descriptors of its info say, with the values cached in the descriptors.
 */
public class DynamicModelMBeanSupport
{
    private final MessageLogger ml = JmxLog.getMessageLogger("ModelMBean");

    private final MessageCatalog mc = JmxLog.getMessageCatalog("ModelMBean");

    private final MMBeanInfoContainer container;

    /**
     * Null until setManagedResource is called; invoke refuses every operation while it is null.
     */
    private Object managedResource;

    public DynamicModelMBeanSupport(MMBeanInfoContainer container)
    {
        this.container = container;
    }

    /**
     * @exception InvalidTargetObjectTypeException for a type other than ObjectReference.
     */
    public void setManagedResource(Object resource, String type)
            throws InvalidTargetObjectTypeException
    {
        if (resource == null)
            throw nullArgument("ManagedResource");
        // The type is compared without case, so "objectreference" is accepted; the resource is
        // checked for null first.
        if (!"ObjectReference".equalsIgnoreCase(type))
            throw new InvalidTargetObjectTypeException(mc.getMessage("JMXmd0022E", type));
        managedResource = resource;
    }

    /**
     * The stored value while it is valid, else the result of the operation that getMethod names;
     * with no getMethod, the value field, else the default.
     */
    public Object getAttribute(String name)
            throws AttributeNotFoundException, MBeanException, ReflectionException
    {
        if (name == null)
            throw nullArgument("AttributeName");
        ModelMBeanAttributeInfo attribute = findAttribute(name);
        if (!attribute.isReadable())
            throw new AttributeNotFoundException(mc.getMessage("JMXmd0023E", name));
        Descriptor descriptor = attribute.getDescriptor();
        String getMethod = (String) descriptor.getFieldValue("getMethod");
        // Without a getMethod the descriptor is the only store, so no caching rule applies.
        if (getMethod == null)
        {
            Object value = descriptor.getFieldValue("value");
            return value != null ? value : descriptor.getFieldValue("default");
        }
        Long limit = currencyTimeLimit(descriptor);
        // A cached value still within currencyTimeLimit is returned without calling the resource.
        if (isValid(limit, descriptor))
            return descriptor.getFieldValue("value");
        Object value = invoke(getMethod, new Object[0], new String[0]);
        // Only a limit of 0 or more caches the result; with a negative or absent limit, each read
        // calls the getMethod again.
        if (limit != null && limit.longValue() >= 0)
            store(descriptor, value);
        return value;
    }

    public AttributeList getAttributes(String[] names)
    {
        if (names == null)
            throw nullArgument("AttributeNames");
        AttributeList list = new AttributeList();
        for (int i = 0; i < names.length; i++)
        {
            try
            {
                // Each name is read on its own. A failure is logged and that name is left out, so
                // the result can be shorter than names but keeps their order.
                list.add(new Attribute(names[i], getAttribute(names[i])));
            }
            catch (Exception e)
            {
                ml.exception(2L, this, "getAttributes", e);
            }
        }
        return list;
    }

    /**
     * Invokes the operation that setMethod names with the value, stores the value in the
     * descriptor while caching is on or when there is no setMethod, then sends an attribute
     * change notification through the owner.
     */
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException,
            InvalidAttributeValueException, MBeanException, ReflectionException
    {
        if (attribute == null)
            throw nullArgument("Attribute");
        ModelMBeanAttributeInfo info = findAttribute(attribute.getName());
        if (!info.isWritable())
            throw new AttributeNotFoundException(mc.getMessage("JMXmd0023E", attribute.getName()));
        Object value = attribute.getValue();
        // A null value passes the type check.
        if (value != null && !Reflector.isInstance(value, info.getType()))
            throw new InvalidAttributeValueException(mc.getMessage("JMXmd0024E",
                    attribute.getName(), info.getType()));
        Descriptor descriptor = info.getDescriptor();
        // The old value is taken before any change so the notification carries it; for a readable
        // attribute, this read may itself call the getMethod.
        Object oldValue = info.isReadable() ? getAttribute(attribute.getName())
                : descriptor.getFieldValue("value");
        String setMethod = (String) descriptor.getFieldValue("setMethod");
        // The setMethod gets one parameter, of the attribute's declared type.
        if (setMethod != null)
            invoke(setMethod, new Object[] { value }, new String[] { info.getType() });
        Long limit = currencyTimeLimit(descriptor);
        // The value is stored when there is no setMethod, since the descriptor then holds the
        // attribute, or when caching is on. If the setMethod throws, nothing is stored and no
        // notification is sent.
        if (setMethod == null || (limit != null && limit.longValue() >= 0))
            store(descriptor, value);
        container.getOwner().sendAttributeChangeNotification(
                new Attribute(attribute.getName(), oldValue), attribute);
    }

    public AttributeList setAttributes(AttributeList attributes)
    {
        if (attributes == null)
            throw nullArgument("Attributes");
        AttributeList list = new AttributeList();
        for (Iterator i = attributes.iterator(); i.hasNext();)
        {
            Attribute attribute = (Attribute) i.next();
            try
            {
                setAttribute(attribute);
                // Only attributes set without an exception are returned.
                list.add(attribute);
            }
            catch (Exception e)
            {
                ml.exception(2L, this, "setAttributes", e);
            }
        }
        return list;
    }

    /**
     * Invokes the public method of that name and signature on the managed resource.
     */
    public Object invoke(String name, Object[] params, String[] signature)
            throws MBeanException, ReflectionException
    {
        if (name == null)
            throw nullArgument("OperationName");
        // Only the name is checked against the info's operations; the signature is matched by
        // reflection below.
        if (container.getMMBeanInfo().getOperation(name) == null || managedResource == null)
            throw new MBeanException(new ServiceNotFoundException(mc.getMessage("JMXmd0025E",
                    name)));
        try
        {
            // A null signature means a method with no parameters.
            String[] types = signature != null ? signature : new String[0];
            Class[] classes = new Class[types.length];
            // Type names resolve through ParameterTypes with the resource class's loader, so "int"
            // gives int.class and other names are loaded by name.
            for (int i = 0; i < types.length; i++)
                classes[i] = ParameterTypes.getClassType(types[i], managedResource.getClass()
                        .getClassLoader());
            // getMethod finds only public methods, inherited ones included.
            Method method = managedResource.getClass().getMethod(name, classes);
            return method.invoke(managedResource, params);
        }
        catch (InvocationTargetException e)
        {
            // The resource's own exception is wrapped by kind: unchecked ones in
            // RuntimeMBeanException, errors in RuntimeErrorException, and checked ones in
            // MBeanException. These throws leave the method; the catch below does not see them.
            Throwable cause = e.getTargetException();
            if (cause instanceof RuntimeException)
                throw new RuntimeMBeanException((RuntimeException) cause);
            if (cause instanceof Error)
                throw new RuntimeErrorException((Error) cause);
            throw new MBeanException((Exception) cause);
        }
        catch (Exception e)
        {
            // Anything else, such as an unknown class name, a missing method or a wrong argument,
            // becomes a ReflectionException.
            throw new ReflectionException(e);
        }
    }

    private ModelMBeanAttributeInfo findAttribute(String name)
            throws AttributeNotFoundException, MBeanException
    {
        ModelMBeanAttributeInfo attribute = container.getMMBeanInfo().getAttribute(name);
        if (attribute == null)
            throw new AttributeNotFoundException(mc.getMessage("JMXmd0023E", name));
        return attribute;
    }

    /**
     * The attribute descriptor's currencyTimeLimit, else the MBean descriptor's; null with
     * neither.
     */
    private Long currencyTimeLimit(Descriptor descriptor) throws MBeanException
    {
        Long limit = number(descriptor, "currencyTimeLimit");
        // The attribute's own limit wins; the MBean descriptor's limit applies only when the
        // attribute has none.
        return limit != null ? limit : number(container.getMMBeanInfo().getMBeanDescriptor(),
                "currencyTimeLimit");
    }

    /**
     * Below 0 the stored value is never valid, at 0 always, at n above 0 for n seconds after
     * lastUpdatedTimeStamp; nothing stored is never valid.
     */
    private static boolean isValid(Long limit, Descriptor descriptor)
    {
        Long updated = number(descriptor, "lastUpdatedTimeStamp");
        if (limit == null || limit.longValue() < 0 || updated == null)
            return false;
        // Example: a limit of 5 with lastUpdatedTimeStamp T is valid until T + 5000 ms, that
        // instant excluded.
        return limit.longValue() == 0
                || System.currentTimeMillis() < updated.longValue() + limit.longValue() * 1000;
    }

    private void store(Descriptor descriptor, Object value) throws MBeanException
    {
        descriptor.setField("value", value);
        // The timestamp is set together with the value, so the limit is measured from this store.
        descriptor.setField("lastUpdatedTimeStamp", Long.valueOf(System.currentTimeMillis()));
        container.getMMBeanInfo().setDescriptor(descriptor, "attribute");
    }

    /** A typed field may hold its type or its String form. */
    private static Long number(Descriptor descriptor, String field)
    {
        // A null descriptor gives null, and any Number becomes a Long.
        Object value = descriptor != null ? descriptor.getFieldValue(field) : null;
        if (value instanceof String)
            value = MMBConverter.getInstance(field, (String) value);
        return value != null ? Long.valueOf(((Number) value).longValue()) : null;
    }

    private RuntimeOperationsException nullArgument(String argument)
    {
        return new RuntimeOperationsException(new IllegalArgumentException(mc.getMessage(
                "JMXmd0001E", argument)));
    }
}
