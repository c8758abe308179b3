package javax.management.modelmbean;

import com.ibm.logging.MessageCatalog;
import com.ibm.logging.MessageLogger;
import com.tivoli.jmx.modelmbean.DefaultDescriptorFactory;
import com.tivoli.jmx.modelmbean.DescriptorValidatorFactory;
import com.tivoli.jmx.modelmbean.Reflector;
import com.tivoli.jmx.utils.JmxLog;

import java.lang.reflect.Method;

import javax.management.Descriptor;
import javax.management.DescriptorAccess;
import javax.management.IntrospectionException;
import javax.management.MBeanAttributeInfo;

/**
 * Represents the management meta information for the ModelMBeans Attributes. The ModelMBean
 * implementation gets the attribute information from the <i>ModelMBeanAttributeInfo</i>.
 * @see MBeanAttributeInfo
 *
 */
public class ModelMBeanAttributeInfo
  extends MBeanAttributeInfo
  implements DescriptorAccess, Cloneable
{

    /**
     * Always either a private copy of a caller's descriptor or a default one; it is never handed
     * out directly.
     */
    Descriptor attrDescriptor;

    /**
     * Set from the getter or setter class in the Method-based constructors, and null otherwise.
     */
    String currClass;

    private static MessageLogger ml = JmxLog.getMessageLogger("ModelMBean");
    private static MessageCatalog mc = JmxLog.getMessageCatalog("ModelMBean");

    /**
     * Constructs an <i>ModelMBeanAttributeInfo</i> object with a default descriptor
     * - see {@link DefaultDescriptorFactory}.
     * @param name The name of the attribute.
     * @param type The dotted Java class name of the attribute.
     * @param description  A human readable description of the attribute.
     * @param isReadable Indicates whether the attribute can be read.
     * @param isWritable Indicates whether the attribute can be written.
     * @param isIs Indicates whether the attribute has an "is"-style getter.
     * @see ModelMBeanInfoSupport
     */
    public ModelMBeanAttributeInfo(final String name,
                                   final String type,
                                   final String description,
                                   final boolean isReadable,
                                   final boolean isWritable,
                                   final boolean isIs) 
    
    {
        super(name, type, description, isReadable, isWritable, isIs);
        this.currClass = null;
        // Built from both name and type, unlike the Method-based constructors, which pass only the
        // name.
        this.attrDescriptor =     DefaultDescriptorFactory.createDefaultAttributeDescriptorInstance(name,type );
    }


    /**
     * Constructs an <i>ModelMBeanAttributeInfo</i> object with the given descriptor.
     * If the descriptor is null, invalid, or its name field does not match <var>name</var>,
     * a default descriptor is used instead.

     * @param name The name of the attribute.
     * @param type The dotted Java class name of the attribute.
     * @param description  A human readable description of the attribute.
     * @param isReadable Indicates whether the attribute can be read.
     * @param isWritable Indicates whether the attribute can be written.
     * @param isIs Indicates whether the attribute has an "is"-style getter.
     * @param descriptor The descriptor containing the field values for the attribute.
     * @see ModelMBeanInfoSupport
     * @see DefaultDescriptorFactory
     * @see Descriptor 
     * @see DescriptorSupport
    */
    public ModelMBeanAttributeInfo(final String name,
            final String type,
            final String description,
            final boolean isReadable,
            final boolean isWritable,
            final  boolean isIs,
            final Descriptor descriptor) 
            
    {
        super(name, type, description, isReadable, isWritable, isIs);

        // The checks short-circuit, so a null descriptor is never validated. Any failed check
        // silently falls back to a default instead of throwing, unlike setDescriptor.
        if (descriptor == null || !descriptor.isValid() 
           || !DescriptorValidatorFactory.getAttributeDescriptorValidator(type).isValidDescriptor(descriptor)
            || !descriptor.getFieldValue("name").equals( name)) {
            this.attrDescriptor =     DefaultDescriptorFactory.createDefaultAttributeDescriptorInstance(name, type);
        }  else {
            // The copy keeps later changes by the caller from reaching this attribute.
            this.attrDescriptor = (Descriptor)descriptor.clone();
            this.currClass = null;
        }
    }


    /**
     * Constructs an <i>ModelMBeanAttributeInfo</i> object from getter and setter methods,
     * with a default descriptor.

     * @param name The name of the attribute.
     * @param description  A human readable description of the attribute.
     * @param getter The get method, or null if the attribute cannot be read.
     * @param setter The set method, or null if the attribute cannot be written.
     * @throws IntrospectionException if the methods are not a consistent attribute definition.
     */
    public ModelMBeanAttributeInfo(final String name,
                                   final String description,
                                   final Method getter,
                                   final Method setter)
        throws IntrospectionException
    {
        super(name, description, getter, setter);
        this.currClass = Reflector.getClassName( getter, setter);
        attrDescriptor =     DefaultDescriptorFactory.createDefaultAttributeDescriptorInstance(name );
    }


    /**
     * Constructs an <i>ModelMBeanAttributeInfo</i> object from getter and setter methods,
     * with the given descriptor. If the descriptor is null, invalid, or its name field does not
     * match <var>name</var>, a default descriptor is used instead.

     * @param name The name of the attribute.
     * @param description  A human readable description of the attribute.
     * @param getter The get method, or null if the attribute cannot be read.
     * @param setter The set method, or null if the attribute cannot be written.
     * @param descriptor The descriptor containing the field values for the attribute.
     * @throws IntrospectionException if the methods are not a consistent attribute definition.
     * @see ModelMBeanInfoSupport
     * @see DefaultDescriptorFactory
     * @see Descriptor 
     * @see DescriptorSupport
       */
    public ModelMBeanAttributeInfo(final String name,
            final String description,
            final Method getter,
            final Method setter,
                                   final Descriptor descriptor)
    throws IntrospectionException
    {

        super(name, description, getter, setter);

        this.currClass = Reflector.getClassName( getter, setter);

        // getType() here is the type the superclass derived from the getter and setter.
        if (descriptor == null || !descriptor.isValid() ||
           !DescriptorValidatorFactory.getAttributeDescriptorValidator(getType()).isValidDescriptor(descriptor)
        || !descriptor.getFieldValue("name").equals( name)) {
            // This default is built from the name alone, without a type.
            attrDescriptor =     DefaultDescriptorFactory.createDefaultAttributeDescriptorInstance(name);
        } else {
            attrDescriptor = (Descriptor)descriptor.clone();
        }
    }


    /**
     * Copy Constructor.  Instantiate a new ModelMBeanAttributeInfo with a copy of the descriptor.
     * @param inInfo Existing ModelMBeanAttributeInfo object to copy
     */
    public ModelMBeanAttributeInfo(final ModelMBeanAttributeInfo inInfo) {
        // A null inInfo passes a null descriptor, so the default descriptor path is taken.
        // currClass is not carried over, because the target constructor leaves it null.
        this( (inInfo != null)  ? inInfo.getName() : null,
                (inInfo != null) ? inInfo.getType(): null,
                (inInfo != null) ? inInfo.getDescription(): null,
                (inInfo != null) ? inInfo.isReadable(): false,
                (inInfo != null) ? inInfo.isWritable(): false,
                (inInfo != null) ? inInfo.isIs(): false,
                (inInfo != null) ? inInfo.getDescriptor(): null);
    }

    /**
     * Creates a clone of this ModelMBeanAttributeInfo object.
     */
    public Object clone() {

        // The clone shares attrDescriptor with the original. That is harmless here, because this
        // class only replaces the reference and hands out copies.
        return super.clone();
    }

    /**
     *  Gets the current descriptor for the attribute.
     *  @return Descriptor A clone of the current Descriptor; changes to it will have no impact.
    */
    public Descriptor getDescriptor() {
        // Callers get a copy, so editing it cannot change this attribute's metadata.
        return (Descriptor) this.attrDescriptor.clone();
    }

    /**
     * Sets the descriptor for the attribute. A copy of the descriptor is stored.
     *
     * @param inDescriptor The new Descriptor. Pass null to reset to the default descriptor.
     * @throws IllegalArgumentException if the descriptor is invalid or its name field does not match the attribute name.
     * @see ModelMBeanAttributeInfo
    */
    public void setDescriptor(final Descriptor inDescriptor) {
        // Null resets to a name-only default and clears currClass.
        if( inDescriptor == null ) {
            this.attrDescriptor =     DefaultDescriptorFactory.createDefaultAttributeDescriptorInstance(getName());
            this.currClass = null;
        }else if( !inDescriptor.isValid() 
           || !DescriptorValidatorFactory.getAttributeDescriptorValidator(getType()).isValidDescriptor(inDescriptor)
            || !inDescriptor.getFieldValue("name").equals( getName())) {
                 // Unlike the constructors, an unacceptable descriptor here is an error rather
                 // than a silent fallback.
                 throw new IllegalArgumentException( mc.getMessage("JMXmd0014E","Descriptor"));
        }else {
            this.attrDescriptor = (Descriptor)inDescriptor.clone();
            this.currClass = null;
        }
    }

    /* 
     * Retrieves a String representation of the metadata represented by this ModelMBeanAttributeInfo.  
    * @return String representation of the attribute metadata
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("type=" + getType() + ",");
        sb.append("description=" + getDescription() + ",");
        sb.append("isIs=(" + isIs() + "),");
        sb.append("isReadable=(" + isReadable() + "),");
        sb.append("isWritable=(" + isWritable() + ")");
        final String descriptor_str = this.attrDescriptor.toString();
        // Descriptor fields are appended only when present, so the output never ends with a bare
        // comma.
        if (descriptor_str.length() > 0) 
            sb.append("," + descriptor_str);
        return sb.toString();
    }

}
