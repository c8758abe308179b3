/*
 * Holds a model MBean's metadata: arrays of attribute, constructor, operation and notification
 * infos plus an MBean-level descriptor, kept in this class's fields while the MBeanInfo superclass
 * is built with null arrays. Constructors and clone copy the arrays element by element through
 * cloneHelper, and the getters hand out clones of single items and of whole arrays. Descriptor
 * lookups walk the arrays in a fixed order and then check the MBean descriptor. setDescriptor
 * routes a descriptor by its type, either updating the matching element or appending a new one,
 * and setDescriptors applies a batch only after checking every entry first.
 */
package javax.management.modelmbean;

import com.ibm.logging.MessageCatalog;
import com.ibm.logging.MessageLogger;
import com.tivoli.jmx.modelmbean.DefaultDescriptorFactory;
import com.tivoli.jmx.modelmbean.DescriptorFiller;
import com.tivoli.jmx.modelmbean.DescriptorValidatorFactory;
import com.tivoli.jmx.modelmbean.MMBMetadataBuilder;
import com.tivoli.jmx.utils.JmxLog;

import java.io.Serializable;

import javax.management.Descriptor;
import javax.management.DescriptorAccess;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.RuntimeOperationsException;

public class ModelMBeanInfoSupport extends MBeanInfo implements ModelMBeanInfo, Serializable {

    /**
     * The four member arrays live here rather than in the superclass, so the overriding getters
     * below serve all member metadata from these fields.
     */
    MBeanAttributeInfo[] mmbAttributes;
    MBeanConstructorInfo[] mmbConstructors;
    MBeanOperationInfo[] mmbOperations;
    MBeanNotificationInfo[] mmbNotifications;
    /**
     * Set to a default or a filled clone by the first two constructors and by setMBeanDescriptor;
     * only the copy constructor can leave it null.
     */
    Descriptor modelMBeanDescriptor;
    String currClass;
    private static MessageLogger ml = JmxLog.getMessageLogger("ModelMBean");
    /**
     * Supplies the text of the IllegalArgumentExceptions thrown below, looked up by message code.
     */
    private static MessageCatalog mc = JmxLog.getMessageCatalog("ModelMBean");

    /**
     * The member arrays are copied element by element, with null arrays kept null. The default
     * descriptor receives className for both of its arguments.
     */
    public ModelMBeanInfoSupport(String className, String description, ModelMBeanAttributeInfo[] modelMBeanAttributes, ModelMBeanConstructorInfo[] modelMBeanConstructors, ModelMBeanOperationInfo[] modelMBeanOperations, ModelMBeanNotificationInfo[] modelMBeanNotifications)
    {
        super(className, description, null, null, null, null);
        cloneHelper(this, modelMBeanAttributes, modelMBeanConstructors, modelMBeanOperations, modelMBeanNotifications);
        modelMBeanDescriptor = DefaultDescriptorFactory.createDefaultModelMBeanInfoSupportDescriptorInstance(className, className);
    }

    public ModelMBeanInfoSupport(String className, String description, ModelMBeanAttributeInfo[] modelMBeanAttributes, ModelMBeanConstructorInfo[] modelMBeanConstructors, ModelMBeanOperationInfo[] modelMBeanOperations, ModelMBeanNotificationInfo[] modelMBeanNotifications, Descriptor modelMBeanDescriptor)
    {
        super(className, description, null, null, null, null);

        // A null, invalid or rejected descriptor is replaced by a default instead of raising an
        // error.
        if(modelMBeanDescriptor == null || !modelMBeanDescriptor.isValid() ||
            !DescriptorValidatorFactory.getModelMBeanInfoSupportValidator().isValidDescriptor(modelMBeanDescriptor))
        {
            this.modelMBeanDescriptor = DefaultDescriptorFactory.createDefaultModelMBeanInfoSupportDescriptorInstance(className, className);
        } else
        {
            // Cloning before fill keeps the caller's descriptor unmodified, and later edits by the
            // caller do not reach this instance.
            this.modelMBeanDescriptor = (Descriptor)modelMBeanDescriptor.clone();
            DescriptorFiller.fill(this.modelMBeanDescriptor, className, className);
        }
        cloneHelper(this, modelMBeanAttributes, modelMBeanConstructors, modelMBeanOperations, modelMBeanNotifications);
    }

