/*
 * Watches whether a UI event queue still runs posted work, and writes every thread's stack trace
 * to the log when it stops doing so. Each instance owns a Timer that, every five seconds, hands a
 * response Runnable to the subclass's queueThreadResponse and then raises a shared counter; the
 * response, once the queue runs it, sets the counter back to zero. The timer thread and the queue
 * thread share that counter and the recorded queue name. start must be called to begin checks and
 * stop ends them.
 */
package com.cisco.scasbb.client.ui.console;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;
import org.eclipse.ui.PlatformUI;

public abstract class QueueWatchDog
{
  /**
   * Runs the response on the Swing event dispatch thread.
   */
  public static final QueueWatchDog AWT_WATCH_DOG = new QueueWatchDog()
  {
    protected void queueThreadResponse(Runnable threadResponse)
    {
      SwingUtilities.invokeLater( threadResponse );
    }
    
  };
  
  /**
   * When the workbench is not running, the response runs at once on the timer thread, so the count
   * resets on every check and queueName takes the timer thread's name.
   */
  public static final QueueWatchDog ECLIPSE_SWT_WATCH_DOG = new QueueWatchDog()
  {
    protected void queueThreadResponse(Runnable threadResponse)
    {
      if ( PlatformUI.isWorkbenchRunning() )
        PlatformUI.getWorkbench().getDisplay().asyncExec( threadResponse );
      else
        threadResponse.run();
    }
  };
  
  /**
   * Read on each start; checks are on by default and are off for any value other than "true",
   * ignoring case.
   */
  private static boolean isWatchdogEnabled()
  {
    return Boolean.parseBoolean( System.getProperty( "queue.watchdog.enabled", "true" ) );
  }
  
  private static int instances = 0;
  private static final String LINE_SEPARATOR = System.getProperty( "line.separator" );
  private static final Category logcat = Category.getInstance( QueueWatchDog.class );

  private static final int PERIOD_MILLISEC = 5 * 1000;
  
  private static final long MAX_NO_REQUEST_EVENTS = 5;
  
  private String queueName = "queue";

  private volatile int queueRequests = 0;

  private String watchdogName;
  
  private final Runnable THREAD_RESPONSE = new Runnable()
  {
    public void run()
    {
      queueName = "\"" + Thread.currentThread().getName() +"\"";
      logcat.debug( "responding to watchdog request #" + queueRequests );
      // Reset on the queue thread, under the lock the timer thread's increment takes, so the
      // increment cannot write over the reset.
      synchronized ( QueueWatchDog.this ) { queueRequests = 0; } // reset requests
    }
  };

  private Timer timer;

  /**
   * Private, so the two constants above are the only instances; they are built at class load as
   * QueueWatchDog-0 and QueueWatchDog-1, each with its own timer thread.
   */
  private QueueWatchDog()
  {
    this.watchdogName = "QueueWatchDog-" + instances; 
    this.timer = new Timer( watchdogName );
    instances++;
  }

  public void start()
  {
    if ( isWatchdogEnabled() )
    {
      TimerTask watchdogTimerTask = new TimerTask()
      {
        public synchronized void run()
        {
          logcat.debug( "watchdog periodic check #" + queueRequests );

          // With a stuck queue, the checks at counts 0 to 4 each post a response and the check at
          // count 5 dumps once; later counts do neither until a posted response resets the count.
          if ( queueRequests == MAX_NO_REQUEST_EVENTS )
          {
            dumpThreadsToLog();
          }

          if ( queueRequests < MAX_NO_REQUEST_EVENTS )
          {
            logcat.debug( "queuing another request" );
            queueThreadResponse( THREAD_RESPONSE );
          }

          synchronized ( QueueWatchDog.this ) { queueRequests++; }
        }
      };
      
      // The first check runs five seconds after start, then one runs every five seconds.
      this.timer.schedule( watchdogTimerTask, PERIOD_MILLISEC, PERIOD_MILLISEC );
      
      logcat.info( watchdogName + " started" );
    }
  }

  public void stop()
  {
    // A cancelled Timer takes no new tasks, so start after stop throws IllegalStateException.
    this.timer.cancel();
    this.queueRequests = 0;
  }

  protected abstract void queueThreadResponse( Runnable threadResponse );
  
  private void dumpThreadsToLog()
  {
    // Reports 5 × 5000 = 25000 milliseconds.
    logcat.warn( queueName + " is not responding for " + MAX_NO_REQUEST_EVENTS * PERIOD_MILLISEC + " milliseconds, dumping traces to log" );
    
    // Get a list of all running threads in the JVM
    @SuppressWarnings( "unchecked" )
    Map traces = Thread.getAllStackTraces();    
    Set entries = traces.entrySet();
    
    StringBuffer dumpBuffer = new StringBuffer( LINE_SEPARATOR );    
    dumpBuffer.append( "------------ BEGIN ------------" + LINE_SEPARATOR );
    
    // Writes one block per thread: a header with name, daemon flag, priority, id and state, then
    // one "at" line per stack frame.
    for ( Iterator iterator = entries.iterator();  iterator.hasNext(); ) 
    {
      Map.Entry entry = (Map.Entry) iterator.next(); 
      
      StackTraceElement[] stackTraceElements = (StackTraceElement[])entry.getValue(); 
      
      Thread thread = (Thread)entry.getKey();  
      
      // Output the thread information
      dumpBuffer.append( "\"" + thread.getName() + "\"" + " " + (thread.isDaemon() ? "daemon" : "") + " prio=" + thread.getPriority() + " Thread id=" + thread.getId() + " " + thread.getState() );
      dumpBuffer.append( LINE_SEPARATOR );
      
      // Output the stack trace
      for ( int idx = 0; idx < stackTraceElements.length; idx++ )
      {
        StackTraceElement element = stackTraceElements[idx];
        
        dumpBuffer.append( "\t at " + element );
        dumpBuffer.append( LINE_SEPARATOR );
      }
      
      dumpBuffer.append( LINE_SEPARATOR );      
    }
        
    dumpBuffer.append( "------------ END ------------" );
    
    logcat.warn( dumpBuffer );
  }
}
