/*
 * Hosts a single PasswordPage and, on finish, copies the entered values into fields that callers
 * read through the getters after the wizard closes. The two-argument constructor defaults the user
 * name to "admin".
 */
package com.cisco.scasbb.client.ui.netnav.site_xml.dialogs;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.Wizard;

public class PasswordWizard extends Wizard {

	private PasswordPage page1;
	private Device device;
	private ISelection selection;
	private String password = null;
	private String userName;
	String operationName;
	private String community;
	private String prpcPort;

	public PasswordWizard(Device device, String operationName) {
		this(device, "admin", operationName);
	}

	public PasswordWizard(Device device, String userName, String operationName) {
		this.userName = userName;
		this.device = device;
		this.operationName = operationName;

		setWindowTitle("Password Management");
		setDefaultPageImageDescriptor(ImageDescriptor.createFromURL(getClass().getResource("password.gif")));
	}

	public void addPages() {
		page1 = new PasswordPage(selection, device, userName, operationName);
		addPage(page1);
	}

	/**
	 * Always returns true, so the wizard closes once the page is complete. The device password is
	 * saved on the device only while the site password is authorized; otherwise it is kept only in
	 * this wizard.
	 */
	public boolean performFinish() {
		password = page1.getDevicePassword();
		userName = page1.getDeviceUsername();
		Site site = device.getSite();
		if (site.isSitePasswordAuthorized()) {
			device.setPassword(page1.getDevicePassword());
		}
		community = page1.getROCommunity();
		prpcPort = page1.getDevicePRPCPort();
		return true;
	}

	/**
	 * Null until performFinish has run.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Returns the constructor's user name until performFinish replaces it with the entered one.
	 */
	public String getUsername() {
		return userName;
	}

	public String getCommunity() {
		return community;
	}

	public String getPRPCPort() {
		return prpcPort;
	}
}
