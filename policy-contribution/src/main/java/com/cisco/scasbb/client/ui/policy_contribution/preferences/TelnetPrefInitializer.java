package com.cisco.scasbb.client.ui.policy_contribution.preferences;

import com.cisco.scasbb.client.ui.policy_contribution.PolicyContribPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Default provider for the same plugin preference store that TelnetPref edits.
 */
public class TelnetPrefInitializer extends AbstractPreferenceInitializer
{

	private static final String DEFAULT_TELNET = ""; 

	
	
	/**
     * Initialize the default preferences for this plugin.
     * These preferences will be returned when the Reset button is 
     * pushed in the preferences page.
     */
    public void initializeDefaultPreferences() 
    {
		// The plugin's shared store, so these defaults back the TelnetPref fields.
		IPreferenceStore store = PolicyContribPlugin.getDefault().getPreferenceStore();
		store.setDefault(TelnetPref.TELNET_CLIENT, DEFAULT_TELNET);
    }

}