    /**
     * Unlike the other constructors, this one takes the arrays straight from mbi's getters instead
     * of going through cloneHelper; for a ModelMBeanInfoSupport source those getters already
     * return element-wise copies. A null mbi gives a null class name and description and leaves
     * all five fields null.
     */
    public ModelMBeanInfoSupport(ModelMBeanInfo mbi) {
        super(mbi != null ? mbi.getClassName() : null,
              mbi != null ? mbi.getDescription() : null,
              null, null, null, null);
        this.mmbConstructors = mbi != null ? mbi.getConstructors() : null;
        this.mmbAttributes = mbi != null ? mbi.getAttributes() : null;
        this.mmbNotifications = mbi != null ? mbi.getNotifications() : null;
        this.mmbOperations = mbi != null ? mbi.getOperations() : null;
        try {
            this.modelMBeanDescriptor = mbi != null ? mbi.getMBeanDescriptor() : null;
        } catch (MBeanException e) {
            /* on failure the MBean descriptor is left unset */
        }
    }
    
    /**
     * super.clone is a shallow copy, so the copy's array fields still point at this instance's
     * arrays; cloneHelper replaces them with fresh arrays of cloned elements.
     */
    public Object clone() {
        ModelMBeanInfoSupport mmbisCloned = (ModelMBeanInfoSupport)super.clone();
        cloneHelper(mmbisCloned, mmbAttributes, mmbConstructors, mmbOperations, mmbNotifications);
        return mmbisCloned;
    }

    /**
     * For each of the four inputs, null gives a null field; otherwise it gives a new array of the
     * same length with each non-null element cloned and null slots kept. Elements must be of the
     * Model* subtypes: attribute and constructor elements are cast, and operation and notification
     * elements are stored into Model*-typed arrays. A plain MBean*Info therefore fails with
     * ClassCastException or ArrayStoreException.
     */
    private void cloneHelper(ModelMBeanInfoSupport mmbis, MBeanAttributeInfo[] modelMBeanAttributes, MBeanConstructorInfo[] modelMBeanConstructors, MBeanOperationInfo[] modelMBeanOperations, MBeanNotificationInfo[] modelMBeanNotifications) {
		if (modelMBeanAttributes != null) {
			mmbis.mmbAttributes = new ModelMBeanAttributeInfo[modelMBeanAttributes.length];
			for(int i = 0; i < modelMBeanAttributes.length; i++) {
                mmbis.mmbAttributes[i] = modelMBeanAttributes[i] != null ? (ModelMBeanAttributeInfo)modelMBeanAttributes[i].clone() : null;
            }
		} else
		{
			mmbis.mmbAttributes =null;
		}
		
		if (modelMBeanConstructors != null) {
            mmbis.mmbConstructors = new ModelMBeanConstructorInfo[modelMBeanConstructors.length];
            for(int i = 0; i < modelMBeanConstructors.length; i++) {
                mmbis.mmbConstructors[i] = modelMBeanConstructors[i] != null ? (ModelMBeanConstructorInfo)modelMBeanConstructors[i].clone() : null;
            }
        } else
        {
            mmbis.mmbConstructors = null;
        }
		
		if (modelMBeanOperations != null) {
            mmbis.mmbOperations = new ModelMBeanOperationInfo[modelMBeanOperations.length];
			for(int i = 0; i < modelMBeanOperations.length; i++) {
                mmbis.mmbOperations[i] = modelMBeanOperations[i] != null ? (MBeanOperationInfo)modelMBeanOperations[i].clone() : null;
            }
        } else
        {
        	mmbis.mmbOperations = null;
	        }
		if (modelMBeanNotifications != null) { 
			mmbis.mmbNotifications = new ModelMBeanNotificationInfo[modelMBeanNotifications.length];
	        for(int i = 0; i < modelMBeanNotifications.length; i++) {
                mmbis.mmbNotifications[i] = modelMBeanNotifications[i] != null ? (MBeanNotificationInfo)modelMBeanNotifications[i].clone() : null;
            }
	        } else
	        {
	        	mmbis.mmbNotifications = null;
		        }
		}    

