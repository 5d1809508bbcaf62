package com.cisco.scabb.client.ui.security.provider;

import com.cisco.scabb.client.ui.security.AttackType;
import com.cisco.scabb.client.ui.security.Detector;
import com.cisco.scabb.client.ui.security.DetectorRepository;
import com.cisco.scabb.client.ui.security.SecurityFactory;
import com.cisco.scabb.client.ui.security.SecurityPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.domain.EditingDomain;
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
 * This is the item provider adapter for a {@link com.cisco.scabb.client.ui.security.Detector}
 * object.
 * <!-- begin-user-doc --> <!-- end-user-doc -->
 * @generated
 */
public class DetectorItemProvider extends ItemProviderAdapter implements IEditingDomainItemProvider,
        IStructuredItemContentProvider,
        ITreeItemContentProvider,
        IItemLabelProvider,
        IItemPropertySource {
    /**
     * This constructs an instance from a factory and a notifier.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public DetectorItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    /**
     * This returns the property descriptors for the adapted class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public List getPropertyDescriptors(Object object) {
        if (itemPropertyDescriptors == null) {
            super.getPropertyDescriptors(object);

            addNamePropertyDescriptor(object);
            addIpListUsedPropertyDescriptor(object);
            addTcpPortListUsedPropertyDescriptor(object);
            addUdpPortListUsedPropertyDescriptor(object);
            addIpListPropertyDescriptor(object);
            addTcpPortsPropertyDescriptor(object);
            addUdpPortsPropertyDescriptor(object);
        }
        return itemPropertyDescriptors;
    }

    /**
     * This adds a property descriptor for the Name feature. <!-- begin-user-doc
     * --> <!-- end-user-doc -->
     * @generated
     */
    protected void addNamePropertyDescriptor(Object object) {
        itemPropertyDescriptors.add(createItemPropertyDescriptor(
                ((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                getResourceLocator(),
                getString("_UI_NamedObject_name_feature"),
                getString("_UI_PropertyDescriptor_description", "_UI_NamedObject_name_feature",
                        "_UI_NamedObject_type"),
                SecurityPackage.eINSTANCE.getNamedObject_Name(),
                true,
                ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                null,
                null));
    }

    /**
     * This adds a property descriptor for the Ip List feature. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    protected void addIpListPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add(createItemPropertyDescriptor(
                ((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                getResourceLocator(),
                getString("_UI_Detector_ipList_displayName"),
                getString("_UI_PropertyDescriptor_description", "_UI_Detector_ipList_displayName",
                        "_UI_Detector_type"),
                SecurityPackage.eINSTANCE.getDetector_IpList(),
                true,
                ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                null,
                null));
    }

    /**
     * This adds a property descriptor for the Tcp Ports feature. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    protected void addTcpPortsPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add(createItemPropertyDescriptor(
                ((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                getResourceLocator(),
                getString("_UI_Detector_tcpPorts_displayName"),
                getString("_UI_PropertyDescriptor_description",
                        "_UI_Detector_tcpPorts_displayName",
                        "_UI_Detector_type"),
                SecurityPackage.eINSTANCE.getDetector_TcpPorts(),
                true,
                ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                null,
                null));
    }

    /**
     * This adds a property descriptor for the Udp Ports feature. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    protected void addUdpPortsPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add(createItemPropertyDescriptor(
                ((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                getResourceLocator(),
                getString("_UI_Detector_udpPorts_displayName"),
                getString("_UI_PropertyDescriptor_description",
                        "_UI_Detector_udpPorts_displayName",
                        "_UI_Detector_type"),
                SecurityPackage.eINSTANCE.getDetector_UdpPorts(),
                true,
                ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                null,
                null));
    }

    /**
     * This adds a property descriptor for the Ip List Used feature. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    protected void addIpListUsedPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add(createItemPropertyDescriptor(
                ((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                getResourceLocator(),
                getString("_UI_Detector_ipListUsed_feature"),
                getString("_UI_PropertyDescriptor_description",
                        "_UI_Detector_ipListUsed_feature",
                        "_UI_Detector_type"),
                SecurityPackage.eINSTANCE.getDetector_IpListUsed(),
                true,
                ItemPropertyDescriptor.BOOLEAN_VALUE_IMAGE,
                null,
                null));
    }

    /**
     * This adds a property descriptor for the Tcp Port List Used feature. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    protected void addTcpPortListUsedPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add(createItemPropertyDescriptor(
                ((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                getResourceLocator(),
                getString("_UI_Detector_tcpPortListUsed_feature"),
                getString("_UI_PropertyDescriptor_description",
                        "_UI_Detector_tcpPortListUsed_feature",
                        "_UI_Detector_type"),
                SecurityPackage.eINSTANCE.getDetector_TcpPortListUsed(),
                true,
                ItemPropertyDescriptor.BOOLEAN_VALUE_IMAGE,
                null,
                null));
    }

    /**
     * This adds a property descriptor for the Udp Port List Used feature. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    protected void addUdpPortListUsedPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add(createItemPropertyDescriptor(
                ((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                getResourceLocator(),
                getString("_UI_Detector_udpPortListUsed_feature"),
                getString("_UI_PropertyDescriptor_description",
                        "_UI_Detector_udpPortListUsed_feature",
                        "_UI_Detector_type"),
                SecurityPackage.eINSTANCE.getDetector_UdpPortListUsed(),
                true,
                ItemPropertyDescriptor.BOOLEAN_VALUE_IMAGE,
                null,
                null));
    }

    /**
     * This specifies how to implement {@link #getChildren} and is used to
     * deduce an appropriate feature for an
     * {@link org.eclipse.emf.edit.command.AddCommand},
     * {@link org.eclipse.emf.edit.command.RemoveCommand} or
     * {@link org.eclipse.emf.edit.command.MoveCommand} in
     * {@link #createCommand}. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public Collection getChildrenFeatures(Object object) {
        if (childrenFeatures == null) {
            super.getChildrenFeatures(object);
            childrenFeatures.add(SecurityPackage.eINSTANCE.getDetector_DetectorItems());
        }
        return childrenFeatures;
    }

    /**
     * This returns the image matching the detector's attack type.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public Object getImage(Object object) {
        AttackType attackType = AttackTypePartitionItemProvider
                .getDetectorAttackType((Detector)object);
        return getDetectorImage(attackType);
    }

    protected Object getDetectorImage(AttackType attackType) {
        return getResourceLocator().getImage(getDetectorImageFilename(attackType));
    }

    protected static String getDetectorImageFilename(AttackType attackType) {
        if (attackType == AttackType.WORM_LITERAL) {
            return "full/obj16/Worm_detector";
        }
        else if (attackType == AttackType.DOS_LITERAL) {
            return "full/obj16/DoS_detector";
        }
        else if (attackType == AttackType.DDOS_LITERAL) {
            return "full/obj16/DDoS_detector";
        }
        else
            return "full/obj16/Detector";

    }

    protected AttackType getAttackType(Object object) {
        return getPartitionItemProvider(object)
                .getAttackType();
    }

    protected AttackTypePartitionItemProvider getPartitionItemProvider(Object object) {
        return (AttackTypePartitionItemProvider)getParent(object);
    }

    /**
     * This returns the label text for the adapted class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public String getText(Object object) {
        String label = ((Detector)object).getName();
        return label == null || label.length() == 0
                ? getString("_UI_Detector_type")
                : label;
    }

    /**
     * This handles model notifications by calling {@link #updateChildren} to
     * update any cached children and by creating a viewer notification, which
     * it passes to {@link #fireNotifyChanged}. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * @generated
     */
    @Override
    public void notifyChanged(Notification notification) {
        updateChildren(notification);

        switch (notification.getFeatureID(Detector.class)) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                fireNotifyChanged(new ViewerNotification(
                        notification,
                        notification.getNotifier(),
                        false,
                        true));
                return;
            case 1:
                fireNotifyChanged(new ViewerNotification(
                        notification,
                        notification.getNotifier(),
                        true,
                        false));
                return;
        }
        super.notifyChanged(notification);
    }

    /**
     * This adds {@link org.eclipse.emf.edit.command.CommandParameter}s
     * describing the children that can be created under this object. <!-- begin
     * -user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    protected void collectNewChildDescriptors(
            Collection newChildDescriptors,
            Object object) {
        super.collectNewChildDescriptors(newChildDescriptors, object);

        newChildDescriptors.add
                (createChildParameter
                        (SecurityPackage.eINSTANCE.getDetector_DetectorItems(),
                                SecurityFactory.eINSTANCE.createDetectorItem()));
    }

    /**
     * Return the resource locator for this item provider's resources. <!--
     * begin-user-doc --> This specialization returns {@link SecurityEditPlugin#INSTANCE}.
     * <!-- end-user-doc -->
     * @generated NOT
     */
    @Override
    public ResourceLocator getResourceLocator() {
        return SecurityEditPlugin.INSTANCE;
    }

    /**
     * When the parent of the detector is a detector repository, the item provider
     * for the corresponding attack type partition should be returned instead.
     */
    @Override
    public Object getParent(Object object) {
        Object parent = super.getParent(object);

        if (parent instanceof DetectorRepository) {
            DetectorRepositoryItemProvider repositoryItemProvider = (DetectorRepositoryItemProvider)
                    adapterFactory.adapt(parent, IEditingDomainItemProvider.class);
            return repositoryItemProvider.getPartitionItemProvider((Detector)object);
        }

        return parent;
    }

    /**
     * Items of the default detector, and the last item of any detector (also when all its items
     * are removed together), can not be deleted.
     */
    @Override
    protected Command createRemoveCommand(EditingDomain domain,
                                          EObject owner,
                                          EStructuralFeature feature,
                                          Collection collection) {
        Detector detector = (Detector)owner;
        if (detector.getName().equals("Default Detector") ||
                detector.getDetectorItems().size() <= collection.size()) {
            return UnexecutableCommand.INSTANCE;
        }

        return super.createRemoveCommand(domain, owner, feature, collection);
    }
}
