package com.cisco.scabb.client.ui.security.provider;

import com.cisco.scabb.client.ui.security.AttackType;
import com.cisco.scabb.client.ui.security.Detector;
import com.cisco.scabb.client.ui.security.DetectorItem;
import com.cisco.scabb.client.ui.security.DetectorRepository;
import com.cisco.scabb.client.ui.security.SecurityFactory;
import com.cisco.scabb.client.ui.security.SecurityPackage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandWrapper;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * This is the item provider adapter for the partition of a {@link com.cisco.scabb.client.ui.security.DetectorRepository}
 * holding the Detectors of one AttackType.
 * <!-- begin-user-doc --> <!-- end-user-doc -->
 * 
 * @generated
 */
public class AttackTypePartitionItemProvider extends ItemProviderAdapter implements
	IEditingDomainItemProvider, IStructuredItemContentProvider, ITreeItemContentProvider,
	IItemLabelProvider, IItemPropertySource, IEditingDomainProvider {

    /**
     * The AttackType for this AttackType partitionItemProvider
     * 
     */
    private AttackType attackType;

    /**
     * @return the AttackType for this AttackType partitionItemProvider
     */
    public AttackType getAttackType() {
	return attackType;
    }

    /**
     * Sets the AttackType for this AttackType partitionItemProvider
     * 
     * @param attackType
     */
    protected void setAttackType(AttackType attackType) {
	this.attackType = attackType;
    }

    /**
     * This constructs an instance from a factory and a notifier. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public AttackTypePartitionItemProvider(AdapterFactory adapterFactory, DetectorRepository detectorRepository) {
	super(adapterFactory);
	setTarget(detectorRepository);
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

	}
	return itemPropertyDescriptors;
    }

    /**
     * This specifies how to implement {@link #getChildren} and is used to deduce an appropriate feature for an
     * {@link org.eclipse.emf.edit.command.AddCommand}, {@link org.eclipse.emf.edit.command.RemoveCommand} or
     * {@link org.eclipse.emf.edit.command.MoveCommand} in {@link #createCommand}. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     */
    @Override
    public Collection getChildrenFeatures(Object object) {
	if (childrenFeatures == null) {
	    super.getChildrenFeatures(object);
	    childrenFeatures.add(SecurityPackage.eINSTANCE.getDetectorRepository_Detectors());
	}
	return childrenFeatures;
    }

    /**
     * This returns the detector image for this partition's AttackType. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public Object getImage(Object object) {
	String imageFilename = DetectorItemProvider.getDetectorImageFilename(getAttackType());
	return getResourceLocator().getImage(imageFilename);
    }

    /**
     * This returns the label text for the adapted class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String getText(Object object) {
	return getString("_UI_AttackType_" + getAttackType().getName() + "_literal");
    }

    /**
     * This handles model notifications by calling {@link #updateChildren} to update any cached children and by creating a viewer
     * notification, which it passes to {@link #fireNotifyChanged}. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void notifyChanged(Notification notification) {
	updateChildren(notification);
	switch (notification.getFeatureID(DetectorRepository.class)) {
	case 0: // detectors
	    if (isDetectorOfType(notification.getNewValue()) || isDetectorOfType(notification.getOldValue()))
		fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
	    return;
	}
    }

    /**
     * Is the given object a Detector that belongs to this partition
     * 
     * @param obj
     * @return true if obj is the default Detector or its first detector item has my AttackType
     */
    protected boolean isDetectorOfType(Object obj) {
	if (obj != null && obj instanceof Detector) {
	    Detector detector = (Detector) obj;
	    if (getDetectorRepository().isDefaultDetector(detector))
		return true;

	    if (getDetectorAttackType(detector) == getAttackType()) {
		return true;
	    }
	}
	return false;
    }

    public static AttackType getDetectorAttackType(Detector detector) {

	// Need to return the AttackType for the first Detector Item
	// in the list
	List items = detector.getDetectorItems();
	if (items.isEmpty())
	    return null;
	DetectorItem item = (DetectorItem) items.get(0);
	return item.getAttackType();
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
	SecurityFactory sf = SecurityFactory.eINSTANCE;
	// Create a new Detector with a single DetectorItem of the proper AttackType
	Detector detector = sf.createDetector();
	DetectorItem item = sf.createDetectorItem();
	item.setAttackType(getAttackType()); // Key to the whole thing
	detector.getDetectorItems().add(item);
	newChildDescriptors.add(createChildParameter(SecurityPackage.eINSTANCE.getDetectorRepository_Detectors(), detector));
    }

    /**
     * Return the resource locator for this item provider's resources. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public ResourceLocator getResourceLocator() {
	return SecurityEditPlugin.INSTANCE;
    }

    @Override
    public Object getParent(Object object) {

	return (target);
    }

    @Override
    public Collection getChildren(Object object) {
	// Create a new Collection of all Detectors whose first Detector Item has
	// a matching AttackType

	// Get the Collection of Detectors from the Detector Repository
	DetectorRepository detectorRepository = getDetectorRepository();
	List detectors = detectorRepository.getDetectors();
	// Indicate any default detector values in the TypedDetectorItemProvider
	ArrayList children = new ArrayList();
	for (Iterator iter = detectors.iterator(); iter.hasNext();) {
	    Detector detector = (Detector) iter.next();
	    if (detectorRepository.isDefaultDetector(detector)) {
		children.add(getTypedDetectorItemProvider(detector));
	    } else if (isDetectorOfType(detector)) {
		// One of my Detectors
		children.add(detector);
	    }
	}
	return children;
    }

    private TypedDetectorItemProvider defaultDetectorItemProvider;

    protected TypedDetectorItemProvider getTypedDetectorItemProvider(Detector detector) {
	if (defaultDetectorItemProvider == null) {
	    defaultDetectorItemProvider = new TypedDetectorItemProvider(getAdapterFactory());
	    defaultDetectorItemProvider.setTarget(detector);
	    defaultDetectorItemProvider.setAttackType(getAttackType());
	}
	return defaultDetectorItemProvider;
    }

    private DetectorRepository getDetectorRepository() {
	return (DetectorRepository) target;
    }

    @Override
    public EditingDomain getEditingDomain() {

	return AdapterFactoryEditingDomain.getEditingDomainFor(getParent(this));
    }

    @Override
    protected Object getFeatureValue(EObject object, EStructuralFeature feature) {

	return super.getFeatureValue((EObject) target, feature);
    }

    @Override
    public String getCreateChildText(Object owner, Object feature, Object child, Collection selection) {
	AttackType type = getAttackType();
	return getString("_UI_AttackType_" + type.getName() + "_literal") + " " + getString("_UI_Detector_type");
    }

    @Override
    protected Command createAddCommand(EditingDomain domain, EObject owner, EReference feature, Collection collection, int index) {

	return createWrappedCommand(super.createAddCommand(domain, (EObject) getParent(this), feature, collection, index),
		(EObject) getParent(this), collection);
    }

    @Override
    protected Command createRemoveCommand(EditingDomain domain, EObject owner, EReference feature, Collection collection) {

	return super.createRemoveCommand(domain, (EObject) getParent(this), feature, collection);
    }

    @Override
    protected Command createRemoveCommand(EditingDomain domain, EObject owner, EStructuralFeature feature, Collection collection) {

	return super.createRemoveCommand(domain, (EObject) getParent(this), feature, collection);
    }

    /**
     * Create a CommandWrapper that wraps the base Command, passing its affected objects through unchanged
     * 
     * @param command
     * @param owner
     * @param collection
     */
    protected Command createWrappedCommand(Command command, EObject owner, Collection collection) {
	return new CommandWrapper(command) {
	    @Override
	    public Collection getAffectedObjects() {
		return super.getAffectedObjects();
	    }
	};
    }

    @Override
    protected Command createCreateChildCommand(EditingDomain domain, EObject owner, EReference feature, EObject value, int index,
	    Collection collection) {
	return super.createCreateChildCommand(domain, (EObject) getParent(this), feature, value, index, collection);
    }

    /**
     * Reroutes the move to the Detector Repository
     * 
     * @param domain
     * @param owner
     * @param feature
     * @param value
     * @param index
     */
    @Override
    protected Command createMoveCommand(EditingDomain domain, EObject owner, EStructuralFeature feature, Object value, int index) {
	return super.createMoveCommand(domain, (EObject) getParent(this), feature, value, index);
    }

    /**
     * Reroutes the move to the Detector Repository
     * 
     * @param domain
     * @param owner
     * @param feature
     * @param value
     * @param index
     */
    @Override
    protected Command createMoveCommand(EditingDomain domain, EObject owner, EReference feature, EObject value, int index) {

	return super.createMoveCommand(domain, (EObject) getParent(this), feature, value, index);
    }

    @Override
    public void dispose() {
	if (defaultDetectorItemProvider != null)
	    defaultDetectorItemProvider.dispose();
	super.dispose();

    }

}
