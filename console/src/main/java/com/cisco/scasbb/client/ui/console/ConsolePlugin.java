/*
 * Activator of the console plug-in and holder of its message console. start attaches a log4j
 * appender to the "console" category and starts the AWT and SWT queue watchdogs; stop undoes both.
 * Events logged to that category are formatted with a level prefix, routed by
 * writeMessageToConsole to the error, warning or info stream of the ColoredWriter, and each write
 * brings the console view to the front. setupConsole, called from the workbench advisor, must run
 * before any of these writes, because until then console and m_writer are null.
 */
package com.cisco.scasbb.client.ui.console;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Category;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class ConsolePlugin extends AbstractUIPlugin
{

    private static final String CONSOLE_CATEGORY = "console";
    /**
     * Logger used by log(); it is separate from the "console" category, so its messages do not
     * reach the console view.
     */
    private static Category logcat = Category.getInstance(ConsolePlugin.class);
    // The shared instance.
    private static ConsolePlugin plugin;
    // The plugin id
    protected static final String PLUGIN_ID = "com.cisco.scasbb.client.ui.console";
    private MessageConsole console;
	private ColoredWriter m_writer;
    // Resource bundle.
    private ResourceBundle resourceBundle;

    public static ConsolePlugin getDefault()
    {
        return plugin;
    }
    
    public static ImageDescriptor getImageDescriptor(String path)
    {
        return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
    }
    
    public static String getResourceString(String key)
    {
        ResourceBundle bundle = ConsolePlugin.getDefault().getResourceBundle();
        try {
            // Falls back to the key itself when the bundle could not be loaded or lacks the key,
            // so callers always get a non-null string for a non-null key.
            return (bundle != null) ? bundle.getString(key) : key;
        } catch (MissingResourceException e) {
            return key;
        }
    }
    
    /**
     * Logs the given message at info level.
     */
    public static void log(String msg)
    {
        logcat.info(msg);
    }
    
    /**
     * The constructor.
     */
    public ConsolePlugin()
    {
        super();
        // Registers the singleton that getDefault returns; it stays null before construction and
        // after stop.
        plugin = this;
    }
    
    /**
     * Returns the plugin's resource bundle,
     */
    public ResourceBundle getResourceBundle()
    {
        try {
            if (resourceBundle == null)
                resourceBundle = ResourceBundle.getBundle("com.cisco.scasbb.client.ui.console.DesktopPluginResources");
        } catch (MissingResourceException e) {
            resourceBundle = null;
        }
        return resourceBundle;
    }
    
    /**
     * This method is called upon plugin activation
     */
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        attachLog4jAppenderToConsole();
        // Both watchdogs are started here and stopped in stop, so their lifetime matches the
        // plug-in's.
        QueueWatchDog.AWT_WATCH_DOG.start();
        QueueWatchDog.ECLIPSE_SWT_WATCH_DOG.start();
    }

	private void attachLog4jAppenderToConsole() {
        Category.getInstance(CONSOLE_CATEGORY).addAppender(getLog4jConsoleAppender());
	}

    /**
     * This method is called when the plug-in is stopped
     */
    public void stop(BundleContext context) throws Exception
    {
        super.stop(context);
        plugin = null;
        resourceBundle = null;
        QueueWatchDog.AWT_WATCH_DOG.stop();
        QueueWatchDog.ECLIPSE_SWT_WATCH_DOG.stop();
        // The appender that start added goes, so a later start does not add a second one.
        Category.getInstance(CONSOLE_CATEGORY).removeAppender(PLUGIN_ID);
    }

	public void writeErrorMessageToConsole(String msg) {
		// Shown before writing so the message is visible even if the console view was closed or
		// hidden.
		showConsole();
		m_writer.writeErrorMessage(msg);
	}
	public void writeInfoMessageToConsole(String msg) {
		showConsole();
		m_writer.writeInfoMessage(msg);
	}
	public void writeMessageToConsole(String msg) {
		// The appender layout "%-5p%m" pads the level to five characters, so substring(5) removes
		// exactly the prefix. For example, "WARN Disk low" becomes "Disk low", and "ERRORfailed"
		// matches "ERR" and becomes "failed". DEBUG, TRACE and FATAL all fall to the else branch
		// and show as info.
		if (msg.startsWith("INFO")) {
			writeInfoMessageToConsole(msg.substring(5));
		} else if (msg.startsWith("WARN")) {
			writeWarningMessageToConsole(msg.substring(5));
		} else if (msg.startsWith("ERR")) {
			writeErrorMessageToConsole(msg.substring(5));
		} else {
			writeInfoMessageToConsole(msg.substring(5));
		}
	}
	public void writeWarningMessageToConsole(String msg) {
		showConsole();
		m_writer.writeWarningMessage(msg);
	    }
    private void showConsole() {
			org.eclipse.ui.console.ConsolePlugin.getDefault().getConsoleManager().showConsoleView(console);
    }

    protected void setupConsole() {
		console = new MessageConsole("Console", getImageDescriptor("about.gif"));
		org.eclipse.ui.console.ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[]{console});
		// The writer is built last, after the console is registered; its constructor needs the UI
		// thread's Display.
		m_writer = new ColoredWriter(console);
    }

    private Appender getLog4jConsoleAppender() {
		Appender consoleAppender = new AppenderSkeleton() {
			// Every event in the "console" category ends up here; the layout output carries the
			// level prefix that writeMessageToConsole depends on.
			protected void append(LoggingEvent event) {
				final String msg = getLayout().format(event);
				writeMessageToConsole(msg);
			}

			public boolean requiresLayout() {
				return true;
			}

			public void close() {}
		};
		consoleAppender.setLayout(new PatternLayout("%-5p%m"));
		consoleAppender.setName(PLUGIN_ID);

		return consoleAppender;
	}
    
}
