/*
 * Builds a wizard page that collects a new device's address and name and, when the device is a
 * DataSourceDevice, a database type plus URL, driver, user and password. Every field change runs
 * dialogChanged. It validates the fields in a fixed order, shows the first failing message, and
 * marks the page complete only when all checks pass. While the advanced checkbox is unchecked, the
 * data source fields are locked and filled from a preset for the chosen type, built from the
 * address. The isDeviceDataSource flag, set in the constructor, is checked before the data source
 * widgets are touched. DeviceCreationWizard reads the getters when Finish is pressed.
 */
package com.cisco.scasbb.client.ui.netnav.site_xml.dialogs;

import com.cisco.scasbb.client.ui.netnav.site_xml.DataSourceDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;

import org.eclipse.jface.viewers.ISelection;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The wizard page for entering the address and name of a new device and, for a data source device, its connection
 * settings.
 */

public class DevicePage extends WizardPage {

	// --------------------------- CONSTRUCTORS ---------------------------

	/**
	 * Constructor for DevicePage.
	 *
	 * @param selection
	 * @param device
	 */
	public DevicePage(ISelection selection, Device device) {

		super("wizardPage");

		this.device = device;

		setTitle("Create new " + device.getTypeAsString());
		setDescription("This wizard creates a new "
				+ device.getTypeAsString() + ".");
		// Fixed for the life of the page; when false the data source widgets are never created and
		// stay null.
		isDeviceDataSource = device instanceof DataSourceDevice;
	}

