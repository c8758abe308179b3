/*
 * Checks the model MBean info classes: each of the four feature info kinds keeps its own valid
 * descriptor named after its feature, and ModelMBeanInfoSupport finds features and descriptors,
 * adds or updates features from descriptors, defaults the MBean descriptor and clones
 * independently. checkInfoKind runs one set of checks for every info kind, building it through a
 * function that calls the constructor without a descriptor when handed null and the one taking a
 * descriptor otherwise. info() builds a fresh four-feature info for each test that needs one, so
 * tests share no mutable state.
 */
package tests.modelmbean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.function.Function;

import javax.management.Descriptor;
import javax.management.DescriptorAccess;
import javax.management.ImmutableDescriptor;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.modelmbean.DescriptorSupport;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanConstructorInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanNotificationInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;

import org.junit.Test;

public class ModelMBeanInfoTest
{
    /**
     * Shared empty signature; a zero-length array holds no element that a test could change.
     */
    private static final MBeanParameterInfo[] NONE = new MBeanParameterInfo[0];

    private static DescriptorSupport descriptor(String... fields)
    {
        return new DescriptorSupport(fields);
    }

    /**
     * Checks one kind of info, made by the function from a descriptor (null for none), whose
     * feature is named "f" and whose valid descriptors have these fields.
     */
    private static void checkInfoKind(Function<Descriptor, DescriptorAccess> make, String... fields)
    {
        // With no descriptor given, the info must make one itself that names the feature and
        // passes isValid.
        Descriptor defaulted = make.apply(null).getDescriptor();
        assertEquals("f", defaulted.getFieldValue("name"));
        assertTrue(defaulted.isValid());

        DescriptorSupport given = descriptor(fields);
        // Changing the descriptor after handing it over must not reach the info, so the info has
        // to keep its own copy.
        given.setField("displayName", "given");
        DescriptorAccess info = make.apply(given);
        given.setField("displayName", "changed later");
        assertEquals("given", info.getDescriptor().getFieldValue("displayName"));

        // Two descriptors that break the rules: a name other than the feature's, and an unknown
        // descriptorType.
        DescriptorSupport misnamed = descriptor(fields);
        misnamed.setField("name", "g");
        DescriptorSupport invalid = descriptor(fields);
        invalid.setField("descriptorType", "other");
        for (Descriptor bad : new Descriptor[] { misnamed, invalid })
        {
            // The constructors tolerate a bad descriptor and fall back to one named "f", while
            // setDescriptor refuses the same descriptor with IllegalArgumentException.
            assertEquals("f", make.apply(bad).getDescriptor().getFieldValue("name"));
            try
            {
                info.setDescriptor(bad);
                fail(bad.toString());
            }
            catch (IllegalArgumentException expected)
            {}
        }
        // A null descriptor restores the default, whose displayName is the feature name, so the
        // earlier "given" is gone.
        info.setDescriptor(null);
        assertEquals("f", info.getDescriptor().getFieldValue("displayName"));
    }

    @Test
    public void eachInfoKeepsAValidDescriptorNamedAfterItsFeature()
    {
        // Each call passes the fields a valid descriptor of that kind carries; constructors share
        // descriptorType operation with operations and differ from them only by role.
        checkInfoKind(d -> d == null ? new ModelMBeanAttributeInfo("f", "java.lang.String", "",
                true, false, false) : new ModelMBeanAttributeInfo("f", "java.lang.String", "",
                true, false, false, d), "name=f", "descriptorType=attribute", "default=3");
        checkInfoKind(d -> d == null ? new ModelMBeanOperationInfo("f", "", NONE, "void",
                MBeanOperationInfo.ACTION) : new ModelMBeanOperationInfo("f", "", NONE, "void",
                MBeanOperationInfo.ACTION, d), "name=f", "descriptorType=operation",
                "role=operation");
        checkInfoKind(d -> d == null ? new ModelMBeanConstructorInfo("f", "", NONE)
                : new ModelMBeanConstructorInfo("f", "", NONE, d), "name=f",
                "descriptorType=operation", "role=constructor");
        checkInfoKind(d -> d == null ? new ModelMBeanNotificationInfo(new String[] { "t" }, "f",
                "") : new ModelMBeanNotificationInfo(new String[] { "t" }, "f", "", d), "name=f",
                "descriptorType=notification");
        // One descriptor with role constructor: the operation info rejects it and defaults
        // (displayName "f"), while the constructor info keeps it.
        Descriptor constructorRole = descriptor("name=f", "descriptorType=operation",
                "role=constructor", "displayName=constructor");
        assertEquals("f", new ModelMBeanOperationInfo("f", "", NONE, "void",
                MBeanOperationInfo.ACTION, constructorRole).getDescriptor().getFieldValue(
                        "displayName"));
        assertEquals("constructor", new ModelMBeanConstructorInfo("f", "", NONE,
                constructorRole).getDescriptor().getFieldValue("displayName"));
    }

