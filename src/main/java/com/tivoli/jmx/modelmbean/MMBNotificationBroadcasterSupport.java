/*
 * Delivers a model MBean's notifications through two NotificationBroadcasterSupport instances: one
 * for general listeners, which receive every notification sent, attribute changes included, and
 * one for attribute change listeners, each registered with an AttributeChangeNotificationFilter
 * over the attributes it asked for. Because that support removes a listener by listener, filter
 * and handback, each attribute change registration is also kept in a list so it can later be
 * removed by attribute name. The container supplies the current info, used to check attribute
 * names and find types, and the owner used as notification source. Sequence numbers come from one
 * synchronized counter.
 */
package com.tivoli.jmx.modelmbean;

import com.ibm.logging.MessageCatalog;
import com.tivoli.jmx.utils.JmxLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.AttributeChangeNotificationFilter;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.RuntimeOperationsException;
import javax.management.modelmbean.ModelMBeanAttributeInfo;

/**
 * The notifications of a model MBean: plain listeners receive every notification it sends,
 * attribute change listeners the attribute changes of the attributes they asked for.
 */
public class MMBNotificationBroadcasterSupport
{
    private final MessageCatalog mc = JmxLog.getMessageCatalog("ModelMBean");

    private final MMBeanInfoContainer container;

    private final NotificationBroadcasterSupport listeners = new NotificationBroadcasterSupport();

    /**
     * Fed only by sendAttributeChangeNotification; the plain sendNotification methods never reach
     * these listeners.
     */
    private final NotificationBroadcasterSupport attributeChangeListeners = new NotificationBroadcasterSupport();

    /** Each attribute change registration: its listener, attribute name, filter and handback. */
    private final List registrations = new ArrayList();

    /**
     * Last number handed out; starting at 0 gives the first notification the number 1.
     */
    private long sequenceNumber = 0;

    public MMBNotificationBroadcasterSupport(MMBeanInfoContainer container)
    {
        this.container = container;
    }

    public void addNotificationListener(NotificationListener listener, NotificationFilter filter,
            Object handback)
    {
        listeners.addNotificationListener(listener, filter, handback);
    }

    public void removeNotificationListener(NotificationListener listener)
            throws ListenerNotFoundException
    {
        // A null listener here raises a plain IllegalArgumentException, while the other null
        // checks wrap it in RuntimeOperationsException.
        if (listener == null)
            throw new IllegalArgumentException(mc.getMessage("JMXmd0001E", "Listener"));
        listeners.removeNotificationListener(listener);
    }

    /**
     * @param attributeName the attribute whose changes the listener receives; null for every
     *            attribute of the info.
     */
    public void addAttributeChangeNotificationListener(NotificationListener listener,
            String attributeName, Object handback) throws MBeanException
    {
        if (listener == null)
            throw nullArgument("Listener");
        AttributeChangeNotificationFilter filter = new AttributeChangeNotificationFilter();
        // With a null name the filter is fixed from the attributes present now; attributes added
        // to the info later are not enabled for this listener.
        if (attributeName == null)
        {
            MBeanAttributeInfo[] attributes = container.getMMBeanInfo().getAttributes();
            // The null check lets an info without attributes give a filter that enables nothing.
            for (int i = 0; attributes != null && i < attributes.length; i++)
                filter.enableAttribute(attributes[i].getName());
        }
        else if (container.getMMBeanInfo().getAttribute(attributeName) == null)
            throw new RuntimeOperationsException(new IllegalArgumentException(mc.getMessage(
                    "JMXmd0023E", attributeName)));
        else
            filter.enableAttribute(attributeName);
        // Adding to the support and recording in the list happen under the same lock the removal
        // loop takes, so removal never sees one without the other.
        synchronized (registrations)
        {
            attributeChangeListeners.addNotificationListener(listener, filter, handback);
            // Layout read by the removal loop: [0] listener, [1] attribute name as given (null for
            // all), [2] filter, [3] handback.
            registrations.add(new Object[] { listener, attributeName, filter, handback });
        }
    }

