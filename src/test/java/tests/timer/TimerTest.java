/*
 * Checks javax.management.timer.Timer: one-shot, periodic and counted notifications, queries on
 * what is scheduled, removal and the restart of identifiers, delivery of past occurrences at
 * start, use as a registered MBean, identifiers under concurrent adds, and rejection of bad
 * arguments. Each test gets a fresh timer whose listener pushes every notification into a blocking
 * queue that next() polls, and stopTimer stops the timer after each test. Delivery timing is
 * checked with sleeps of tens to hundreds of milliseconds.
 */
package tests.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.timer.Timer;
import javax.management.timer.TimerNotification;

import org.junit.After;
import org.junit.Test;

public class TimerTest
{
    private final Timer timer = new Timer();

    private final BlockingQueue<Notification> received = new LinkedBlockingQueue<Notification>();

    private final NotificationListener listener = (notification, handback) -> received
            .add(notification);

    @After
    public void stopTimer()
    {
        timer.stop();
    }

    /**
     * A date relative to now; a negative argument gives a date in the past.
     */
    private static Date in(long millis)
    {
        return new Date(System.currentTimeMillis() + millis);
    }

    private TimerNotification next() throws InterruptedException
    {
        // Waits at most five seconds; a missing notification shows up as null, which fails the
        // caller's assertion or throws on use.
        return (TimerNotification) received.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void oneShotNotificationReachesListenerOnceStarted() throws Exception
    {
        timer.addNotificationListener(listener, null, null);
        // The notification is scheduled before start and arrives after it; a one-shot entry is
        // gone once it fires, so the timer is empty. Unregistered, the source is the timer object
        // itself.
        Integer id = timer.addNotification("test.one", "hello", "data", in(100));
        timer.start();
        TimerNotification notification = next();
        assertEquals(id, notification.getNotificationID());
        assertEquals("test.one", notification.getType());
        assertEquals("hello", notification.getMessage());
        assertEquals("data", notification.getUserData());
        assertEquals(timer, notification.getSource());
        assertTrue(timer.isEmpty());
    }

    @Test
    public void periodicNotificationComesUntilRemoved() throws Exception
    {
        timer.addNotificationListener(listener, null, null);
        // Period 50 ms with no occurrence count, so it repeats until removed.
        Integer id = timer.addNotification("test.tick", "tick", null, in(50), 50);
        timer.start();
        for (int i = 0; i < 3; i++)
            assertEquals(id, next().getNotificationID());
        timer.removeNotification(id);
        // The pause lets a delivery already under way land before the queue is cleared; then 300
        // ms, about six periods, must bring nothing.
        Thread.sleep(50);
        received.clear();
        Thread.sleep(300);
        assertTrue(received.isEmpty());
    }

    @Test
    public void notificationWithOccurrencesComesThatManyTimes() throws Exception
    {
        timer.addNotificationListener(listener, null, null);
        timer.addNotification("test.three", "three", null, in(50), 50, 3);
        timer.start();
        // After the third of three occurrences the entry is removed, so no more arrive and the
        // count is 0.
        for (int i = 0; i < 3; i++)
            next();
        Thread.sleep(300);
        assertTrue(received.isEmpty());
        assertEquals(0, timer.getNbNotifications());
    }

    @Test
    public void queriesDescribeTheNotifications() throws Exception
    {
        // Three entries 60, 50 and 40 seconds ahead; the timer is started only after the queries,
        // so none fires during them.
        Date date = in(60000);
        Integer one = timer.addNotification("test.a", "first", "u1", date);
        Integer two = timer.addNotification("test.b", "second", null, in(50000), 1000, 5);
        Integer three = timer.addNotification("test.a", "third", null, in(40000), 2000);
        // Identifiers come back in date order, not in order of adding: three (40 s), two (50 s),
        // one (60 s).
        assertEquals(Arrays.asList(three, two, one), timer.getAllNotificationIDs());
        assertEquals(Arrays.asList(three, one), timer.getNotificationIDs("test.a"));
        assertTrue(timer.getNotificationIDs("test.none").isEmpty());
        assertEquals(date, timer.getDate(one));
        // A null period marks a one-shot entry, and a null occurrence count a periodic entry
        // without limit.
        assertNull(timer.getPeriod(one));
        assertEquals(Long.valueOf(1000), timer.getPeriod(two));
        assertEquals(Long.valueOf(5), timer.getNbOccurences(two));
        assertNull(timer.getNbOccurences(three));
        assertEquals("test.b", timer.getNotificationType(two));
        assertEquals("first", timer.getNotificationMessage(one));
        assertEquals("u1", timer.getNotificationUserData(one));
        assertEquals(3, timer.getNbNotifications());
        assertFalse(timer.isEmpty());
        assertFalse(timer.isActive());
        timer.start();
        assertTrue(timer.isActive());
        try
        {
            // An unknown identifier is refused with a message that names it.
            timer.getNotificationType(Integer.valueOf(99));
            fail();
        }
        catch (IllegalArgumentException expected)
        {
            assertTrue(expected.getMessage().contains("99"));
        }
    }

    @Test
    public void removalsAndRestartOfIdentifiers() throws Exception
    {
        Integer one = timer.addNotification("test.a", "1", null, in(60000));
        timer.addNotification("test.b", "2", null, in(60000));
        timer.addNotification("test.b", "3", null, in(60000));
        timer.removeNotification(one);
        assertEquals(2, timer.getNbNotifications());
        // Removal by type takes both test.b entries.
        timer.removeNotifications("test.b");
        assertTrue(timer.isEmpty());
        timer.addNotification("test.c", "4", null, in(60000));
        timer.removeAllNotifications();
        assertTrue(timer.isEmpty());
        // After removeAllNotifications empties the timer, identifiers start again from 1.
        assertEquals(Integer.valueOf(1), timer.addNotification("test.d", "5", null, in(60000)));
        try
        {
            // Unknown identifiers and unknown types are reported as InstanceNotFoundException.
            timer.removeNotification(Integer.valueOf(7));
            fail();
        }
        catch (InstanceNotFoundException expected)
        {}
        try
        {
            timer.removeNotifications("test.none");
            fail();
        }
        catch (InstanceNotFoundException expected)
        {}
    }

    @Test
    public void pastOccurrencesAreSentAtStartOnlyWhenAsked() throws Exception
    {
        timer.addNotificationListener(listener, null, null);
        timer.start();
        timer.stop();
        // Occurrences at about 50, 100 and 150 ms from now; sleeping 400 ms while stopped leaves
        // all three in the past.
        timer.addNotification("test.past", "past", null, in(50), 50, 3);
        Thread.sleep(400);
        // With past notifications enabled, start sends all three late occurrences, after which the
        // entry is used up.
        timer.setSendPastNotifications(true);
        timer.start();
        for (int i = 0; i < 3; i++)
            assertEquals("test.past", next().getType());
        assertTrue(timer.isEmpty());

        timer.stop();
        timer.addNotification("test.skipped", "skipped", null, in(50), 50, 3);
        Thread.sleep(400);
        // Disabled, the same situation sends nothing at start and still drops the used-up entry.
        timer.setSendPastNotifications(false);
        timer.start();
        Thread.sleep(200);
        assertTrue(received.isEmpty());
        assertTrue(timer.isEmpty());
    }

    @Test
    public void timerWorksAsAnMBeanInAServer() throws Exception
    {
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        ObjectName name = new ObjectName("test:type=Timer");
        server.registerMBean(timer, name);
        server.addNotificationListener(name, listener, null, null);
        // Through the server the timer exposes attributes such as SendPastNotifications,
        // NbNotifications and Active, and addNotification is invoked by its four-argument
        // signature.
        server.setAttribute(name, new javax.management.Attribute("SendPastNotifications", true));
        assertEquals(Boolean.TRUE, server.getAttribute(name, "SendPastNotifications"));
        Object id = server.invoke(name, "addNotification", new Object[] { "test.server", "msg",
                null, in(100) }, new String[] { String.class.getName(), String.class.getName(),
                Object.class.getName(), Date.class.getName() });
        assertEquals(1, server.getAttribute(name, "NbNotifications"));
        server.invoke(name, "start", null, null);
        assertEquals(Boolean.TRUE, server.getAttribute(name, "Active"));
        TimerNotification notification = next();
        assertEquals(id, notification.getNotificationID());
        // Registered, the notification names the ObjectName as its source; unregistering stops the
        // timer.
        assertEquals(name, notification.getSource());
        server.unregisterMBean(name);
        assertFalse(timer.isActive());
    }

    @Test
    public void concurrentAddsGetDistinctIdentifiers() throws Exception
    {
        // Every add in this thread is refused: with period 1000 and two occurrences, the
        // occurrences 60 and 59 seconds ago are both past.
        Thread rejected = new Thread(() -> {
            for (int i = 0; i < 5000; i++)
            {
                try
                {
                    timer.addNotification("t", "m", null, in(-60000), 1000, 2);
                }
                catch (IllegalArgumentException expected)
                {}
            }
        });
        rejected.start();
        long far = System.currentTimeMillis() + 3600000;
        // Meanwhile 5000 one-shot entries an hour ahead, each a millisecond apart, are accepted,
        // and all must get distinct identifiers.
        for (int i = 0; i < 5000; i++)
            timer.addNotification("t", "m", null, new Date(far - i));
        rejected.join();
        assertEquals(5000, new HashSet<Object>(timer.getAllNotificationIDs()).size());
    }

    @Test
    public void addRejectsBadDatesPeriodsAndCounts()
    {
        // Refused in order: a null date, a past one-shot date, a negative period, a negative
        // occurrence count, and a periodic entry whose occurrences are all past.
        Runnable[] bad = { () -> timer.addNotification("t", "m", null, null),
                () -> timer.addNotification("t", "m", null, in(-60000)),
                () -> timer.addNotification("t", "m", null, in(1000), -1),
                () -> timer.addNotification("t", "m", null, in(1000), 10, -1),
                () -> timer.addNotification("t", "m", null, in(-60000), 1000, 2) };
        for (Runnable call : bad)
        {
            try
            {
                call.run();
                fail();
            }
            catch (IllegalArgumentException expected)
            {}
        }
        // No refused add leaves an entry or uses up an identifier, so the next one is still 1.
        assertTrue(timer.isEmpty());
        assertEquals(Integer.valueOf(1), timer.addNotification("t", "m", null, in(1000)));
    }
}