    /**
     * Linear search by exact, case-sensitive name; the first match wins among duplicates and is
     * returned as a clone. A null name or a null array yields null.
     */
    public ModelMBeanAttributeInfo getAttribute(String inName)
        throws MBeanException, RuntimeOperationsException
    {
        if(mmbAttributes != null)
        {
            for(int index = 0; index < mmbAttributes.length; index++)
            {
                if(mmbAttributes[index].getName().equals(inName))
                    return (ModelMBeanAttributeInfo)mmbAttributes[index].clone();
            }

            return null;
        } else
        {
            return null;
        }
    }

    /**
     * The outer clone only provides an array of the same length and runtime type; every slot is
     * then overwritten with a clone of its element, so callers share no element objects with this
     * instance.
     */
    public MBeanAttributeInfo[] getAttributes() {
        if (mmbAttributes == null) return null;
        MBeanAttributeInfo[] mmbTemp = mmbAttributes.clone();
        for(int index = 0; index < mmbAttributes.length; index++) {
            mmbTemp[index] = (MBeanAttributeInfo)mmbAttributes[index].clone();
        }
        return mmbTemp;
    }

    /**
     * Same search as getAttribute, applied to constructors.
     */
    public ModelMBeanConstructorInfo getConstructor(String inName)
        throws MBeanException, RuntimeOperationsException
    {
        if(mmbConstructors != null)
        {
            for(int index = 0; index < mmbConstructors.length; index++)
            {
                if(mmbConstructors[index].getName().equals(inName))
                    return (ModelMBeanConstructorInfo)mmbConstructors[index].clone();
            }

            return null;
        } else
        {
            return null;
        }
    }

    /**
     * Same element-wise copy as getAttributes, applied to constructors.
     */
    public MBeanConstructorInfo[] getConstructors() {
        if (mmbConstructors == null) return null;
        MBeanConstructorInfo[] mmbTemp = mmbConstructors.clone();
        for(int index = 0; index < mmbConstructors.length; index++) {
            mmbTemp[index] = (MBeanConstructorInfo)mmbConstructors[index].clone();
        }
        return mmbTemp;
    }

    /**
     * Matches on each descriptor's "name" field, not on the info name, searching attributes, then
     * constructors, notifications, operations, and finally the MBean descriptor. For example, if
     * an attribute and an operation both carry the name "x", the attribute's descriptor is
     * returned. Element casts require the Model* subtypes. No match returns null.
     */
    public Descriptor getDescriptor(String inDescriptorName)
        throws MBeanException, RuntimeOperationsException
    {
        if(inDescriptorName == null) {
            throw new RuntimeOperationsException(new IllegalArgumentException(mc.getMessage("JMXmd0014E", "DescriptorName")));
        }
        if(mmbAttributes != null)
        {
            for(int index = 0; index < mmbAttributes.length; index++)
            {
                if(((ModelMBeanAttributeInfo)mmbAttributes[index]).getDescriptor().getFieldValue("name").equals(inDescriptorName)) {
                    return ((ModelMBeanAttributeInfo)mmbAttributes[index]).getDescriptor();
                }
            }
        }
        if(mmbConstructors != null)
        {
            for(int index = 0; index < mmbConstructors.length; index++)
            {
                if(((ModelMBeanConstructorInfo)mmbConstructors[index]).getDescriptor().getFieldValue("name").equals(inDescriptorName)) {
                    return ((ModelMBeanConstructorInfo)mmbConstructors[index]).getDescriptor();
                }
            }
        }
        if(mmbNotifications != null)
        {
            for(int index = 0; index < mmbNotifications.length; index++)
            {
                if(((ModelMBeanNotificationInfo)mmbNotifications[index]).getDescriptor().getFieldValue("name").equals(inDescriptorName)) {
                    return ((ModelMBeanNotificationInfo)mmbNotifications[index]).getDescriptor();
                }
            }
        }
        if(mmbOperations != null)
        {
            for(int index = 0; index < mmbOperations.length; index++)
            {
                if(((ModelMBeanOperationInfo)mmbOperations[index]).getDescriptor().getFieldValue("name").equals(inDescriptorName)) {
                    return ((ModelMBeanOperationInfo)mmbOperations[index]).getDescriptor();
                }
            }
        }
        // The MBean descriptor is cloned here; element descriptors come from each element's own
        // getDescriptor.
        if(modelMBeanDescriptor != null && modelMBeanDescriptor.getFieldValue("name").equals(inDescriptorName)) {
            return (Descriptor)modelMBeanDescriptor.clone();
        }
        return null;
    }

