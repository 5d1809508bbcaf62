/*
 * A workbench preference page with one file-path field for choosing a telnet client, saved in the
 * plugin's preference store. Each time the value changes, the page re-checks it: the field
 * editor's own check must pass, and the path must then be empty or name a file whose base name is
 * SecureCRT or putty, ignoring case.
 */
package com.cisco.scasbb.client.ui.policy_contribution.preferences;

import com.cisco.scasbb.client.ui.policy_contribution.PolicyContribPlugin;

import java.io.File;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class TelnetPref extends FieldEditorPreferencePage 
										 implements IWorkbenchPreferencePage 
{
	
	public static final String PAGE_ID = "com.cisco.scasbb.client.ui.policy_contribution.preferences.TelnetPref";
	
	public static final String TELNET_CLIENT = "";
	
	public static final String TELNET_PREF_1 = "TelnetMode1";
	
	private FileFieldEditor telnetClientPath;
	
	public TelnetPref() 
	{
		super(GRID);
		// The store is set here so the field editors created later can load and save their values
		// through it.
		setPreferenceStore(PolicyContribPlugin.getDefault().getPreferenceStore());
	}
	
	protected void createFieldEditors() 
	{	telnetClientPath = new FileFieldEditor(TELNET_CLIENT, "Provide Telnet Client Path", getFieldEditorParent());
		// The file dialog offers executables first, with a fallback filter for any file.
		telnetClientPath.setFileExtensions(new String[] {"*.exe", "*.*"});
		
		addField(telnetClientPath);
	}

	public void init(IWorkbench workbench)
	{
	}
	
	public void propertyChange(PropertyChangeEvent e)
	{
		super.propertyChange(e);
		// Only value changes re-run the check; other events, such as validity changes, are left to
		// the superclass.
		if (e.getProperty().equals(FieldEditor.VALUE))
		{
			checkState();
		}
	}
	
	protected void checkState()
	{
		// The superclass sets validity from the field editors (the file must exist); a valid path
		// must then name a supported client, or be empty (no client chosen).
		super.checkState();
		if (!isValid())
			return;
		// Drops the directory and the last extension, so a path ending in PuTTY.exe gives PuTTY,
		// which the putty test below accepts.
		String client = new File(telnetClientPath.getStringValue()).getName().replaceFirst("\\.[^.]*$", "");
		
		if(telnetClientPath.getStringValue().length() == 0 || 
		   client.equalsIgnoreCase("SecureCRT") ||
		   client.equalsIgnoreCase("putty"))
	   {
			setErrorMessage(null);
			setValid(true);
	   }
	   else
		{
			setErrorMessage("Invalid Telnet Client");
			setValid(false);
		}
	}
}
