/*
 * Preference page with one checkbox for the anonymous-group manager, plus a read-only text that
 * describes the feature. init reads the stored value into alwaysDisable. The checkbox listener
 * keeps that field in step with the box. performOk writes the field back to the plug-in
 * preferences under PREF_KEY_DEFAULT_ANON_GROUP_ALWAYS_DISABLE. The field is the only state shared
 * between these steps, so init must run before createContents for the box to show the stored
 * value.
 */
package com.cisco.scasbb.client.ui.console;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class AnonymousGroupPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Preference key under which the checkbox state is read in init and written in performOk.
	 */
	public final static String PREF_KEY_DEFAULT_ANON_GROUP_ALWAYS_DISABLE = "defaultAnonymousGroup.alwaysDisable"; //$NON-NLS-1$
	
	/**
	 * Mirrors the checkbox: true while the box is ticked, false otherwise; it is the value that
	 * performOk persists.
	 */
	private boolean alwaysDisable ;
	
	public AnonymousGroupPreferencePage() {
	}
	
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData gd = new GridData ();
		composite.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		
		final Button enableButton = new Button(composite, SWT.CHECK);
		enableButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		enableButton.setText("Enable Anonymous Group Manager (Experimental feature)");
		// The box starts in whatever state init loaded; with no stored value, that is the default
		// false, so the box starts unticked.
		enableButton.setSelection(alwaysDisable);

		enableButton.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only the field changes here; nothing is persisted until performOk, so cancelling
				// the page discards the change.
				alwaysDisable = enableButton.getSelection();
			}
		});
		
		// The info text is added to the page's parent rather than to the checkbox composite, so it
		// sits outside the one-column grid used for the box.
		addInfo (parent);
		
		return composite;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		Preferences preferences = ConsolePlugin.getDefault().getPluginPreferences();
	
		// Registering the default before reading means an unset key reads as false instead of
		// depending on the store's built-in fallback.
		preferences.setDefault(PREF_KEY_DEFAULT_ANON_GROUP_ALWAYS_DISABLE, false);		
		alwaysDisable =preferences.getBoolean(PREF_KEY_DEFAULT_ANON_GROUP_ALWAYS_DISABLE);
		
	}

	private void addInfo(Composite parent){
		String pageMessage = "This is an experimental feature with limited functionality\n\n"
		+"Allows you to retrieve the list of Anonymous Groups in the chosen SCE and add" +
				" or delete from/to the list.\n"
				+"For the selected Anonymous Group, retrieves the Anonymous Subscribers part of the group\n\n"
				+"Note: Enable this feature for evaluation only if the number of Subscribers in the SCE is lower";
 
		Text pageInfo = new Text (parent, SWT.WRAP|SWT.MULTI);
		pageInfo.setText(pageMessage);
		pageInfo.setEditable(false);
		// Spans two columns and does not grab extra space, so the message keeps its natural size.
		GridData gdInfoText = new GridData (GridData.BEGINNING, GridData.BEGINNING, false, false, 2, 1);
		pageInfo.setLayoutData(gdInfoText);
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#performOk()
	 */
	public boolean performOk() {
		// Stores the current checkbox state. Cancel never reaches this line, so only OK changes
		// the saved value.
		ConsolePlugin.getDefault().getPluginPreferences().setValue(PREF_KEY_DEFAULT_ANON_GROUP_ALWAYS_DISABLE, alwaysDisable);
		
		return super.performOk();
	}
}
