/*
 * Builds the export page, where the user ticks sites from the open Network Navigator view and
 * picks a destination file ending in ".site_xml". createControl fills a checkbox table with the
 * view's sites and restores the previously ticked sites and recent file paths from the plugin's
 * dialog settings. It then wires the buttons, the combo and the check listener to one validation
 * routine. That routine sets the error message and page completeness, and only when a site is
 * ticked and the filename is valid does it record the ticked sites and write the paths and site
 * names back to the settings. The wizard reads the result through getFileName and
 * getSitesSelected.
 */
package com.cisco.scasbb.client.ui.netnav.site_xml.wizards;

import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.NetNavView;
import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page for exporting Network Navigator configuration to a file
 *
 */
public class ExportNetNavPage extends WizardPage implements ICheckStateListener {
    /**
     * Settings key for the list of recent export paths; the class-name prefix keeps it apart from
     * ImportNetNavPage's key, which uses the same ":LOCATIONS" suffix.
     */
    public static final String DLG_SETTINGS_LOC_KEY = ExportNetNavPage.class.getName() + ":LOCATIONS";

    /**
     * Settings key for the names of the sites ticked at the last successful validation;
     * initSitesSelected matches these names against the view's sites.
     */
    public static final String DLG_SETTINGS_SITE_SEL_KEY = ExportNetNavPage.class.getName() + ":SITES";

    Button browse;

    /**
     * The file we export to
     */
    Combo filename;

    /**
     * The site checkbox viewer
     */
    CheckboxTableViewer ctv;

    /**
     * Instance of the presentation part of Network Navigator
     */
    NetNavView view;

    /**
     * Group for the export destination
     */
    private Group destGroup;

    /**
     * Button to browse for the destination file
     */
    private Button destButton;

    /**
     * Button to select all elements in the viewer
     */
    private Button selectAllButton;

    /**
     * Button to deselect all elements in the viewer
     */
    private Button deselectAllButton;

    /**
     * Button to invert selection of elements in the viewer
     */
    private Button invertSelectionButton;
    
    /**
     * The selected sites for export
     */
    Object[] sitesSelected = null;

     /** Dialog settings*/
    IDialogSettings dialogSettings= site_xmlEditorPlugin.getPlugin().getDialogSettings();
  
    /**
     * Cap on how many recent paths saveComboDialogSettings stores; since new paths are inserted at
     * the top of the combo, the oldest are the ones dropped.
     */
    private static final int MAX_SAVE_LOCATIONS = 5;

	/**
     * Constructor
     *
     *@param view Instance of the presentation part of Network Navigator
     */
    protected ExportNetNavPage(NetNavView view) {
        super("Network Navigator Configuration");
        this.setTitle("Export Network Navigator Configuration to file");
        this.setDescription("This wizard exports a Network Navigator configuration to a file");
        this.view = view;
        
    }

