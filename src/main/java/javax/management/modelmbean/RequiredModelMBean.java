/*
 * A model MBean that hands nearly every call to three helpers sharing one MMBeanInfoContainer.
 * Listener registration and notification sending go to mnb. Attribute access, operation invocation
 * and the managed resource go to dmbs. The container holds the ModelMBeanInfo and is built first
 * because both helpers are constructed from it. setModelMBeanInfo replaces the info inside that
 * shared container rather than rebuilding the helpers. getNotificationInfo reports the bean's own
 * notifications plus two fixed types, and load and store always throw
 * UnsupportedOperationException.
 */
package javax.management.modelmbean;

import com.ibm.logging.MessageCatalog;
import com.ibm.logging.MessageLogger;
import com.tivoli.jmx.modelmbean.DynamicModelMBeanSupport;
import com.tivoli.jmx.modelmbean.MMBNotificationBroadcasterSupport;
import com.tivoli.jmx.modelmbean.MMBeanInfoContainer;
import com.tivoli.jmx.utils.JmxLog;

import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;

public class RequiredModelMBean implements ModelMBean {


    private transient MessageLogger ml =
        JmxLog.getMessageLogger("ModelMBean");
    /**
     * Supplies the localized text for the IllegalArgumentException raised on a null
     * ModelMBeanInfo.
     */
    private transient MessageCatalog mc =
        JmxLog.getMessageCatalog("ModelMBean");


    /**
     * Handles listener registration and notification sending; built from mmbic.
     */
    private transient MMBNotificationBroadcasterSupport mnb;
    /**
     * Handles attribute get/set, invoke and the managed resource; built from mmbic.
     */
    private transient DynamicModelMBeanSupport dmbs;
    /**
     * Holds the ModelMBeanInfo shared by mnb and dmbs; it is given this instance as well.
     */
    private transient MMBeanInfoContainer mmbic;


    public 
    RequiredModelMBean ()
        throws MBeanException, RuntimeOperationsException
    {
        // The container must exist before the two helpers because each takes it as its constructor
        // argument.
        mmbic = new MMBeanInfoContainer(this);
        mnb = new MMBNotificationBroadcasterSupport(mmbic);
        dmbs = new DynamicModelMBeanSupport(mmbic);
    }


    public RequiredModelMBean (final ModelMBeanInfo mbi)
        throws MBeanException, RuntimeOperationsException 
    {
        
        // Checked before any helper is created, so a null info yields a RuntimeOperationsException
        // wrapping IllegalArgumentException and no partly built object.
        if (mbi == null)
        {
            throw new RuntimeOperationsException (
                    new IllegalArgumentException(mc.getMessage("JMXmd0001E", "ModelMBeanInfo")));
        }

        mmbic = new MMBeanInfoContainer(this, mbi);
        mnb = new MMBNotificationBroadcasterSupport(mmbic);
        dmbs = new DynamicModelMBeanSupport(mmbic);
    }
        

    /***********************************************************************************
     * ModelMBean Interface
     ***********************************************************************************/

    public void addAttributeChangeNotificationListener(NotificationListener inlistener, String inAttributeName, Object inhandback)
            throws MBeanException, RuntimeOperationsException, IllegalArgumentException
    {
    	// Argument checks and the resulting exceptions come from mnb; this class adds none.
    	mnb.addAttributeChangeNotificationListener(inlistener,inAttributeName, inhandback);
    }

    public void addNotificationListener(NotificationListener inlistener, NotificationFilter infilter, Object inhandback)
            throws IllegalArgumentException
    {
    	mnb.addNotificationListener(inlistener, infilter, inhandback);
    }

    public Object getAttribute(String attrName)
            throws AttributeNotFoundException, MBeanException,
                   ReflectionException, RuntimeOperationsException
    {
    	// Lookup, getter invocation and their exceptions are all handled by dmbs.
    	return dmbs.getAttribute(attrName);
    }

    public AttributeList getAttributes(String[] attrNames)
            throws RuntimeOperationsException
    {
    	return dmbs.getAttributes(attrNames);
    }

    public MBeanInfo getMBeanInfo()
    {
    	// Returns the container's getMMBeanInfoCloned result instead of the held info object.
    	return mmbic.getMMBeanInfoCloned();
    }

