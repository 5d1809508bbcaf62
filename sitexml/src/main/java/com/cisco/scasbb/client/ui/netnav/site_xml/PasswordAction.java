package com.cisco.scasbb.client.ui.netnav.site_xml;

import com.cisco.scasbb.client.ui.netnav.site_xml.dialogs.PasswordWizard;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;

public class PasswordAction {

    // -------------------------- STATIC METHODS --------------------------
    
    public static String getDevicePassword(Device device, boolean showDialog, String userName, String operationName) {


        // The device must belong to a site, because the site's password authorization is read
        // before any prompt is shown.
        PasswordWizard wizard = new PasswordWizard(device, userName, operationName);
        Site site = device.getSite();
        boolean hasSitePasswordAuthorization = site.isSitePasswordAuthorized();
        site.hasPassword();
        boolean deviceHasPassword = device.hasPassword();
        // if the site has password authorization and the devices has password, then there is no need for prompt
        if (hasSitePasswordAuthorization && deviceHasPassword && !showDialog) {
            return device.getPassword();
        }

        String result = null;

        WizardDialog dialog = new WizardDialog(GuiUtils.getWorkbenchShell(), wizard);
        // Only OK stores the entered password and user name on the device, and the community and
        // PRPC port when the page asked for them. Cancel returns null and leaves the device as it was.
        if (dialog.open() == Window.OK) {
            result = wizard.getPassword();
            device.setLastGivenPassword(result);
            device.setUserName(wizard.getUsername());
            if (wizard.getCommunity() != null)
                device.setROCommunity(wizard.getCommunity());
            if (wizard.getPRPCPort() != null)
                device.setPRPCPort(wizard.getPRPCPort());

        }
        return result;
    }

    public static void invalidateDevicePassword(Device device, String userName, String password) {

        Site site = device.getSite();
        // The last given password is cleared only when the site does not authorize its password.
        if (!site.isSitePasswordAuthorized()) {
            device.setLastGivenPassword(null);
        }
    }
}
