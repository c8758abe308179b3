package javax.management.timer;

import com.ibm.logging.Logger;
import com.ibm.logging.MessageLogger;
import com.tivoli.jmx.utils.JmxLog;

import java.util.LinkedList;

/**
 * <p>
 * This is the thread class for the timer.
 */
class RunnableTimer implements Runnable
{

    /**
     * A boolean flag specifying whether the timer is active.
     * 
     * @see #run()
     */
    transient boolean active;

    private transient MessageLogger ml = JmxLog.getMessageLogger("Timer"); // messageLogger

    /* The timer we are working for. */
    Timer timer;

    /**
     * A link list containing all the notifications currently registered in the
     * timer, the first element being the next notification to be broadcasted.
     */
    LinkedList timerNotifications;


    /**
     * Construct a runnable timer thread.
     */
    RunnableTimer(Timer t)
    {
        // The list is the Timer's own instance, not a copy, so additions and removals made through
        // Timer are seen here. Every access goes through the monitor of this object, which Timer
        // also locks.
        timer = t;
        timerNotifications = t.getTimerNotifications();
    }

    /**
     * Verify emission dates associated with the notifications. Expired
     * notifications are managed according to the sendPastNotifications flag.
     * 
     */
    private synchronized void checkExpiredNotifications()
    {
        // Both helpers begin with getFirst(), which throws on an empty LinkedList, so they may
        // only run when at least one notification is registered. This is called from start() while
        // this monitor is held.
        if (timerNotifications.isEmpty() == false)
        {
            if (timer.getSendPastNotifications() == true)
                sendExpiredNotification();
            else
                removeExpiredNotifications();
        }
    }

    /**
     * Send next notification if the emission date is reached. Repeat emission
     * if several notifications have to be sent at the same time, send nothing
     * if it is before the emission date of the first notification in the list.
     * 
     */
    private long emitNotification()
    {
        // Runs inside run() with this monitor held. Returns 0 when the list is empty, otherwise
        // the positive number of milliseconds until the head is due. Every notification already
        // due is sent before returning.
        long timeToWait = 0;
        do
        { // Wait 1 ms before each check of the first notification
            try
            {
                // The short wait releases the monitor, letting other threads add or remove
                // notifications between two emissions.
                wait(1);

                if (timerNotifications.isEmpty() == true)
                {
                    ml.message(1L, this, "emitNotification", "JMXtm0004I");
                    // run() passes this 0 to wait(), which then blocks until notify() instead of
                    // timing out.
                    timeToWait = 0;
                    break;
                }

                TimerNotification firstNotification = (TimerNotification) timerNotifications
                        .getFirst();

                long currentTime = System.currentTimeMillis();
                // For example, a head due at 10000 ms with the clock at 9400 gives 600. Zero or
                // less means it is due now.
                timeToWait = firstNotification.getEmissionDate().getTime() - currentTime;

                if (timeToWait <= 0)
                {

                    ml.message(1L, this, "emitNotification", "JMXtm0010I",
                            firstNotification.getType());

                    // The entry is sent, then removed, then possibly re-added, so a re-added entry
                    // lands at the position of its new date.
                    timer.sendNotification(firstNotification);
                    timer.removeNotification(firstNotification);

                    // Asked before update(), which decrements a finite count. A count of 1 means
                    // this was the last occurrence.
                    if (firstNotification.isToBeReAdded())
                    {
                        // update() must come before addNotification because the insert position is
                        // taken from the emission date.
                        firstNotification.update();
                        ml.message(1L, this, "emitNotification", "JMXtm0011I");
                        timer.addNotification(firstNotification);
                    }
                    else ml.message(1L, this, "emitNotification", "JMXtm0017I",
                            firstNotification.getNotificationID());

                }
            }
            catch (InterruptedException e)
            {
                ml.exception(4L, this, "emitNotification", e);
            }
        }
        while (timeToWait <= 0);
        return timeToWait;

    }

    /**
     * Remove past due notifications, re-adding those that still have
     * occurrences left in the future.
     * 
     */
    private void removeExpiredNotifications()
    {
        ml.message(1L, this, "removeExpiredNotifications", "JMXtm0006I");
        TimerNotification firstNotification = (TimerNotification) timerNotifications.getFirst();
        // tryToUpdate() moves a re-added entry forward by whole periods to at least the current
        // time, so each pass either drops an entry or pushes it out of the past.
        while (firstNotification.getEmissionDate().getTime() < System.currentTimeMillis())
        {
            timer.removeNotification(firstNotification);

            // Update notification if necessary
            if (firstNotification.tryToUpdate() == true) timer.addNotification(firstNotification);

            // Check if there is any notification in the list
            // and update value of firstNotification
            if (timerNotifications.isEmpty() == false)
                firstNotification = (TimerNotification) timerNotifications.getFirst();
            else
            {
                ml.message(1L, this, "removeExpiredNotifications", "JMXtm0004I");
                break;
            }
        }
        ml.message(1L, this, "removeExpiredNotifications", "JMXtm0005I");
    }

