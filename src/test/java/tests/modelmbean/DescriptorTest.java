/*
 * Checks DescriptorSupport with JUnit: building descriptors from "name=value" strings, from paired
 * name and value arrays and from XML, case-insensitive field access, conversion of known fields to
 * Integer, Long and Boolean, the validity rules, copying, cloning, and the rejection of bad input.
 * Each test builds its own descriptors, so no state is shared between tests.
 */
package tests.modelmbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.management.Descriptor;
import javax.management.RuntimeOperationsException;
import javax.management.modelmbean.DescriptorSupport;
import javax.management.modelmbean.XMLParseException;

import org.junit.Test;

public class DescriptorTest
{
    private static Set<String> fields(Descriptor descriptor)
    {
        // getFields yields one "name=value" string per field, in no order the tests rely on, so a
        // set is compared instead of the array.
        return new HashSet<String>(Arrays.asList(descriptor.getFields()));
    }

    @Test
    public void descriptorsHoldNormalizedAndConvertedFields() throws Exception
    {
        // The input mixes case and spacing: "NAME" must be readable as "name", " 5 " must still
        // become Integer 5, "t" becomes Boolean.TRUE, and "empty=" keeps a field that has no
        // value.
        DescriptorSupport descriptor = new DescriptorSupport(new String[] { "NAME=size",
                "descriptortype=attribute", "currencyTimeLimit= 5 ", "LOG=t", "MyField=x",
                "empty=" });
        assertEquals("size", descriptor.getFieldValue("name"));
        assertEquals(Integer.valueOf(5), descriptor.getFieldValue("CURRENCYTIMELIMIT"));
        assertEquals(Boolean.TRUE, descriptor.getFieldValue("log"));
        assertEquals("x", descriptor.getFieldValue("myfield"));
        // Known names come back in their canonical case (descriptorType, currencyTimeLimit) and
        // other names in lower case (myfield); converted values are shown in parentheses and a
        // missing value as (null).
        assertEquals(new HashSet<String>(Arrays.asList("name=size", "descriptorType=attribute",
                "currencyTimeLimit=(5)", "log=(true)", "myfield=x", "empty=(null)")),
                fields(descriptor));
        // One comma-separated part per field, six in all; the count holds because no value here
        // contains a comma.
        assertEquals(6, descriptor.toString().split(",").length);

        // A differently cased name replaces the existing field rather than adding one, and the
        // string "12" for lastUpdatedTimeStamp is stored as Long 12.
        descriptor.setField("MYFIELD", "y");
        descriptor.setField("lastUpdatedTimeStamp", "12");
        assertEquals("y", descriptor.getFieldValue("MyField"));
        assertEquals(Long.valueOf(12), descriptor.getFieldValue("lastupdatedtimestamp"));
        // Removal matches names without regard to case as well.
        descriptor.removeField("myFIELD");
        assertNull(descriptor.getFieldValue("myfield"));

        DescriptorSupport fromArrays = new DescriptorSupport(new String[] { "name",
                "descriptorType", "visibility", "iterable" }, new Object[] { "op", "operation",
                "2", "F" });
        // Names and values pair by index: "2" becomes Integer 2 for visibility and "F" becomes
        // Boolean.FALSE for iterable.
        assertEquals(Integer.valueOf(2), fromArrays.getFieldValue("visibility"));
        assertEquals(Boolean.FALSE, fromArrays.getFieldValue("iterable"));
        DescriptorSupport copy = new DescriptorSupport(fromArrays);
        copy.setField("name", "other");
        assertEquals("op", fromArrays.getFieldValue("name"));
    }

