/*
 * Declares the operations a timer exposes for management: scheduling notifications at a date,
 * optionally with a period and a number of occurrences, each scheduled notification getting an
 * Integer id; reading a scheduled notification's type, message, user data, date, period and
 * occurrences by id; listing ids overall or by type; removing by id, by type or all; and starting
 * and stopping the timer. The behaviour lives in the implementing class.
 */
package javax.management.timer;

import java.util.Date;
import java.util.Vector;

import javax.management.InstanceNotFoundException;

/**
 * The management interface of the timer MBean: the public methods of {@link Timer}.
 */
public interface TimerMBean
{
    Integer addNotification(String type, String message, Object userData, Date date)
            throws IllegalArgumentException;

    Integer addNotification(String type, String message, Object userData, Date date, long period)
            throws IllegalArgumentException;

    Integer addNotification(String type, String message, Object userData, Date date, long period,
            long nbOccurrences) throws IllegalArgumentException;

    Vector getAllNotificationIDs();

    Date getDate(Integer id);

    int getNbNotifications();

    Long getNbOccurences(Integer id);

    Vector getNotificationIDs(String type);

    String getNotificationMessage(Integer id);

    String getNotificationType(Integer id);

    Object getNotificationUserData(Integer id);

    Long getPeriod(Integer id);

    boolean getSendPastNotifications();

    boolean isActive();

    boolean isEmpty();

    void removeAllNotifications();

    void removeNotification(Integer id) throws InstanceNotFoundException;

    void removeNotifications(String type) throws InstanceNotFoundException;

    void setSendPastNotifications(boolean enable);

    void start();

    void stop();
}