    /**
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        // Without a view the page holds only this label: ctv and filename are never created, so
        // none of the validation code may run, and the wizard's performFinish returns early when
        // its view is null.
        if (view == null) {
            Label l = new Label(parent, SWT.NONE);
            l.setText("The Network Navigator view is closed - cannot export from it");
            GridData gd = new GridData();
            gd.verticalIndent = 10;
            gd.horizontalAlignment = SWT.LEFT;
            l.setLayoutData(gd);
            setControl(l);
            return;
        }
        
        EList sitesList = view.getSiteManager().getSites();
        
        // Snapshot of the site list taken once; the table and initSitesSelected both work from
        // this array.
        Object [] elements = sitesList.toArray();
        
        // An empty site list gets the same label-only page, which the wizard's performFinish also
        // treats as nothing to export.
        if (elements == null || elements.length == 0) {
            
            Label l = new Label(parent, SWT.NONE);
            l.setText("The Network Navigator has no sites to export");
            GridData gd = new GridData();
            gd.verticalIndent = 10;
            gd.horizontalAlignment = SWT.LEFT;
            l.setLayoutData(gd);
            setControl(l);
            return;
        }
        
        // Top-level composite
        Composite c = new Composite(parent, SWT.NONE);
        GridData gd = new GridData();
        gd.verticalAlignment = SWT.CENTER;
        gd.horizontalAlignment = SWT.CENTER;
        c.setLayoutData(gd);
        c.setLayout(new GridLayout(1, false));
        
        // Label for sites list
        Label headerLabel = new Label(c, SWT.NONE);
        headerLabel.setText("Available sites:");
        gd = new GridData();
        gd.verticalAlignment = SWT.CENTER;
        gd.horizontalAlignment = SWT.LEFT;
        headerLabel.setLayoutData(gd);
        
        ctv = CheckboxTableViewer.newCheckList(c, SWT.BORDER);

        // initialise viewer
        ctv.setContentProvider(new ArrayContentProvider());
        ctv.setLabelProvider(view.getLabelProvider());
        // The viewer is given the array snapshot, so it shows the sites as they were when the page
        // was built.
        ctv.setInput(elements);

        //handle previously selected sites
        initSitesSelected(elements);
        
        // layout viewer
        gd = new GridData();
        gd.verticalAlignment = SWT.CENTER;
        gd.horizontalAlignment = SWT.CENTER;
        gd.grabExcessHorizontalSpace = true;
        gd.heightHint = 200;
        // The table width follows the wizard shell's current width less 10 pixels, so the wizard
        // container must already exist when createControl runs.
        gd.widthHint = getContainer().getShell().getSize().x - 10;
        ctv.getControl().setLayoutData(gd);
        
        // Composite for buttons
        Composite composite = new Composite(c, SWT.NONE);
        composite.setLayout(new RowLayout());
        
        // Select all button
        selectAllButton = new Button(composite, SWT.PUSH);
        selectAllButton.setText("Select All");
        RowData rd = new RowData();
        selectAllButton.setLayoutData(rd);
        selectAllButton.addSelectionListener(new SelectionListener() {
            
            /**
             * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetSelected(SelectionEvent e) {
                // Checks set from code are not reported to the check-state listener, so validation
                // is called directly after each button changes the ticks.
                ctv.setAllChecked(true);
                updateMessageAndCompleteAndResult();
            }
            
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
        
        // Deselect all button
        deselectAllButton = new Button(composite, SWT.PUSH);
        deselectAllButton.setText("Deselect All");
        rd = new RowData();
        deselectAllButton.setLayoutData(rd);
        deselectAllButton.addSelectionListener(new SelectionListener() {
            
            /**
             * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetSelected(SelectionEvent e) {
                ctv.setAllChecked(false);
                updateMessageAndCompleteAndResult();
            }
            
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
        
        // Invert selection button
        invertSelectionButton = new Button(composite, SWT.PUSH);
        invertSelectionButton.setText("Invert Selection");
        rd = new RowData();
        invertSelectionButton.setLayoutData(rd);
        invertSelectionButton.addSelectionListener(new SelectionListener() {
            
            /**
             * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetSelected(SelectionEvent e) {
                // Inversion takes a copy of the ticked sites, ticks everything, then unticks the
                // copy: with A ticked and B, C unticked, the result is B and C ticked.
                Object [] checked = ctv.getCheckedElements();
                ctv.setAllChecked(true);
                for (int i=0; i<checked.length; i++)
                    ctv.setChecked(checked[i], false);
                updateMessageAndCompleteAndResult();
            }
            
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
        
        //The destination group    
        destGroup = new Group(c,SWT.NONE);
        destGroup.setText("Select the export destination:");
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = SWT.CENTER;
        gd.horizontalAlignment = GridData.FILL;
        destGroup.setLayoutData(gd);
        // Three columns: the label, the path combo, which takes the spare width, and the browse
        // button.
        destGroup.setLayout(new GridLayout(3, false));
        
        // label
        Label destLabel = new Label(destGroup, SWT.NONE);
        destLabel.setText("Network Navigator configuration file:");
        gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.verticalAlignment = SWT.CENTER;
        gd.horizontalAlignment = SWT.LEFT;
        destLabel.setLayoutData(gd);
        
        // Destination file
        filename = new Combo(destGroup, SWT.BORDER | SWT.DROP_DOWN);
        gd = new GridData();
        gd.grabExcessHorizontalSpace=true; 
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = SWT.CENTER;
        filename.setLayoutData(gd);
        filename.setText("");
        // Every edit or selection in the combo revalidates, and a valid state also rewrites the
        // dialog settings each time.
        filename.addModifyListener(new ModifyListener() {
  
            /**
             * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
             */
            public void modifyText(ModifyEvent e) {
                updateMessageAndCompleteAndResult();
            }});
        
        // Recent paths come back newest first, in the order saveComboDialogSettings stored them.
        String[] savedLocations = dialogSettings.getArray(DLG_SETTINGS_LOC_KEY);
        if (savedLocations != null) {
            filename.setItems(savedLocations);
        }

        // Browse button
        destButton = new Button(destGroup, SWT.PUSH);
        destButton.setText("Browse..." );
        gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.horizontalAlignment = SWT.RIGHT;
        gd.verticalAlignment = SWT.CENTER;
        destButton.setLayoutData(gd);
        destButton.addSelectionListener(new SelectionListener(){

			/**
			 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				// A save-style dialog, so the user can name a file that does not exist yet.
				FileDialog fd = new FileDialog( Display.getCurrent().getActiveShell(), SWT.SAVE );
				fd.setFilterExtensions( new String [] { "*.site_xml" } );
				// pop up browse dialog and get user's choice

				String file = fd.open();

				// if not cancelled, pass current filename to combo to ensure it is not overwritten
				if (file != null) {

					// Only the file's own name is searched for a dot, so a dot in a directory name
					// does not stop ".site_xml" being appended.
					if( new File( file ).getName().indexOf( "." ) == -1 )
						file = file + ".site_xml";

					// A path already in the list keeps its place; a new one goes to the top.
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
                
        // destGroup is packed once all three of its widgets exist.
        destGroup.pack();
        
        // The listener is attached once every widget exists, and validation then runs once
        // directly so the restored ticks and the empty path set the first error message and
        // completeness.
        ctv.addCheckStateListener(this);
        updateMessageAndCompleteAndResult();
        setControl(c);
    }
    
    
	/**
	 * init previously selected sites
	 * @param elements
	 */
	private void initSitesSelected(Object[] elements) {
		// Restores ticks by name: with saved names "A" and "C" and view sites A, B, C, only A and
		// C are ticked; saved names with no matching site are ignored, and sites sharing a
		// matching name are all ticked.
		String[] savedSitesExported = dialogSettings.getArray(DLG_SETTINGS_SITE_SEL_KEY);
		
		if (savedSitesExported == null)
			return;

		// The map serves only as a set of saved names for the lookup below.
		Map map = new HashMap();
		for (int i = 0; i < savedSitesExported.length; i++) {
            String str = savedSitesExported[i];
            map.put(str, str);
        }
		for (int i = 0; i < elements.length; i++) {
			// Every element of the site list is cast to Site here.
			Site site = (Site) elements[i];
			if(map.containsKey(site.getName()))
				ctv.setChecked(elements[i], true);
		}
	}


	/**
	 * Comparison is exact and case-sensitive. With items [b, c], adding "a" gives [a, b, c], and
	 * adding "c" leaves the list unchanged.
	 */
	protected void addFilenameToComboIfNew( String file ) {
        String[] comboLocations = filename.getItems();
        for (int i = 0; i < comboLocations.length; i++) {
            if (comboLocations[i].equals(file)) return;
        }
        filename.add(file, 0);
    }
    
    /**
     * @return The filename to save to - null if none specified
     */
    public String getFileName() {
        // Empty combo text is reported as null so callers test one case for "no file given".
        String file = filename.getText();
        
        if (file == null || file.length() <= 0)
            return null;
        
        return file;
    }
    
    /**
     * @return The sites selected to export
     */
    public Object [] getSitesSelected() {
        // Holds the ticked sites from the most recent successful validation; it is null until one
        // succeeds and is not cleared when the page later becomes invalid.
        return sitesSelected;
    }
    
    /**
     * Checks run in a fixed order (at least one site ticked, a non-empty path, the ".site_xml"
     * suffix), and the first failure sets the error, marks the page incomplete and returns before
     * any result or setting is touched. For example, one site ticked with path "out.xml" yields
     * the suffix error.
     */
    private void updateMessageAndCompleteAndResult() {
        
        // update sites selected
        if (ctv.getCheckedElements().length < 1) {
            updateStatus("At least one site should be selected for export");
            return;
        }
        
        // update destination filename
        String file = getFileName();
        if (file == null) {
            updateStatus("Export file must be specified");
            return;
        } else {
            // at present, only handle .site_xml files
            if (!file.endsWith(".site_xml")) {
                updateStatus("Please select a file which ends with \".site_xml\"");
                return;
            }
        }
        
        // All is ok
        updateStatus(null);
        
        // Update result
        sitesSelected = ctv.getCheckedElements();

        // remember file locations and selected sites
        saveComboDialogSettings();
        // Settings are written on every successful validation, so they persist even if the wizard
        // is then cancelled.
        saveSitesSelectionInDialogSettings();
        
        // Clears any earlier overwrite warning first, so it disappears when the path changes to a
        // file that does not exist.
        setMessage(null, IMessageProvider.WARNING);
        // A relative path is resolved against the process's working directory, as java.io.File
        // does.
        File f = new File(file);
        if (f.exists()) {
            setMessage("Export will overwrite existing file \"" + file + "\"", IMessageProvider.WARNING);
        }
    }
    
    /**
     * Sets the error message and the page completeness
     * @param message
     */
    private void updateStatus(String message) {
        // A null message means the page is valid: the error line is cleared and the page is marked
        // complete.
        setErrorMessage(message);
        setPageComplete(message == null);
    }
    
    

    /**
     * @see org.eclipse.jface.viewers.ICheckStateListener#checkStateChanged(org.eclipse.jface.viewers.CheckStateChangedEvent)
     */
    public void checkStateChanged(CheckStateChangedEvent event) {
        // Each tick the user toggles in the table revalidates the page.
        updateMessageAndCompleteAndResult();
    }

    /**
     * Save the comboLocations selected in a settings object
     */
    protected void saveComboDialogSettings() {
		// The current text is added first, so a typed path is remembered too. With items [a, b, c,
		// d, e] and text "f", the combo becomes [f, a, b, c, d, e] and [f, a, b, c, d] is saved.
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
    
    
    /**
     * Save the sites selected to a settings object
     */
    protected void saveSitesSelectionInDialogSettings() {
    		// Relies on sitesSelected having just been set by the validation routine; each element
    		// is cast to Site, and its name is what initSitesSelected later matches.
    		int size = sitesSelected.length;
    		String[] siteNames = new String[size];
    		for (int i = 0; i < size; i++) {
				Site site = (Site) sitesSelected[i];
				siteNames[i] = site.getName();
			}
    		dialogSettings.put(DLG_SETTINGS_SITE_SEL_KEY, siteNames );
    }


}
