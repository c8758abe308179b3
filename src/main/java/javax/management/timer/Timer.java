package javax.management.timer;

import com.ibm.logging.Logger;
import com.ibm.logging.MessageCatalog;
import com.ibm.logging.MessageLogger;
import com.tivoli.jmx.utils.JmxLog;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.Vector;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

/**
 * <p>
 * A timer collects timer notifications in a sorted structure (sorted by date)
 * according to timer triggers such as date, period and number of occurrences
 * which are declared along with the notification. Add a notification to the
 * timer by specifying a date, period and number of occurrences (corresponding
 * to regular expressions "from ... to ... every ... occurrences"). The timer
 * notifications implement the <code>javax.management.Notification</code>
 * interface. Use the <code>TimerMBean</code> type to access the timer.
 * 
 */
public class Timer extends NotificationBroadcasterSupport implements TimerMBean, MBeanRegistration,
        Serializable
{

    public static final long ONE_SECOND = 1000;

    public static final long ONE_MINUTE = 60 * Timer.ONE_SECOND;

    public static final long ONE_HOUR = 60 * Timer.ONE_MINUTE;

    public static final long ONE_DAY = 24 * Timer.ONE_HOUR;

    /**
     * 604800000 ms. All five constants are in milliseconds, the unit used for periods.
     */
    public static final long ONE_WEEK = 7 * Timer.ONE_DAY;


    /**
     * Increments with each new timer notification. The value assigned to a new
     * timer notification is based on the current value (the default is 0) +1.
     */
    private int identifier = 0;

    /**
     * Sequence number used to create sequence number for the timer
     * notification.
     * 
     */
    private long sequenceNumber = 0;


    /**
     * The timer thread.
     */
    RunnableTimer timerThread;

    /**
     * A link list containing all the notifications currently registered in the
     * timer, the first element being the next notification to be broadcasted.
     */
    private LinkedList timerNotifications;

    /**
     * Send past notification flag. If the flag is set to true, then a past due
     * notification (one that is supposed to be emitted before the actual Timer
     * was turned on), will be send if the timer is turned back on. Otherwise
     * the past notification request is ignored.
     */
    private boolean sendPastNotifications = false;


    private transient MessageLogger ml = JmxLog.getMessageLogger("Timer"); // messageLogger

    private transient MessageCatalog mc = JmxLog.getMessageCatalog("Timer"); // messageCatalog


    /**
     * Creates and initializes a timer.
     * 
     */
    public Timer()
    {
        super();
        // The list must exist before RunnableTimer is built, because its constructor keeps a
        // reference to it.
        this.timerNotifications = new LinkedList();
        this.timerThread = new RunnableTimer(this);
        this.timerThread.active = false;
    }

    /**
     * Adds a one-shot occurrence timer notification. The timer begins to
     * generate notifications as soon as it is started; however, this
     * notification is not sent until the declared date elapses. If the declared
     * date occurs in the future, the notification will be sent when the
     * specific date elapses.
     * 
     * @param type The type of the added notification.
     * @param message The message of the added notification.
     * @param userData The user data of the added notification.
     * @param date The date at which the notification has to occur.
     * 
     * @exception IllegalArgumentException If the date value is null or is not in
     *                the future.
     * 
     * @return The newly registered notification's identifier.
     */
    public Integer addNotification(String type, String message, Object userData, Date date)
            throws IllegalArgumentException
    {
        ml.message(1L, this, "addNotification", "JMXtm0008I");

        // Null is tested first so getTime() is never called on it. A date equal to the current
        // time is still accepted.
        if ((date == null) || date.getTime() < System.currentTimeMillis())
        {
            throw new IllegalArgumentException(mc.getMessage("JMXtm0002E"));
        }
        else synchronized (this.timerThread)
        {
            // Identifiers start at 1 and rise by one per successful add. sequenceNumber rises with
            // them and becomes the notification's sequence number. The monitor keeps concurrent
            // adds, and the undo of a rejected one, from handing out the same identifier twice.
            this.identifier++;
            Integer id = new Integer(this.identifier);

            this.sequenceNumber++;

            TimerNotification timerNotification = new TimerNotification(type, this,
                    this.sequenceNumber, message, date, id);
            timerNotification.setUserData(userData);
            addNotification(timerNotification);
            return id;
        }
    }

    /**
     * Adds a periodic occurrence timer notification without declaring the
     * number of occurrences. This is an infinite timer notification. The timer
     * begins generating notifications as soon as it is started. The first
     * notification is sent every period of time starting at the declared date.
     * 
     * @param type The type of the added notification.
     * @param message The message of the added notification.
     * @param userData The user data of the added notification.
     * @param date The date at which the notification has to occur.
     * @param period The period of the added notification (in milliseconds).
     * 
     * @exception IllegalArgumentException If the period value is negative, the
     *                date value is null or the notification has already expired.
     * 
     * @return The newly registered notification's identifier.
     */
    public Integer addNotification(String type, String message, Object userData, Date date,
            long period) throws IllegalArgumentException
    {
        ml.message(1L, this, "addNotification", "JMXtm0008I");

        // A period of 0 is allowed and yields a single-shot notification. A past date is not
        // rejected here; isExpired() decides below.
        if (period < 0 || date == null)
        {
            throw new IllegalArgumentException(mc.getMessage("JMXtm0002E"));
        }
        else synchronized (this.timerThread)
        {
            this.identifier++;
            Integer id = new Integer(this.identifier);

            this.sequenceNumber++;

            TimerNotification timerNotification = new TimerNotification(type, this,
                    this.sequenceNumber, message, date, id, period);
            timerNotification.setUserData(userData);
            // isExpired() also moves a past start date forward by whole periods. Example: date
            // 5000 ms ago, period 2000: ceil(2.5) = 3 periods, so the first emission falls 1000 ms
            // ahead.
            if (timerNotification.isExpired())
            {
                // Undo the increments so a rejected call uses up no identifier or sequence number.
                this.identifier--;
                this.sequenceNumber--;
                throw new IllegalArgumentException(mc.getMessage("JMXtm0003E"));
            }
            else
            {
                addNotification(timerNotification);
                return id;
            }
        }
    }

    /**
     * Adds a periodic occurrence timer notification with a declared number of
     * occurrences. The timer begins generating notifications as soon as it is
     * started. The first notification is sent every period of time starting at
     * the declared date.
     * 
     * @param type The type of the added notification.
     * @param message The message of the added notification.
     * @param userData The user data of the added notification.
     * @param date The date at which the notification has to occur.
     * @param period The period of the added notification (in milliseconds).
     * @param nbOccurrences The number of occurrences of the added notification.
     * 
     * @exception IllegalArgumentException If the period or the number of
     *                occurrences is negative, the date value is null or the
     *                notification has already expired.
     * 
     * @return The newly registered notification's identifier.
     */
    public Integer addNotification(String type, String message, Object userData, Date date,
            long period, long nbOccurrences) throws IllegalArgumentException
    {
        ml.message(1L, this, "addNotification", "JMXtm0008I");
        // An nbOccurrences of 0 means no limit, as with the five-argument form.
        if (period < 0 || nbOccurrences < 0 || date == null)
        {
            throw new IllegalArgumentException(mc.getMessage("JMXtm0002E"));
        }
        else synchronized (this.timerThread)
        {
            this.identifier++;
            Integer id = new Integer(this.identifier);

            this.sequenceNumber++;

            TimerNotification timerNotification = new TimerNotification(type, this,
                    this.sequenceNumber, message, date, id, period, nbOccurrences);
            timerNotification.setUserData(userData);
            // With a past date, the elapsed periods count against the occurrences. Example: date
            // 5000 ms ago, period 2000, 3 occurrences: 3 periods have passed, none remain, so it
            // is rejected. With 4 occurrences, one remains, due 1000 ms ahead.
            if (timerNotification.isExpired())
            {
                this.identifier--;
                this.sequenceNumber--;
                throw new IllegalArgumentException(mc.getMessage("JMXtm0003E"));
            }
            else
            {
                addNotification(timerNotification);
                return id;
            }
        }
    }

    /**
     * Adds a timer notification that will be sent at the correct time in the
     * list.
     * 
     * @param timerNotification The notification to be added.
     */
    void addNotification(TimerNotification timerNotification)
    {
        // Locks the RunnableTimer, the same monitor its synchronized methods use, so the list is
        // never changed while the timer thread reads it.
        synchronized (this.timerThread)
        {
            int size = this.timerNotifications.size();
            boolean isFound = false;
            Date testDate = timerNotification.getEmissionDate();
            int index = 0;

            if (this.timerNotifications.isEmpty())
            {
                this.timerNotifications.add(index, timerNotification);
                ml.message(1L, this, "addNotification", "JMXtm0009I", new Integer(index));
            }
            else
            {
                while (index < size && !isFound)
                {
                    TimerNotification nextNotification = (TimerNotification) this.timerNotifications
                            .get(index);

                    Date nextNotificationDate = nextNotification.getEmissionDate();
                    // Only a strictly earlier date inserts here. An entry due at the same time as
                    // existing ones goes after them, so equal dates keep insertion order.
                    if (testDate.compareTo(nextNotificationDate) < 0)
                    {
                        isFound = true;
                        this.timerNotifications.add(index, timerNotification);
                        ml.message(1L, this, "addNotification", "JMXtm0009I", new Integer(index));
                    }
                    else
                    {
                        // index stays at the insertion position once found
                        index++;
                    }
                }

                if (!isFound)
                {
                    this.timerNotifications.addLast(timerNotification);
                    ml.message(1L, this, "addNotification", "JMXtm0009I", new Integer(index));
                }
            }

            // Index 0 means the new entry is the head, which sets the timer thread's wait. Only
            // then is the thread woken to recompute its delay.
            if (index < 1)
            {
                // When the timer is stopped nothing waits, so only a message is logged. The next
                // start() reads the list afresh.
                if (this.timerThread != null && this.timerThread.active)
                    this.timerThread.wakeUp();
                else
                    ((Logger) ml).msg(1L, this, "addNotification", "JMXcr0004I",
                            "com.tivoli.jmx.CoreMessages");
            }
        }
    }

    /**
     * Get all the timer notifications registered in the <code>Timer</code>.
     * 
     * @return The vector of identifiers. If the timer notification list is
     *         empty, returns an empty vector.
     * 
     */
    public Vector getAllNotificationIDs()
    {
        int index = 0;
        synchronized (this.timerThread)
        {

            // Identifiers are returned in list order, which is emission order.
            int size = this.timerNotifications.size();
            Vector allNotificationIDs = new Vector(size);

            while (index < size)
            {
                TimerNotification nextNotification = (TimerNotification) this.timerNotifications
                        .get(index);
                allNotificationIDs.addElement(nextNotification.getNotificationID());
                index++;
            }

            if (allNotificationIDs.size() == 0)
            {
                ml.message(1L, this, "getAllNotificationIDs", "JMXtm0004I");
            }
            return allNotificationIDs;
        }
    }

    /**
     * Get the date associated with a notification.
     * 
     * @param id The notification identifier.
     * 
     * @exception IllegalArgumentException If this identifier does not correspond
     *                to any notification registered in the timer.
     * 
     * @return A copy of the date associated with the notification.
     */
    public Date getDate(Integer id)
    {
        int index = 0;
        boolean found = false;
        synchronized (this.timerThread)
        {

            int size = this.timerNotifications.size();
            Date date = null;

            while (index < size)
            {
                TimerNotification nextNotification = (TimerNotification) this.timerNotifications
                        .get(index);
                if (nextNotification.isEqual(id))
                {
                    // A copy is handed out because the list is sorted by this date; changing the
                    // stored one in place would break the order.
                    date = (Date) nextNotification.getEmissionDate().clone(); // preserves
                                                                                // notification
                                                                                // date
                                                                                // integrity
                    found = true;
                    break;
                }
                index++;
            }

            if (found)
            return date;
            throw new IllegalArgumentException(mc.getMessage("JMXtm0004E", id));
        }
    }

    /**
     * Get the number of notifications.
     * 
     * @return The number of notifications in the timer.
     * 
     */
    public int getNbNotifications()
    {
        synchronized (this.timerThread)
        {
            return this.timerNotifications.size();
        }
    }

    /**
     * Get the total number of occurrences associated with a notification.
     * 
     * @param id The notification identifier.
     * 
     * @exception IllegalArgumentException If this identifier does not correspond
     *                to any notification registered in the timer.
     * 
     * @return The number of occurrences associated with the notification.
     */
    public Long getNbOccurences(Integer id)
    {
        int index = 0;
        boolean found = false;
        synchronized (this.timerThread)
        {
            int size = this.timerNotifications.size();
            Long nbOccurences = null;

            while (index < size)
            {
                TimerNotification nextNotification = (TimerNotification) this.timerNotifications
                        .get(index);
                if (nextNotification.isEqual(id))
                {
                    // For a finite series this is the count still left, lowered by each sent or
                    // skipped occurrence. It is null for notifications added without a count.
                    nbOccurences = nextNotification.getNumberOccurrences();
                    found = true;
                    break;
                }
                index++;
            }

            if (found)
            return nbOccurences;
            throw new IllegalArgumentException(mc.getMessage("JMXtm0004E", id));
        }
    }

    /**
     * Get all the identifiers of the timer notifications which have the same
     * notification type.
     * 
     * @param type The notification type for which the list of identifiers is
     *            requested.
     * 
     * @return The vector of identifiers. If no notification corresponds to the
     *         given type, returns an empty vector.
     * 
     */
    public Vector getNotificationIDs(String type)
    {
        int index = 0;
        synchronized (this.timerThread)
        {

            int size = this.timerNotifications.size();
            Vector allNotificationIDs = new Vector();

            while (index < size)
            {
                TimerNotification nextNotification = (TimerNotification) this.timerNotifications
                        .get(index);

                if (nextNotification.isEqual(type))
                {
                    allNotificationIDs.addElement(nextNotification.getNotificationID());
                }

                index++;
            }

            // An unknown type gives an empty Vector and a logged error, never an exception.
            if (allNotificationIDs.size() == 0)
            {
                ml.message(4L, this, "getNotificationIDs", "JMXtm0005E", type);
            }

            return allNotificationIDs;
        }
    }

    /**
     * Get the message associated with a notification.
     * 
     * @param id The notification identifier.
     * 
     * @exception IllegalArgumentException If this identifier does not correspond
     *                to any notification registered in the timer.
     */
    public String getNotificationMessage(Integer id)
    {
        int index = 0;
        boolean found = false;
        synchronized (this.timerThread)
        {

            int size = this.timerNotifications.size();
            String notificationMessage = null;

            while (index < size)
            {
                TimerNotification nextNotification = (TimerNotification) this.timerNotifications
                        .get(index);
                if (nextNotification.isEqual(id))
                {
                    notificationMessage = nextNotification.getMessage();
                    found = true;
                    break;
                }
                index++;
            }

            if (found)
            return notificationMessage;
            throw new IllegalArgumentException(mc.getMessage("JMXtm0004E", id));
        }
    }

    /**
     * Get the type associated with a notification.
     * 
     * @param id The notification identifier.
     * 
     * @exception IllegalArgumentException If this identifier does not correspond
     *                to any notification registered in the timer.
     */
    public String getNotificationType(Integer id)
    {
        int index = 0;
        boolean found = false;
        synchronized (this.timerThread)
        {

            int size = this.timerNotifications.size();
            String notificationType = null;

            while (index < size)
            {
                TimerNotification nextNotification = (TimerNotification) this.timerNotifications
                        .get(index);
                if (nextNotification.isEqual(id))
                {
                    notificationType = nextNotification.getType();
                    found = true;
                    break;
                }
                index++;
            }

            if (found)
            return notificationType;
            throw new IllegalArgumentException(mc.getMessage("JMXtm0004E", id));
        }
    }

    /**
     * Get the user data associated with a notification. Return the user data of
     * the notification specified. If no user data was specified, then null is
     * returned.
     * 
     * @param id The notification identifier.
     * 
     * @exception IllegalArgumentException If this identifier does not correspond
     *                to any notification registered in the timer.
     */
    public Object getNotificationUserData(Integer id)
    {
        int index = 0;
        boolean found = false;
        synchronized (this.timerThread)
        {

            int size = this.timerNotifications.size();
            Object userData = null;

            while (index < size)
            {
                TimerNotification nextNotification = (TimerNotification) this.timerNotifications
                        .get(index);
                if (nextNotification.isEqual(id))
                {
                    userData = nextNotification.getUserData();
                    found = true;
                    break;
                }
                index++;
            }

            if (found)
            return userData;
            throw new IllegalArgumentException(mc.getMessage("JMXtm0004E", id));
        }
    }

    /**
     * Get the period associated with a notification.
     * 
     * @param id The notification identifier.
     * 
     * @exception IllegalArgumentException If this identifier does not correspond
     *                to any notification registered in the timer.
     * 
     * @return The period associated with a notification. Null for a one shot
     *         notification.
     */
    public Long getPeriod(Integer id)
    {
        int index = 0;
        boolean found = false;

        synchronized (this.timerThread)
        {

            int size = this.timerNotifications.size();
            Long period = null;

            while (index < size)
            {
                TimerNotification nextNotification = (TimerNotification) this.timerNotifications
                        .get(index);
                if (nextNotification.isEqual(id))
                {
                    // Null for one-shot notifications added with a date only. Those built with
                    // period 0 return 0.
                    period = nextNotification.getPeriod();
                    found = true;
                    break;
                }
                index++;
            }

            if (found)
            return period;
            throw new IllegalArgumentException(mc.getMessage("JMXtm0004E", id));
        }
    }

    /**
     * The "sendPastNotifications" flag is true when notifications whose
     * triggers are in the past have to be sent.
     */
    public boolean getSendPastNotifications()
    {
        return this.sendPastNotifications;
    }

    /**
     * Get the timer notifications from the timer.
     */
    LinkedList getTimerNotifications()
    {
        // Returns the live list shared with RunnableTimer. Touch it only while holding the
        // timerThread monitor.
        return this.timerNotifications;
    }

    /**
     * <p>
     * Tests whether the <code>Timer</code> is active. A <code>Timer</code>
     * is marked active when the <code>start()</code> method is called. it
     * becomes inactive when the <code>stop()</code> method is called.
     * 
     * @return True if the <code>Timer</code> is active, false otherwise.
     * 
     */
    public boolean isActive()
    {
        synchronized (this.timerThread)
        {
            return this.timerThread.active;
        }
    }

    /**
     * Test if the timer is empty.
     * 
     * @return True if the timer does not contain any timer notification, false
     *         otherwise.
     * 
     */
    public boolean isEmpty()
    {
        synchronized (this.timerThread)
        {
            return this.timerNotifications.isEmpty();
        }
    }

    /**
     * Allows to perform operations at the end of the deregistration.
     * 
     * @see javax.management.MBeanRegistration#postDeregister()
     */
    public void postDeregister()
    {}

    /**
     * Allows to perform operations at the end of the registration.
     * 
     * @param registrationDone Indicates wether or not the MBean has been
     *            successfully registered in the MBean server. The value false
     *            means that the registration has failed.
     * 
     * @see javax.management.MBeanRegistration#postRegister(java.lang.Boolean)
     */
    public void postRegister(Boolean registrationDone)
    {}

    /**
     * Allows to perform operations at the beginning of the deregistration.
     * 
     * @see javax.management.MBeanRegistration#preDeregister()
     */
    public void preDeregister() throws Exception
    {
        // Taking the monitor first keeps the active test and stop() together. The lock is
        // reentrant, so RunnableTimer.stop() can take it again.
        synchronized (this.timerThread)
        {
            if (this.timerThread.active)
                ml.message(1L, "Timer", "preDeregister", "JMXtm0002I");

            this.stop();
        }
    }

    /**
     * Allows to perform operations at the beginning of the registration.
     * 
     * @param server The MBean Server in which the MBean will be registered.
     * @param name The object name to include in each notifications.
     * 
     * @exception Exception Exception that can be thrown.
     * 
     * @see javax.management.MBeanRegistration#preRegister(javax.management.MBeanServer,
     *      javax.management.ObjectName)
     */
    public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception
    {
        // Both arguments must be non-null. The given name is used unchanged.
        if ((server == null) || (name == null))
        {
            throw new Exception();
        }
        else
        {
            return name;
        }
    }

    /**
     * Remove all the timer notifications from the timer.
     * 
     * 
     */
    public void removeAllNotifications()
    {
        ml.message(1L, this, "removeAllNotifications", "JMXtm0016I");

        synchronized (this.timerThread)
        {
            // just clear the time list
            this.timerNotifications.clear();
            // Only the identifier restarts, so the next add returns 1 again. sequenceNumber keeps
            // counting.
            this.identifier = 0; // reset the identifiers
            // With the list empty, run() then waits without a timeout until a new head is added.
            this.timerThread.wakeUp();
        }

        ml.message(1L, this, "removeAllNotifications", "JMXtm0015I");
    }

    /**
     * Remove the timer notification which corresponds to the notification
     * identifier specified from the timer.
     * 
     * @param id The notification identifier.
     * 
     * @exception InstanceNotFoundException If this identifier does not
     *                correspond to any notification registered in the timer.
     * 
     */
    public void removeNotification(Integer id) throws InstanceNotFoundException
    {
        int index = 0;

        ml.message(1L, this, "removeNotification", "JMXtm0018I", id.toString());

        synchronized (this.timerThread)
        {

            int size = this.timerNotifications.size();
            boolean isFound = false;

            // Identifiers are unique within the list, so the scan stops at the first match.
            while (index < size && !isFound)
            {
                TimerNotification nextNotification = (TimerNotification) this.timerNotifications
                        .get(index);
                if (nextNotification.isEqual(id))
                {
                    this.timerNotifications.remove(nextNotification);
                    isFound = true;
                    index--;
                    size--;
                }
                index++;
            }

            if (!isFound)
            {
                throw new InstanceNotFoundException(mc.getMessage("JMXtm0004E", id));
            }
            ml.message(1L, this, "removeNotification", "JMXtm0012I");
        }
    }

    /**
     * Removes the given timer notification from the timer and wakes up the
     * thread if it was the first one. Used during internal operations.
     */
    void removeNotification(TimerNotification notification)
    {
        synchronized (this.timerThread)
        {
            // getFirst() throws on an empty list, so callers must pass an entry that is in it.
            // Only removal of the head wakes the thread, because only the head sets its wait.
            TimerNotification firstNotification = (TimerNotification) this.timerNotifications
                    .getFirst();
            this.timerNotifications.remove(notification);
            if (firstNotification == notification)
            {
                this.timerThread.wakeUp();
            }
        }
    }

    /**
     * Remove all the timer notifications which correspond to the notification
     * type specified from the timer.
     * 
     * @param type The notification type for which all the notifications will be
     *            removed.
     * 
     * @exception InstanceNotFoundException If this type does not correspond to
     *                any notification registered in the timer.
     * 
     */
    public void removeNotifications(String type) throws InstanceNotFoundException
    {
        int index = 0;
        ml.message(1L, this, "removeNotifications", "JMXtm0014I", type);
        synchronized (this.timerThread)
        {
            int size = this.timerNotifications.size();
            boolean isFound = false;

            while (index < size)
            {
                TimerNotification nextNotification = (TimerNotification) this.timerNotifications
                        .get(index);
                if (nextNotification.isEqual(type))
                {
                    this.timerNotifications.remove(nextNotification);
                    isFound = true;
                    // After a removal the next entry shifts into the current index, so index steps
                    // back to recheck it. Example: in [A, B, C] with A and B matching, both are
                    // removed at index 0.
                    index--;
                    size--;
                }
                index++;
            }

            if (!isFound)
            {
                throw new InstanceNotFoundException(mc.getMessage("JMXtm0005E", type));
            }
            ml.message(1L, this, "removeNotifications", "JMXtm0015I");
        }
    }

    /**
     * Set a send mode for notifications whose triggers are in the past.
     * 
     * @param enable If true, sends all past notifications, for one shot
     *            notifications as well as periodic ones (use of "one occurrence"
     *            notifications is recommended for use in the case of one shot).
     *            When receiving an expired periodic notification, the timer
     *            sends all the needed notifications in order to have the
     *            corresponding value in the future. That is, it sends as many
     *            notifications as necessary in order to catch up with the
     *            current date. If false, past notifications are discarded.
     * 
     */
    public void setSendPastNotifications(boolean enable)
    {
        // The timer thread reads this flag only in start(), so a change made while running applies
        // from the next start.
        this.sendPastNotifications = enable;

        ml.message(1L, this, "setSendPastNotifications", "JMXtm0007I",
                String.valueOf(this.sendPastNotifications));
    }

    /**
     * Start the timer: activates the timer thread. All the timer notifications
     * with a trigger in the future will be sent at the right time. If the
     * sendPastNotifications flag has been enabled, past notifications are sent.
     * 
     */
    public void start()
    {
        ml.message(1L, "Timer", "start", "JMXtm0001I");
        // Past-due notifications are sent or dropped, according to sendPastNotifications, before
        // the thread begins.
        this.timerThread.start();
    }

    /**
     * Stops the timer. Disables the timer thread, notifications will not be
     * sent. Restarting the timer will trigger all timer notifications whose
     * trigger was in the past during the period when the timer has been stopped
     * (if the sending mode is activated).
     * 
     */
    public void stop()
    {
        ml.message(1L, "Timer", "stop", "JMXtm0002I");
        // The list is kept. On restart, past-due entries are sent or dropped according to
        // sendPastNotifications.
        this.timerThread.stop();
    }

}
