package javax.management.modelmbean;

import com.ibm.logging.MessageCatalog;
import com.ibm.logging.MessageLogger;
import com.tivoli.jmx.modelmbean.DefaultDescriptorFactory;
import com.tivoli.jmx.modelmbean.DescriptorValidatorFactory;
import com.tivoli.jmx.modelmbean.Reflector;
import com.tivoli.jmx.utils.JmxLog;

import java.lang.reflect.Constructor;

import javax.management.Descriptor;
import javax.management.DescriptorAccess;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanParameterInfo;

/** A <i>ModelMBeanConstructorInfo</i> object describes a constructor of a Model MBean.
 * It is a subclass of {@link javax.management.MBeanConstructorInfo MBeanConstructorInfo} with a {@link #setDescriptor setDescriptor} method.
 * The class can contain metadata that can be used by tools with specific knowledge of Model MBeans.
 *
 *
 */
public class ModelMBeanConstructorInfo 
extends MBeanConstructorInfo 
implements DescriptorAccess, Cloneable 
{


    /**
     * Always a private copy or a default; getDescriptor hands out clones only.
     */
    Descriptor consDescriptor;

    /**
     * Comes from the reflected constructor's class, or from a String "class" field of an accepted
     * descriptor.
     */
    String currClass;

    private static MessageLogger ml = JmxLog.getMessageLogger("ModelMBean");
    private static MessageCatalog mc = JmxLog.getMessageCatalog("ModelMBean");



    /**
     * Constructs an <i>ModelMBeanConstructorInfo</i> object with a default descriptor
     * - see {@link DefaultDescriptorFactory}.
     * @param constructorName The name of the constructor.
     * @param description  A human readable description of the constructor.
     * @param constructorSignature The signature of the constructor.
     * @see Descriptor
     */
    public ModelMBeanConstructorInfo(final String constructorName,
                                     final String description,
                                     final MBeanParameterInfo[] constructorSignature) 
    
    {
        super(constructorName, description, constructorSignature);
        this.currClass = null;
        consDescriptor =     DefaultDescriptorFactory.createDefaultConstructorDescriptorInstance(constructorName);

    }

    /**
     * Constructs an <i>ModelMBeanConstructorInfo</i> object with the given descriptor.
     * If the descriptor is null, invalid, or its name field does not match <var>constructorName</var>,
     * a default descriptor is used instead. A String "class" field sets the class name.

     * @param constructorName The name of the constructor.
     * @param description  A human readable description of the constructor.
     * @param constructorSignature The signature of the constructor.
     * @param descriptor The descriptor containing the field values for the constructor.
     * @see DefaultDescriptorFactory
     * @see Descriptor 
     * @see DescriptorSupport
    */
    public ModelMBeanConstructorInfo(final String constructorName,
            final String description,
            final MBeanParameterInfo[] constructorSignature,
            final Descriptor descriptor) 

    {
        super(constructorName, description, constructorSignature);

        // The checks short-circuit in order: null first, then general validity, then the
        // constructor validator, then the name match. Any failure
        // falls back to a default.
        if (descriptor == null || !descriptor.isValid() || 
                !DescriptorValidatorFactory.getConstructorDescriptorValidator().isValidDescriptor(descriptor)
                || !descriptor.getFieldValue("name").equals( constructorName)) {
            consDescriptor =     DefaultDescriptorFactory.createDefaultConstructorDescriptorInstance(constructorName );
        }  else {
            consDescriptor = (Descriptor)descriptor.clone();
            // A missing or non-String "class" field leaves currClass null.
            final Object cn = descriptor.getFieldValue("class");
            if (cn instanceof String)  this.currClass = (String)cn;
        }
    }


    /*
    * Instantiates an ModelMBeanConstructorInfo object from a constructor, with a default descriptor.
    *
    * @param description A human-readable description of the constructor.
    * @param constructor The constructor represented by this ModelMBeanConstructorInfo object.
    */
    public ModelMBeanConstructorInfo(final String description,
                                     final Constructor constructor  ) {
        super(description, constructor);
        // The class name comes from the constructor itself.
        this.currClass = Reflector.getClassName(constructor);
        consDescriptor =     DefaultDescriptorFactory.createDefaultConstructorDescriptorInstance(getName() );
    }


    /**
     * Constructs an <i>ModelMBeanConstructorInfo</i> object from a constructor, with the given descriptor.
     * If the descriptor is null, invalid, or its name field does not match the constructor name,
     * a default descriptor is used instead.

     * @param description  A human readable description of the constructor.
     * @param constructor The constructor represented by this object.
     * @param descriptor The descriptor containing the field values for the constructor.
     * @see DefaultDescriptorFactory
     * @see Descriptor 
     * @see DescriptorSupport
    */
    public ModelMBeanConstructorInfo(final String description,
                                     final Constructor constructor,
                                     final Descriptor descriptor) {
        super(description, constructor);
        this.currClass = Reflector.getClassName(constructor);

        if (descriptor == null || !descriptor.isValid() || 
            !DescriptorValidatorFactory.getConstructorDescriptorValidator().isValidDescriptor(descriptor)
        || !descriptor.getFieldValue("name").equals( getName())) {
            this.consDescriptor =     DefaultDescriptorFactory.createDefaultConstructorDescriptorInstance(getName());
        } else {
             // The descriptor's "class" field is not read here, so currClass stays the reflected
             // class.
             this.consDescriptor = (Descriptor)descriptor.clone();
        }
    }



    /**
     * Creates a shallow clone of this object.
     */
    public Object clone() {
        // The clone shares consDescriptor with the original; this class only replaces that
        // reference and never edits it in place.
        return super.clone();
    }

    /**
     * Gets the descriptor of this constructor.
     * @return Descriptor A clone of the descriptor; changes to it will have no impact.
     */
    public Descriptor getDescriptor() {    
        // Callers get a copy, so editing it cannot change this constructor's metadata.
        return (Descriptor) this.consDescriptor.clone();
    }


    /**
     * Sets the descriptor for the constructor. A copy of the descriptor is stored,
     * and a String "class" field sets the class name.
     *
     * @param inDescriptor The new Descriptor. Pass null to reset to the default descriptor.
     * @throws IllegalArgumentException if the descriptor is invalid or its name field does not match the constructor name.
     * @see Descriptor
     * @see ModelMBeanConstructorInfo
     * @see ModelMBeanInfoSupport
     */
    public void setDescriptor(final Descriptor inDescriptor) {
        // A null descriptor resets to the default but keeps the current currClass, unlike the
        // attribute class, which clears it.
        if (inDescriptor != null) {
            if(!inDescriptor.isValid() || 
               !DescriptorValidatorFactory.getConstructorDescriptorValidator()
                .isValidDescriptor(inDescriptor)
                || !inDescriptor.getFieldValue("name").equals( getName()))
                throw new IllegalArgumentException( mc.getMessage("JMXmd0014E","Descriptor"));

            // make a copy
            this.consDescriptor =  (Descriptor)inDescriptor.clone();
            final Object cn = inDescriptor.getFieldValue("class");
            // Only a String "class" field changes currClass; otherwise the previous value stays.
            if (cn instanceof String)  this.currClass = (String)cn;
        }
        else {
            this.consDescriptor =     DefaultDescriptorFactory.createDefaultConstructorDescriptorInstance(getName());
        }
    }
    
    /* 
    * Retrieves a String representation of the metadata represented by this ModelMBeanConstructorInfo.
    * @return String representation of the ModelMBeanConstructorInfo
    */
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        // With a non-empty descriptor, the output has the form "description=text,field=value,...".
        sb.append("description=" + getDescription());
        final String descriptor_str = this.consDescriptor.toString();
        if (descriptor_str.length() > 0) 
            sb.append("," + descriptor_str);
        return sb.toString();
    }

}
