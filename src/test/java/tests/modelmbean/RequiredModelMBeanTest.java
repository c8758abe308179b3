/*
 * Checks a RequiredModelMBean that manages a plain Thermostat, called both directly and through an
 * MBeanServer: attribute reads and writes that reach the object's methods, value caching by
 * currencyTimeLimit, notifications and their listeners, copying and replacing the info, and the
 * exception each failure must surface as. register runs before every test on a fresh test
 * instance: it builds info(), attaches the thermostat as an object reference, then registers the
 * bean under name, so each test starts at temperature 20 with no listeners. listener appends
 * whatever it receives to received.
 */
package tests.modelmbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;
import javax.management.RuntimeOperationsException;
import javax.management.ServiceNotFoundException;
import javax.management.modelmbean.DescriptorSupport;
import javax.management.modelmbean.InvalidTargetObjectTypeException;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanNotificationInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;
import javax.management.modelmbean.RequiredModelMBean;

import org.junit.Before;
import org.junit.Test;

public class RequiredModelMBeanTest
{
    /** The plain object that the model MBean manages. */
    public static class Thermostat
    {
        /**
         * Counts getTemperature calls, so a test can tell whether a read reached the object or was
         * served from the cache.
         */
        int reads;

        private int temperature = 20;

        public int getTemperature()
        {
            reads++;
            return temperature;
        }

        public void setTemperature(int temperature)
        {
            this.temperature = temperature;
        }

        /**
         * One primitive and one boxed parameter, so an invoke must name int and java.lang.Integer
         * in its signature.
         */
        public int add(int a, Integer b)
        {
            return a + b.intValue();
        }

        public void fail(String how) throws IOException
        {
            // "checked" gives a checked exception and anything else an unchecked one, so tests can
            // see how each kind is wrapped.
            if (how.equals("checked"))
                throw new IOException(how);
            throw new IllegalStateException(how);
        }
    }

    private static final MBeanParameterInfo[] NONE = new MBeanParameterInfo[0];

    private final Thermostat thermostat = new Thermostat();

    private final MBeanServer server = MBeanServerFactory.newMBeanServer();

    private final ObjectName name;

    private final List<Notification> received = new ArrayList<Notification>();

    private final NotificationListener listener = (notification, handback) -> received
            .add(notification);

    private RequiredModelMBean bean;

    public RequiredModelMBeanTest() throws Exception
    {
        name = new ObjectName("test:type=Thermostat");
    }

    private static MBeanParameterInfo parameter(String type)
    {
        return new MBeanParameterInfo("p", type, "");
    }

    private static ModelMBeanOperationInfo operation(String name, String returnType,
            MBeanParameterInfo... signature)
    {
        return new ModelMBeanOperationInfo(name, "", signature, returnType,
                MBeanOperationInfo.ACTION);
    }

    /**
     * Temperature reads and writes the object, its reads cached for a minute; Mode has no
     * methods, only a default.
     */
    private static ModelMBeanInfo info()
    {
        // getMethod and setMethod of Temperature name methods that are also listed as operations
        // below; constructors are null, and Alarm is the only notification declared here.
        return new ModelMBeanInfoSupport(Thermostat.class.getName(), "a thermostat",
                new ModelMBeanAttributeInfo[] {
                        new ModelMBeanAttributeInfo("Temperature", "int", "", true, true, false,
                                new DescriptorSupport(new String[] { "name=Temperature",
                                        "descriptorType=attribute", "getMethod=getTemperature",
                                        "setMethod=setTemperature", "currencyTimeLimit=60" })),
                        new ModelMBeanAttributeInfo("Mode", "java.lang.String", "", true, true,
                                false, new DescriptorSupport(new String[] { "name=Mode",
                                        "descriptorType=attribute", "default=auto" })) },
                null,
                new ModelMBeanOperationInfo[] { operation("getTemperature", "int"),
                        operation("setTemperature", "void", parameter("int")),
                        operation("add", "int", parameter("int"), parameter("java.lang.Integer")),
                        operation("fail", "void", parameter("java.lang.String")) },
                new ModelMBeanNotificationInfo[] { new ModelMBeanNotificationInfo(
                        new String[] { "test.alarm" }, "Alarm", "") });
    }

    @Before
    public void register() throws Exception
    {
        // Order: the info first, then the managed resource, then registration, which makes the
        // bean reachable through server.
        bean = new RequiredModelMBean(info());
        bean.setManagedResource(thermostat, "objectReference");
        server.registerMBean(bean, name);
    }