    /**
     * The lookup depends on the type. "mbean" checks only the MBean descriptor's name field.
     * "attribute" and "notification" look up by info name through getAttribute or getNotification.
     * "operation" tries operations first and then constructors. Any other type string, or no
     * match, returns null. Type comparison is case-sensitive.
     */
    public Descriptor getDescriptor(String inDescriptorName, String inDescriptorType)
        throws MBeanException, RuntimeOperationsException
    {
        if(inDescriptorName == null) {
            throw new RuntimeOperationsException(new IllegalArgumentException(mc.getMessage("JMXmd0014E", "DescriptorName")));
        }
        if(inDescriptorType == null) {
            throw new RuntimeOperationsException(new IllegalArgumentException(mc.getMessage("JMXmd0014E", "DescriptorType")));
        }
        if(inDescriptorType.equals("mbean"))
        {
            if(modelMBeanDescriptor != null && modelMBeanDescriptor.getFieldValue("name").equals(inDescriptorName)) {
                return (Descriptor)modelMBeanDescriptor.clone();
            }
        } else
        {
            // An unknown name gives null.
            DescriptorAccess da = null;
            if(inDescriptorType.equals("attribute")) {
                da = getAttribute(inDescriptorName);
                }
            if(inDescriptorType.equals("operation")) {
                da = getOperation(inDescriptorName);
                if (da == null) da = getConstructor(inDescriptorName);
                }
            if(inDescriptorType.equals("notification")) {
                da = getNotification(inDescriptorName);
                }
            // da is already a clone made by the getter, so its descriptor is detached from the
            // stored element.
            if (da != null) return da.getDescriptor();
        }
        return null;
    }

