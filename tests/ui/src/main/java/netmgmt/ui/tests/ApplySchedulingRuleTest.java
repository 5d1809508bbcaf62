/*
 * Checks that ApplySchedulingRule instances behave as a fixed number of shared slots, the number
 * being the engage plug-in preference "maxApplyConcurrency". The first max rules handed out must
 * not conflict with one another, and the next one must conflict with the first. Jobs scheduled
 * under such rules must never run more than max at a time.
 */
package netmgmt.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.ApplySchedulingRule;

/**
 * Apply jobs share the engage plug-in's "maxApplyConcurrency" slots: no more run at once.
 */
public class ApplySchedulingRuleTest {

    @Test
    public void applyJobsRunAtMostMaxApplyConcurrencyAtOnce() throws Exception {
        ApplySchedulingRule first = ApplySchedulingRule.getInstance();
        int max = EngagePlugin.getDefault().getPluginPreferences().getInt("maxApplyConcurrency");
        assertTrue("default " + max, max > 0);
        // rules[0] already holds first, so the loop fetches max - 1 more and checks each new one
        // against all earlier ones; with max 3 it checks 2 against 1, then 3 against 1 and 2.
        ApplySchedulingRule[] rules = new ApplySchedulingRule[max];
        rules[0] = first;
        for (int i = 1; i < max; i++) {
            rules[i] = ApplySchedulingRule.getInstance();
            for (int j = 0; j < i; j++)
                assertFalse(rules[i].isConflicting(rules[j]));
        }
        // The (max + 1)th call must conflict with first, so with max 3 the fourth rule clashes
        // with the first; the other earlier rules are not checked here.
        assertTrue(ApplySchedulingRule.getInstance().isConflicting(first));

        final AtomicInteger running = new AtomicInteger();
        final AtomicInteger peak = new AtomicInteger();
        // There are max + 2 jobs, so at least two of them have to wait for a slot when all are
        // scheduled together.
        Job[] jobs = new Job[max + 2];
        for (int i = 0; i < jobs.length; i++) {
            jobs[i] = new Job("apply " + i) {
                protected IStatus run(IProgressMonitor monitor) {
                    // accumulateAndGet with Math::max updates the peak atomically, so two jobs
                    // starting at the same moment cannot overwrite a higher count with a lower
                    // one.
                    peak.accumulateAndGet(running.incrementAndGet(), Math::max);
                    try {
                        // The 300 ms sleep keeps each job running long enough for the jobs
                        // scheduled in this loop to overlap if the rules allowed it; an interrupt
                        // just ends the job early.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                    }
                    running.decrementAndGet();
                    return Status.OK_STATUS;
                }
            };
            jobs[i].setRule(ApplySchedulingRule.getInstance());
            jobs[i].schedule();
        }
        // Joining every job makes the counters final before the asserts; running back at 0 shows
        // that each job decremented it.
        for (Job job : jobs)
            job.join();
        assertTrue("peak " + peak.get(), peak.get() <= max);
        assertEquals(0, running.get());
    }
}
