package com.cisco.scabb.client.ui.security.provider;

import com.cisco.scabb.client.ui.security.AttackType;
import com.cisco.scabb.client.ui.security.Detector;
import com.cisco.scabb.client.ui.security.DetectorItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;

/**
 * This is the item provider adapter for a {@link com.cisco.scabb.client.ui.security.Detector} object.
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 * @generated
 */
public class TypedDetectorItemProvider
	extends DetectorItemProvider
	implements
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {
	
	private AttackType attackType;
	
	@Override
	public String getText(Object object) {
		final String typeLabel = getString("_UI_AttackType_" + getAttackType().getName() + "_literal");
		return typeLabel + " Default Detector";
	}

	/**
	 * This returns the image for this provider's attack type.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object getImage(Object object) {
		return getDetectorImage(getAttackType());
	}
	
	/**
	 * This constructs an instance from a factory and a notifier.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public TypedDetectorItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * This returns the parent for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object getParent(Object object) {
		final Object parent = super.getParent(getTarget());
		if ( !(parent instanceof AttackTypePartitionItemProvider ) ) {
			return parent;
		}
		final DetectorRepositoryItemProvider detectorRepositoryItemProvider = (DetectorRepositoryItemProvider) 
				adapterFactory.adapt(((AttackTypePartitionItemProvider)parent).getParent(parent), IEditingDomainItemProvider.class);
		
		return detectorRepositoryItemProvider.getPartitionItemProvider(getAttackType());
	}

	public AttackType getAttackType() {
		return attackType;
	}
	
	protected AttackType getAttackType(Object object) {
		return getAttackType();
	}

	protected void setAttackType(AttackType attackType) {
		this.attackType = attackType;
	}

	/**
	 * This returns the detector's items of this provider's attack type.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public Collection getChildren(Object object) {
		final Detector detector = (Detector)getTarget();
		
		Collection<DetectorItem> children = new ArrayList<DetectorItem> ();
		final AttackType attackType = getAttackType();
		
		for ( Iterator<DetectorItem> iter = detector.getDetectorItems().iterator(); iter.hasNext(); ) {
			final DetectorItem detectorItem = iter.next();
			if ( detectorItem.getAttackType() == attackType ) {
				children.add( detectorItem );
			}	
		}
		
		return children;
	}

	/**
	 * This collects the new child descriptors of the adapted detector.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, getTarget());
	}

	/**
	 * This returns the children features of the adapted detector.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	 public Collection getChildrenFeatures(Object object) {
		
		 return super.getChildrenFeatures(getTarget());
	}

	 public Collection getNewChildDescriptors(Object object,
			EditingDomain editingDomain, Object sibling) {
		 return super.getNewChildDescriptors(getTarget(), editingDomain, sibling);
	 }
}