    public MBeanNotificationInfo[] getNotificationInfo() {

        // two mandatory notifications:
        String[] notifsTypeAC = new String[1];
        // Matches the type string of AttributeChangeNotification.ATTRIBUTE_CHANGE.
        notifsTypeAC[0] = "jmx.attribute.change";
		// Built fresh on each call with an empty description.
		ModelMBeanNotificationInfo notificationInfoAC =new ModelMBeanNotificationInfo(notifsTypeAC,
        		AttributeChangeNotification.class.getName(),"");

        String[] notifsTypeMG = new String[1];
        notifsTypeMG[0] = "jmx.modelmbean.generic";
        ModelMBeanNotificationInfo notificationInfoMG =new ModelMBeanNotificationInfo(notifsTypeMG,
          Notification.class.getName(),"");

        // Now append the two mandatory to the list defined for the bean. Null is OK. 
        ModelMBeanNotificationInfo[] mniAppl = 
            (mmbic.getMMBeanInfo() != null) ? 
                (ModelMBeanNotificationInfo[]) mmbic.getMMBeanInfo().getNotifications()
            : null;

        ModelMBeanNotificationInfo[] mni;

        // Reached when the container has no info or the info reports no notifications; only the
        // two fixed entries are returned.
        if (mniAppl == null)
        {
            mni = new ModelMBeanNotificationInfo[2];
            mni[0] = notificationInfoAC;
            mni[1] = notificationInfoMG;
        }
        else
        {
            int srcLength = mniAppl.length;
            // E.g. three declared notifications give length 5: indexes 0 to 2 copied, 3 the
            // attribute change entry, 4 the generic entry. Duplicates are not filtered, so a
            // declared "jmx.attribute.change" appears twice.
            mni = new ModelMBeanNotificationInfo[srcLength + 2];

            System.arraycopy(mniAppl, 0, mni, 0, srcLength);
            
            mni[srcLength] = notificationInfoAC;
            mni[srcLength+1] = notificationInfoMG;
        }

        return mni;
    }

    public Object invoke(String opName, Object[] opArgs, String[] sig)
            throws MBeanException, ReflectionException, RuntimeOperationsException
    {
    	// Operation lookup, signature matching and invocation are done by dmbs.
    	return dmbs.invoke(opName, opArgs, sig);
    }

    public void load()
            throws MBeanException, RuntimeOperationsException, InstanceNotFoundException
    {
        // Throws an unchecked exception rather than any of the declared checked ones, so callers
        // expecting MBeanException will not catch it.
        throw new UnsupportedOperationException("ModelMBean load operation not supported");
    }

    public void removeAttributeChangeNotificationListener(NotificationListener inlistener, String inAttributeName)
            throws MBeanException, RuntimeOperationsException, ListenerNotFoundException
    {
    	mnb.removeAttributeChangeNotificationListener(inlistener,  inAttributeName);
    }


    public void removeNotificationListener (NotificationListener inlistener)
        throws ListenerNotFoundException
    {
    	mnb.removeNotificationListener(inlistener);
    }


    public void sendAttributeChangeNotification (Attribute inOldVal, Attribute inNewVal)
        throws MBeanException, RuntimeOperationsException
    {
    	mnb.sendAttributeChangeNotification(inOldVal, inNewVal);
    }


    public void sendAttributeChangeNotification (AttributeChangeNotification ntfyObj)
        throws MBeanException, RuntimeOperationsException
    {
    	mnb.sendAttributeChangeNotification(ntfyObj);
    }


    public void sendNotification (String ntfyText)
        throws MBeanException, RuntimeOperationsException
    {
    	mnb.sendNotification(ntfyText);
    }


    public void sendNotification (Notification ntfyObj)
        throws MBeanException, RuntimeOperationsException
    {
    	mnb.sendNotification(ntfyObj);
    }


    public void setAttribute (Attribute attribute)
        throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
    {
    	dmbs.setAttribute(attribute);
    }


    public AttributeList setAttributes(AttributeList attributes)
        throws RuntimeOperationsException
    {
        return dmbs.setAttributes(attributes);
    }


    public void setManagedResource (Object mr, String mr_type)
        throws MBeanException, RuntimeOperationsException, InstanceNotFoundException, InvalidTargetObjectTypeException
    {
    	// Type checking of mr_type and any InvalidTargetObjectTypeException come from dmbs.
    	dmbs.setManagedResource(mr, mr_type);
    }


    public void setModelMBeanInfo (final ModelMBeanInfo mbi)
        throws MBeanException, RuntimeOperationsException
    {
        // Same null rule and message key as the info-taking constructor.
        if (mbi == null)
        {
            throw new RuntimeOperationsException (
                    new IllegalArgumentException(mc.getMessage("JMXmd0001E", "ModelMBeanInfo")));
        }

        // Replaces the info in the container that mnb and dmbs were built with, so the helpers are
        // not recreated.
        mmbic.setMMBeanInfo(mbi);
    }




    public void store()
        throws MBeanException, RuntimeOperationsException, InstanceNotFoundException
    {
        // Always fails, like load.
        throw new UnsupportedOperationException("ModelMBean store operation not supported");
    }
}
