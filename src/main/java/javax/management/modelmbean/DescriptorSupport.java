package javax.management.modelmbean;

import com.ibm.logging.MessageCatalog;
import com.ibm.logging.MessageLogger;
import com.tivoli.jmx.modelmbean.DescriptorHashMap;
import com.tivoli.jmx.modelmbean.DescriptorNamesManager;
import com.tivoli.jmx.modelmbean.DescriptorValidatorFactory;
import com.tivoli.jmx.modelmbean.MMBConverter;
import com.tivoli.jmx.utils.JmxLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.Descriptor;
import javax.management.MBeanException;
import javax.management.RuntimeOperationsException;

/** Represents the metadata set for MBeans, attributes, operations, and notifications.
 * This class is an implementation of the
 * javax.management.Descriptor interface. Field names are normalized
 * and String values of known fields are converted to their proper types.
 * @see javax.management.MBeanInfo
 * @see ModelMBeanAttributeInfo
 * @see ModelMBeanConstructorInfo
 * @see ModelMBeanInfo
 * @see ModelMBeanOperationInfo
 * @see ModelMBeanNotificationInfo
*/

public class DescriptorSupport 
implements Descriptor, 
           java.lang.Cloneable {

	/**
	 * Default map capacity, used by the no-argument constructor and when both arrays passed to the
	 * array constructor are null.
	 */
	private static final int initialCapacity = 20;

	/** The XML form that toXMLString writes and the String constructor reads. */
	private static final Pattern XML_DESCRIPTOR = Pattern.compile("<Descriptor>((?:\\s*<field name=\"[^\"]*\"(?: value=\"[^\"]*\")?\\s*/>)*)\\s*</Descriptor>");
	private static final Pattern XML_FIELD = Pattern.compile("<field name=\"([^\"]*)\"(?: value=\"([^\"]*)\")?\\s*/>");


	/**
	 * Keys are always names passed through DescriptorNamesManager.normalize, so lookups must
	 * normalize the same way. Values may be null. The copy constructor and clone cast this map to
	 * DescriptorHashMap.
	 */
	private HashMap descriptor;
	public String currClass;

    /**
     * Static, so the logger and catalog are not part of the serialized form of the descriptor, and
     * a deserialized descriptor has them too.
     */
    private static MessageLogger ml = JmxLog.getMessageLogger("ModelMBean"); 
    private static MessageCatalog mc = JmxLog.getMessageCatalog("ModelMBean");        

        /**
         * Construct a new, empty Descriptor with the default initial capacity.
         */
    public DescriptorSupport() {
        descriptor = new DescriptorHashMap(initialCapacity);
    }

        /**
         * Construct a new, empty Descriptor with an initial capacity to store
         * <var>initNumFields</var> descriptor fields/values.
        * @param initNumFields The initial number of descriptor fields in the new Descriptor.
        * @exception MBeanException declared but not thrown.
         * @exception RuntimeOperationsException  if <var>initNumFields</var> is less than or equal to zero
        */
    public DescriptorSupport(final int initNumFields) throws MBeanException, RuntimeOperationsException {
        // Zero and negative sizes are rejected before any map is allocated.
        if (initNumFields <= 0)
            throw new RuntimeOperationsException(new IllegalArgumentException( mc.getMessage("JMXmd0015E","initNumFields")) );
        descriptor = new DescriptorHashMap(initNumFields);
    }
    
       /**
         * Construct a Descriptor from an XML formatted string, in the form that
         * {@link #toXMLString} writes. String values are converted to the type of the field.
         * @param inStr String in XML format
         * @exception MBeanException declared but not thrown
         * @exception RuntimeOperationsException if <var>inStr</var> is null
         * @exception XMLParseException if <var>inStr</var> is not in that form, or a value cannot be converted
        */
    public DescriptorSupport(final String inStr) throws MBeanException, RuntimeOperationsException, XMLParseException {
        if (inStr == null)
            throw new RuntimeOperationsException(new IllegalArgumentException( mc.getMessage("JMXmd0001E","inStr")) );
        final Matcher whole = XML_DESCRIPTOR.matcher(inStr.trim());
        if (!whole.matches())
            throw new XMLParseException(mc.getMessage("JMXmd0021E", inStr));
        descriptor = new DescriptorHashMap(initialCapacity);
        for (Matcher field = XML_FIELD.matcher(whole.group(1)); field.find();) {
            final String name = DescriptorNamesManager.normalize(unescape(field.group(1)));
            try {
                descriptor.put(name, field.group(2) == null ? null
                        : MMBConverter.getInstance(name, unescape(field.group(2))));
            } catch (IllegalArgumentException ie) {
                throw new XMLParseException(ie, mc.getMessage("JMXmd0021E", inStr));
            }
        }
    }


    /**
    * Construct a new descriptor initialized with the descriptor values contained in the input.
    *
    * @param inDescr The initial descriptor values to be copied into the new descriptor.
    * @throws RuntimeOperationsException if <var>inDescr</var> is null
    */
    public DescriptorSupport(final DescriptorSupport inDescr) {
        if (inDescr == null)
            throw new RuntimeOperationsException(new IllegalArgumentException( mc.getMessage("JMXmd0014E","DescriptorSupport")) );
        // The map is cloned so that later puts or removes on either descriptor do not show up in
        // the other.
        descriptor = (DescriptorHashMap)inDescr.descriptor.clone();
        currClass = inDescr.currClass;
    }

     /** Construct a new descriptor from an array of strings.
     * @param fields The String array describing the fields related to the new descriptor.
     * For instance, a descriptor containing a servant reference and a display name 
     * field may be constructed passing a String[] 
     * { "servant=theReference", "displayName=theDisplayName" }.
     * Each string is of the format fieldName=fieldValue; an empty value is stored as null.
     * @exception RuntimeOperationsException if <code>fields</code> is null or empty or in case of a wrong String array format
     * @see #toString
     */
    public DescriptorSupport(String[] fields) {
        // A null or zero-length array is rejected; there is no empty descriptor from this
        // constructor.
        if ((fields == null) || (fields.length < 1))
            throw new RuntimeOperationsException(new IllegalArgumentException( mc.getMessage("JMXmd0014E","parameter")) );
        int equal = 0;
        descriptor = new DescriptorHashMap(fields.length);
        for (int i = 0; i < fields.length; i++)
        {
           // indexOf below 1 rejects both a missing '=' (-1) and an empty name (0). For example,
           // "=x" gives 0 and is rejected, while "a=b" gives 1 and is accepted.
           if ((equal = fields[i].indexOf('=')) < 1)
               throw new RuntimeOperationsException(new IllegalArgumentException( mc.getMessage("JMXmd0017E") ));
           //
           // Remove leading and trailing blanks from the name string
           //
           String name = fields[i].substring(0, equal).trim();
           // Only an '=' that is the very last character gives a null value. "a=" stores null, but
           // "a= " has '=' at 1 of length 3, so the value is trimmed to "" and sent to the
           // converter.
           if (equal == fields[i].length() - 1)
           {
               descriptor.put(DescriptorNamesManager.normalize(name), null);
           }
           else
           {
               try
               {
                   name = DescriptorNamesManager.normalize( name);

                   //
                   //   MMBConverter converts the String value to the type of the field.
                   //
                   Object fobj = MMBConverter.getInstance(name,
                                              fields[i].substring(equal + 1).trim());

                   // A later entry whose name normalizes to the same key replaces the earlier
                   // value.
                   descriptor.put(name,fobj);
               }
               catch (IllegalArgumentException ie) {
                    // The converter's IllegalArgumentException is wrapped, logged and rethrown, so
                    // no half-built descriptor escapes.
                    RuntimeOperationsException re = new RuntimeOperationsException(ie); 
                    ml.exception(2L,"DescriptorSupport","DescriptorSupport", re);
                    throw re; 
               } // end of catch
           }
        }

    }


    /** Construct a new Descriptor with the field names and values in the fieldNames and 
    * fieldValues arrays, pairwise association. If both arrays are null, an empty
    * descriptor is created.
    * @param fieldNames The String array with the names of the fields related to the new descriptor.
    * @param fieldValues The values of the fields; String values are converted to the type of the field.
    * @exception RuntimeOperationsException if only one of the arrays is null, the lengths differ,
    * a name is null, or a value cannot be converted
    * @see #toString
    */
    public DescriptorSupport(final String[] fieldNames,
                             final Object[] fieldValues)
        throws RuntimeOperationsException {
    // Both null is the one accepted null case and yields an empty descriptor.
    if( fieldNames == null && fieldValues == null ) {
        descriptor = new DescriptorHashMap( DescriptorSupport.initialCapacity);
        return;
    }
    // Exactly one null array is an error; the pairing would be undefined.
    if( fieldNames == null  || fieldValues == null ) {
            throw new RuntimeOperationsException( new IllegalArgumentException(mc.getMessage("JMXmd0001E", "Parameters") ));
    }
        
    final int numElements = fieldValues.length;

    if ( fieldNames.length != numElements ) {
        throw new RuntimeOperationsException( new IllegalArgumentException(mc.getMessage("JMXmd0016E") ));
    }
    // Every name is checked for null before the map is built or any value converted.
    for ( int i=0; i<numElements; i++) {
        if (fieldNames[i] == null)
            throw new RuntimeOperationsException( new IllegalArgumentException(mc.getMessage("JMXmd0001E","fieldNames")));
    } // end of for ()

    descriptor = new DescriptorHashMap(fieldValues.length);
    for (int i=0; i < numElements; i++ ) {
        final String name = DescriptorNamesManager.normalize( fieldNames[i]);
        try {

            // The converter only converts from String to other formats.
            Object fobj = fieldValues[i];
            // Only Strings go through the converter; other objects, including null, are stored
            // unchanged.
            if (fieldValues[i] instanceof String) 
                fobj = MMBConverter.getInstance(name,(String)fieldValues[i]);

            descriptor.put( name , fobj );
        }
        catch( IllegalArgumentException e ) {
            RuntimeOperationsException re = new RuntimeOperationsException( e ); 
            ml.exception(2L,"DescriptorSupport","DescriptorSupport", re);
            throw re; 
        }

    }
}


    /**
    * Creates and returns a clone of this Descriptor.
    * @return the clone, or null if cloning is not supported
    * @throws RuntimeOperationsException for any runtime exception while cloning
    * @see java.lang.Cloneable
    */
    public Object clone()
    throws RuntimeOperationsException {

        try {
        // super.clone copies the map reference, so the next step replaces it with a copy of its
        // own.
        DescriptorSupport dsc = (DescriptorSupport) super.clone();
        
        // the field map is copied so the clone does not share it
        dsc.descriptor = (DescriptorHashMap) descriptor.clone();
         return dsc;

        }  catch (CloneNotSupportedException ce) {
            ml.exception(2L,"DescriptorSupport","clone", ce);
            // Object.clone throws this only for classes that do not implement Cloneable, so this
            // branch returns null only defensively.
            return null;
        } catch (RuntimeException retime) {
            // Only the text of the runtime exception is kept; its stack trace is not attached as a
            // cause.
            RuntimeOperationsException re = new RuntimeOperationsException( new RuntimeException( retime.toString() )); 
            ml.exception(2L,"DescriptorSupport","clone", re);
            throw re; 
        }
    }

    /**
    *   Retrieves the field names for this Descriptor.
    * This will return ALL field names regardless of whether or not they contain a value.
      * @return String[] containing the field names.
    */
    public String[] getFieldNames() {
        // The array holds the normalized forms of the names, which may differ from the names
        // callers passed in.
        final String fields[] = new String[descriptor.keySet().size()];
        int i=0;
        for (Iterator ks = descriptor.keySet().iterator(); ks.hasNext();) {
            fields[i++] = (String)ks.next();
        } // end of for ()
        return fields;
    }

    /**
    *   Retrieves the field value for the specified fieldName.
    * @param fieldName The name of the field in the field name case independent form.
      * @return Object corresponding to the fieldName
    * @throws RuntimeOperationsException if <var>fieldName</var> is null or equal to the empty string
    */
    public Object getFieldValue(final String fieldName)
        throws RuntimeOperationsException {
       // Null and "" are rejected. Any other name is normalized before lookup, so the lookup
       // ignores case.
       if( fieldName == null || fieldName.equals("") )
           throw new RuntimeOperationsException( new IllegalArgumentException(mc.getMessage("JMXmd0018E")) );

       String name = DescriptorNamesManager.normalize( fieldName);
       // Null is returned both for an absent field and for a field stored with a null value.
       return descriptor.get(name);
    }

    /**
    * Retrieves a set of field values for the input list of field names.
    * @param fieldNames  The list of names of the field values.  If the value is <i>null</i>, 
    * all the values in the descriptor will be returned.   
      * @return Object[] containing the values for the fields that match the list of names input.
    */
    public Object[] getFieldValues(final String fieldNames[]) {
        // With a null list, every value is returned in the map's iteration order, without names.
        if (fieldNames == null ) {
            return descriptor.values().toArray();
    }
    // The result always matches the input length; slot i holds the value for fieldNames[i], or
    // null if absent.
    Object values[] = new Object[fieldNames.length];
    
    for (int i = 0; i < fieldNames.length; i++)
    {
           final String name = DescriptorNamesManager.normalize( fieldNames[i]);
           values[i]  =  descriptor.get(name);           
    }

    return values;

    }

    /**
    * Retrieves all the fields of the descriptor in the format name=value.
    * Values that are not Strings are written as name=(value).
      * @return an array of zero, one or more strings.
    */
    public String[] getFields() {
        final String fields[] = new String[descriptor.keySet().size()];
        Object value = null;
        int i=0; 
        for (Iterator ks = descriptor.keySet().iterator(); ks.hasNext();) {
            fields[i] = (String)ks.next();
            value = descriptor.get(fields[i]);
            // Strings are written bare and all other values in parentheses, so "a" holding "x"
            // gives "a=x", "a" holding Integer 5 gives "a=(5)", and a null value gives "a=(null)".
            if (value instanceof String)
                fields[i] = fields[i] + "=" + value;
            else
                fields[i] = fields[i] + "=(" + value +")";

            i++;
        }
        return fields;
    }

    /**
    * Instructs the descriptor to validate itself.
    * @return boolean indicating if the validation succeeded or failed.
    * @throws RuntimeException if the validator fails with a runtime exception; it is logged and rethrown.
    */
    public boolean isValid()
    throws RuntimeOperationsException {
        try {
            if (DescriptorValidatorFactory.getDescriptorSupportValidator().isValidDescriptor(this)) {
                return true;
            }
            else 
                return false;
        } catch (RuntimeException e) {
            // The wrapper exists only for the log entry; the original runtime exception is what
            // propagates.
            ml.exception(2L,"DescriptorSupport","isValid", new RuntimeOperationsException(e));
            throw e ; 
        }
    }   

    /**
    *   Removes a field from the Descriptor. 
      * @param fieldName The String name of the field that will be removed from the Descriptor
    */
    public void removeField(final String fieldName) {
    // Removing a name that is not present leaves the descriptor unchanged.
    final String name = DescriptorNamesManager.normalize( fieldName );
    descriptor.remove(name);
    }

    /** 
    *    Sets the value of the field specified by fieldName. 
      * @param inFieldName The name of the field. Note that it is case insensitive.
    * @param fieldValue The value of the field to set.  
    * @throws RuntimeOperationsException for a null or empty fieldName
      * @throws RuntimeOperationsException if a String fieldValue cannot be converted to the type of the field
    */
    public void setField(final String inFieldName, final Object fieldValue ) 
    throws RuntimeOperationsException {

    DescriptorValidatorFactory.getDescriptorSupportValidator();
    if( inFieldName == null || inFieldName.equals("") )
        throw new RuntimeOperationsException( new IllegalArgumentException(mc.getMessage("JMXmd0018E")) );

      // Non-String values, including null, are stored unchanged.
      Object fobj = fieldValue;
      final String name = DescriptorNamesManager.normalize(inFieldName );
      try {
          if (fieldValue instanceof String)
                  fobj = MMBConverter.getInstance(name,(String)fieldValue);        
     } catch( IllegalArgumentException e ) {

         final RuntimeOperationsException malformedWithIae = new RuntimeOperationsException(e);
         ml.exception(2L,"DescriptorSupport","DescriptorSupport", malformedWithIae );
         throw malformedWithIae; 
     }
      // The put happens only after conversion succeeds, so a failed conversion leaves any previous
      // value in place.
      descriptor.put(name,fobj);
    }

    /**
    *   Sets multiple fields of the descriptor passing a list of field name-value pairs. 
    * Note that names are case insensitive. Values are stored as given.
      * @param fieldNames The names of the fields that will be set {e.g., "name"}
    * @param fieldValues The values of each of the fields to set
    * @throws RuntimeOperationsException if either array is null or their lengths differ
         */
    public void setFields(final String[] fieldNames,
                          final Object[] fieldValues) 
        throws RuntimeOperationsException {
            DescriptorValidatorFactory.getDescriptorSupportValidator();
            // Unlike the array constructor, two null arrays are rejected here too.
            if( fieldNames == null || fieldValues == null )
            throw new RuntimeOperationsException( new IllegalArgumentException(mc.getMessage("JMXmd0018E") ));
            if (fieldNames.length != fieldValues.length)
            throw new RuntimeOperationsException( new IllegalArgumentException(mc.getMessage("JMXmd0016E")));
                
        // Values are stored as given, with no String conversion, unlike setField. Pairs are
        // applied in order, so a later duplicate name wins.
        for (int i=0; i < fieldNames.length; i++) {
//
//         Names are case insensitive.  All names are normalized.
//
            String name = DescriptorNamesManager.normalize( fieldNames[i] );  
                descriptor.put(name, fieldValues[i]);
        }
    }

        /**
         * Returns the contents of the Descriptor in the form of a summary <i>String</i>.
         * The output is a comma separated list of the fields returned by {@link #getFields}.
         * @return a summary string of the contents of the descriptor.  If the
         * descriptor is empty then the empty String <code>""</code> will be returned.
         * @see #getFields
         */
    public String toString() {
            // Fields are joined with "," and no spaces. For example, {"a=x", "b=(5)"} gives
            // "a=x,b=(5)".
            String xs[] = getFields();
            if (xs.length>0) {
                StringBuffer b = new StringBuffer(xs[0]);
                for(int i=1; i < xs.length; i++) {
                    b.append(",").append(xs[i]);
                }
                return b.toString();
            }
         return "";
    }   

    /**
     * Returns the descriptor in XML: a field element for each field, with its name and, unless
     * it is null, its value as text, escaped. The String constructor reads it back.
     * @return the XML form of the descriptor
     */
    public String toXMLString() {
        final StringBuffer b = new StringBuffer("<Descriptor>");
        for (Iterator ks = descriptor.keySet().iterator(); ks.hasNext();) {
            final String name = (String)ks.next();
            final Object value = descriptor.get(name);
            b.append("<field name=\"").append(escape(name)).append('"');
            if (value != null)
                b.append(" value=\"").append(escape(value.toString())).append('"');
            b.append("/>");
        }
        return b.append("</Descriptor>").toString();
    }

    private static String escape(final String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(final String text) {
        return text.replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
    }

}
