package com.cisco.scasbb.client.ui.netnav.site_xml.provider;

import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;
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
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * This is the item provider adapter for a
 * {@link com.cisco.scasbb.client.ui.netnav.site_xml.Site} object. <!--
 * begin-user-doc --> <!-- end-user-doc -->
 * 
 */
public class SiteItemProvider extends ItemProviderAdapter implements
		IEditingDomainItemProvider, IStructuredItemContentProvider,
		ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
	/**
	 * This constructs an instance from a factory. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 */
	public SiteItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * This returns the property descriptors for the adapted class. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 */
	@Override
	public List getPropertyDescriptors(Object object) {
		// Built once and cached. Only Name and Version are added, after any inherited descriptors.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addNamePropertyDescriptor(object);
			addVersionPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the Name feature. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * 
	 * 
	 */
	protected void addNamePropertyDescriptor(Object object) {
		// The true argument makes Name editable in the property sheet. Version below is editable
		// the same way.
		itemPropertyDescriptors.add(new ItemPropertyDescriptor(
				((ComposeableAdapterFactory) adapterFactory)
						.getRootAdapterFactory(), getResourceLocator(),
				getString("_UI_Site_name_feature"),
				getString("_UI_PropertyDescriptor_description",
						"_UI_Site_name_feature", "_UI_Site_type"),
				Site_xmlPackage.eINSTANCE.getSite_Name(), true,
				ItemPropertyDescriptor.GENERIC_VALUE_IMAGE));
	}

	/**
	 * This adds a property descriptor for the Version feature. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 */
	protected void addVersionPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add(new ItemPropertyDescriptor(
				((ComposeableAdapterFactory) adapterFactory)
						.getRootAdapterFactory(), getResourceLocator(),
				getString("_UI_Site_version_feature"),
				getString("_UI_PropertyDescriptor_description",
						"_UI_Site_version_feature", "_UI_Site_type"),
				Site_xmlPackage.eINSTANCE.getSite_Version(), true,
				ItemPropertyDescriptor.GENERIC_VALUE_IMAGE));
	}

	/**
	 * This adds a property descriptor for the Encrypted Password feature. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 */
	protected void addEncryptedPasswordPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add(new ItemPropertyDescriptor(
				((ComposeableAdapterFactory) adapterFactory)
						.getRootAdapterFactory(),
				getResourceLocator(),
				getString("_UI_Site_encryptedPassword_feature"),
				getString("_UI_PropertyDescriptor_description",
						"_UI_Site_encryptedPassword_feature", "_UI_Site_type"),
				Site_xmlPackage.eINSTANCE.getSite_EncryptedPassword(), true,
				ItemPropertyDescriptor.GENERIC_VALUE_IMAGE));
	}

	/**
	 * This specifies how to implement {@link #getChildren} and is used to
	 * deduce an appropriate feature for an
	 * {@link org.eclipse.emf.edit.command.AddCommand},
	 * {@link org.eclipse.emf.edit.command.RemoveCommand} or
	 * {@link org.eclipse.emf.edit.command.MoveCommand} in
	 * {@link #createCommand}. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 */
	@Override
	public Collection getChildrenFeatures(Object object) {
		// AllDevices is the only children feature. It drives getChildren in the tree and is the
		// feature used for add, remove and move commands on a Site.
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(Site_xmlPackage.eINSTANCE.getSite_AllDevices());
		}
		return childrenFeatures;
	}

	/**
	 * This returns the Site icon. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 */
	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/Site");
	}

	/**
	 * This returns the label text for the adapted class. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * 
	 * 
	 */
	public String getText(Object object) {
		String label = ((Site) object).getName();
		// A null or empty name falls back to the Site type string, so a tree node never shows a
		// blank label.
		return label == null || label.length() == 0 ? getString("_UI_Site_type")
				: label;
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
		// Cached children are refreshed first, so the content refresh for AllDevices sees the new
		// device list.
		updateChildren(notification);

		switch (notification.getFeatureID(Site.class)) {
		// attribute features: label refresh only
		case Site_xmlPackage.SITE__NAME:
		case Site_xmlPackage.SITE__VERSION:
		case Site_xmlPackage.SITE__ENCRYPTED_PASSWORD:
			// Label-only update (false, true). The return stops the superclass from handling the
			// same notification again.
			fireNotifyChanged(new ViewerNotification(notification, notification
					.getNotifier(), false, true));
			return;
		// device containment: content refresh
		case Site_xmlPackage.SITE__ALL_DEVICES:
			// true, false asks viewers to refresh the Site's children without relabelling the Site
			// itself.
			fireNotifyChanged(new ViewerNotification(notification, notification
					.getNotifier(), true, false));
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
		super.collectNewChildDescriptors(newChildDescriptors, object);

		// Each descriptor pairs the AllDevices feature with a freshly created device, one per
		// concrete type. Device, CMDevice, DataSourceDevice, SEDevice and SMDevice are offered as
		// new children in this order.
		newChildDescriptors.add(createChildParameter(Site_xmlPackage.eINSTANCE
				.getSite_AllDevices(), Site_xmlFactory.eINSTANCE
				.createDevice()));

		newChildDescriptors.add(createChildParameter(Site_xmlPackage.eINSTANCE
				.getSite_AllDevices(), Site_xmlFactory.eINSTANCE
				.createCMDevice()));

		newChildDescriptors.add(createChildParameter(Site_xmlPackage.eINSTANCE
				.getSite_AllDevices(), Site_xmlFactory.eINSTANCE
				.createDataSourceDevice()));

		newChildDescriptors.add(createChildParameter(Site_xmlPackage.eINSTANCE
				.getSite_AllDevices(), Site_xmlFactory.eINSTANCE
				.createSEDevice()));

		newChildDescriptors.add(createChildParameter(Site_xmlPackage.eINSTANCE
				.getSite_AllDevices(), Site_xmlFactory.eINSTANCE
				.createSMDevice()));
	}

	/**
	 * Return the resource locator for this item provider's resources. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 */
	public ResourceLocator getResourceLocator() {
		// Same plugin as the DataSourceDevice provider, so the _UI_ keys and full/obj16 images
		// resolve from one place.
		return site_xmlEditPlugin.INSTANCE;
	}

}