    /**
     * The run method for this thread sends the due notifications and then
     * waits until the emission date of the next one, or until it is woken up.
     * 
     */
    public synchronized void run()
    {
        try
        {

            // The monitor is held for the whole loop and released only inside wait(), so Timer's
            // synchronized blocks run only while this thread waits.
            while (this.active)
            {

                long timeToWait = emitNotification();

                // stop(), wakeUp() and a new head end the wait early. The loop then rechecks
                // active and recomputes the delay. A stop() that came during the short wait of
                // emitNotification has already used its notify, so active is checked first.
                if (timeToWait >= 0)
                {
                    // No notifications or
                    // time to wait left for next emission
                    if (this.active) wait(timeToWait);

                }
                else
                {
                    // Error: Notification emission not attempted due to
                    // negative delay time.
                    ml.message(4L, this, "run", "JMXtm0001E");
                    this.active = false;
                }
            }
        }
        catch (InterruptedException ie)
        {
            ml.exception(4L, this, "run", ie);

        }
    }

    /**
     * Send past notifications, only if the sendPastNotifications flag
     * associated to the Timer is true. If a notification is one shot, just send
     * it. If a notification is periodic, then send it as many times as needed
     * to catch up with the current date. If a notification has a finite number
     * of occurrences, send it als many times as needed if enough occurrence are
     * left, delete the notification otherwise.
     * 
     */
    private void sendExpiredNotification()
    {
        ml.message(1L, this, "sendExpiredNotification", "JMXtm0003I");
        TimerNotification firstNotification = (TimerNotification) timerNotifications.getFirst();

        if (firstNotification == null)
        {
            ml.message(1L, this, "sendExpiredNotification", "JMXtm0004I");
            return;
        }

        while (firstNotification.getEmissionDate().getTime() < System.currentTimeMillis())
        {
            // Both counts are read before any update() call, since update() moves the date they
            // are computed from. Example: period 1000, due at 0, now 3500: four sends, then
            // re-added due at 4000 unless four or fewer occurrences were left.
            long timesToUpdate = firstNotification.timesToUpdate();
            boolean toBeAdded = firstNotification.isToBeAdded();

            timer.removeNotification(firstNotification);

            timer.sendNotification(firstNotification);
            // The first send happened above, so i starts at 1. Each update() advances the date by
            // one period before the next send.
            for (int i = 1; i < timesToUpdate; i++)
            {
                firstNotification.update();
                timer.sendNotification(firstNotification);
            }
            if (toBeAdded == true)
            {
                firstNotification.update();
                timer.addNotification(firstNotification);
            }
            if (timerNotifications.isEmpty() == false)
                firstNotification = (TimerNotification) timerNotifications.getFirst();
            else
            {
                ml.message(1L, this, "sendExpiredNotification", "JMXtm0004I");
                break;
            }

        }
        ml.message(1L, this, "sendExpiredNotification", "JMXtm0005I");
    }

    /**
     * Starts the thread.
     */
    synchronized void start()
    {
        if (this.active == true)
        {
            ((Logger) ml).msg(2L, this, "start", "JMXcr0001W", "com.tivoli.jmx.CoreMessages");
        }
        else
        {
            // setDaemon has to be called before Thread.start(). If a SecurityException blocks it,
            // the thread still starts, as a user thread.
            Thread thread = new Thread(this, "RunnableTimer");
            try
            {
                thread.setDaemon(true); // the timer thread must not keep the VM alive
            }
            catch (SecurityException bad)
            {
                ml.exception(4L, this, "start", bad);
            }

            // active is set before the expired-notification pass and before the thread starts, so
            // run() enters its loop. run() is synchronized and cannot begin until this method
            // gives up the monitor.
            this.active = true;
            checkExpiredNotifications();
            thread.start();
            ((Logger) ml).msg(1L, this, "start", "JMXcr0003I", "com.tivoli.jmx.CoreMessages");
        }
    }

    /**
     * Stops the thread.
     */
    synchronized void stop()
    {
        if (this.active)
        {
            this.active = false;
            // Only run() waits on this monitor. notify() ends its wait, so it sees that active is
            // false and leaves the loop.
            this.notify();
            ((Logger) ml).msg(1L, this, "stop", "JMXcr0002I", "com.tivoli.jmx.CoreMessages");
        }
        else
        {
            ((Logger) ml).msg(2L, this, "stop", "JMXcr0002W", "com.tivoli.jmx.CoreMessages");
        }
    }

    /**
     * Wake up thread for timer.
     */
    synchronized void wakeUp()
    {
        // Another thread can take this monitor only while run() is inside wait() or the thread is
        // not running, so this notify never falls between two checks of the list.
        this.notify();
    }

}