    /**
     * Works in two passes. The first sums the lengths of the selected arrays, plus one for the
     * MBean descriptor, to size the result exactly. The second fills it in the same order and
     * under the same conditions, so both passes must stay in step. For example, with type null and
     * 2 attributes, 1 constructor, 3 operations, no notifications and a descriptor, the length is
     * 7: attributes fill slots 0-1, the constructor slot 2, operations 3-5 and the MBean
     * descriptor 6.
     */
    public Descriptor[] getDescriptors(String inDescriptorType)
        throws MBeanException, RuntimeOperationsException
    {
        int dalength = 0;
        // A null or empty type selects everything; "operation" selects both constructors and
        // operations.
        boolean getAll = inDescriptorType == null || inDescriptorType.equals("");
        if (mmbAttributes != null && (getAll || inDescriptorType.equals("attribute"))) {
            dalength += mmbAttributes.length;
        }
        if (mmbConstructors != null && (getAll || inDescriptorType.equals("operation"))) {
            dalength += mmbConstructors.length;
        }
        if (mmbOperations != null && (getAll || inDescriptorType.equals("operation"))) {
            dalength += mmbOperations.length;
        }
        if (mmbNotifications != null && (getAll || inDescriptorType.equals("notification"))) {
            dalength += mmbNotifications.length;
        }
        if (modelMBeanDescriptor != null && (getAll || inDescriptorType.equals("mbean"))) {
            dalength += 1;
        }

        // When nothing is selected, or the type is unrecognised, the result is null, not an empty
        // array.
        if (dalength == 0) {
            return null;
        }
                
        Descriptor[] da = new Descriptor[dalength];

        int offset = 0;
        if (mmbAttributes != null && (getAll || inDescriptorType.equals("attribute"))) {
            for (int i=0; i<mmbAttributes.length; i++, offset++) {
                da[offset] = ((ModelMBeanAttributeInfo)mmbAttributes[i]).getDescriptor();
            }
        }
        if (mmbConstructors != null && (getAll || inDescriptorType.equals("operation"))) {
            for (int i=0; i<mmbConstructors.length; i++, offset++) {
                da[offset] = ((ModelMBeanConstructorInfo)mmbConstructors[i]).getDescriptor();
            }
        }
        if (mmbOperations != null && (getAll || inDescriptorType.equals("operation"))) {
            for (int i=0; i<mmbOperations.length; i++, offset++) {
                da[offset] = ((ModelMBeanOperationInfo)mmbOperations[i]).getDescriptor();
            }
        }
        if (mmbNotifications != null && (getAll || inDescriptorType.equals("notification"))) {
            for (int i=0; i<mmbNotifications.length; i++, offset++) {
                da[offset] = ((ModelMBeanNotificationInfo)mmbNotifications[i]).getDescriptor();
            }
        }
        if (modelMBeanDescriptor != null && (getAll || inDescriptorType.equals("mbean"))) {
            da[offset] = (Descriptor)modelMBeanDescriptor.clone();
        }

        return da;
    }

    /**
     * The stored descriptor stays untouched; fill is applied only to the returned clone, using the
     * current class name for both arguments as the constructors do.
     */
    public Descriptor getMBeanDescriptor()
        throws MBeanException, RuntimeOperationsException
    {
        if(modelMBeanDescriptor == null) {
            return null;
        } else
        {
            Descriptor mmbDescriptorTemp = (Descriptor)modelMBeanDescriptor.clone();
            DescriptorFiller.fill(mmbDescriptorTemp, getClassName(), getClassName());
            return mmbDescriptorTemp;
        }
    }

    /**
     * Same search as getAttribute, applied to notifications.
     */
    public ModelMBeanNotificationInfo getNotification(String inName)
        throws MBeanException, RuntimeOperationsException
    {
        if(mmbNotifications != null)
        {
            for(int index = 0; index < mmbNotifications.length; index++)
            {
                if(mmbNotifications[index].getName().equals(inName))
                    return (ModelMBeanNotificationInfo)mmbNotifications[index].clone();
            }

            return null;
        } else
        {
            return null;
        }
    }

    /**
     * Same element-wise copy as getAttributes, applied to notifications.
     */
    public MBeanNotificationInfo[] getNotifications() {
        if (mmbNotifications == null) return null;
        MBeanNotificationInfo[] mmbTemp = mmbNotifications.clone();
        for(int index = 0; index < mmbNotifications.length; index++) {
            mmbTemp[index] = (MBeanNotificationInfo)mmbNotifications[index].clone();
        }
        return mmbTemp;
    }

    /**
     * Same search as getAttribute, applied to operations.
     */
    public ModelMBeanOperationInfo getOperation(String inName)
        throws MBeanException, RuntimeOperationsException
    {
        if(mmbOperations != null)
        {
            for(int index = 0; index < mmbOperations.length; index++)
            {
                if(mmbOperations[index].getName().equals(inName))
                    return (ModelMBeanOperationInfo)mmbOperations[index].clone();
            }

            return null;
        } else
        {
            return null;
        }
    }

