package com.cisco.scasbb.client.ui.netnav.site_xml.util;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;

import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentWithInverseEList;

/**
 * A containment EList with inverse that clears the password of a Device
 * when it is removed from the list.
 *
 */
public class DeviceContainmentList extends EObjectContainmentWithInverseEList {

	private static final long serialVersionUID = 3257572810506122040L;

	/**
	 * Constructor, uses EObjectContainmentWithInverseEList
	 */
	public DeviceContainmentList(Class dataClass, InternalEObject owner, int featureID,
			int inverseFeatureID) {
		super(dataClass, owner, featureID, inverseFeatureID);
	}
	
	/**
	 * Clears the password of a removed device.
	 */
	protected void didRemove(int index, Object oldObject) {
		// The superclass removal runs first, then the password is cleared.
		super.didRemove(index, oldObject);
		if( oldObject instanceof Device ) {
			((Device)oldObject).setPassword(null);
		}
	}
	/**
	 * Only delegates, so adding does nothing beyond the inherited containment and inverse
	 * handling.
	 */
	protected void didAdd(int index, Object newObject) {
		super.didAdd(index, newObject);
	}
	
}