    @Test
    public void validityFollowsTheRulesOfTheFields()
    {
        // Boundary values that pass: visibility 4, severity 0 and currencyTimeLimit -1; the list
        // below pairs them with 5, 7 and -2, which must fail.
        assertTrue(new DescriptorSupport(new String[] { "name=size", "descriptorType=attribute",
                "visibility=4", "severity=0", "currencyTimeLimit=-1", "persistPolicy=onUpdate",
                "role=getter" }).isValid());
        String[][] invalid = { { "name=size" }, { "descriptorType=attribute" },
                { "name=size", "descriptorType=field" },
                { "name=size", "descriptorType=attribute", "visibility=5" },
                { "name=size", "descriptorType=attribute", "severity=7" },
                { "name=size", "descriptorType=attribute", "currencyTimeLimit=-2" },
                { "name=size", "descriptorType=attribute", "persistPolicy=sometimes" },
                { "name=size", "descriptorType=attribute", "role=reader" } };
        for (String[] fields : invalid)
            assertFalse(Arrays.toString(fields), new DescriptorSupport(fields).isValid());
        // invalid[2] is name=size with descriptorType=field; setFields repairs the type but stores
        // the string "three" for visibility without throwing, and that alone must make isValid
        // false.
        DescriptorSupport typed = new DescriptorSupport(invalid[2]);
        typed.setFields(new String[] { "descriptorType", "visibility" }, new Object[] {
                "attribute", "three" });
        assertFalse(typed.isValid());
    }

    @Test
    public void cloneIsIndependentOfTheOriginal()
    {
        DescriptorSupport original = new DescriptorSupport(new String[] { "name=a",
                "descriptorType=mbean" });
        Descriptor clone = (Descriptor) original.clone();
        clone.setField("name", "b");
        clone.setField("extra", "c");
        assertEquals("a", original.getFieldValue("name"));
        assertNull(original.getFieldValue("extra"));
    }

    @Test
    public void xmlFormReadsBackIntoAnEqualDescriptor() throws Exception
    {
        // The name value holds <, & and quotes, so the round trip matches only if toXMLString
        // escapes them; "nothing=" checks that a field without a value survives too.
        DescriptorSupport descriptor = new DescriptorSupport(new String[] { "name=a<b & \"c\">",
                "descriptorType=attribute", "currencyTimeLimit=10", "log=true", "nothing=" });
        DescriptorSupport read = new DescriptorSupport(descriptor.toXMLString());
        assertEquals(fields(descriptor), fields(read));
        assertEquals(Integer.valueOf(10), read.getFieldValue("currencyTimeLimit"));
        // Text that is not XML, a field element with neither name nor value, and a visibility that
        // is not a number must each fail with XMLParseException.
        for (String text : new String[] { "name=a", "<Descriptor><field/></Descriptor>",
                "<Descriptor><field name=\"visibility\" value=\"high\"/></Descriptor>" })
        {
            try
            {
                new DescriptorSupport(text);
                fail(text);
            }
            catch (XMLParseException expected)
            {}
        }
    }

    @Test
    public void badConstructionsAreRejected()
    {
        // Cases in order: null array, empty array, empty name, no '=', null values, arrays of
        // different length, null name, non-numeric severity, non-boolean log, and lookup of an
        // empty name.
        Runnable[] bad = { () -> new DescriptorSupport((String[]) null),
                () -> new DescriptorSupport(new String[0]),
                () -> new DescriptorSupport(new String[] { "=x" }),
                () -> new DescriptorSupport(new String[] { "no equals" }),
                () -> new DescriptorSupport(new String[] { "a" }, null),
                () -> new DescriptorSupport(new String[] { "a", "b" }, new Object[] { "1" }),
                () -> new DescriptorSupport(new String[] { null }, new Object[] { "1" }),
                () -> new DescriptorSupport(new String[] { "severity=high" }),
                () -> new DescriptorSupport().setField("log", "maybe"),
                () -> new DescriptorSupport().getFieldValue("") };
        // The index in the failure message tells which case did not throw; Runnable lets only
        // unchecked exceptions out, and RuntimeOperationsException is one.
        for (int i = 0; i < bad.length; i++)
        {
            try
            {
                bad[i].run();
                fail("case " + i);
            }
            catch (RuntimeOperationsException expected)
            {}
        }
    }
}
