package com.cisco.scabb.client.ui.security.provider;

import com.cisco.scabb.client.ui.security.AttackType;
import com.cisco.scabb.client.ui.security.DetectorItem;
import com.cisco.scabb.client.ui.security.SecurityPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITableItemLabelProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * This is the item provider adapter for a {@link com.cisco.scabb.client.ui.security.DetectorItem} object. <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 * 
 * @generated
 */
public class DetectorItemItemProvider extends ItemProviderAdapter implements IEditingDomainItemProvider,
	IStructuredItemContentProvider, ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource, ITableItemLabelProvider {
    /**
     * This constructs an instance from a factory and a notifier. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public DetectorItemItemProvider(AdapterFactory adapterFactory) {
	super(adapterFactory);
    }

    /**
     * This returns the property descriptors for the adapted class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public List getPropertyDescriptors(Object object) {
	if (itemPropertyDescriptors == null) {
	    super.getPropertyDescriptors(object);

	    addAttackTypePropertyDescriptor(object);
	    addAttackInitiatingSidePropertyDescriptor(object);
	    addAttackProtocolPropertyDescriptor(object);
	    addAllertUserPropertyDescriptor(object);
	    addNotifySubscriberPropertyDescriptor(object);
	    addBlockAttackPropertyDescriptor(object);
	    addSessionRatePropertyDescriptor(object);
	    addSuspectedSessionRatePropertyDescriptor(object);
	    addSuspectedSessionRatioPropertyDescriptor(object);
	    addUseDefaultDetectionParamsPropertyDescriptor(object);
	}
	return itemPropertyDescriptors;
    }

    /**
     * This adds a property descriptor for the Attack Type feature. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected void addAttackTypePropertyDescriptor(Object object) {
	itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
		getResourceLocator(), getString("_UI_DetectorItem_attackType_feature"), getString(
			"_UI_PropertyDescriptor_description", "_UI_DetectorItem_attackType_feature",
			"_UI_DetectorItem_type"), SecurityPackage.eINSTANCE.getDetectorItem_AttackType(), true,
		ItemPropertyDescriptor.GENERIC_VALUE_IMAGE, null, null));
    }

    /**
     * This adds a property descriptor for the Attack Initiating Side feature. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected void addAttackInitiatingSidePropertyDescriptor(Object object) {
	itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
		getResourceLocator(), getString("_UI_DetectorItem_attackInitiatingSide_feature"), getString(
			"_UI_PropertyDescriptor_description", "_UI_DetectorItem_attackInitiatingSide_feature",
			"_UI_DetectorItem_type"), SecurityPackage.eINSTANCE.getDetectorItem_AttackInitiatingSide(), true,
		ItemPropertyDescriptor.GENERIC_VALUE_IMAGE, null, null));
    }

    /**
     * This adds a property descriptor for the Attack Protocol feature. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected void addAttackProtocolPropertyDescriptor(Object object) {
	itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
		getResourceLocator(), getString("_UI_DetectorItem_attackProtocol_feature"), getString(
			"_UI_PropertyDescriptor_description", "_UI_DetectorItem_attackProtocol_feature",
			"_UI_DetectorItem_type"), SecurityPackage.eINSTANCE.getDetectorItem_AttackProtocol(), true,
		ItemPropertyDescriptor.GENERIC_VALUE_IMAGE, null, null));
    }

    /**
     * This adds a property descriptor for the Allert User feature. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected void addAllertUserPropertyDescriptor(Object object) {
	itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
		getResourceLocator(), getString("_UI_DetectorItem_allertUser_feature"), getString(
			"_UI_PropertyDescriptor_description", "_UI_DetectorItem_allertUser_feature",
			"_UI_DetectorItem_type"), SecurityPackage.eINSTANCE.getDetectorItem_AllertUser(), true,
		ItemPropertyDescriptor.GENERIC_VALUE_IMAGE, null, null));
    }

    /**
     * This adds a property descriptor for the Notify Subscriber feature. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected void addNotifySubscriberPropertyDescriptor(Object object) {
	itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
		getResourceLocator(), getString("_UI_DetectorItem_notifySubscriber_feature"), getString(
			"_UI_PropertyDescriptor_description", "_UI_DetectorItem_notifySubscriber_feature",
			"_UI_DetectorItem_type"), SecurityPackage.eINSTANCE.getDetectorItem_NotifySubscriber(), true,
		ItemPropertyDescriptor.GENERIC_VALUE_IMAGE, null, null));
    }

    /**
     * This adds a property descriptor for the Block Attack feature. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected void addBlockAttackPropertyDescriptor(Object object) {
	itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
		getResourceLocator(), getString("_UI_DetectorItem_blockAttack_feature"), getString(
			"_UI_PropertyDescriptor_description", "_UI_DetectorItem_blockAttack_feature",
			"_UI_DetectorItem_type"), SecurityPackage.eINSTANCE.getDetectorItem_BlockAttack(), true,
		ItemPropertyDescriptor.GENERIC_VALUE_IMAGE, null, null));
    }

    /**
     * This adds a property descriptor for the Session Rate feature. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected void addSessionRatePropertyDescriptor(Object object) {
	itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
		getResourceLocator(), getString("_UI_DetectorItem_sessionRate_feature"), getString(
			"_UI_PropertyDescriptor_description", "_UI_DetectorItem_sessionRate_feature",
			"_UI_DetectorItem_type"), SecurityPackage.eINSTANCE.getDetectorItem_SessionRate(), true,
		ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE, null, null));
    }

    /**
     * This adds a property descriptor for the Suspected Session Rate feature. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected void addSuspectedSessionRatePropertyDescriptor(Object object) {
	itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
		getResourceLocator(), getString("_UI_DetectorItem_suspectedSessionRate_feature"), getString(
			"_UI_PropertyDescriptor_description", "_UI_DetectorItem_suspectedSessionRate_feature",
			"_UI_DetectorItem_type"), SecurityPackage.eINSTANCE.getDetectorItem_SuspectedSessionRate(), true,
		ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE, null, null));
    }

    /**
     * This adds a property descriptor for the Suspected Session Ratio feature. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected void addSuspectedSessionRatioPropertyDescriptor(Object object) {
	itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
		getResourceLocator(), getString("_UI_DetectorItem_suspectedSessionRatio_feature"), getString(
			"_UI_PropertyDescriptor_description", "_UI_DetectorItem_suspectedSessionRatio_feature",
			"_UI_DetectorItem_type"), SecurityPackage.eINSTANCE.getDetectorItem_SuspectedSessionRatio(), true,
		ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE, null, null));
    }

    /**
     * This adds a property descriptor for the Use Default Detection Params feature. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected void addUseDefaultDetectionParamsPropertyDescriptor(Object object) {
	itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
		getResourceLocator(), getString("_UI_DetectorItem_useDefaultDetectionParams_feature"), getString(
			"_UI_PropertyDescriptor_description", "_UI_DetectorItem_useDefaultDetectionParams_feature",
			"_UI_DetectorItem_type"), SecurityPackage.eINSTANCE.getDetectorItem_UseDefaultDetectionParams(), true,
		ItemPropertyDescriptor.BOOLEAN_VALUE_IMAGE, null, null));
    }

    /**
     * This returns DetectorItem.gif. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public Object getImage(Object object) {
	return getResourceLocator().getImage("full/obj16/DetectorItem");
    }

    /**
     * This returns the label text for the adapted class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String getText(Object object) {
	AttackType labelValue = ((DetectorItem) object).getAttackType();
	String label = labelValue == null ? null : labelValue.toString();
	return label == null || label.length() == 0 ? getString("_UI_DetectorItem_type") : getString("_UI_DetectorItem_type")
		+ " " + label;
    }

    /**
     * This handles model notifications by calling {@link #updateChildren} to update any cached children and by creating a viewer
     * notification, which it passes to {@link #fireNotifyChanged}. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated NOT
     */
    @Override
    public void notifyChanged(Notification notification) {
	updateChildren(notification);
	switch (notification.getFeatureID(DetectorItem.class)) {
	case 0:
	case 1:
	case 2:
	case 3:
	case 4:
	case 5:
	case 6:
	case 7:
	case 8:
	case 9:
	    fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
	    return;
	}
	super.notifyChanged(notification);
    }

    /**
     * This adds {@link org.eclipse.emf.edit.command.CommandParameter}s describing the children that can be created under this
     * object. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
	super.collectNewChildDescriptors(newChildDescriptors, object);
    }

    /**
     * Return the resource locator for this item provider's resources. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public ResourceLocator getResourceLocator() {
	return SecurityEditPlugin.INSTANCE;
    }

    /**
     * This returns the column image for the given column of the adapted class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public Object getColumnImage(Object object, int columnIndex) {
	return null;
    }

    public String getColumnText(Object object, int columnIndex) {

	// get the index of the property descriptor supporting this column:
	// columns start at descriptor 2, and the rate descriptors (6..8) are
	// shown before the alert/notify/block descriptors (3..5)
	columnIndex += 2;
	if (3 <= columnIndex && columnIndex <= 5) {
	    columnIndex += 3;
	} else if (6 <= columnIndex && columnIndex <= 8) {
	    columnIndex -= 3;
	}

	List propertyDescriptors = getPropertyDescriptors(object);
	ItemPropertyDescriptor descriptor = (ItemPropertyDescriptor) propertyDescriptors.get(columnIndex);
	IItemLabelProvider labelProvider = descriptor.getLabelProvider(object);
	EStructuralFeature feature = (EStructuralFeature) descriptor.getFeature(object);
	DetectorItem detectorItem = (DetectorItem) object;
	if (detectorItem.isUseDefaultDetectionParams()
		&& (feature.getName().equals("sessionRate") || feature.getName().equals("suspectedSessionRate") || feature
			.getName().equals("suspectedSessionRatio"))) {
	    return "Uses Default Values";
	}

	Object propertyValue = ((EObject) object).eGet(feature);

	String value = labelProvider.getText(propertyValue);
	return value == null ? "" : value;
    }

}