    @Test
    public void infosTakeAValidDescriptorOfAnotherImplementation() throws Exception
    {
        // Every descriptor here is an ImmutableDescriptor carrying displayName=given, so the infos
        // must accept a valid descriptor that is not a DescriptorSupport.
        DescriptorAccess[] infos = { new ModelMBeanAttributeInfo("f", "int", "", true, true,
                false, immutable("descriptorType=attribute")),
                new ModelMBeanOperationInfo("f", "", NONE, "void", MBeanOperationInfo.ACTION,
                        immutable("descriptorType=operation")),
                new ModelMBeanConstructorInfo("f", "", NONE, immutable("descriptorType=operation",
                        "role=constructor")),
                new ModelMBeanNotificationInfo(new String[] { "t" }, "f", "",
                        immutable("descriptorType=notification")) };
        for (DescriptorAccess info : infos)
        {
            assertEquals("given", info.getDescriptor().getFieldValue("displayName"));
            // Setting an info's own descriptor back must succeed, and toString must show the
            // descriptor's fields.
            info.setDescriptor(info.getDescriptor());
            assertTrue(info.toString(), info.toString().contains("given"));
        }
        Descriptor mbean = new ImmutableDescriptor("name=test.Bean", "descriptorType=mbean",
                "displayName=given", "persistPolicy=never", "log=false", "visibility=1");
        // The four feature arrays are null; the given ImmutableDescriptor is accepted as the MBean
        // descriptor and its displayName kept.
        assertEquals("given", new ModelMBeanInfoSupport("test.Bean", "", null, null, null, null,
                mbean).getMBeanDescriptor().getFieldValue("displayName"));
    }

    private static Descriptor immutable(String type, String... fields)
    {
        // The base fields are name, descriptorType and displayName; callers pass extra fields with
        // other names only, so the union never meets two values for one name.
        ImmutableDescriptor named = new ImmutableDescriptor("name=f", type, "displayName=given");
        return ImmutableDescriptor.union(named, new ImmutableDescriptor(fields));
    }

    @Test
    public void attributeValuesMustBeOfTheAttributeType()
    {
        ModelMBeanAttributeInfo attribute = new ModelMBeanAttributeInfo("f", "int", "", true,
                true, false);
        DescriptorSupport wrongType = descriptor("name=f", "descriptorType=attribute");
        // A value field of the wrong type, a String for an int attribute, is refused; the Integer
        // that int boxes to is accepted and kept.
        wrongType.setField("value", "three");
        try
        {
            attribute.setDescriptor(wrongType);
            fail();
        }
        catch (IllegalArgumentException expected)
        {}
        wrongType.setField("value", Integer.valueOf(3));
        attribute.setDescriptor(wrongType);
        assertEquals(3, attribute.getDescriptor().getFieldValue("value"));
    }

    private static ModelMBeanInfoSupport info()
    {
        // No MBean descriptor is passed, so the one reported is defaulted; there is one feature of
        // each kind, with getWeight returning long.
        return new ModelMBeanInfoSupport("test.Bean", "a bean",
                new ModelMBeanAttributeInfo[] { new ModelMBeanAttributeInfo("Size", "int", "",
                        true, true, false) },
                new ModelMBeanConstructorInfo[] { new ModelMBeanConstructorInfo("Bean", "", NONE) },
                new ModelMBeanOperationInfo[] { new ModelMBeanOperationInfo("getWeight", "",
                        NONE, "long", MBeanOperationInfo.INFO) },
                new ModelMBeanNotificationInfo[] { new ModelMBeanNotificationInfo(
                        new String[] { "test.note" }, "Note", "") });
    }

    @Test
    public void infoSupportFindsItsFeaturesAndDescriptors() throws Exception
    {
        ModelMBeanInfoSupport info = info();
        assertEquals("int", info.getAttribute("Size").getType());
        assertEquals("long", info.getOperation("getWeight").getReturnType());
        assertEquals("Bean", info.getConstructor("Bean").getName());
        assertArrayEquals(new String[] { "test.note" }, info.getNotification("Note")
                .getNotifTypes());
        assertNull(info.getAttribute("Absent"));

        // Single-argument lookup finds Size as an attribute. Constructor descriptors are looked up
        // with type operation and are told apart from operations by role; the MBean descriptor is
        // found under the class name.
        assertEquals("attribute", info.getDescriptor("Size").getFieldValue("descriptorType"));
        assertEquals("constructor", info.getDescriptor("Bean", "operation").getFieldValue("role"));
        assertEquals("operation", info.getDescriptor("getWeight", "operation").getFieldValue(
                "role"));
        assertEquals("Note", info.getDescriptor("Note", "notification").getFieldValue("name"));
        assertEquals("test.Bean", info.getDescriptor("test.Bean", "mbean").getFieldValue("name"));
        for (String type : new String[] { "attribute", "operation", "notification", "mbean" })
            assertNull(type, info.getDescriptor("Absent", type));
        assertNull(info.getDescriptor("Absent"));

        // Constructors count under operation, so operation gives 2; a null type gives every
        // descriptor: 1 attribute + 2 operation + 1 notification + 1 mbean = 5.
        assertEquals(1, info.getDescriptors("attribute").length);
        assertEquals(2, info.getDescriptors("operation").length);
        assertEquals(1, info.getDescriptors("notification").length);
        assertEquals(1, info.getDescriptors("mbean").length);
        assertEquals(5, info.getDescriptors(null).length);
    }