	// -------------------------- OTHER METHODS --------------------------

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {

		Composite container = new Composite(parent, SWT.NULL);
		// Two columns: each label goes in the left column and its field in the right.
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 2;
		layout.verticalSpacing = 9;
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		Label label;

		label = new Label(container, SWT.NULL);
		label.setText(device.getTypeAsString() + " Creation ");
		// This empty label fills the second column, so the separator starts a fresh row.
		label = new Label(container, SWT.NULL);

		label.setText("");

		createLine(container, layout.numColumns);

		// Address
		label = new Label(container, SWT.NULL);
		label.setText("&Address");

		deviceAddressText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		deviceAddressText.setLayoutData(gd);
		deviceAddressText.setEnabled(true);
		// The text is set before the listener is added, so this opening value does not call
		// setAdvancedSettings while the data source widgets are still null.
		deviceAddressText.setText((device.getAddress() != null) ? device.getAddress()
				.toString() : "");
		deviceAddressText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (isDeviceDataSource) {
					setAdvancedSettings();
				}
				dialogChanged();
			}
		});

		deviceAddressText.setFocus();
		// Selects the whole prefilled address so that typing replaces it.
		deviceAddressText.setSelection(0, deviceAddressText.getText().length());

		// Name
		label = new Label(container, SWT.NULL);
		label.setText("&Name");

		deviceNameText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		deviceNameText.setLayoutData(gd);
		deviceNameText.setEnabled(true);
		// A default name keeps the name check from failing as soon as the page opens.
		deviceNameText.setText(device.getTypeAsString() + " device");
		deviceNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		if (isDeviceDataSource) {

			// Type
			label = new Label(container, SWT.NULL);
			label.setText("&Database type");
			dataSourceType = new Combo(container, SWT.BORDER | SWT.DROP_DOWN
					| SWT.READ_ONLY);
			GridData comGridData = new GridData();
			comGridData.grabExcessHorizontalSpace = true;
			comGridData.horizontalAlignment = GridData.FILL;
			comGridData.verticalAlignment = GridData.CENTER;
			dataSourceType.setLayoutData(comGridData);
			String[] types = { "Sybase ASE", "Oracle", "MySQL" };
			dataSourceType.setItems(types);
			// The item order must match the switch in setAdvancedSettings, where index 0 is
			// Sybase, 1 Oracle and 2 MySQL; the selection is made before the listener exists, so
			// it fires nothing.
			dataSourceType.select(0);
			dataSourceType.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					setAdvancedSettings();
					dialogChanged();
				}
			});

			createLine(container, layout.numColumns);
			
			// Advanced settings
			enableAdvancedSettings = new Button(container, SWT.CHECK);
			enableAdvancedSettings.setText("Enable Advanced Settings");
			// Starts unchecked, so the setAdvancedSettings call at the end of this block locks the
			// fields and fills them from the Sybase preset.
			enableAdvancedSettings.setSelection(false);
			enableAdvancedSettings.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					
				}
				public void widgetSelected(SelectionEvent e) {
					setAdvancedSettings();
				}});

			// This empty label fills the checkbox's row, so each label below sits beside its field.
			label = new Label(container, SWT.NULL);

			// Url
			label = new Label(container, SWT.NULL);
			label.setText("&Url");

			dataSourceUrlText = new Text(container, SWT.BORDER | SWT.SINGLE);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			dataSourceUrlText.setLayoutData(gd);
			dataSourceUrlText.setEnabled(true);
			dataSourceUrlText.setText("");
			dataSourceUrlText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					dialogChanged();
				}
			});

			// Data Source Driver
			label = new Label(container, SWT.NULL);
			label.setText("D&river");

			dataSourceDriverText = new Text(container, SWT.BORDER | SWT.SINGLE);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			dataSourceDriverText.setLayoutData(gd);
			dataSourceDriverText.setEnabled(true);
			dataSourceDriverText.setText("");
			dataSourceDriverText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					dialogChanged();
				}
			});

			// Data Source User
			label = new Label(container, SWT.NULL);
			label.setText("U&ser");

			dataSourceUserText = new Text(container, SWT.BORDER | SWT.SINGLE);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			dataSourceUserText.setLayoutData(gd);
			dataSourceUserText.setEnabled(true);
			dataSourceUserText.setText("");
			dataSourceUserText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					dialogChanged();
				}
			});

			// Data Source Password
			label = new Label(container, SWT.NULL);
			label.setText("&Password");

			dataSourcePasswordText = new Text(container, SWT.BORDER
					| SWT.SINGLE);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			dataSourcePasswordText.setLayoutData(gd);
			dataSourcePasswordText.setEnabled(true);
			dataSourcePasswordText.setText("");
			dataSourcePasswordText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					dialogChanged();
				}
			});

			// Each setText inside setAdvancedSettings fires that field's listener and so
			// dialogChanged; all four fields exist by now, so those checks can read them.
			setAdvancedSettings();
		}

		// Validates the opening values, so Finish stays disabled while one is wrong or missing.
		dialogChanged();
		setControl(container);

	}

	protected void setAdvancedSettings() {
		if (!enableAdvancedSettings.getSelection()) {
			dataSourceUrlText.setEnabled(false);
			dataSourceDriverText.setEnabled(false);
			dataSourceUserText.setEnabled(false);
			dataSourcePasswordText.setEnabled(false);

			switch (dataSourceType.getSelectionIndex()) {
			case 0:
				// Sybase 
				dataSourceUrlText.setText("jdbc:sybase:Tds:"+getDeviceAddress()+":4100");
				dataSourceDriverText.setText("com.sybase.jdbc3.jdbc.SybDriver");
				dataSourceUserText.setText("pqb_admin");
				dataSourcePasswordText.setText("<db-password>");
				break;
			case 1:
				// Oracle
				dataSourceUrlText.setText("jdbc:oracle:thin:@"+getDeviceAddress()+":1521:apricot");
				dataSourceDriverText.setText("oracle.jdbc.OracleDriver");
				dataSourceUserText.setText("pqb_admin");
				dataSourcePasswordText.setText("<db-password>");
				break;
			case 2:
				// MySQL
				dataSourceUrlText.setText("jdbc:mysql://"+getDeviceAddress()+":3306/apricot");
				dataSourceDriverText.setText("com.mysql.jdbc.Driver");
				dataSourceUserText.setText("pqb_admin");
				dataSourcePasswordText.setText("<db-password>");
				break;

			// With no selection (index -1) the fields keep their current text.
			default:
				break;
			}

		} else {
			dataSourceUrlText.setEnabled(true);
			dataSourceDriverText.setEnabled(true);
			dataSourceUserText.setEnabled(true);
			dataSourcePasswordText.setEnabled(true);
		}

	}

	/**
	 * Validates the entered fields and updates the page status.
	 */

	private void dialogChanged() {

		// Name
		if (getDeviceName().length() == 0) {
			// Checks stop at the first failure, so only one message shows at a time, in this
			// order: name, address, then data source URL, user, driver and password.
			updateStatus("The name must be specified.");
			return;
		}

		// Address
		if (getDeviceAddress().length() == 0) {
			updateStatus("The address must be specified.");
			return;
		}

		// Address validation
		try {
			// address
			if ((IPRange.createIPRange(getDeviceAddress()) == null)
					|| getDeviceAddress().endsWith(".")
					|| getDeviceAddress().startsWith(".")
					|| getDeviceAddress().contains("..")) {
				// Besides createIPRange returning non-null, the address must not start or end with
				// a dot or contain two dots in a row; 10.0..1 fails here.
				updateStatus("Invalid IP Address.");
				return;
			}
		} catch (Exception e) {
			// If createIPRange throws, its message becomes the page error.
			updateStatus(e.getMessage());
			return;
		}

		// Data Source
		if (isDeviceDataSource) {
			if (getDataSourceUrl().length() == 0) {
				updateStatus("The Data Source url must be specified.");
				return;
			} else if (getDataSourceUser().length() == 0) {
				updateStatus("The Data Source user must be specified.");
				return;
			} else if (getDataSourceDriver().length() == 0) {
				updateStatus("The Data Source driver must be specified.");
				return;
			} else if (getDataSourcePassword().length() == 0) {
				updateStatus("The Data Source password must be specified.");
				return;
			}
		}

		// Every check passed, so the error is cleared and the page is complete.
		updateStatus(null);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// A null message clears the error and enables Finish; any other message is shown and
		// disables Finish.
		setPageComplete(message == null);
	}

	// ************************************** Class Implementation
	// *******************************************
	private Device device;

	boolean isDeviceDataSource;

	private Text deviceNameText;

	private Text deviceAddressText;

	/**
	 * These stay null until createControl builds them, and stay null for good when the device is
	 * not a data source.
	 */
	private Combo dataSourceType = null;
	private Button enableAdvancedSettings = null;
	private Text dataSourceUrlText = null;

	private Text dataSourceUserText = null;

	private Text dataSourceDriverText = null;

	private Text dataSourcePasswordText = null;

	public String getDeviceName() {
		// The getters read the widgets directly, so they must not be called before createControl
		// has run.
		return deviceNameText.getText();
	}

	public String getDeviceAddress() {
		return deviceAddressText.getText();
	}

	public String getDataSourceUrl() {
		// Returns null for a device that is not a data source; DeviceCreationWizard reads these
		// only for a DataSourceDevice.
		return isDeviceDataSource ? dataSourceUrlText.getText() : null;
	}

	public String getDataSourceUser() {
		return isDeviceDataSource ? dataSourceUserText.getText() : null;
	}

	public String getDataSourceDriver() {
		return isDeviceDataSource ? dataSourceDriverText.getText() : null;
	}

	public String getDataSourcePassword() {
		return isDeviceDataSource ? dataSourcePasswordText.getText() : null;
	}

	private void createLine(Composite parent, int ncol) {
		Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.BOLD);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Spanning every column makes the separator take a whole row of the grid.
		gridData.horizontalSpan = ncol;
		line.setLayoutData(gridData);
	}
	
}
