/*
 * Each test opens a wizard or password dialog that does not block. It finds the text fields by
 * walking the shell's widget tree, types into them, and checks the Finish button, the page error
 * message and the values the wizard hands back. Setting text on an SWT Text fires its modify
 * listeners, which lets the pages revalidate without a keyboard. The index-based field lookups
 * depend on the order in which each page lays out its widgets. Every dialog is parented to the
 * test's shell, which is disposed after each test.
 */
package com.cisco.scasbb.client.ui.netnav.site_xml.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;
import com.cisco.scasbb.client.ui.netnav.site_xml.dialogs.DeviceCreationWizard;
import com.cisco.scasbb.client.ui.netnav.site_xml.dialogs.PasswordWizard;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.PasswordDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/**
 * The device-creation and password wizards in real (non-blocking) wizard dialogs,
 * driven through their widgets. Run under Xvfb.
 */
public class WizardDialogsTest {

	/**
	 * JUnit 4 builds one instance per test method, so each test gets its own parent shell.
	 */
	private Shell shell = new Shell(Display.getDefault());

	@After
	public void tearDown() {
		shell.dispose();
	}

	/** A wizard dialog whose buttons the test can see and press */
	static class Dialog extends WizardDialog {
		Dialog(Shell parent, IWizard wizard) {
			super(parent, wizard);
			// With blocking off, open() returns at once and the constructor leaves a live dialog
			// for the test to drive.
			setBlockOnOpen(false);
			open();
		}

		Button button(int id) {
			return getButton(id);
		}

		/**
		 * Sends a synthetic Selection event straight to the button's listeners, which is what a
		 * click would trigger.
		 */
		void press(int id) {
			getButton(id).notifyListeners(SWT.Selection, new Event());
		}
	}

	/**
	 * Collects every Text under c depth-first, a parent before its children and in getChildren
	 * order, appending to found and returning it.
	 */
	static List texts(Control c, List found) {
		if (c instanceof Text)
			found.add(c);
		if (c instanceof Composite) {
			Control[] children = ((Composite) c).getChildren();
			for (int i = 0; i < children.length; i++)
				texts(children[i], found);
		}
		return found;
	}

	@Test
	public void deviceCreationRefusesEmptyNameAndBadAddress() {
		DeviceCreationWizard wizard = new DeviceCreationWizard(Site_xmlFactory.eINSTANCE.createSEDevice());
		Dialog dialog = new Dialog(shell, wizard);
		List texts = texts(dialog.getShell(), new ArrayList());
		// On the device page the address field comes before the name field in the widget tree.
		Text address = (Text) texts.get(0), name = (Text) texts.get(1);
		Button finish = dialog.button(IDialogConstants.FINISH_ID);

		name.setText("");
		assertFalse(finish.isEnabled());
		assertEquals("The name must be specified.", wizard.getPages()[0].getErrorMessage());

		name.setText("sce1");
		// The double dot makes the address unparseable, so the page refuses it even though the
		// name is now valid.
		address.setText("10.1..1");
		assertFalse(finish.isEnabled());
		assertEquals("Invalid IP Address.", wizard.getPages()[0].getErrorMessage());

		// An address with a mask length is accepted, and getDeviceAddress later returns the text
		// exactly as typed.
		address.setText("10.1.1.0/24");
		assertTrue(finish.isEnabled());
		dialog.press(IDialogConstants.FINISH_ID);
		assertEquals(Window.OK, dialog.getReturnCode());
		assertEquals("sce1", wizard.getDeviceName());
		assertEquals("10.1.1.0/24", wizard.getDeviceAddress());
	}

	@Test
	public void deviceWithoutAddressCannotFinishAtOpening() {
		Device device = Site_xmlFactory.eINSTANCE.createCMDevice();
		// With no address on the device, the page is invalid from the moment it opens, before any
		// typing.
		device.setAddress(null);
		DeviceCreationWizard wizard = new DeviceCreationWizard(device);
		Dialog dialog = new Dialog(shell, wizard);
		assertFalse(dialog.button(IDialogConstants.FINISH_ID).isEnabled());
		assertEquals("The address must be specified.", wizard.getPages()[0].getErrorMessage());
	}

