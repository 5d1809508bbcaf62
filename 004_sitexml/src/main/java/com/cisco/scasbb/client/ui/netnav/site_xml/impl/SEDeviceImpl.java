package com.cisco.scasbb.client.ui.netnav.site_xml.impl;

import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlPackage;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;

/**
 * A device of type "SCE". Unlike the CM device, it handles community (6) and PRPC port (7) in
 * every reflective switch.
 */
public class SEDeviceImpl extends DeviceImpl implements SEDevice {
	protected SEDeviceImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return Site_xmlPackage.eINSTANCE.getSEDevice();
	}
	
	/**
	 * The Site side calls this. Feature 5 moves the device into the given site after removing it
	 * from any previous container.
	 */
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case 5:
					if (eContainer != null)
						msgs = eBasicRemoveFromContainer(msgs);
					return eBasicSetContainer(otherEnd, 5, msgs);
				default:
					return eDynamicInverseAdd(otherEnd, featureID, baseClass, msgs);
			}
		}
		if (eContainer != null)
			msgs = eBasicRemoveFromContainer(msgs);
		return eBasicSetContainer(otherEnd, featureID, msgs);
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case 5:
					return eBasicSetContainer(null, 5, msgs);
				default:
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	/**
	 * Containment through feature 5 is removed from Site feature 3. Other non-negative ids go to
	 * dynamic handling.
	 */
	public NotificationChain eBasicRemoveFromContainer(NotificationChain msgs) {
		if (eContainerFeatureID >= 0) {
			switch (eContainerFeatureID) {
				case 5:
					return eContainer.eInverseRemove(this, 3, Site.class, msgs);
				default:
					return eDynamicBasicRemoveFromContainer(msgs);
			}
		}
		// Negative ids encode the container's feature as EOPPOSITE_FEATURE_BASE minus the id, e.g.
		// -1 - (-4) = 3.
		return eContainer.eInverseRemove(this, EOPPOSITE_FEATURE_BASE - eContainerFeatureID, null, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return getName();
			case 1:
				return getNotes();
			case 2:
				return getAddress();
			case 3:
				return getEncryptedPassword();
			case 4:
				return getUserName();
			case 5:
				return getSite();
			case 6:
				return getROCommunity();
			case 7:
				return getPRPCPort();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				setName((String)newValue);
				return;
			case 1:
				setNotes((String)newValue);
				return;
			case 2:
				setAddress((IPRange)newValue);
				return;
			case 3:
				setEncryptedPassword((String)newValue);
				return;
			case 4:
				setUserName((String)newValue);
				return;
			case 5:
				setSite((Site)newValue);
				return;
			case 6:
				setROCommunity((String)newValue);
				return;
			case 7:
				setPRPCPort((String)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				setName(NAME_EDEFAULT);
				return;
			case 1:
				setNotes(NOTES_EDEFAULT);
				return;
			case 2:
				setAddress(ADDRESS_EDEFAULT);
				return;
			case 3:
				setEncryptedPassword(ENCRYPTED_PASSWORD_EDEFAULT);
				return;
			case 4:
				setUserName(USER_NAME_EDEFAULT);
				return;
			case 5:
				setSite((Site)null);
				return;
			case 6:
				// Community has no default value, so a null community reads as unset in eIsSet.
				setROCommunity((String)null);
				return;
			case 7:
				setPRPCPort(PRPC_PORT_EDEFAULT);
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case 1:
				return NOTES_EDEFAULT == null ? notes != null : !NOTES_EDEFAULT.equals(notes);
			case 2:
				return ADDRESS_EDEFAULT == null ? address != null : !ADDRESS_EDEFAULT.equals(address);
			case 3:
				return ENCRYPTED_PASSWORD_EDEFAULT == null ? encryptedPassword != null : !ENCRYPTED_PASSWORD_EDEFAULT.equals(encryptedPassword);
			case 4:
				return USER_NAME_EDEFAULT == null ? userName != null : !USER_NAME_EDEFAULT.equals(userName);
			case 5:
				return getSite() != null;
			case 6:
				// The community counts as set whenever it is non-null.
				return getROCommunity() != null;
			case 7:
				// The port counts as set whenever it differs from "14374".
				return PRPC_PORT_EDEFAULT == null ? prpcPort != null : !PRPC_PORT_EDEFAULT.equals(prpcPort);
		}
		return eDynamicIsSet(eFeature);
	}

	/**
	 * This is the display label. The lowercase "sce" below is the value testAttribute matches.
	 */
	public String getTypeAsString() {
		return "SCE";
	}

	public String getEntityType() {
		return "sce";
	}
}
