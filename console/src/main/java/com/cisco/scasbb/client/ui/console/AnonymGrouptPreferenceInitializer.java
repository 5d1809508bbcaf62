/*
 * Hooks the console plug-in into Eclipse's default-preference initialization by resolving the
 * plug-in's node in the default scope. The anonymous-group default value itself is set in
 * AnonymousGroupPreferencePage.init.
 */
package com.cisco.scasbb.client.ui.console;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;

public class AnonymGrouptPreferenceInitializer extends
		AbstractPreferenceInitializer {
	
	private static final boolean DEFAULT_STATE_OF_ANON_GROUP_FEATURE = false;

	public AnonymGrouptPreferenceInitializer() {
	}

	public String toString() {
		return super.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences
	 * ()
	 */
	public void initializeDefaultPreferences() {
		DefaultScope scope = new DefaultScope();
		scope.getNode(ConsolePlugin.PLUGIN_ID);
	}

}
