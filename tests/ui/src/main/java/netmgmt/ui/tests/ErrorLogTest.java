/*
 * Checks that log4j events of logger "netmgmt.c3" reach the Eclipse platform log of the console
 * bundle, one status per event and attributed to that bundle. Severities map INFO to INFO, WARN to
 * WARNING, and both ERROR and FATAL to ERROR. The throwable passed with the error event must come
 * back as the status exception.
 */
package netmgmt.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;

/** Log4j events reach the Eclipse error log (EclipseLog4jAppender.init() at start), by severity. */
public class ErrorLogTest {

    @Test
    public void log4jEventsReachTheErrorLogBySeverity() throws Exception {
        final List<IStatus> logged = new CopyOnWriteArrayList<IStatus>();
        ILogListener listener = (status, plugin) -> {
            // Matching " netmgmt.c3 " with its surrounding spaces keeps only this test's events,
            // so other traffic in the log cannot change the expected count of 4.
            if (status.getMessage().contains(" netmgmt.c3 "))
                logged.add(status);
        };
        ILog log = Platform.getLog(Platform.getBundle("com.cisco.scasbb.client.ui.console"));
        log.addLogListener(listener);
        try {
            Logger logger = Logger.getLogger("netmgmt.c3");
            logger.info("c3 info");
            logger.warn("c3 warn");
            logger.error("c3 error", new IllegalStateException("c3 cause"));
            logger.fatal("c3 fatal");
            assertTrue(logged.toString(), UI.waitFor(() -> logged.size() == 4, 10000));
        } finally {
            // Removing the listener in finally also covers a failed wait, so later log traffic is
            // not added to this list.
            log.removeLogListener(listener);
        }
        // Expected severities follow the order of the four logger calls above, because the
        // listener appends statuses as they arrive; index 2 is the error carrying "c3 cause".
        int[] severities = { IStatus.INFO, IStatus.WARNING, IStatus.ERROR, IStatus.ERROR };
        for (int i = 0; i < 4; i++) {
            assertEquals(logged.get(i).getMessage(), severities[i], logged.get(i).getSeverity());
            assertEquals("com.cisco.scasbb.client.ui.console", logged.get(i).getPlugin());
        }
        assertEquals("c3 cause", logged.get(2).getException().getMessage());
    }
}
