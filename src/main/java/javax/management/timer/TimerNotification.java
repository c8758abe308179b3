package javax.management.timer;

import com.ibm.logging.MessageCatalog;
import com.ibm.logging.MessageLogger;
import com.tivoli.jmx.utils.JmxLog;

import java.util.Date;

import javax.management.Notification;

/**
 * <p>
 * Represents timer notifications emitted by an <code>javax.management.timer.Timer</code>
 * MBean.
 */
public class TimerNotification extends Notification
{

    /**
     * True when the notification has a non-zero period and no limit on the
     * number of occurrences.
     */
    private boolean isPeriodic = false;

    /**
     * True when the notification is sent only once, i.e. it has no period or
     * a period of 0.
     */
    private boolean isSingleShot = false;

    /**
     * The date at which the next notification will occur.
     */
    private Date emissionDate;

    /**
     * The notification identifier.
     */
    private Integer notificationID;

    /**
     * The time period in milliseconds between two notifications. Null when the
     * notification was created without a period.
     */
    private Long period = null;

    /**
     * The total number of occurrences if finite. number of occurrences must be
     * a long integer If 0, it is an infinite periodic notification.
     */
    private Long numberOccurrences = null;


    private transient MessageLogger ml = JmxLog.getMessageLogger("Timer"); // messageLogger

    private transient MessageCatalog mc = JmxLog.getMessageCatalog("Timer"); // messageCatalog


    /**
     * Creates a single shot notification.
     * 
     * @param type The notification type.
     * @param source The notification source.
     * @param sequenceNumber The notification sequence number within the source
     *            object.
     * @param message The notification message.
     * @param emissionDate The notification emission date.
     * @param notificationID The notification identifier.
     */
    TimerNotification(String type, Object source, long sequenceNumber, String message,
            Date emissionDate, Integer notificationID)
    {
        super(type, source, sequenceNumber, message);
        initialize(emissionDate, notificationID);
        // This form stores no period. isSingleShot makes every caller skip update(), which needs
        // one.
        this.isSingleShot = true;
    }

    /**
     * Creates a notification with a specified period.
     * 
     * @param type The notification type.
     * @param source The notification source.
     * @param sequenceNumber The notification sequence number within the source
     *            object.
     * @param message The notification message.
     * @param emissionDate The notification emission date.
     * @param notificationID The notification identifier.
     * @param period The period, i.e. the duration in milliseconds between two
     *            occurrences of the notification events.
     */
    TimerNotification(String type, Object source, long sequenceNumber, String message,
            Date emissionDate, Integer notificationID, long period)
    {
        super(type, source, sequenceNumber, message);
        initialize(emissionDate, notificationID);
        // period is set before checkParameters(), which unboxes it.
        this.period = new Long(period);
        checkParameters();
    }

    /**
     * Creates a notification with the given parameters.
     * 
     * @param type The notification type.
     * @param source The notification source.
     * @param sequenceNumber The notification sequence number within the source
     *            object.
     * @param message The notification message.
     * @param emissionDate The notification emission date.
     * @param notificationID The notification identifier.
     * @param period The period, i.e. the duration in milliseconds between two
     *            occurrences of the notification events.
     * @param nbOccurrences The number of occurrences. If 0, the number of
     *            occurrences is infinite, in which case it is a periodic
     *            notification.
     */
    TimerNotification(String type, Object source, long sequenceNumber, String message,
            Date emissionDate, Integer notificationID, long period, long nbOccurrences)
    {
        super(type, source, sequenceNumber, message);
        initialize(emissionDate, notificationID);
        this.period = new Long(period);
        this.numberOccurrences = new Long(nbOccurrences);
        checkParameters();
    }


    /**
     * Check the values set for periodicity. See {@link #isPeriodic},
     * {@link #isSingleShot}.
     */
    private void checkParameters()
    {
        // A period of 0 makes the notification single shot whatever the count. Otherwise a missing
        // or zero count means infinite, and any other count leaves both flags false, which marks a
        // finite series.
        if (this.period.longValue() == 0)
        {
            this.isSingleShot = true;
        }
        else if (this.numberOccurrences == null || this.numberOccurrences.longValue() == 0)
        {
            this.isPeriodic = true;
        }
    }

    /**
     * Gets the date at which the notification will be emitted next.
     * 
     * @return The date at which the notification will be next sent.
     */
    Date getEmissionDate()
    {
        // A null field is logged and still returned.
        if (this.emissionDate == null)
        {
            ml.message(2L, this, "getEmissionDate", "JMXtm0001W", "emissionDate");
        }
        return this.emissionDate;
    }

    /**
     * Gets the identifier of this notification.
     * 
     * @return The notification identifier.
     */
    public Integer getNotificationID()
    {
        if (this.notificationID == null)
        {
            ml.message(2L, this, "getNotificationID", "JMXtm0001W", "notificationID");
        }
        return this.notificationID;
    }

    /**
     * Returns the number of occurrences of the notification.
     * 
     * @return The number of occurrences, null if none was given.
     */
    Long getNumberOccurrences()
    {
        if (this.numberOccurrences == null)
        {
            ml.message(2L, this, "getNumberOccurrences", "JMXtm0001W",
                    "numberOccurrences");
        }
        return this.numberOccurrences;
    }

