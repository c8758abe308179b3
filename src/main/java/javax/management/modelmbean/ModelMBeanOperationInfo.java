/*
 * Describes one model MBean operation together with a descriptor whose "name" field matches the
 * operation name. Each constructor first builds the base operation info. It then keeps a clone of
 * the supplied descriptor only if that descriptor passes isValid, passes the operation descriptor
 * validator and names this operation; otherwise it substitutes a default descriptor built from the
 * name. setDescriptor applies the same three checks but throws on failure, and treats null as a
 * reset to the default. currClass caches a class name taken from the descriptor's "class" field or
 * from Reflector.
 */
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
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

public class ModelMBeanOperationInfo extends MBeanOperationInfo implements DescriptorAccess {

    private static MessageLogger ml =
        JmxLog.getMessageLogger("ModelMBean");
    private static MessageCatalog mc =
        JmxLog.getMessageCatalog("ModelMBean");

    /**
     * Class name cached from a descriptor's "class" field when that field is a String, or from
     * Reflector in the Method-based constructors; otherwise it stays null.
     */
    String currClass = null;
    /**
     * Assigned in every constructor branch and never set to null by the shown code; getDescriptor
     * and toString dereference it without a check.
     */
    Descriptor operDescriptor;
    
    public
    ModelMBeanOperationInfo(String name, String description, MBeanParameterInfo[] signature, String type, int impact) {
        super(name, description, signature, type, impact);

        // Create operation descriptor with default values. we have a *very* limited acquaintance with the
    	// operation desired, so we don't set too many fields.

    	// Set defaults for names and types of descr...  values 
    	operDescriptor = DefaultDescriptorFactory.createDefaultOperationDescriptorInstance(name);
    }

    
    public
    ModelMBeanOperationInfo(String name, String description, MBeanParameterInfo[] signature, String type, int impact, Descriptor descriptor) {
        super(name, description, signature, type, impact);

        // descriptor Check logic
        if (( descriptor == null ) 
        		|| ( ! descriptor.isValid() ))
        {
            // A null or self-invalid descriptor is silently replaced by the default here, whereas
            // setDescriptor throws for an invalid one.
            operDescriptor =
                DefaultDescriptorFactory.createDefaultOperationDescriptorInstance(name);
        }
        // Validate descriptor
        else if (( DescriptorValidatorFactory.getOperationDescriptorValidator().isValidDescriptor(descriptor) == true)
              && ( descriptor.getFieldValue("name").equals(name)))
        {
            // Stores the descriptor's clone rather than the caller's object; this branch is
            // reached only when the validator accepts the descriptor and its "name" equals the
            // operation name.
            operDescriptor = (Descriptor) descriptor.clone();

            // Save the "class" field
            Object cn = descriptor.getFieldValue("class");
            // An absent or non-String "class" field leaves currClass null.
            if ( cn instanceof String )
                currClass = (String)cn;
        }
        else
        {
            // A descriptor that fails the validator or names another operation, e.g. "name"="stop"
            // given for operation "start", is dropped in favour of the default.
            operDescriptor =
                DefaultDescriptorFactory.createDefaultOperationDescriptorInstance(name);
        }
    }


    public
    ModelMBeanOperationInfo(String description, Method operationMethod) {
        super(description, operationMethod);

        // descriptor null logic
        currClass = Reflector.getClassName(operationMethod);
        // Uses getName() because the operation name here comes from the Method through the
        // superclass constructor.
        operDescriptor = DefaultDescriptorFactory.createDefaultOperationDescriptorInstance(getName());
    }


    public
    ModelMBeanOperationInfo(String description, Method operationMethod, Descriptor descriptor) {
        super(description, operationMethod);

        // save mtd name class, so we can use it in descriptor validation
        currClass = Reflector.getClassName(operationMethod);

        // descriptor check logic
        if (( descriptor == null ) 
         || ( ! descriptor.isValid() ))
        {
            operDescriptor =
                DefaultDescriptorFactory.createDefaultOperationDescriptorInstance(getName());
            currClass = Reflector.getClassName(operationMethod);
        }
        // validate descriptor.
        else if (( DescriptorValidatorFactory.getOperationDescriptorValidator().isValidDescriptor(descriptor) == true)
              && ( descriptor.getFieldValue("name").equals(getName())))
        {
            // Unlike the name-based constructor, this branch does not read the descriptor's
            // "class" field, so currClass keeps the reflective class name.
            operDescriptor = (Descriptor) descriptor.clone();
        }
        else
        {
            operDescriptor =
                DefaultDescriptorFactory.createDefaultOperationDescriptorInstance(getName());
            currClass = Reflector.getClassName(operationMethod);
        }
    }


    public
    ModelMBeanOperationInfo(ModelMBeanOperationInfo inInfo) {
        // A null inInfo becomes null fields and impact 0. Otherwise its getDescriptor() clone goes
        // through the six-argument constructor's validation again, so currClass is taken from that
        // descriptor's "class" field.
        this(
            ( (inInfo != null) ? inInfo.getName() : null),
            ( (inInfo != null) ? inInfo.getDescription() : null),
            ( (inInfo != null) ? inInfo.getSignature() : null),
            ( (inInfo != null) ? inInfo.getReturnType() : null),
            ( (inInfo != null) ? inInfo.getImpact() : 0 ),
            ( (inInfo != null) ? inInfo.getDescriptor() : null ));
    }


    public
    Object clone() {

        // Basically a shallow clone.
        return super.clone();
    }


    public
    Descriptor getDescriptor() {

        return (Descriptor)operDescriptor.clone();
    }


    public
    void setDescriptor(Descriptor inDescriptor) {

        // A null reset builds a fresh default from getName() but leaves currClass unchanged.
        if (inDescriptor == null)
        {
            // null means we reset values to a default uninitialized state.
            operDescriptor =
                DefaultDescriptorFactory.createDefaultOperationDescriptorInstance(getName());
        }
        else if (( (inDescriptor.isValid() == false) 
                || ( DescriptorValidatorFactory.getOperationDescriptorValidator().isValidDescriptor(inDescriptor) != true))
              || ( ! inDescriptor.getFieldValue("name").equals(getName())))
        {
            // invalid descriptors are rejected on set
            throw new IllegalArgumentException(mc.getMessage("JMXmd0014E", "Descriptor"));
        }
        else
        {
            // If the new descriptor has no String "class" field, the previously cached currClass
            // is kept.
            operDescriptor = (Descriptor) inDescriptor.clone();

            // do any cacheing, if necessary
            Object cn =
                inDescriptor.getFieldValue("class");

            if ( cn instanceof String )
                currClass = (String)cn;
        }
    }

    public
    String toString() {
        // Produces e.g. "returnType=void,impact=(1),description=Stops" followed by ",<descriptor
        // text>", with that last part omitted when the descriptor's string is empty.
        StringBuffer sb = new StringBuffer();

        sb.append("returnType=" + getReturnType() + ",");

        sb.append("impact=(" + getImpact() + "),");

        sb.append("description=" + getDescription());

        String descriptor_str =
            operDescriptor.toString();

        if (descriptor_str.length() > 0)
        {
           sb.append("," + descriptor_str);
        }

        return sb.toString();
    }
}