    @Test
    public void attributesAndOperationsReachTheManagedObject() throws Exception
    {
        // Temperature is cached for 60 seconds, yet the read after the set shows 25, not the
        // cached 20, so a set also refreshes the cached value.
        assertEquals(20, server.getAttribute(name, "Temperature"));
        server.setAttribute(name, new Attribute("Temperature", 25));
        assertEquals(25, thermostat.temperature);
        assertEquals(25, server.getAttribute(name, "Temperature"));

        // Absent is skipped rather than failing the whole call: one attribute is set, and the read
        // list holds only Temperature and Mode, whose "auto" comes from its default since it has
        // no getMethod.
        AttributeList set = server.setAttributes(name, new AttributeList(List.of(new Attribute(
                "Temperature", 30), new Attribute("Absent", 1))));
        assertEquals(1, set.size());
        AttributeList read = server.getAttributes(name, new String[] { "Temperature", "Absent",
                "Mode" });
        assertEquals(List.of(new Attribute("Temperature", 30), new Attribute("Mode", "auto")),
                read.asList());
        // The signature matches add's declared parameter types; 2 + 3 gives 5.
        assertEquals(5, server.invoke(name, "add", new Object[] { 2, 3 }, new String[] { "int",
                "java.lang.Integer" }));
    }

    @Test
    public void cachedValueSparesTheGetterWhileValid() throws Exception
    {
        server.getAttribute(name, "Temperature");
        server.getAttribute(name, "Temperature");
        // The second read falls within the 60-second limit, so only the first reaches
        // getTemperature.
        assertEquals(1, thermostat.reads);

        // Mode has no methods: it reads its default, a set stores the new value in the bean, and
        // later reads return that value.
        assertEquals("auto", server.getAttribute(name, "Mode"));
        server.setAttribute(name, new Attribute("Mode", "manual"));
        assertEquals("manual", server.getAttribute(name, "Mode"));
    }

    @Test
    public void currencyTimeLimitOfTheMBeanServesAnAttributeWithoutOne() throws Exception
    {
        ModelMBeanInfoSupport info = (ModelMBeanInfoSupport) info();
        // Temperature's descriptor is replaced by one without currencyTimeLimit, so the
        // MBean-level limit set in the loop is the one that applies.
        info.setDescriptor(new DescriptorSupport(new String[] { "name=Temperature",
                "descriptorType=attribute", "getMethod=getTemperature" }), "attribute");
        // With -1 nothing is cached and both reads reach the getter (2); with 60 the second read
        // is served from the cache (1). reads is reset each round, and the limit labels a failing
        // assertion.
        for (String limit : new String[] { "-1", "60" })
        {
            info.setMBeanDescriptor(new DescriptorSupport(new String[] { "name=Thermostat",
                    "descriptorType=mbean", "currencyTimeLimit=" + limit }));
            bean.setModelMBeanInfo(info);
            thermostat.reads = 0;
            bean.getAttribute("Temperature");
            bean.getAttribute("Temperature");
            assertEquals(limit, limit.equals("-1") ? 2 : 1, thermostat.reads);
        }
    }

    @Test
    public void listenersReceiveTheNotificationsOfTheBean() throws Exception
    {
        server.addNotificationListener(name, listener, null, null);
        List<Notification> sizeChanges = new ArrayList<Notification>();
        // This listener is registered for Mode only, so of the two sets below it sees just the
        // Mode change.
        bean.addAttributeChangeNotificationListener((n, h) -> sizeChanges.add(n), "Mode", null);
        bean.sendNotification("hello");
        server.setAttribute(name, new Attribute("Temperature", 22));
        server.setAttribute(name, new Attribute("Mode", "off"));

        // One generic notification from sendNotification plus one attribute change each for
        // Temperature and Mode.
        assertEquals(3, received.size());
        assertEquals("jmx.modelmbean.generic", received.get(0).getType());
        assertEquals("hello", received.get(0).getMessage());
        // The generic notification carries the registered ObjectName as its source.
        assertEquals(name, received.get(0).getSource());
        AttributeChangeNotification change = (AttributeChangeNotification) received.get(1);
        assertEquals("Temperature", change.getAttributeName());
        // The old value 20 is the temperature the object started with.
        assertEquals(20, change.getOldValue());
        assertEquals(22, change.getNewValue());
        // Notifications of the bean are numbered in increasing order.
        assertTrue(received.get(1).getSequenceNumber() > received.get(0).getSequenceNumber());
        assertEquals(1, sizeChanges.size());
        assertEquals("off", ((AttributeChangeNotification) sizeChanges.get(0)).getNewValue());

        server.removeNotificationListener(name, listener);
        bean.sendNotification("unheard");
        assertEquals(3, received.size());

        NotificationListener everyAttribute = (n, h) -> received.add(n);
        // A null attribute name listens to changes of every attribute, so each of the two sets
        // below adds one, taking the count from 3 to 5.
        bean.addAttributeChangeNotificationListener(everyAttribute, null, null);
        server.setAttribute(name, new Attribute("Temperature", 23));
        server.setAttribute(name, new Attribute("Mode", "on"));
        assertEquals(5, received.size());
        bean.removeAttributeChangeNotificationListener(everyAttribute, null);
        server.setAttribute(name, new Attribute("Mode", "off"));
        assertEquals(5, received.size());
        // That listener was added and removed for all attributes, so removing it for Mode finds
        // nothing; adding a listener for an attribute the info lacks is refused.
        try
        {
            bean.removeAttributeChangeNotificationListener(everyAttribute, "Mode");
            fail();
        }
        catch (ListenerNotFoundException expected)
        {}
        try
        {
            bean.addAttributeChangeNotificationListener(everyAttribute, "Absent", null);
            fail();
        }
        catch (RuntimeOperationsException expected)
        {}

        MBeanNotificationInfo[] infos = bean.getNotificationInfo();
        // Alarm from the info comes first, then an attribute-change entry and a generic entry,
        // three in all.
        assertEquals(3, infos.length);
        assertEquals("Alarm", infos[0].getName());
        assertEquals("jmx.attribute.change", infos[1].getNotifTypes()[0]);
        assertEquals("jmx.modelmbean.generic", infos[2].getNotifTypes()[0]);
    }

