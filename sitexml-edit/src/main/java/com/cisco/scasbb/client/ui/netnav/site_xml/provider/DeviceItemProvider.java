package com.cisco.scasbb.client.ui.netnav.site_xml.provider;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlPackage;

import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * This is the item provider adapter for a
 * {@link com.cisco.scasbb.client.ui.netnav.site_xml.Device} object. It also serves the CM, SE and
 * SM devices, which add no features of their own.
 * 
 */
public class DeviceItemProvider extends ItemProviderAdapter implements
		IEditingDomainItemProvider, IStructuredItemContentProvider,
		ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
	/**
	 * This constructs an instance from a factory.
	 * 
	 */
	public DeviceItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * This returns the property descriptors for the adapted class.
	 * 
	 */
	@Override
	public List getPropertyDescriptors(Object object) {
		// Built once and cached. Subclasses call this first and append their own descriptors.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addNamePropertyDescriptor(object);
			addNotesPropertyDescriptor(object);
			addAddressPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the Name feature.
	 * 
	 */
	protected void addNamePropertyDescriptor(Object object) {
		itemPropertyDescriptors.add(new ItemPropertyDescriptor(
				((ComposeableAdapterFactory) adapterFactory)
						.getRootAdapterFactory(), getResourceLocator(),
				getString("_UI_Device_name_feature"),
				getString("_UI_PropertyDescriptor_description",
						"_UI_Device_name_feature", "_UI_Device_type"),
				Site_xmlPackage.eINSTANCE.getDevice_Name(), true,
				ItemPropertyDescriptor.GENERIC_VALUE_IMAGE));
	}

	/**
	 * This adds a property descriptor for the Notes feature.
	 * 
	 */
	protected void addNotesPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add(new ItemPropertyDescriptor(
				((ComposeableAdapterFactory) adapterFactory)
						.getRootAdapterFactory(), getResourceLocator(),
				getString("_UI_Device_notes_feature"),
				getString("_UI_PropertyDescriptor_description",
						"_UI_Device_notes_feature", "_UI_Device_type"),
				Site_xmlPackage.eINSTANCE.getDevice_Notes(), true,
				ItemPropertyDescriptor.GENERIC_VALUE_IMAGE));
	}

	/**
	 * This adds a property descriptor for the Address feature, an IP range written as "address"
	 * or "address/mask".
	 * 
	 */
	protected void addAddressPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add(new ItemPropertyDescriptor(
				((ComposeableAdapterFactory) adapterFactory)
						.getRootAdapterFactory(), getResourceLocator(),
				getString("_UI_Device_address_feature"),
				getString("_UI_PropertyDescriptor_description",
						"_UI_Device_address_feature", "_UI_Device_type"),
				Site_xmlPackage.eINSTANCE.getDevice_Address(), true,
				ItemPropertyDescriptor.GENERIC_VALUE_IMAGE));
	}

	/**
	 * This returns the Device icon.
	 * 
	 */
	@Override
	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/Device");
	}

	/**
	 * This returns the label text for the adapted class.
	 * 
	 */
	@Override
	public String getText(Object object) {
		String label = ((Device) object).getName();
		String address = ((Device) object).getAddress() == null ? ""
				: ((Device) object).getAddress().toString();
		// The same form as the DataSourceDevice label: "name [address]", or the type string when
		// there is no name.
		return label == null || label.length() == 0 ? getString("_UI_Device_type")
				: label + " [" + address + "]";
	}

	/**
	 * This handles model notifications by calling {@link #updateChildren} to
	 * update any cached children and by creating a viewer notification, which
	 * it passes to {@link #fireNotifyChanged}.
	 * 
	 */
	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		switch (notification.getFeatureID(Device.class)) {
		// name, notes, address, encrypted password and user name: label refresh only
		case Site_xmlPackage.DEVICE__NAME:
		case Site_xmlPackage.DEVICE__NOTES:
		case Site_xmlPackage.DEVICE__ADDRESS:
		case Site_xmlPackage.DEVICE__ENCRYPTED_PASSWORD:
		case Site_xmlPackage.DEVICE__USER_NAME:
			fireNotifyChanged(new ViewerNotification(notification, notification
					.getNotifier(), false, true));
			return;
		}
		super.notifyChanged(notification);
	}

	/**
	 * Return the resource locator for this item provider's resources.
	 * 
	 */
	@Override
	public ResourceLocator getResourceLocator() {
		return site_xmlEditPlugin.INSTANCE;
	}

}
