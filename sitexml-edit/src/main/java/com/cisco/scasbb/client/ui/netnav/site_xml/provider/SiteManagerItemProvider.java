package com.cisco.scasbb.client.ui.netnav.site_xml.provider;

import com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * This is the item provider adapter for a
 * {@link com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager} object, the root of the Network
 * Navigator tree. Its children are the sites.
 * 
 */
public class SiteManagerItemProvider extends ItemProviderAdapter implements
		IEditingDomainItemProvider, IStructuredItemContentProvider,
		ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
	/**
	 * This constructs an instance from a factory.
	 * 
	 */
	public SiteManagerItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * Sites is the only children feature, for the tree and for add, remove and move commands.
	 * 
	 */
	@Override
	public Collection getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(Site_xmlPackage.eINSTANCE.getSiteManager_Sites());
		}
		return childrenFeatures;
	}

	/**
	 * This returns the SiteManager icon.
	 * 
	 */
	@Override
	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/SiteManager");
	}

	/**
	 * This returns the label text for the adapted class.
	 * 
	 */
	@Override
	public String getText(Object object) {
		String label = ((SiteManager) object).getName();
		return label == null || label.length() == 0 ? getString("_UI_SiteManager_type")
				: label;
	}

	/**
	 * Name changes refresh the label; site changes refresh the content.
	 * 
	 */
	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		switch (notification.getFeatureID(SiteManager.class)) {
		case Site_xmlPackage.SITE_MANAGER__NAME:
			fireNotifyChanged(new ViewerNotification(notification, notification
					.getNotifier(), false, true));
			return;
		case Site_xmlPackage.SITE_MANAGER__SITES:
			fireNotifyChanged(new ViewerNotification(notification, notification
					.getNotifier(), true, false));
			return;
		}
		super.notifyChanged(notification);
	}

	/**
	 * A new Site is the only child that can be created under the site manager.
	 * 
	 */
	@Override
	protected void collectNewChildDescriptors(Collection newChildDescriptors,
			Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);

		newChildDescriptors.add(createChildParameter(Site_xmlPackage.eINSTANCE
				.getSiteManager_Sites(), Site_xmlFactory.eINSTANCE.createSite()));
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