    /**
     * Ends the listener's registrations for that attribute, or for all attributes when the name is
     * null.
     */
    public void removeAttributeChangeNotificationListener(NotificationListener listener,
            String attributeName) throws ListenerNotFoundException
    {
        if (listener == null)
            throw nullArgument("Listener");
        boolean found = false;
        synchronized (registrations)
        {
            for (Iterator i = registrations.iterator(); i.hasNext();)
            {
                Object[] registration = (Object[]) i.next();
                // The listener is compared by identity. A null name removes every registration of
                // the listener; a given name removes only registrations made with that exact name,
                // so naming one attribute does not end a registration made with null.
                if (registration[0] == listener
                        && (attributeName == null || attributeName.equals(registration[1])))
                {
                    // Passing this registration's own filter and handback removes just this
                    // registration, leaving the listener's others in place.
                    attributeChangeListeners.removeNotificationListener(listener,
                            (NotificationFilter) registration[2], registration[3]);
                    // Removing through the iterator keeps the loop going without
                    // ConcurrentModificationException.
                    i.remove();
                    found = true;
                }
            }
        }
        // Reached when nothing matched; the attribute name passed to the message may be null.
        if (!found)
            throw new ListenerNotFoundException(mc.getMessage("JMXmd0026E", attributeName));
    }

    public void sendNotification(Notification notification)
    {
        if (notification == null)
            throw nullArgument("Notification");
        // Only general listeners receive this; attribute change listeners are not called.
        listeners.sendNotification(notification);
    }

    /** Sends a notification of type jmx.modelmbean.generic with the text as its message. */
    public void sendNotification(String text)
    {
        if (text == null)
            throw nullArgument("NotificationText");
        // The owner is the source; the Notification constructor takes the current time as
        // timestamp.
        sendNotification(new Notification("jmx.modelmbean.generic", container.getOwner(),
                nextSequenceNumber(), text));
    }

    public void sendAttributeChangeNotification(AttributeChangeNotification notification)
    {
        if (notification == null)
            throw nullArgument("AttributeChangeNotification");
        // Both groups receive it; the attribute change filters then pass it only to listeners that
        // enabled this attribute.
        listeners.sendNotification(notification);
        attributeChangeListeners.sendNotification(notification);
    }

    /**
     * @exception RuntimeOperationsException if an attribute is null or the names differ.
     */
    public void sendAttributeChangeNotification(Attribute oldAttribute, Attribute newAttribute)
            throws MBeanException
    {
        if (oldAttribute == null || newAttribute == null)
            throw nullArgument("Attribute");
        String name = newAttribute.getName();
        // Names must match: old Count with new Count passes, old Count with new Size is rejected.
        if (!name.equals(oldAttribute.getName()))
            throw new RuntimeOperationsException(new IllegalArgumentException(mc.getMessage(
                    "JMXmd0027E", oldAttribute.getName(), name)));
        // An attribute the info does not hold is not an error; its type falls back to
        // java.lang.Object.
        ModelMBeanAttributeInfo attribute = container.getMMBeanInfo().getAttribute(name);
        String type = attribute != null ? attribute.getType() : Object.class.getName();
        sendAttributeChangeNotification(new AttributeChangeNotification(container.getOwner(),
                nextSequenceNumber(), System.currentTimeMillis(), mc.getMessage("JMXmd0028I",
                        name), name, type, oldAttribute.getValue(), newAttribute.getValue()));
    }

    /**
     * Synchronized so concurrent senders never receive the same number.
     */
    private synchronized long nextSequenceNumber()
    {
        return ++sequenceNumber;
    }

    /**
     * Returned rather than thrown, so each caller writes throw nullArgument(...) and its path
     * visibly ends there.
     */
    private RuntimeOperationsException nullArgument(String argument)
    {
        return new RuntimeOperationsException(new IllegalArgumentException(mc.getMessage(
                "JMXmd0001E", argument)));
    }
}
