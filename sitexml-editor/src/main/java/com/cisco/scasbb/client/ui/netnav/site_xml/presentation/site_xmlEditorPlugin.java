package com.cisco.scasbb.client.ui.netnav.site_xml.presentation;

import com.cisco.scasbb.client.ui.netnav.site_xml.provider.site_xmlEditPlugin;

import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.Logger;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This is the central singleton for the site_xml editor plugin: the Network Navigator view and
 * the import and export wizards. Its UI plugin keeps their dialog settings; log entries go to
 * the Eclipse error log.
 * 
 */
public final class site_xmlEditorPlugin extends EMFPlugin {
	/**
	 * Keep track of the singleton.
	 * 
	 */
	public static final site_xmlEditorPlugin INSTANCE = new site_xmlEditorPlugin();

	/**
	 * Keep track of the singleton.
	 * 
	 */
	private static Implementation plugin;

	/**
	 * Create the instance.
	 * 
	 */
	public site_xmlEditorPlugin() {
		super(new ResourceLocator[] { site_xmlEditPlugin.INSTANCE, });
	}

	/**
	 * This plugin has no strings or icons of its own; they come from the edit plugin.
	 * 
	 */
	public ResourceLocator getPluginResourceLocator() {
		return null;
	}

	/**
	 * Log entries go to the running plugin, or to System.err outside Eclipse.
	 * 
	 */
	public Logger getPluginLogger() {
		return plugin;
	}

	/**
	 * Returns the singleton instance of the Eclipse plugin.
	 * 
	 * @return the singleton instance.
	 */
	public static Implementation getPlugin() {
		return plugin;
	}

	/**
	 * The actual implementation of the Eclipse <b>UI Plugin</b>.
	 * 
	 */
	public static class Implementation extends AbstractUIPlugin implements Logger {
		/**
		 * Creates an instance.
		 * 
		 */
		public Implementation() {
			super();

			// Remember the static instance.
			plugin = this;
		}

		/**
		 * Writes a Throwable, an IStatus or a message to this plugin's error log.
		 */
		public void log(Object logEntry) {
			new EMFPlugin.InternalHelper(this).log(logEntry);
		}
	}

}
