/*
 * Shows the JMX timer MBean end to end: it registers a Timer in a fresh MBean server and
 * subscribes a printing listener through the server. It then schedules notifications, starts the
 * timer and waits for the expected deliveries before reading one attribute and unregistering. The
 * listener and the main thread share only the latch.
 */
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.timer.Timer;
import javax.management.timer.TimerNotification;

/**
 * Registers a timer in an MBean server, schedules a few notifications and prints those it
 * receives. Run it after the build with:
 * java --patch-module java.management=target/classes examples/TimerExample.java
 */
public class TimerExample
{
    public static void main(String[] args) throws Exception
    {
        MBeanServer server = MBeanServerFactory.createMBeanServer();
        ObjectName name = new ObjectName("example:type=Timer");
        Timer timer = new Timer();
        server.registerMBean(timer, name);

        // Four deliveries are expected: one at +200 ms, and the periodic one at +100, +400 and
        // +700 ms (three occurrences 300 ms apart).
        CountDownLatch expected = new CountDownLatch(4);
        NotificationListener printer = (notification, handback) -> {
            TimerNotification timerNotification = (TimerNotification) notification;
            System.out.println("received #" + timerNotification.getNotificationID() + " "
                    + notification.getType() + ": " + notification.getMessage());
            expected.countDown();
        };
        // The listener is subscribed before the timer starts, so no early notification is missed.
        server.addNotificationListener(name, printer, null, null);

        long now = System.currentTimeMillis();
        timer.addNotification("example.once", "one shot", null, new Date(now + 200));
        timer.addNotification("example.tick", "three ticks", null, new Date(now + 100), 300, 3);
        server.invoke(name, "start", null, null);

        // Waits at most 10 seconds and does not check the result, so the program goes on even if
        // fewer than four notifications arrived.
        expected.await(10, TimeUnit.SECONDS);
        System.out.println("notifications left: " + server.getAttribute(name, "NbNotifications"));
        server.unregisterMBean(name);
    }
}
