/*
 * Runs at workbench start-up to load a native library and call its lock function, then keeps
 * calling it from a hidden background job. The job calls lock again on each run and schedules its
 * own next run. Any error is logged rather than thrown.
 */
package org.calveza.perf;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;

public class PerfPlugin implements IStartup
{
  private static Category logcat = Category.getInstance( PerfPlugin.class );

  private static native void lock();
  
  private static final String JOB_NAME = "Lock process working set";

  private static final int DELAY = 60;

  public PerfPlugin()
  {
  }

  /*
   * @see org.eclipse.ui.IStartup#earlyStartup()
   */
  public void earlyStartup()
  {
    try
    {
      // A missing library throws UnsatisfiedLinkError here, which the catch below logs, and then
      // no job is scheduled.
      System.loadLibrary( "perf11" );

      lock();

      Job job = new Job( JOB_NAME )
      {
        protected IStatus run(IProgressMonitor monitor)
        {
          try
          {
            int delay = DELAY;

            // DELAY is 60, so the default branch sets 60 × 1000 = 60000 ms and calls lock; a value
            // of 0 or -1 would wait 10000 ms and skip lock.
            switch (delay)
            {
              case -1:
              case 0:
                delay = 10000;
                break;
              default:
                delay *= 1000;
                PerfPlugin.lock();
                break;
            }

            schedule( delay );

            logcat.debug( getName() + " scheduled in " + delay + "msec" );
          }
          catch (Throwable t)
          {
            logcat.error( t, t );
          }

          // Returns OK even after an error, and an error before schedule ends the repeating runs.
          return Status.OK_STATUS;
        }
      };

      job.setSystem( true );
      job.schedule();

      logcat.info( job.getName() + " scheduled" );
    }
    catch (Throwable t)
    {
      logcat.error( t, t );
    }
  }
}