    @Test
    public void setDescriptorUpdatesInPlaceOrAddsAFeature() throws Exception
    {
        ModelMBeanInfoSupport info = info();
        // An existing name updates that feature in place, so the attribute count stays 1.
        info.setDescriptor(descriptor("name=Size", "descriptorType=attribute",
                "displayName=the size"), "attribute");
        assertEquals(1, info.getAttributes().length);
        assertEquals("the size", info.getDescriptor("Size").getFieldValue("displayName"));

        // With a null type the descriptor's own descriptorType decides the kind. Weight is new, so
        // an attribute is made: its type long comes from the getWeight operation named by
        // getMethod, its description from displayName, and with no setMethod it is readable only.
        info.setDescriptor(descriptor("name=Weight", "descriptorType=attribute",
                "getMethod=getWeight", "displayName=the weight"), null);
        ModelMBeanAttributeInfo weight = info.getAttribute("Weight");
        assertEquals("long", weight.getType());
        assertEquals("the weight", weight.getDescription());
        assertTrue(weight.isReadable() && !weight.isWritable());

        // No info says what reset returns, so it is made with void; Other adds a second
        // constructor and Alarm a second notification.
        info.setDescriptors(new Descriptor[] { descriptor("name=reset",
                "descriptorType=operation", "role=operation"), descriptor("name=Other",
                "descriptorType=operation", "role=constructor"), descriptor("name=Alarm",
                "descriptorType=notification") });
        assertEquals("void", info.getOperation("reset").getReturnType());
        assertEquals(2, info.getConstructors().length);
        assertEquals(2, info.getNotifications().length);
        try
        {
            // A descriptor without descriptorType names no kind of feature and must be refused.
            info.setDescriptors(new Descriptor[] { descriptor("name=x") });
            fail();
        }
        catch (RuntimeException expected)
        {}
    }

    @Test
    public void mbeanDescriptorIsDefaultedAndFilled() throws Exception
    {
        // Defaulted fields: name is the class name, persistPolicy never, log false, visibility 1.
        Descriptor defaulted = info().getMBeanDescriptor();
        assertEquals("test.Bean", defaulted.getFieldValue("name"));
        assertEquals("never", defaulted.getFieldValue("persistPolicy"));
        assertEquals(Boolean.FALSE, defaulted.getFieldValue("log"));
        assertEquals(1, defaulted.getFieldValue("visibility"));

        // Given fields win (name Bean, log true) while missing ones are filled in, such as
        // persistPolicy never.
        ModelMBeanInfoSupport info = new ModelMBeanInfoSupport("test.Bean", "", null, null, null,
                null, descriptor("name=Bean", "descriptorType=mbean", "log=true"));
        Descriptor filled = info.getMBeanDescriptor();
        assertEquals("Bean", filled.getFieldValue("name"));
        assertEquals(Boolean.TRUE, filled.getFieldValue("log"));
        assertEquals("never", filled.getFieldValue("persistPolicy"));

        // A descriptor of type attribute is not kept as the MBean descriptor: the name reported is
        // the class name again, not Bean.
        info.setMBeanDescriptor(descriptor("name=Bean", "descriptorType=attribute"));
        assertEquals("test.Bean", info.getMBeanDescriptor().getFieldValue("name"));
    }

    @Test
    public void cloneIsIndependentOfTheOriginal() throws Exception
    {
        ModelMBeanInfoSupport info = info();
        ModelMBeanInfoSupport clone = (ModelMBeanInfoSupport) info.clone();
        // Both an update and an addition on the clone must leave the original with its default
        // displayName and its single attribute.
        clone.setDescriptor(descriptor("name=Size", "descriptorType=attribute",
                "displayName=changed"), "attribute");
        clone.setDescriptor(descriptor("name=Extra", "descriptorType=attribute"), "attribute");
        assertEquals("Size", info.getDescriptor("Size").getFieldValue("displayName"));
        assertEquals(1, info.getAttributes().length);
    }
}
