/*
 * Model object for an SCE device inside a site. Reflective calls arrive with a feature id, are
 * mapped through eDerivedStructuralFeatureID and routed to the typed accessors inherited from
 * DeviceImpl, now including community and PRPC port; unknown ids fall to the eDynamic* handlers.
 * Membership in a site is kept consistent from both ends: eInverseAdd, eInverseRemove and
 * eBasicRemoveFromContainer set or clear the container pointer and add their notifications to the
 * chain they are given.
 */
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
	/**
	 * Protected, so only subclasses or code in this package can create instances.
	 */
	protected SEDeviceImpl() {
		super();
	}

	/**
	 * Feature ids in the switches below are resolved against this class's metadata, so it must be
	 * the SE device class for the SE_DEVICE__* constants to match.
	 */
	protected EClass eStaticClass() {
		return Site_xmlPackage.eINSTANCE.getSEDevice();
	}
	
	/**
	 * The Site side calls this. Feature 5 moves the device into the given site after removing it
	 * from any previous container.
	 */
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		// A non-negative id names a feature with an opposite end, so the switch decides which one.
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case Site_xmlPackage.SE_DEVICE__SITE:
					// Detaching first keeps the device in a single container; without it the old
					// site would still list the device.
					if (eContainer != null)
						msgs = eBasicRemoveFromContainer(msgs);
					// The chain is returned rather than dispatched, so the caller can send every
					// notification from the move together.
					return eBasicSetContainer(otherEnd, Site_xmlPackage.SE_DEVICE__SITE, msgs);
				default:
					return eDynamicInverseAdd(otherEnd, featureID, baseClass, msgs);
			}
		}
		// A negative id means containment with no opposite feature. The device is still detached
		// before the new container is recorded.
		if (eContainer != null)
			msgs = eBasicRemoveFromContainer(msgs);
		return eBasicSetContainer(otherEnd, featureID, msgs);
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case Site_xmlPackage.SE_DEVICE__SITE:
					// The container has already dropped the device from its list, so only the
					// container pointer is cleared.
					return eBasicSetContainer(null, Site_xmlPackage.SE_DEVICE__SITE, msgs);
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
				case Site_xmlPackage.SE_DEVICE__SITE:
					return eContainer.eInverseRemove(this, Site_xmlPackage.SITE__ALL_DEVICES, Site.class, msgs);
				default:
					// Containment through any other non-negative feature is undone by the dynamic
					// handler.
					return eDynamicBasicRemoveFromContainer(msgs);
			}
		}
		// Negative ids encode the container's feature as EOPPOSITE_FEATURE_BASE minus the id, e.g.
		// -1 - (-4) = 3.
		return eContainer.eInverseRemove(this, EOPPOSITE_FEATURE_BASE - eContainerFeatureID, null, msgs);
	}

	/**
	 * The resolve flag matters only for the dynamic fallback. Community and port come back as the
	 * stored strings, possibly null.
	 */
	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case Site_xmlPackage.SE_DEVICE__NAME:
				return getName();
			case Site_xmlPackage.SE_DEVICE__NOTES:
				return getNotes();
			case Site_xmlPackage.SE_DEVICE__ADDRESS:
				return getAddress();
			case Site_xmlPackage.SE_DEVICE__ENCRYPTED_PASSWORD:
				return getEncryptedPassword();
			case Site_xmlPackage.SE_DEVICE__USER_NAME:
				return getUserName();
			case Site_xmlPackage.SE_DEVICE__SITE:
				return getSite();
			case Site_xmlPackage.SE_DEVICE__RO_COMMUNITY:
				return getROCommunity();
			case Site_xmlPackage.SE_DEVICE__PRPC_PORT:
				return getPRPCPort();
		}
		return eDynamicGet(eFeature, resolve);
	}

	/**
	 * Values are cast without checks, so a value of the wrong type throws ClassCastException.
	 */
	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case Site_xmlPackage.SE_DEVICE__NAME:
				setName((String)newValue);
				return;
			case Site_xmlPackage.SE_DEVICE__NOTES:
				setNotes((String)newValue);
				return;
			case Site_xmlPackage.SE_DEVICE__ADDRESS:
				setAddress((IPRange)newValue);
				return;
			case Site_xmlPackage.SE_DEVICE__ENCRYPTED_PASSWORD:
				setEncryptedPassword((String)newValue);
				return;
			case Site_xmlPackage.SE_DEVICE__USER_NAME:
				setUserName((String)newValue);
				return;
			case Site_xmlPackage.SE_DEVICE__SITE:
				// setSite moves containment and throws IllegalArgumentException if the site is
				// already contained in this device.
				setSite((Site)newValue);
				return;
			case Site_xmlPackage.SE_DEVICE__RO_COMMUNITY:
				// This also records the value as the last community, stored as "" when null.
				setROCommunity((String)newValue);
				return;
			case Site_xmlPackage.SE_DEVICE__PRPC_PORT:
				setPRPCPort((String)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	/**
	 * Each reset goes through the public setter, so listeners are notified just as for a normal
	 * set.
	 */
	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case Site_xmlPackage.SE_DEVICE__NAME:
				setName(NAME_EDEFAULT);
				return;
			case Site_xmlPackage.SE_DEVICE__NOTES:
				setNotes(NOTES_EDEFAULT);
				return;
			case Site_xmlPackage.SE_DEVICE__ADDRESS:
				setAddress(ADDRESS_EDEFAULT);
				return;
			case Site_xmlPackage.SE_DEVICE__ENCRYPTED_PASSWORD:
				setEncryptedPassword(ENCRYPTED_PASSWORD_EDEFAULT);
				return;
			case Site_xmlPackage.SE_DEVICE__USER_NAME:
				setUserName(USER_NAME_EDEFAULT);
				return;
			case Site_xmlPackage.SE_DEVICE__SITE:
				setSite((Site)null);
				return;
			case Site_xmlPackage.SE_DEVICE__RO_COMMUNITY:
				// Community has no default value, so a null community reads as unset in eIsSet.
				setROCommunity(null);
				return;
			case Site_xmlPackage.SE_DEVICE__PRPC_PORT:
				// After this reset eIsSet reports the port as unset.
				setPRPCPort(PRPC_PORT_EDEFAULT);
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case Site_xmlPackage.SE_DEVICE__NAME:
				// A name of "device" reads as unset. A null name reads as set, because the default
				// is not null.
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case Site_xmlPackage.SE_DEVICE__NOTES:
				return NOTES_EDEFAULT == null ? notes != null : !NOTES_EDEFAULT.equals(notes);
			case Site_xmlPackage.SE_DEVICE__ADDRESS:
				// This relies on IPRange.equals, so an address equal to the default range counts
				// as unset even if it is a different object.
				return ADDRESS_EDEFAULT == null ? address != null : !ADDRESS_EDEFAULT.equals(address);
			case Site_xmlPackage.SE_DEVICE__ENCRYPTED_PASSWORD:
				return ENCRYPTED_PASSWORD_EDEFAULT == null ? encryptedPassword != null : !ENCRYPTED_PASSWORD_EDEFAULT.equals(encryptedPassword);
			case Site_xmlPackage.SE_DEVICE__USER_NAME:
				return USER_NAME_EDEFAULT == null ? userName != null : !USER_NAME_EDEFAULT.equals(userName);
			case Site_xmlPackage.SE_DEVICE__SITE:
				// True only while the device is contained through SE_DEVICE__SITE, because getSite
				// returns null for any other containing feature.
				return getSite() != null;
			case Site_xmlPackage.SE_DEVICE__RO_COMMUNITY:
				// The community counts as set whenever it is non-null.
				return getROCommunity() != null;
			case Site_xmlPackage.SE_DEVICE__PRPC_PORT:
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

	/**
	 * testAttribute compares with equals, so "sce" matches but "SCE" does not.
	 */
	public String getEntityType() {
		return "sce";
	}
}
