/*
 * Adds a descriptor to notification metadata and keeps it as a private clone. A descriptor is
 * accepted only if it passes isValid and the notification validator, and its "name" field equals
 * this info's name. On rejection the constructors fall back to a default descriptor built from the
 * name, while setDescriptor throws IllegalArgumentException. The one exception is null, which
 * setDescriptor resets to the default.
 */
package javax.management.modelmbean;

import com.ibm.logging.MessageCatalog;
import com.ibm.logging.MessageLogger;
import com.tivoli.jmx.modelmbean.DefaultDescriptorFactory;
import com.tivoli.jmx.modelmbean.DescriptorValidatorFactory;
import com.tivoli.jmx.utils.JmxLog;

import javax.management.Descriptor;
import javax.management.DescriptorAccess;
import javax.management.MBeanNotificationInfo;

public class ModelMBeanNotificationInfo extends MBeanNotificationInfo implements DescriptorAccess, Cloneable {

    /**
     * Assigned by every constructor and dereferenced by getDescriptor and toString.
     */
    Descriptor ntfyDescriptor;
    String currClass;
    private static MessageLogger ml = JmxLog.getMessageLogger("ModelMBean");
    private static MessageCatalog mc = JmxLog.getMessageCatalog("ModelMBean");

    /**
     * Routes through the four-argument constructor, so the source's descriptor, itself a clone, is
     * validated and cloned again.
     */
    public ModelMBeanNotificationInfo(ModelMBeanNotificationInfo inInfo) {
        this(inInfo != null ? inInfo.getNotifTypes() : null,
             inInfo != null ? inInfo.getName() : null,
             inInfo != null ? inInfo.getDescription() : null,
             inInfo != null ? inInfo.getDescriptor() : null);
    }

    public ModelMBeanNotificationInfo(String notifsType[], String name, String descr)
    {
        super(notifsType, name, descr);
        ntfyDescriptor = DefaultDescriptorFactory.createDefaultNotificationDescriptorInstance(name);
    }
    
    public ModelMBeanNotificationInfo(String notifsType[], String name, String descr, Descriptor descriptor)
    {
        super(notifsType, name, descr);
        if(descriptor != null && descriptor.isValid() && DescriptorValidatorFactory.getNotificationDescriptorValidator().isValidDescriptor(descriptor))
        {
            // A name mismatch silently falls back to the default rather than raising an error.
            if(descriptor.getFieldValue("name").equals(name))
                ntfyDescriptor = (Descriptor)descriptor.clone();
            else
                ntfyDescriptor = DefaultDescriptorFactory.createDefaultNotificationDescriptorInstance(name);
        } else
        {
            ntfyDescriptor = DefaultDescriptorFactory.createDefaultNotificationDescriptorInstance(name);
        }
    }

    /**
     * super.clone is shallow, so the copy shares the descriptor object; this holds because
     * setDescriptor only replaces the reference and getDescriptor hands out clones.
     */
    public Object clone() {
        return super.clone();
    }

    public Descriptor getDescriptor()
    {
        return (Descriptor)ntfyDescriptor.clone();
    }

    /**
     * Unlike the constructors, a rejected or misnamed descriptor throws here, leaving the current
     * descriptor in place.
     */
    public void setDescriptor(Descriptor inDescriptor)
    {
        if(inDescriptor == null)
        {
            ntfyDescriptor = DefaultDescriptorFactory.createDefaultNotificationDescriptorInstance(getName());
            return;
        }
        if(inDescriptor.isValid() && DescriptorValidatorFactory.getNotificationDescriptorValidator().isValidDescriptor(inDescriptor))
        {
            if(inDescriptor.getFieldValue("name").equals(getName()))
                ntfyDescriptor = (Descriptor)inDescriptor.clone();
            else
                throw new IllegalArgumentException(mc.getMessage("JMXmd0014E", "Descriptor"));
        } else
        {
            throw new IllegalArgumentException(mc.getMessage("JMXmd0014E", "Descriptor"));
        }
    }

    
    /**
     * Prints only the description and, when non-empty, the descriptor's string after a comma; the
     * name and notification types are not included.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("description=" + getDescription());
        String descriptor_str =  ntfyDescriptor.toString();
        if (descriptor_str.length() > 0) {
            sb.append("," + descriptor_str);
        }
        return sb.toString();
    }

}
