package com.cisco.scasbb.client.ui.netnav.site_xml.dialogs;

import com.cisco.scasbb.client.ui.netnav.site_xml.DataSourceDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.Wizard;

public class DeviceCreationWizard extends Wizard {

    // --------------------------- CONSTRUCTORS ---------------------------

    public DeviceCreationWizard(Device device) {
        this.device = device;
        // The type string sets both the window title and the image resource looked up next to this
        // class. For example, type X loads "X_w.gif".
        String deviceType = device.getTypeAsString();

        setWindowTitle("Create New " + deviceType);
        setDefaultPageImageDescriptor(ImageDescriptor.createFromURL(getClass().getResource(
                deviceType + "_w.gif")));
    }

    // -------------------------- OTHER METHODS --------------------------

    /**
     * Adding the page to the wizard.
     */

    public void addPages() {
        page1 = new DevicePage(selection, device);
        addPage(page1);
    }

    /**
     * This method is called when 'Finish' button is pressed in the wizard. It stores the entered name and address and,
     * for a data source device, copies the data source settings into the device.
     */
    public boolean performFinish() {

        // Name and address are kept only in this wizard for the caller to read after the dialog
        // closes. Data source settings are written straight to the device.
        deviceName = page1.getDeviceName();
        deviceAddress = page1.getDeviceAddress();
        if (device instanceof DataSourceDevice) {
            DataSourceDevice ds = (DataSourceDevice) device;
            ds.setDriver(page1.getDataSourceDriver());
            ds.setUrl(page1.getDataSourceUrl());
            ds.setUser(page1.getDataSourceUser());
            ds.setPassword(page1.getDataSourcePassword());
        }
        // Always true, because the page stays incomplete and Finish stays disabled until every
        // field passes validation.
        return true;
    }

    /**
     * ************************************** Class Implementation *******************************************
     */

    private DevicePage page1;

    private Device device;

    private String deviceName;

    private String deviceAddress;

    private ISelection selection;

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
