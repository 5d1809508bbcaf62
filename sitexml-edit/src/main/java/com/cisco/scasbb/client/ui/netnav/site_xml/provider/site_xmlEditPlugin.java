package com.cisco.scasbb.client.ui.netnav.site_xml.provider;

import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.ResourceLocator;

/**
 * This is the central singleton for the site_xml edit plugin. It is the resource locator of the
 * item providers: their _UI_ strings come from plugin.properties and their icons from icons/.
 * 
 */
public final class site_xmlEditPlugin extends EMFPlugin {
	/**
	 * Keep track of the singleton.
	 * 
	 */
	public static final site_xmlEditPlugin INSTANCE = new site_xmlEditPlugin();

	/**
	 * Keep track of the singleton. Null outside Eclipse, where the resources are found next to
	 * this class's code source instead.
	 * 
	 */
	private static Implementation plugin;

	/**
	 * Create the instance.
	 * 
	 */
	public site_xmlEditPlugin() {
		super(new ResourceLocator[] {});
	}

	/**
	 * Returns the singleton instance of the Eclipse plugin.
	 * 
	 * @return the singleton instance.
	 */
	public ResourceLocator getPluginResourceLocator() {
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
	 * The actual implementation of the Eclipse <b>Plugin</b>.
	 * 
	 */
	public static class Implementation extends EclipsePlugin {
		/**
		 * Creates an instance.
		 * 
		 */
		public Implementation() {
			super();

			// Remember the static instance.
			plugin = this;
		}
	}

}
