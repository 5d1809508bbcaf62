package netmgmt.ui.tests;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;

/**
 * PerfPlugin's early start-up loads perf11 (the stand-in in stubs/perf11), locks the working
 * set and keeps its job scheduled. Where the system refuses the lock, lock() must still return so
 * the job keeps repeating.
 */
public class PerfLockTest {

    @Test
    public void workingSetIsLockedAndTheJobRepeats() throws Exception {
        final Job[] job = new Job[1];
        assertTrue(UI.waitFor(() -> (job[0] = find("Lock process working set")) != null, 20000));
        assertTrue(UI.waitFor(() -> job[0].getState() == Job.SLEEPING, 10000));
        String status = new String(Files.readAllBytes(Paths.get("/proc/self/status")));
        long locked = Long.parseLong(field(status, "VmLck:\\s+(\\d+)"));
        long capEff = Long.parseUnsignedLong(field(status, "CapEff:\\s+(\\p{XDigit}+)"), 16);
        String limits = new String(Files.readAllBytes(Paths.get("/proc/self/limits")));
        boolean mayLock = (capEff & (1L << 14)) != 0 // CAP_IPC_LOCK
                || limits.matches("(?s).*Max locked memory\\s+unlimited.*");
        if (mayLock)
            assertTrue("VmLck " + locked, locked > 0);
    }

    private static Job find(String name) {
        for (Job j : Job.getJobManager().find(null))
            if (name.equals(j.getName()))
                return j;
        return null;
    }

    private static String field(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(regex, m.find());
        return m.group(1);
    }
}
