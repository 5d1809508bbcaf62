package com.cisco.scabb.client.ui.security.provider;

import com.cisco.scabb.client.ui.security.AttackType;
import com.cisco.scabb.client.ui.security.Detector;
import com.cisco.scabb.client.ui.security.DetectorRepository;
import com.cisco.scabb.client.ui.security.SecurityFactory;
import com.cisco.scabb.client.ui.security.SecurityPackage;
import com.lorsaza.apps.framework.commons.NamedObject;
import com.lorsaza.apps.framework.utils.UniqueNameGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandWrapper;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.CommandActionDelegate;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * This is the item provider adapter for a {@link com.cisco.scabb.client.ui.security.DetectorRepository} object.
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 * @generated
 */
public class DetectorRepositoryItemProvider
        extends ItemProviderAdapter
        implements IEditingDomainItemProvider,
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
    public DetectorRepositoryItemProvider(AdapterFactory adapterFactory) {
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

        }
        return itemPropertyDescriptors;
    }

    /**
     * This specifies how to implement {@link #getChildren} and is used to deduce an appropriate feature for an
     * {@link org.eclipse.emf.edit.command.AddCommand}, {@link org.eclipse.emf.edit.command.RemoveCommand} or
     * {@link org.eclipse.emf.edit.command.MoveCommand} in {@link #createCommand}.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public Collection getChildrenFeatures(Object object) {
        if (childrenFeatures == null) {
            super.getChildrenFeatures(object);
            childrenFeatures.add(SecurityPackage.eINSTANCE.getDetectorRepository_Detectors());
            childrenFeatures.add(SecurityPackage.eINSTANCE.getDetectorRepository_IpLists());
            childrenFeatures.add(SecurityPackage.eINSTANCE.getDetectorRepository_PortLists());
        }
        return childrenFeatures;
    }

    /**
     * @generated NOT
     */
    @Override
    protected EStructuralFeature getChildFeature(Object object, Object child) {
        return super.getChildFeature(object, child);
    }

    /**
     * This returns DetectorRepository.gif.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    @Override
    public Object getImage(Object object) {
        return getResourceLocator().getImage("full/obj16/DetectorRepository");
    }

    /**
     * This returns the label text for the adapted class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public String getText(Object object) {
        return getString("_UI_DetectorRepository_type");
    }

    /**
     * This handles model notifications by calling {@link #updateChildren} to update any cached
     * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public void notifyChanged(Notification notification) {
        updateChildren(notification);

        switch (notification.getFeatureID(DetectorRepository.class)) {
            case 0:
            case 1:
            case 2:
                fireNotifyChanged(new ViewerNotification(notification,
                                                         notification.getNotifier(),
                                                         true,
                                                         false));
                return;
        }
        super.notifyChanged(notification);
    }

    /**
     * This adds {@link org.eclipse.emf.edit.command.CommandParameter}s describing the children
     * that can be created under this object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
        super.collectNewChildDescriptors(newChildDescriptors, object);

        newChildDescriptors.add(createChildParameter(SecurityPackage.eINSTANCE
                                                             .getDetectorRepository_Detectors(),
                                                     SecurityFactory.eINSTANCE.createDetector()));

        newChildDescriptors.add(createChildParameter(SecurityPackage.eINSTANCE
                                                             .getDetectorRepository_IpLists(),
                                                     SecurityFactory.eINSTANCE
                                                             .createIPRangeList()));

        newChildDescriptors.add(createChildParameter(SecurityPackage.eINSTANCE
                                                             .getDetectorRepository_PortLists(),
                                                     SecurityFactory.eINSTANCE
                                                             .createPortRangeList()));
    }

    /**
     * Return the resource locator for this item provider's resources.
     * <!-- begin-user-doc
     * -->
     * This specialization returns {@link SecurityEditPlugin#INSTANCE}.
     * <!-- end-user-doc -->
     * @generated NOT
     */
    @Override
    public ResourceLocator getResourceLocator() {
        return SecurityEditPlugin.INSTANCE;
    }

    /**
     * Default detector can not be deleted.
     */
    @Override
    protected Command createRemoveCommand(EditingDomain domain,
                                          EObject owner,
                                          EStructuralFeature feature,
                                          Collection collection) {
        if (isDefaultDetectorSelected((DetectorRepository)owner, collection)) {
            return UnexecutableCommand.INSTANCE;
        }

        return super.createRemoveCommand(domain, owner, feature, collection);
    }

    protected boolean isDefaultDetectorSelected(DetectorRepository owner, Collection collection) {
        List detectors = new ArrayList(collection);
        for (Iterator iter = detectors.iterator(); iter.hasNext(); ) {
            Object object = iter.next();
            if (object instanceof Detector) {
                if (isDefaultDetector(owner, (Detector)object)) {
                    return true;
                }
            }
        }

        return false;
    }

    protected boolean isDefaultDetector(DetectorRepository owner, Detector detector) {
        return owner.isDefaultDetector(detector);
    }

    /**
     * Default detector cannot be moved, and nothing can be moved to the first position.
     */
    @Override
    protected Command createMoveCommand(EditingDomain domain,
                                        EObject owner,
                                        EStructuralFeature feature,
                                        Object value,
                                        int index) {
        if ((value instanceof Detector && isDefaultDetector((DetectorRepository)owner, (Detector)value)) || index == 0) {
            return UnexecutableCommand.INSTANCE;
        }

        return super.createMoveCommand(domain, owner, feature, value, index);
    }

    /**
     * @generated NOT
     */
    protected AttackTypePartitionItemProvider[] children;

    /**
     * @generated NOT
     */
    public AttackTypePartitionItemProvider getPartitionItemProvider(Detector detector) {
        for (int i = 0; i < children.length; i++) {
            if (children[i].isDetectorOfType(detector)) {
                return children[i];
            }
        }
        return null;
    }

    /**
     * @generated NOT
     */
    public AttackTypePartitionItemProvider getPartitionItemProvider(AttackType attackType) {
        for (int i = 0; i < children.length; i++) {
            if (children[i].getAttackType() == attackType) {
                return children[i];
            }
        }
        return null;
    }

    /**
     * @generated NOT
     */
    @Override
    public Collection getChildren(Object object) {
        if (children != null) {
            return Arrays.asList(children);
        }
        int size = AttackType.VALUES.size();
        children = new AttackTypePartitionItemProvider[size];
        for (int i = 0; i < size; i++) {
            AttackTypePartitionItemProvider item
                    = new AttackTypePartitionItemProvider(getAdapterFactory(), (DetectorRepository)object);
            item.setAttackType(AttackType.get(i));
            children[i] = item;
        }
        return Arrays.asList(children);
    }

    /**
     * Wraps the new detector created command such that the returned affected object is
     * instance of AttackTypePartitionItemProvider, which contains the newly added detector.
     * @generated NOT
     */
    @Override
    protected Command createAddCommand(EditingDomain domain,
                                       EObject owner,
                                       EReference feature,
                                       Collection collection,
                                       int index) {
        return createWrappedCommand(
                super.createAddCommand(domain, owner, feature, collection, index),
                owner, collection);
    }

    /**
     * @generated NOT
     */
    @Override
    protected Command createRemoveCommand(EditingDomain domain,
                                          EObject owner,
                                          EReference feature,
                                          Collection collection) {
        return super.createRemoveCommand(domain, owner, feature, collection);
    }

    /**
     * @generated NOT
     */
    protected Command createWrappedCommand(Command command, EObject owner, Collection collection) {
        return new CommandWrapper(command) {
            @Override
            public Collection getAffectedObjects() {
                Collection affectedObjects = super.getAffectedObjects();
                if (affectedObjects.contains(owner) && !collection.isEmpty()
                        && collection.iterator().next() instanceof Detector) {
                    //Collection of detectors added/removed have same attack type, so
                    //consider the attacktype from any one of them; lists keep the owner.
                    Object added = collection.iterator().next();
                    affectedObjects = Collections.singleton(getPartitionItemProvider((Detector)added));
                }
                return affectedObjects;
            }
        };
    }

    /**
     * @generated NOT
     */
    @Override
    public void dispose() {
        super.dispose();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                children[i].dispose();
            }
        }
    }

    /**
     * @generated NOT
     */
    @Override
    protected Command createCreateChildCommand(EditingDomain domain,
                                               EObject owner,
                                               EReference feature,
                                               EObject value,
                                               int index,
                                               Collection collection) {
        Command createCommand = super.createCreateChildCommand(
                domain, owner, feature, value, index, collection);

        //Create wrapper command, which sets the default name to the newly created object.
        return new CreateCommandActionDelegateWrapper(
                (CommandActionDelegate)createCommand, owner, value);
    }

    /**
     * @generated NOT
     */
    public class CreateCommandActionDelegateWrapper
            extends CommandWrapper
            implements CommandActionDelegate {
        private EObject newChild;
        private EObject owner;

        public CreateCommandActionDelegateWrapper(CommandActionDelegate command,
                                                  EObject owner,
                                                  EObject child) {
            super((Command)command);
            newChild = child;
            this.owner = owner;
        }

        public Object getImage() {
            IItemLabelProvider labelProvider = (IItemLabelProvider)adapterFactory.adapt(newChild, IItemLabelProvider.class);
            return labelProvider.getImage(newChild);
        }

        public String getText() {
            return ((CommandActionDelegate)getCommand()).getText();
        }

        public String getToolTipText() {
            return ((CommandActionDelegate)getCommand()).getToolTipText();
        }

        @Override
        public void execute() {
            String name = UniqueNameGenerator.nextName("Detector",
                                                       ((DetectorRepository)owner).getDetectors());
            ((NamedObject)newChild).setName(name);
            super.execute();
        }
    }
}
