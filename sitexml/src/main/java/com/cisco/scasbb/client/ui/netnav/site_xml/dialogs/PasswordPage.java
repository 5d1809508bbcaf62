/*
 * Builds a one-page wizard form that collects an element's user name and password, plus a PRPC
 * port and RO community for some entity types and operations, and manages the site master
 * password. createControl builds the widgets and attaches dialogChanged to every text field, so
 * each edit re-runs the validation, which reports the first failing check through updateStatus.
 * Ticking the checkbox runs getUserToValidateSitePassword, which opens PasswordDialog to confirm
 * or create the site password and unticks the box through setSitePasswordFailed if the user gives
 * up. Fields that are not built stay null, their getters return null, and dialogChanged skips
 * them.
 */
package com.cisco.scasbb.client.ui.netnav.site_xml.dialogs;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.PasswordDialog;

import org.apache.log4j.Category;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PasswordPage extends WizardPage {

	/**
	 * Used only to log the container bounds once the controls are built.
	 */
	private static Category logcat = Category.getInstance(PasswordPage.class);

	private Device device;
	/**
	 * Initial text of the user name field; the page never writes back to it.
	 */
	private String userName;
	private String prpcPort;

	private Button enableSitePassword;
	private Text devicePasswordText;
	private Text deviceUserNameText;
	private Text sitePasswordText;
	/**
	 * First word of the operation name, shown later on the wizard's default button.
	 */
	private String finishButtonText;
	private Text devicePRPCPortText;
	private Button changeSitePasswordButton;
	private Text communityText;

	public PasswordPage(ISelection selection, Device device, String userName, String operationName) {
		super("wizardPage");
		this.device = device;
		this.userName = userName;

		// Takes the text before the first space, so "Extract Configuration" gives "Extract", and
		// an operation name with no space is used whole.
		int pos = operationName.indexOf(" ");
		finishButtonText = (pos == -1) ? operationName : operationName.substring(0, pos);

		String title = (operationName != null) ? "Password Required for " + operationName + " Operation" : "Password ";
		setTitle(title);
		setDescription("This wizard gets the password for the device " + device.getName() + " [" + device.getAddress().toString() + "].");
	}

	public void createControl(Composite parent) {
		// Read once, this decides whether a stored device password is prefilled and whether the
		// checkbox starts ticked.
		boolean isEnableSitePassword = device.getSite().isSitePasswordAuthorized();


		// main container of all sub containers
		Composite mainContainer = new Composite(parent, SWT.NONE);
		GridLayout mainLayout = new GridLayout();
		mainLayout.numColumns = 1;
		mainContainer.setLayout(mainLayout);
		
		// first container of all device info field
		Composite container = new Composite(mainContainer, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 2;
		layout.verticalSpacing = 9;
		Label label = new Label(container, SWT.NULL);
		label.setText("Target:");
		label = new Label(container, SWT.NULL);
		label.setText(device.getName() + " [" + device.getAddress().toString() + "]");
		label = new Label(container, SWT.NULL);
		label.setText("Type:");
		label = new Label(container, SWT.NULL);
		label.setText(device.getTypeAsString());
		label = new Label(container, SWT.NULL);
		label.setText("Service:");
		label = new Label(container, SWT.NULL);
		label.setText("PRPC");
		label = new Label(container, SWT.NULL);
		label.setText("User:");
		deviceUserNameText = new Text(container, SWT.BORDER | SWT.SINGLE);
		deviceUserNameText.setText(userName);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		deviceUserNameText.setLayoutData(gd);
		deviceUserNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		label = new Label(container, SWT.NULL);
		label.setText("&Password:");
		devicePasswordText = new Text(container, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
		// The stored device password is offered only while the site password is authorized;
		// otherwise the last password the user typed is shown.
		if (isEnableSitePassword && device.hasPassword()) {
			devicePasswordText.setText(device.getPassword());
		} else {
			devicePasswordText.setText(device.getLastGivenPassword());
		}
		// Focus and select-all let the user type over the prefilled password at once.
		devicePasswordText.setFocus();
		devicePasswordText.selectAll();
		gd = new GridData(GridData.FILL_HORIZONTAL);
		devicePasswordText.setLayoutData(gd);
		devicePasswordText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		// The port row exists only for this entity type; otherwise devicePRPCPortText stays null
		// and the port check in dialogChanged is skipped.
		if (device.getEntityType().equalsIgnoreCase("SCE")) {
			label = new Label(container, SWT.NULL);
			label.setText("PRPC Port:");
			devicePRPCPortText = new Text(container, SWT.BORDER | SWT.SINGLE);
			devicePRPCPortText.setText(device.getPRPCPort());
			gd = new GridData(GridData.FILL_HORIZONTAL);
			devicePRPCPortText.setLayoutData(gd);
			devicePRPCPortText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					dialogChanged();
				}
			});
		}

		// panel that contains the RO community field
		createLine(container, layout.numColumns);
		// The community panel appears only for this entity type when the operation's first word is
		// "Extract" in any case; otherwise communityText stays null and getROCommunity returns
		// null.
		if (device.getEntityType().equalsIgnoreCase("SCE") && finishButtonText.equalsIgnoreCase("Extract")) {
			Composite communityContainer = new Composite(mainContainer, SWT.NONE);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			communityContainer.setLayoutData(gd);
			layout = new GridLayout();
			communityContainer.setLayout(layout);
			// Parented to mainContainer rather than communityContainer, so it sits as its own row
			// below the community row in the one-column main layout.
			Label communityInfoLabel = new Label(mainContainer, SWT.WRAP);
			communityInfoLabel.setText("" + "If you do not have SNMP enabled on SCE, SNMP will be enabled\n and this RO string will be added to" + " SCE, if none configured already");
			layout.numColumns = 2;
			layout.verticalSpacing = 9;
			Label communityTextLabel = new Label(communityContainer, SWT.NULL);
			communityTextLabel.setText("RO Community: ");
			communityText = new Text(communityContainer, SWT.BORDER | SWT.SINGLE);
			// A community stored on the device takes precedence over the last one entered.
			if (device.hasCommunity()) {
				communityText.setText(device.getROCommunity());
			} else {
				communityText.setText(device.getLastROCommunity());
			}
			communityText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			communityText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					dialogChanged();
				}
			});
			createLine(mainContainer, layout.numColumns);
		}

		// panel that contains the master site password fields and buttons
		label = new Label(mainContainer, SWT.WRAP);
		label.setText("" + "The Site Master Password can help you remember some or all of your\r\n" + "element's passwords by storing them as part of the site's data, and\r\n"
				+ "entering them for you automatically when you connect to an element.\r\n");
		Composite container2 = new Composite(mainContainer, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		container2.setLayoutData(gd);
		layout = new GridLayout();
		container2.setLayout(layout);
		layout.numColumns = 2;
		layout.verticalSpacing = 9;

		enableSitePassword = new Button(container2, SWT.CHECK);
		enableSitePassword.setText("Enable Site Master Password");
		// The checkbox starts ticked only if the site password is already authorized.
		enableSitePassword.setSelection(isEnableSitePassword);
		enableSitePassword.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				getUserToValidateSitePassword();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		sitePasswordText = new Text(container2, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		sitePasswordText.setLayoutData(gd);
		// The site password field stays disabled; its text is filled in by the validation and
		// change dialogs rather than typed.
		sitePasswordText.setEnabled(false);
		sitePasswordText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		changeSitePasswordButton = new Button(container2, SWT.PUSH);
		changeSitePasswordButton.setText("Change Site Master Password");
		changeSitePasswordButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				resetSitePassword();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		logcat.debug("Main bounds = " + mainContainer.getBounds().toString());
		logcat.debug("bounds = " + container.getBounds().toString());

		// setControl must come first so the dialogs opened by getUserToValidateSitePassword have a
		// shell; that call runs before dialogChanged so the status reflects any password it fills
		// in or any untick it causes.
		setControl(mainContainer);
		getUserToValidateSitePassword();
		dialogChanged();
	}

	/**
	 * Loops until the old password matches or the user cancels. An empty new value becomes null,
	 * which clears the site password. On a mismatch a failure dialog is shown and reopened;
	 * setting the text fires dialogChanged.
	 */
	protected void resetSitePassword() {
		Site site = device.getSite();
		PasswordDialog pd = new PasswordDialog(getShell(), "Change Site Master Password", PasswordDialog.NEW_PASSWORD_DIALOG_TYPE, true, true);
		int val = pd.open();
		while (val == Window.OK) {
			String oldPass = pd.getOldPasswordValue();
			String pass = pd.getValue();
			if (pass == null || pass.length() == 0) {
				pass = null;
			}
			if (site.isPasswordsEqual(oldPass)) {
				site.setPassword(pass);
				sitePasswordText.setText(pass == null ? "" : pass);
				break;
			} else {
				pd = new PasswordDialog(getShell(), "Change Site Master Password - validation failed", PasswordDialog.FAILED_VALIDATE_PASSWORD_DIALOG_TYPE, true, true);
			}
			val = pd.open();
		}
	}

	/**
	 * Validates the page fields and updates the page status.
	 */
	private void dialogChanged() {
		
		// Checks run in a fixed order and only the first failure is shown; the user name and
		// password are not trimmed, so a lone space passes.
		if (getDevicePassword().length() == 0) {
			updateStatus("Element Password must be specified.");
			return;
		}
		
		if (getDeviceUsername().length() == 0) {
			updateStatus("Username must be specified.");
			return;
		}
		
		// A null port means the port field was not built.
		if (getDevicePRPCPort() != null && getDevicePRPCPort().length() == 0) {
			updateStatus("PRPC Port must be specified.");
			return;
		}
		
		// With the box ticked, the site password text must be non-empty and must match the site's
		// password.
		if (enableSitePassword.getSelection()) {
			if (getSitePassword().length() == 0) {
				updateStatus("Site Master Password must be specified.");
				return;
			}
			Site site = device.getSite();
			if (!site.isPasswordsEqual(getSitePassword())) {
				updateStatus("Site Master Password is incorrect.");
				return;
			}
		}
		
		// Unlike the other fields the community is trimmed, so whitespace alone fails.
		if( getROCommunity() != null && getROCommunity().trim().length() == 0 ){
			updateStatus("Element RO Community must be specified.");
			return ;
		}

		updateStatus(null);
	}

	/**
	 * Has three paths: box unticked disables the controls; an already authorized site just fills
	 * the field; otherwise a dialog either validates the existing site password or sets a new one.
	 */
	private void getUserToValidateSitePassword() {
		if (!enableSitePassword.getSelection()) {
			sitePasswordText.setEnabled(false);
			changeSitePasswordButton.setEnabled(false);
		} else {
			changeSitePasswordButton.setEnabled(true);
			Site site = device.getSite();
			if (site.isSitePasswordAuthorized()) {
				sitePasswordText.setText(site.getPassword());
			} else {
				// Wrong entries reopen a failure dialog until the password matches or the dialog
				// is cancelled; a match stores the password, fills the field and copies in the
				// device's stored password if it has one.
				if (site.hasPassword()) {
					PasswordDialog pd = new PasswordDialog(getShell(), "Site Master Password Validation", PasswordDialog.VALIDATE_PASSWORD_DIALOG_TYPE, false, false);
					int val = pd.open();
					while (val == Window.OK) {
						String pass = pd.getValue();
						if (!site.isPasswordsEqual(pass)) {
							pd = new PasswordDialog(getShell(), "Site Master Password Validation - validation failed", PasswordDialog.FAILED_VALIDATE_PASSWORD_DIALOG_TYPE, false, false);
							val = pd.open();
						} else {
							site.setPassword(pass);
							sitePasswordText.setText(pass);
							if (device.hasPassword()) {
								devicePasswordText.setText(device.getPassword());
							}
							break;
						}
					}
					// Cancel unticks the box so the site password checks no longer block the page.
					if (val == Window.CANCEL) {
						setSitePasswordFailed();
					}
				} else {
					PasswordDialog pd = new PasswordDialog(getShell(), "Set Site Master Password", PasswordDialog.NEW_PASSWORD_DIALOG_TYPE, false, true);
					int val = pd.open();
					// The value is read even after cancel, but it is used only when OK was pressed
					// and it is non-empty.
					String pass = pd.getValue();
					if ((val == Window.OK) && (pass != null) && (pass.length() > 0)) {
						site.setPassword(pass);
						sitePasswordText.setText(pass);
						if (device.hasPassword()) {
							devicePasswordText.setText(device.getPassword());
						}
					} else {
						setSitePasswordFailed();
					}
				}
			}
		}
	}

	/**
	 * Called when the user declines; setSelection from code does not fire the checkbox listener,
	 * so this does not re-run validation.
	 */
	private void setSitePasswordFailed() {
		sitePasswordText.setEnabled(false);
		enableSitePassword.setSelection(false);
		changeSitePasswordButton.setEnabled(false);
	}

	/**
	 * A null message means all checks passed; only then is the page marked complete.
	 */
	private void updateStatus(String message) {
		setFinishButtonText();
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	/**
	 * Ensures the default button is renamed at most once.
	 */
	boolean finishButtonTextSet = false;

	private void setFinishButtonText() {
		if (!finishButtonTextSet) {
			try {
				finishButtonTextSet = true;
				// The flag is set before the call, so a failure here, such as a null default
				// button, is swallowed and not retried.
				getContainer().getShell().getDefaultButton().setText(finishButtonText);
			} catch (Throwable t) {
			}
		}
	}

	public String getDevicePassword() {
		return devicePasswordText.getText();
	}

	public String getDeviceUsername() {
		return deviceUserNameText.getText();
	}

	/**
	 * Returns null when the port row was not built for this entity type.
	 */
	public String getDevicePRPCPort() {
		if (devicePRPCPortText != null) {
			return devicePRPCPortText.getText();
		} else {
			return null;
		}
	}

	public String getSitePassword() {
		return sitePasswordText.getText();
	}

	/**
	 * Returns null when the community panel was not built.
	 */
	public String getROCommunity() {
		if (communityText != null) {
			return communityText.getText();
		} else {
			return null;
		}
	}

	private void createLine(Composite parent, int ncol) {
		// horizontal separator line
		Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.BOLD);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// The separator spans ncol columns so it crosses the full grid row.
		gridData.horizontalSpan = ncol;
		line.setLayoutData(gridData);
	}
}