	@Test
	public void dataSourcePageShowsEachLabelBesideItsField() {
		Dialog dialog = new Dialog(shell, new DeviceCreationWizard(Site_xmlFactory.eINSTANCE.createDataSourceDevice()));
		// address, name, url, driver, user, password
		Text url = (Text) texts(dialog.getShell(), new ArrayList()).get(2);
		Control[] row = url.getParent().getChildren();
		// The label is the sibling just before the field in the same parent.
		Label label = (Label) row[java.util.Arrays.asList(row).indexOf(url) - 1];
		assertEquals("&Url", label.getText());
		assertTrue(label.getBounds().x < url.getBounds().x);
		// The label is left of the field and starts above the field's bottom edge, so it sits on
		// the field's row and not below it.
		assertTrue(label.getBounds().y < url.getBounds().y + url.getBounds().height);
	}

	@Test
	public void passwordWizardStoresEnteredPasswordAndCancelChangesNothing() {
		Site site = Site_xmlFactory.eINSTANCE.createSite();
		site.setPassword("master");
		Device device = Site_xmlFactory.eINSTANCE.createCMDevice();
		device.setName("cm1");
		device.setAddress(IPRange.createIPRange("10.0.0.2"));
		// Putting the device in a site that has a master password is what pre-fills the third
		// field, so only the user and the device password are typed.
		site.getAllDevices().add(device);

		PasswordWizard wizard = new PasswordWizard(device, "Apply Configuration");
		Dialog dialog = new Dialog(shell, wizard);
		// user, device password, site master password (filled in, the site being authorized)
		List texts = texts(dialog.getShell(), new ArrayList());
		((Text) texts.get(0)).setText("operator");
		((Text) texts.get(1)).setText("secret");
		assertEquals("Apply", dialog.button(IDialogConstants.FINISH_ID).getText());
		dialog.press(IDialogConstants.FINISH_ID);
		assertEquals(Window.OK, dialog.getReturnCode());
		assertEquals("secret", wizard.getPassword());
		assertEquals("operator", wizard.getUsername());
		assertEquals("secret", device.getPassword());
		// The encrypted form is kept so the cancelled run below can prove it was not changed.
		String stored = device.getEncryptedPassword();

		PasswordWizard cancelled = new PasswordWizard(device, "Apply Configuration");
		dialog = new Dialog(shell, cancelled);
		texts = texts(dialog.getShell(), new ArrayList());
		// A second wizard on the same device offers the stored device password.
		assertEquals("the stored password is offered", "secret", ((Text) texts.get(1)).getText());
		((Text) texts.get(1)).setText("other");
		dialog.press(IDialogConstants.CANCEL_ID);
		assertEquals(Window.CANCEL, dialog.getReturnCode());
		assertEquals(null, cancelled.getPassword());
		// Cancel discards the typed "other": the wizard reports no password, and the device's
		// encrypted password is the same as before.
		assertEquals(stored, device.getEncryptedPassword());
	}

	@Test
	public void passwordDialogClosedWithoutCancelReturnsNull() {
		PasswordDialog pd = new PasswordDialog(shell, "Set Site Master Password", PasswordDialog.NEW_PASSWORD_DIALOG_TYPE, false, false);
		// The dialog is opened directly here without the Dialog helper, because it is not a
		// wizard.
		pd.setBlockOnOpen(false);
		pd.open();
		((Text) texts(pd.getShell(), new ArrayList()).get(0)).setText("typed");
		// what Escape and the window's close box do
		pd.getShell().close();
		// Closing the shell counts as cancel, and the typed text is not returned as the value.
		assertEquals(Window.CANCEL, pd.getReturnCode());
		assertNull(pd.getValue());
	}
}
