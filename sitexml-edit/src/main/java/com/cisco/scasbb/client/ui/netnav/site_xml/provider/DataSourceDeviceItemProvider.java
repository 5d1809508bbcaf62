package com.cisco.scasbb.client.ui.netnav.site_xml.provider;

import com.cisco.scasbb.client.ui.netnav.site_xml.DataSourceDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlPackage;

import java.util.Collection;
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
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * This is the item provider adapter for a
 * {@link com.cisco.scasbb.client.ui.netnav.site_xml.DataSourceDevice} object.
 * <!-- begin-user-doc --> <!-- end-user-doc -->
 * 
 */
public class DataSourceDeviceItemProvider extends DeviceItemProvider implements
		IEditingDomainItemProvider, IStructuredItemContentProvider,
		ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
	/**
	 * This constructs an instance from a factory.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 */
	public DataSourceDeviceItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * This returns the property descriptors for the adapted class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 */
	@Override
	public List getPropertyDescriptors(Object object) {
		// Built once and cached. The super call creates the list with the inherited Device
		// descriptors, and the three DataSourceDevice descriptors are appended after them.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addDriverPropertyDescriptor(object);
			addUrlPropertyDescriptor(object);
			addUserPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the Driver feature. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 */
	protected void addDriverPropertyDescriptor(Object object) {
		// The false argument makes Driver read-only in the property sheet. Url and User below are
		// read-only the same way.
		itemPropertyDescriptors.add(new ItemPropertyDescriptor(
				((ComposeableAdapterFactory) adapterFactory)
						.getRootAdapterFactory(), getResourceLocator(),
				getString("_UI_DataSourceDevice_driver_feature"),
				getString("_UI_PropertyDescriptor_description",
						"_UI_DataSourceDevice_driver_feature",
						"_UI_DataSourceDevice_type"),
				Site_xmlPackage.eINSTANCE.getDataSourceDevice_Driver(), false,
				ItemPropertyDescriptor.GENERIC_VALUE_IMAGE));
	}

	/**
	 * This adds a property descriptor for the Url feature. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 */
	protected void addUrlPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add(new ItemPropertyDescriptor(
				((ComposeableAdapterFactory) adapterFactory)
						.getRootAdapterFactory(),
				getResourceLocator(),
				getString("_UI_DataSourceDevice_url_feature"),
				getString("_UI_PropertyDescriptor_description",
						"_UI_DataSourceDevice_url_feature",
						"_UI_DataSourceDevice_type"),
				Site_xmlPackage.eINSTANCE.getDataSourceDevice_Url(), false,
				ItemPropertyDescriptor.GENERIC_VALUE_IMAGE));
	}

	/**
	 * This adds a property descriptor for the User feature. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 */
	protected void addUserPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add(new ItemPropertyDescriptor(
				((ComposeableAdapterFactory) adapterFactory)
						.getRootAdapterFactory(),
				getResourceLocator(),
				getString("_UI_DataSourceDevice_user_feature"),
				getString("_UI_PropertyDescriptor_description",
						"_UI_DataSourceDevice_user_feature",
						"_UI_DataSourceDevice_type"),
				Site_xmlPackage.eINSTANCE.getDataSourceDevice_User(), false,
				ItemPropertyDescriptor.GENERIC_VALUE_IMAGE));
	}

	/**
	 * This returns the DataSourceDevice icon. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * 
	 */
	@Override
	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/DataSourceDevice");
	}

	/**
	 * This returns the label text for the adapted class. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * 
	 * 
	 */
	@Override
	public String getText(Object object) {
		String label = ((DataSourceDevice) object).getName();
		String address = ((DataSourceDevice) object).getAddress() == null ? ""
				: ((DataSourceDevice) object).getAddress().toString();
		// A null or empty name shows the generic Device type string, and the address is dropped.
		return label == null || label.length() == 0 ? getString("_UI_Device_type")
				: label + " [" + address + "]";
	}

	/**
	 * This handles model notifications by calling {@link #updateChildren} to
	 * update any cached children and by creating a viewer notification, which
	 * it passes to {@link #fireNotifyChanged}. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * 
	 */
	@Override
	public void notifyChanged(Notification notification) {
		// Cached children are updated before any viewer notification is fired, so viewers see
		// current children when they refresh.
		updateChildren(notification);

		// IDs are resolved against DataSourceDevice, so inherited Device features keep their own
		// IDs and fall through to the superclass.
		switch (notification.getFeatureID(DataSourceDevice.class)) {
		// feature IDs of the attributes added by DataSourceDevice
		case Site_xmlPackage.DATA_SOURCE_DEVICE__DRIVER:
		case Site_xmlPackage.DATA_SOURCE_DEVICE__URL:
		case Site_xmlPackage.DATA_SOURCE_DEVICE__USER:
			// false, true means a label-only update with no content refresh. The return keeps the
			// superclass from firing a second notification.
			fireNotifyChanged(new ViewerNotification(notification, notification
					.getNotifier(), false, true));
			return;
		}
		super.notifyChanged(notification);
	}

	/**
	 * This adds {@link org.eclipse.emf.edit.command.CommandParameter}s
	 * describing the children that can be created under this object. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 */
	@Override
	protected void collectNewChildDescriptors(Collection newChildDescriptors,
			Object object) {
		// No extra child types here; only what the superclass offers.
		super.collectNewChildDescriptors(newChildDescriptors, object);
	}

	/**
	 * Return the resource locator for this item provider's resources. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 */
	@Override
	public ResourceLocator getResourceLocator() {
		// Strings and images come from the same edit plugin as the other site_xml providers.
		return site_xmlEditPlugin.INSTANCE;
	}

}
