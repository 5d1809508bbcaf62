/*
 * Waits until the console's queue watchdog logs that it is answering on both the SWT UI thread and
 * an AWT event-queue thread. A temporary log4j appender on QueueWatchDog's logger records the
 * thread name of each answer message, and the finally block restores the logger's settings.
 */
package netmgmt.ui.tests;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

import com.cisco.scasbb.client.ui.console.QueueWatchDog;

/** The AWT and SWT watchdogs run once the console plug-in has started: both queues answer. */
public class WatchDogTest {

    @Test
    public void bothQueuesAnswerTheWatchdogs() throws Exception {
        // The UI thread's name is learned by running code on that thread, so the match does not
        // depend on what SWT calls it.
        final String uiThread = UI.sync(() -> Thread.currentThread().getName());
        // A copy-on-write list, because the appender adds entries from the logging threads while
        // the test thread reads the list.
        final List<String> answeredOn = new CopyOnWriteArrayList<String>();
        AppenderSkeleton capture = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                if (String.valueOf(event.getMessage()).startsWith("responding to watchdog request"))
                    answeredOn.add(event.getThreadName());
            }
            public boolean requiresLayout() {
                return false;
            }
            public void close() {
            }
        };
        Logger logger = Logger.getLogger(QueueWatchDog.class);
        // DEBUG lets messages at that level reach the appender, and turning additivity off keeps
        // them away from parent appenders during the test.
        logger.setLevel(Level.DEBUG);
        logger.setAdditivity(false);
        logger.addAppender(capture);
        try {
            // one period is 5 s
            assertTrue(answeredOn.toString(), UI.waitFor(() -> answeredOn.contains(uiThread)
                    && answeredOn.stream().anyMatch(t -> t.startsWith("AWT-EventQueue")), 15000));
        } finally {
            // setLevel(null) makes the logger inherit its parent's level again, undoing the DEBUG
            // set above.
            logger.removeAppender(capture);
            logger.setAdditivity(true);
            logger.setLevel(null);
        }
    }
}
