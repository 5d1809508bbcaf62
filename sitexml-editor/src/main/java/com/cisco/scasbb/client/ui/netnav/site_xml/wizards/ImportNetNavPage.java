/*
 * Builds the import page, where the user picks an existing ".site_xml" file by typing into a combo
 * of recent paths or by browsing. If the Network Navigator view is closed, the page shows only a
 * notice and none of the input widgets are created. Each edit revalidates the path: only a
 * non-empty path that ends in ".site_xml" and exists marks the page complete, and that path is
 * then saved to the plugin's dialog settings as one of the five most recent. The wizard reads the
 * chosen path through getFileName.
 */
package com.cisco.scasbb.client.ui.netnav.site_xml.wizards;

import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page for importing Network Navigator configuration from a file
 *
 */
public class ImportNetNavPage extends WizardPage {
    /**
     * Settings key for recent import paths, kept apart from the export page's key by its
     * class-name prefix.
     */
    public static final String DLG_SETTINGS_LOC_KEY = ImportNetNavPage.class.getName() + ":LOCATIONS";
    Button browse;

    /**
     * The file we import from
     */
    Combo filename;
    
    /**
     * Does the Network Navigator view exist?
     */
    boolean netNavViewIsOpen;

     /** Dialog settings*/
    IDialogSettings dialogSettings= site_xmlEditorPlugin.getPlugin().getDialogSettings();
  
    /**
     * Cap on how many recent paths are written to the settings.
     */
    private static final int MAX_SAVE_LOCATIONS = 5;

	/**
	 * The flag decides whether createControl builds the input widgets or only the notice.
	 */
	protected ImportNetNavPage(boolean netNavViewIsOpen) {
        super("Network Navigator Configuration");
        this.setTitle("Import Network Navigator Configuration from file");
        this.setDescription("This wizard imports a Network Navigator configuration from a file");
        this.netNavViewIsOpen = netNavViewIsOpen;
    }
    
    /**
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {        
        // On this path filename stays null, so getFileName and the validation code must not be
        // called.
        if (!netNavViewIsOpen) {
            Label l = new Label(parent, SWT.NONE);
            l.setText("The Network Navigator view is closed - cannot import to it");
            GridData gd = new GridData();
            gd.verticalIndent = 10;
            gd.horizontalAlignment = SWT.LEFT;
            l.setLayoutData(gd);
            setControl(l);
            return;
        }
            

        Composite container = new Composite(parent,SWT.NONE);
        
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        container.setLayoutData(gd);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        // The column count is set after the layout is attached, which still works because the
        // layout reads it when it lays out the container: label, combo, browse button.
        layout.numColumns=3;
        
        Label label = new Label(container, SWT.NONE);
        label.setText("Select Network Navigator configuration file:");
       
        filename = new Combo(container, SWT.BORDER | SWT.DROP_DOWN);
        gd = new GridData();
        gd.grabExcessHorizontalSpace=true; 
        gd.horizontalAlignment=GridData.FILL;
        gd.verticalAlignment=SWT.CENTER;
        filename.setLayoutData(gd);
        filename.setText("");
        filename.addModifyListener(new ModifyListener() {
  
            /**
             * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
             */
            public void modifyText(ModifyEvent e) {
                updateMessageAndCompleteAndResult();
            }});
        
        String[] savedLocations = dialogSettings.getArray(DLG_SETTINGS_LOC_KEY);
        if (savedLocations != null) {
            // Restored paths only fill the drop-down list; the text stays empty until the user
            // types or picks one.
            filename.setItems(savedLocations);
        }

    
        browse = new Button(container, SWT.LEFT);
        browse.setText("Browse...");
        browse.addSelectionListener(new SelectionListener(){

            /**
             * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetSelected(SelectionEvent e) {
                // An open-style dialog; whether the file exists is checked afterwards in the
                // validation routine, not here.
                FileDialog fd = new FileDialog( Display.getCurrent().getActiveShell() );
                fd.setFilterExtensions( new String [] { "*.site_xml" } );
                // pop up browse dialog and get user's choice
                
                String file = fd.open();

                // if not cancelled, pass current filename to combo to ensure it is not overwritten
                if (file != null) {
             
                    addFilenameToComboIfNew( file );
                    filename.setText(file);
                }
                
                // update page completeness and result
                updateMessageAndCompleteAndResult();
            }

            /**
             * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetDefaultSelected(SelectionEvent e) {}});
                

		setControl(container);
        // The page starts incomplete, even with saved paths in the list, until a validation
        // passes.
        setPageComplete(false);
    }
    
    
	/**
	 * Exact, case-sensitive match; a new path is inserted at the top, and an existing one keeps
	 * its place.
	 */
	protected void addFilenameToComboIfNew( String file ) {
        String[] comboLocations = filename.getItems();
        for (int i = 0; i < comboLocations.length; i++) {
            if (comboLocations[i].equals(file)) return;
        }
        filename.add(file, 0);
    }
    
    /**
     * Checks in order: a path given, the ".site_xml" suffix (case-sensitive), then that the file
     * exists. For example, "conf.xml" fails the suffix check, and "missing.site_xml" fails the
     * existence check.
     */
    private void updateMessageAndCompleteAndResult() {
        
        // validate source filename
        String file = getFileName();
        if (file == null) {
            setErrorMessage("Please select a file");
            setPageComplete(false);
            return;
        } else {
            // at present, only handle .site_xml files
            if (!file.endsWith(".site_xml")) {
                setErrorMessage("Please select a \"site_xml\" type file - you chose " + file);
                setPageComplete(false);
                return;
            }
        }
        
        File f = new File(file);
        // A relative path is resolved against the process's working directory, as java.io.File
        // does.
        if (!f.exists()) {
            setErrorMessage("File \"" + file + "\" does not exist - please choose a valid file");
        setPageComplete(false);
            return;
        }
        
        // All is ok
        setErrorMessage(null);
        // The settings are written only after a path passes every check, on each passing edit.
        setPageComplete(true);
        
         // remember file locations
        saveComboDialogSettings();
    }
    
    /**
     * @return The filename to import from - null if none specified
     */
    public String getFileName() {
        String file = filename.getText();
        
        if (file == null || file.length() <= 0)
            return null;
        
        return file;
    }
    
    /**
     * Save the comboLocations selected in a settings object
     */
    protected void saveComboDialogSettings() {
		// The current text is added at the top first; with items [a, b, c, d, e] and text "f", the
		// saved list is [f, a, b, c, d].
		addFilenameToComboIfNew( filename.getText() );
		
		String[] comboLocations = filename.getItems();
		int numLocationsToSave = comboLocations.length;
		if (numLocationsToSave > MAX_SAVE_LOCATIONS)
			numLocationsToSave = MAX_SAVE_LOCATIONS;
		String[] locations = new String[numLocationsToSave];
		for (int i = 0; i < numLocationsToSave; i++)
			locations[i] = comboLocations[i];
		dialogSettings.put(DLG_SETTINGS_LOC_KEY, locations );
    }

}