    @Test
    public void infoIsHandedOutAsACopyAndCanBeReplaced() throws Exception
    {
        // Changing the returned info leaves the bean's default "auto" in place, so getMBeanInfo
        // hands out a copy.
        ModelMBeanInfoSupport copy = (ModelMBeanInfoSupport) bean.getMBeanInfo();
        copy.setDescriptor(new DescriptorSupport(new String[] { "name=Mode",
                "descriptorType=attribute", "default=changed" }), "attribute");
        assertEquals("auto", bean.getAttribute("Mode"));

        // A bean with no managed resource can still read Mode, since Mode is served from its
        // default alone.
        RequiredModelMBean replaced = new RequiredModelMBean();
        replaced.setModelMBeanInfo(copy);
        assertEquals("changed", replaced.getAttribute("Mode"));
        // Without info of its own, a new bean reports RequiredModelMBean as its class name.
        assertEquals(RequiredModelMBean.class.getName(), new RequiredModelMBean().getMBeanInfo()
                .getClassName());
    }

    @Test
    public void errorsAreReportedAsTheContractSays() throws Exception
    {
        try
        {
            // A resource type other than objectReference, here Handle, is refused.
            bean.setManagedResource(thermostat, "Handle");
            fail();
        }
        catch (InvalidTargetObjectTypeException expected)
        {}
        try
        {
            server.getAttribute(name, "Absent");
            fail();
        }
        catch (AttributeNotFoundException expected)
        {}
        try
        {
            server.setAttribute(name, new Attribute("Temperature", "hot"));
            fail();
        }
        catch (InvalidAttributeValueException expected)
        {}
        try
        {
            // An unknown operation and a checked exception from the object both come out as
            // MBeanException, with the cause available as the target exception.
            server.invoke(name, "absent", null, null);
            fail();
        }
        catch (MBeanException expected)
        {
            assertTrue(expected.getTargetException() instanceof ServiceNotFoundException);
        }
        try
        {
            server.invoke(name, "fail", new Object[] { "checked" }, new String[] { "java.lang.String" });
            fail();
        }
        catch (MBeanException expected)
        {
            assertTrue(expected.getTargetException() instanceof IOException);
        }
        try
        {
            // Called on the bean itself, an unchecked exception from the object comes out wrapped
            // in RuntimeMBeanException.
            bean.invoke("fail", new Object[] { "unchecked" }, new String[] { "java.lang.String" });
            fail();
        }
        catch (RuntimeMBeanException expected)
        {
            assertTrue(expected.getTargetException() instanceof IllegalStateException);
        }
        // A null listener is refused on both add and remove with IllegalArgumentException.
        for (Runnable nullListener : new Runnable[] {
                () -> bean.addNotificationListener(null, null, null), () -> {
                    try
                    {
                        bean.removeNotificationListener(null);
                    }
                    catch (ListenerNotFoundException e)
                    {
                        // The checked ListenerNotFoundException is turned into an AssertionError
                        // so the lambda fits Runnable; it is not caught below, so that outcome
                        // fails the test.
                        throw new AssertionError(e);
                    }
                } })
        {
            try
            {
                nullListener.run();
                fail();
            }
            catch (IllegalArgumentException expected)
            {}
        }
    }
}