    /**
     * Same element-wise copy as getAttributes, applied to operations.
     */
    public MBeanOperationInfo[] getOperations() {
        if (mmbOperations == null) return null;
        MBeanOperationInfo[] mmbTemp = mmbOperations.clone();
        for(int index = 0; index < mmbOperations.length; index++) {
            mmbTemp[index] = (MBeanOperationInfo)mmbOperations[index].clone();
        }
        return mmbTemp;
    }

    /**
     * The whole update runs under this object's monitor; no other method in this class takes that
     * lock.
     */
    public void setDescriptor(Descriptor inDescriptor, String inDescriptorType)
        throws MBeanException, RuntimeOperationsException
    {

    	synchronized(this) {
        if(inDescriptor == null) {
            /*
             * A null descriptor leaves everything unchanged.
             */
            return;
        }

        // Both "name" and "descriptorType" fields are required before any routing happens.
        if(inDescriptor.getFieldValue("name") == null || inDescriptor.getFieldValue("descriptorType") == null)
            throw new RuntimeOperationsException(new IllegalArgumentException(mc.getMessage("JMXmd0014E", "Descriptor")));
        // An explicit type must equal the descriptor's own descriptorType; a null type defers to
        // the descriptor.
        if(inDescriptorType != null && !inDescriptorType.equals(inDescriptor.getFieldValue("descriptorType"))) {
            throw new RuntimeOperationsException(new IllegalArgumentException(mc.getMessage("JMXmd0019E")));
	}

        // For example, with inDescriptorType null and descriptorType "notification", the
        // notification branch below is taken.
        String type = inDescriptorType != null ? inDescriptorType : (String)inDescriptor.getFieldValue("descriptorType");
        
        // A null array is first replaced by an empty one so isContained and arraycopy can run. If
        // isContained finds an existing element, that element's descriptor is replaced in place.
        // Otherwise the array grows by one: with length 3, a new array of length 4 is built and
        // the new info goes in slot 3.
        if(type.equals("attribute")) {
            if(mmbAttributes == null) mmbAttributes = new MBeanAttributeInfo[0];
            DescriptorAccess da = MMBMetadataBuilder.isContained(inDescriptor, mmbAttributes);
            if (da == null) {
                ModelMBeanAttributeInfo[] mmbTemp = new ModelMBeanAttributeInfo[mmbAttributes.length + 1];
                System.arraycopy(mmbAttributes, 0, mmbTemp, 0, mmbAttributes.length);
                mmbTemp[mmbAttributes.length] = MMBMetadataBuilder.createMMBAttributeInfo(inDescriptor, this);
                mmbAttributes = mmbTemp;
            } else {
                da.setDescriptor(inDescriptor);
            }
            return;
        }
        // Operation descriptors are split by their "role" field: "constructor" goes to the
        // constructors, and any other role goes to the operations. The field must be present,
        // because equals is called on it.
        if(type.equals("operation") &&  inDescriptor.getFieldValue("role").equals("constructor")) {
            if(mmbConstructors == null) mmbConstructors = new MBeanConstructorInfo[0];
            DescriptorAccess da = MMBMetadataBuilder.isContained(inDescriptor, mmbConstructors);
            if (da == null) {
                ModelMBeanConstructorInfo[] mmbTemp = new ModelMBeanConstructorInfo[mmbConstructors.length + 1];
                System.arraycopy(mmbConstructors, 0, mmbTemp, 0, mmbConstructors.length);
                mmbTemp[mmbConstructors.length] = MMBMetadataBuilder.createMMBConstructorInfo(inDescriptor);
                mmbConstructors = mmbTemp;
            } else {
                da.setDescriptor(inDescriptor);
            }
            return;
        }
        // Same update-or-append scheme as attributes, for any non-constructor role.
        if(type.equals("operation") && !inDescriptor.getFieldValue("role").equals("constructor")) {
            if(mmbOperations == null) mmbOperations = new MBeanOperationInfo[0];
            DescriptorAccess da = MMBMetadataBuilder.isContained(inDescriptor, mmbOperations);
            if (da == null) {
                ModelMBeanOperationInfo[] mmbTemp = new ModelMBeanOperationInfo[mmbOperations.length + 1];
                System.arraycopy(mmbOperations, 0, mmbTemp, 0, mmbOperations.length);
                mmbTemp[mmbOperations.length] = MMBMetadataBuilder.createMMBOperationInfo(inDescriptor);
                mmbOperations = mmbTemp;
            } else {
                da.setDescriptor(inDescriptor);
            }
            return;
        }
        // Same update-or-append scheme, for notifications.
        if(type.equals("notification")) {
            if(mmbNotifications == null) mmbNotifications = new MBeanNotificationInfo[0];
            DescriptorAccess da = MMBMetadataBuilder.isContained(inDescriptor, mmbNotifications);
            if (da == null) {
                ModelMBeanNotificationInfo[] mmbTemp = new ModelMBeanNotificationInfo[mmbNotifications.length + 1];
                System.arraycopy(mmbNotifications, 0, mmbTemp, 0, mmbNotifications.length);
                mmbTemp[mmbNotifications.length] = MMBMetadataBuilder.createMMBNotificationInfo(inDescriptor);
                mmbNotifications = mmbTemp;
            } else {
                da.setDescriptor(inDescriptor);
            }
            return;
        }
        // Delegates to setMBeanDescriptor, which substitutes a default instead of throwing when
        // the validator rejects the descriptor.
        if(type.equals("mbean")) {
            setMBeanDescriptor(inDescriptor);
            return;
        }
        // Reached for any type other than the four handled above.
        throw new RuntimeOperationsException(new IllegalArgumentException(mc.getMessage("JMXmd0014E", "type")));
    }
    }

