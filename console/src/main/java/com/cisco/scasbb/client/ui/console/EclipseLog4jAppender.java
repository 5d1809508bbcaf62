/*
 * Log4j appender that turns each logging event into an Eclipse IStatus and writes it to the
 * console plug-in's log. init registers a new instance through BasicConfigurator, which attaches
 * it to the root logger. append maps the level to a severity, formats the text with the layout set
 * in the constructor, and passes along any attached throwable. Events logged while the plug-in is
 * not active are dropped.
 */
package com.cisco.scasbb.client.ui.console;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * An Eclipse compliant log4j appender.
 **/
public class EclipseLog4jAppender extends AppenderSkeleton {

    public static void init() {
        // Each call adds another appender to the root logger, so calling it twice logs every event
        // twice.
        BasicConfigurator.configure(new EclipseLog4jAppender());
    }

    public EclipseLog4jAppender() {
        // Formats as elapsed milliseconds, thread, level, category, NDC and message, for example
        // "120 [main] INFO a.b - started".
        setLayout(new PatternLayout("%r [%t] %p %c %x - %m%n"));
    }
    
    public void close() {}

    public boolean requiresLayout() {
        return true;
    }
    
    ////////////////////////////////////////
    //   Log4j Event -> Eclipse Status    //
    ////////////////////////////////////////
    
    private IStatus log4jEventToEclipseStatus(LoggingEvent event) {
        final int severity = log4jLevelToEclipseSeverity(event.getLevel());
        final String message = getLayout().format(event);
        final Throwable throwable = log4jExToEclipseEx(event);
        // The plug-in id marks the status as coming from this plug-in; the status code is always
        // 0.
        return new Status(severity, ConsolePlugin.PLUGIN_ID, 0, message, throwable);
    }

    private Throwable log4jExToEclipseEx(LoggingEvent event) {
        Throwable throwable = null;
        final ThrowableInformation info = 
            event.getThrowableInformation();
        if (info != null)
            throwable = info.getThrowable();
        return throwable;
    }
    
    private int log4jPriorityToEclipseSeverity(Priority  p) {
        int code;
        if (p.equals(Priority.WARN))
            code = IStatus.WARNING;
        else
            if (p.equals(Priority.ERROR) |
                p.equals(Priority.FATAL))
                code = IStatus.ERROR;
            else
                code = IStatus.INFO;
        return code;
    }

    /**
     * WARN maps to WARNING, ERROR and FATAL map to ERROR, and every other level, including DEBUG
     * and TRACE, maps to INFO.
     */
    private int log4jLevelToEclipseSeverity(Level level) {
        int code;
        if (level.equals(Level.WARN))
            code = IStatus.WARNING;
        else
            if (level.equals(Level.ERROR) |
                level.equals(Level.FATAL))
                code = IStatus.ERROR;
            else
                code = IStatus.INFO;
        return code;
    }
    
    protected void append(LoggingEvent event) {
        final IStatus status = log4jEventToEclipseStatus(event);
        // getDefault is null before the plug-in starts and after it stops, and in either case the
        // event is silently discarded.
        if (ConsolePlugin.getDefault() != null) {
            final ILog log = ConsolePlugin.getDefault().getLog();
            if (log != null)
                log.log(status);
        }
    }

}