    /**
     * Get the period of the notification in milliseconds.
     * 
     * @return The period, null if none was given.
     */
    Long getPeriod()
    {
        if (this.period == null)
        {
            ml.message(2L, this, "getPeriod", "JMXtm0001W", "period");
        }
        return this.period;
    }

    /**
     * Used at construction time to set each object's specific fields.
     */
    private void initialize(Date emissionDate, Integer notificationID)
    {
        this.emissionDate = emissionDate;
        // The timestamp starts as the creation time. update() later replaces it with an emission
        // time.
        setTimeStamp(System.currentTimeMillis());
        this.notificationID = notificationID;
    }

    /**
     * Check whether a given notification identifier matches this notification
     * identifier.
     */
    boolean isEqual(Integer notificationID)
    {
        // Null-safe: a null identifier matches only a null one.
        return (this.notificationID == null ? notificationID == null
                : this.notificationID.equals(notificationID));
    }

    /**
     * Check whether a notification type matches this notification type.
     */
    boolean isEqual(String type)
    {
        return (super.getType() == null ? type == null : super.getType().equals(type));
    }

    /**
     * Check whether the timer notification has expired (i.e. the emission date
     * is in the past). Updates the notification if occurrences are left.
     * Return true if the occurrence has expired, false if it has not.
     */
    boolean isExpired()
    {
        // A date equal to now counts as due. This is not only a test: for repeating notifications,
        // tryToUpdate() moves the date and the count forward.
        if (this.emissionDate.getTime() <= System.currentTimeMillis())
        {
            return !tryToUpdate();
        }
        else
        {
            return false;
        }
    }

    /**
     * Check whether this notification has to be added again after its past
     * occurrences have been sent.
     */
    boolean isToBeAdded()
    {
        if (this.isSingleShot)
        {
            return false;
        }
        if (this.isPeriodic)
        {
            return true;
        }

        // ceil counts the occurrences due up to now, including the one at emissionDate. Example:
        // due 0, period 1000, now 3500 gives 4. The entry stays only if the count left exceeds
        // that.
        long increment = (long) Math.ceil(((double) System.currentTimeMillis() - this.emissionDate
                .getTime())
                / this.period.longValue());

        if (increment >= this.numberOccurrences.longValue())
        {
            return false;
        }
        return true;
    }

    /**
     * Check whether this notification has to be added again after being sent.
     * Returns true if it is not one shot and is either infinite or has more
     * than one occurrence left.
     */
    boolean isToBeReAdded()
    {
        if (this.isSingleShot)
        {
            return false;
        }
        if (this.isPeriodic)
        {
            return true;
        }
        // Checked before update() decrements the count. A count of 1 means the occurrence now
        // being sent is the last.
        if (this.numberOccurrences.longValue() > 1)
        {
            return true;
        }
        return false;
    }

    /**
     * Compute the number of times the notification occurred since its emission
     * date.
     * 
     * @return Number of times to update the notification.
     */
    long timesToUpdate()
    {
        if (isSingleShot)
        {
            return 1;
        }
        // Same count as isToBeAdded(), capped at the occurrences left for a finite series. The
        // period is non-zero here, since 0 sets isSingleShot.
        long increment = (long) Math.ceil(((double) System.currentTimeMillis()
                - emissionDate.getTime()) / period.longValue());

        if (isPeriodic)
        {
            return increment;
        }
        if (increment >= numberOccurrences.longValue())
        {
            return numberOccurrences.longValue();
        }
        return increment;
    }

    /**
     * Compute the number of times the notification occurred and move the
     * emission date and the remaining occurrences accordingly. Returns true if
     * occurrences are left in the future.
     */
    boolean tryToUpdate()
    {
        if (this.isSingleShot)
        {
            return false;
        }

        // Advancing by ceil periods puts the new date at or after the clock reading. Example: due
        // 0, period 1000, now 3500: moved to 4000.
        long increment = (long) Math.ceil(((double) System.currentTimeMillis()
                - this.emissionDate.getTime()) / this.period.longValue());

        if (this.isPeriodic)
        {
            this.emissionDate = new Date(this.emissionDate.getTime() + increment
                    * this.period.longValue());
            return true;
        }

        // Finite series: with 5 left in that example, 1 remains, due at 4000. With 4 or fewer, the
        // date moves past the last occurrence, the count becomes 0 and false is returned.
        if ((this.numberOccurrences.longValue() - increment) > 0L)
        {
            this.emissionDate = new Date(this.emissionDate.getTime() + increment
                    * this.period.longValue());
            this.numberOccurrences = new Long(this.numberOccurrences.longValue() - increment);
            return true;
        }

        this.emissionDate = new Date(this.emissionDate.getTime() + this.numberOccurrences.longValue()
                * this.period.longValue());
        this.numberOccurrences = new Long(0);
        return false;
    }

    /**
     * Move to the next occurrence: stamp the notification with the current
     * emission date, advance the emission date by one period and, if finite,
     * decrement the number of occurrences.
     */
    void update()
    {
        // Requires a period, so it is only used for repeating notifications. The stamp becomes the
        // date of the occurrence being passed, and the count drops by one only for a finite
        // series.
        setTimeStamp(this.emissionDate.getTime());
        this.emissionDate = new Date(this.emissionDate.getTime() + this.period.longValue());
        if (!this.isPeriodic)
        {
            this.numberOccurrences = new Long(this.numberOccurrences.longValue() - 1);
        }
    }

}