    /**
     * The first pass checks isValid on every non-null entry, so an invalid entry rejects the batch
     * before anything changes. The second pass applies each entry with a null type, so each
     * descriptor's own descriptorType decides its routing. Null entries are skipped. A failure
     * inside setDescriptor during the second pass leaves earlier entries applied.
     */
    public void setDescriptors(Descriptor inDescriptors[])
        throws MBeanException, RuntimeOperationsException
    {
        if(inDescriptors == null)
            throw new RuntimeOperationsException(new IllegalArgumentException(mc.getMessage("JMXmd0001E", "Parameter")));
        for(int index = 0; index < inDescriptors.length; index++)
            if(inDescriptors[index] != null && !inDescriptors[index].isValid()) {
                throw new RuntimeOperationsException(new IllegalArgumentException(mc.getMessage("JMXmd0001E", "Parameter")));
                }

        for(int index = 0; index < inDescriptors.length; index++)
            if(inDescriptors[index] != null) {
                setDescriptor(inDescriptors[index], null);
                }

    }

    /**
     * A descriptor the validator rejects resets the MBean descriptor to the default for the
     * current class name rather than throwing. An accepted one is stored as a filled clone,
     * leaving the caller's object unchanged.
     */
    public void setMBeanDescriptor(Descriptor inMBeanDescriptor) throws MBeanException, RuntimeOperationsException
    {
        if(!DescriptorValidatorFactory.getModelMBeanInfoSupportValidator().isValidDescriptor(inMBeanDescriptor)) {
            modelMBeanDescriptor = DefaultDescriptorFactory.createDefaultModelMBeanInfoSupportDescriptorInstance(getClassName(), getClassName());
            return;
        } else
        {
            Descriptor inMBeanDescriptorTemp = (Descriptor)inMBeanDescriptor.clone();
            DescriptorFiller.fill(inMBeanDescriptorTemp, getClassName(), getClassName());
            modelMBeanDescriptor = inMBeanDescriptorTemp;
            return;
        }
    }
    
}
