/*
 * Makes the base device the CM kind by answering EMF's reflective calls with its own feature ids
 * and fixed type labels. eGet, eSet, eUnset and eIsSet map each feature id to the inherited
 * accessors and fields, so all stored state stays in the base device. Ids that match no case go to
 * EMF's dynamic handlers. eInverseAdd, eInverseRemove and eBasicRemoveFromContainer keep the site
 * and the device in step: the site calls in when it adds or drops the device, and the device calls
 * back into the site when it leaves.
 */
package com.cisco.scasbb.client.ui.netnav.site_xml.impl;

import com.cisco.scasbb.client.ui.netnav.site_xml.CMDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlPackage;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;

public class CMDeviceImpl extends DeviceImpl implements CMDevice {
  
	
    /**
     * Protected, so it can only be called from this package or from subclasses; every field starts
     * at the base device's default.
     */
    protected CMDeviceImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return Site_xmlPackage.eINSTANCE.getCMDevice();
    }
    
    /**
     * Runs when the other end of a two-way reference adds this device. For the site feature it
     * first detaches the device from any current container, so the device is never in two sites.
     * It then records the new site as its container and appends the change notifications to msgs.
     */
    public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
        if (featureID >= 0) {
            switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
                case Site_xmlPackage.CM_DEVICE__SITE:
                    if (eContainer != null)
                    	msgs = eBasicRemoveFromContainer(msgs);
                    return eBasicSetContainer(otherEnd, Site_xmlPackage.CM_DEVICE__SITE, msgs);
            }
            return eDynamicInverseAdd(otherEnd, featureID, baseClass, msgs);
        }
        // A negative id means the container holds this device through a reference with no
        // opposite; the device still leaves its old container first.
        if (eContainer != null)
        	msgs = eBasicRemoveFromContainer(msgs);
        return eBasicSetContainer(otherEnd, featureID, msgs);
    }
    
    /**
     * Only the container pointer on this side is cleared here; the site side updates its own list.
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
        if (featureID >= 0) {
            switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
                case Site_xmlPackage.CM_DEVICE__SITE:
                    return eBasicSetContainer(null, Site_xmlPackage.CM_DEVICE__SITE, msgs);
            }
            return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
        }
        return eBasicSetContainer(null, featureID, msgs);
    }
    
    /**
     * Asks the current container to drop this device. For the site feature it targets the site's
     * all-devices list, so that list and this container pointer change together.
     */
    public NotificationChain eBasicRemoveFromContainer(NotificationChain msgs) {
        if (eContainerFeatureID >= 0) {
            switch (eContainerFeatureID) {
                case Site_xmlPackage.CM_DEVICE__SITE:
                    return eContainer.eInverseRemove(this, Site_xmlPackage.SITE__ALL_DEVICES, Site.class, msgs);
            }
            return eDynamicBasicRemoveFromContainer(msgs);
        }
        // EMF stores a one-way containment as EOPPOSITE_FEATURE_BASE minus the container's feature
        // id. With EMF's base of -1, a stored id of -3 maps back to container feature 2.
        return eContainer.eInverseRemove(this, EOPPOSITE_FEATURE_BASE - eContainerFeatureID, null, msgs);
    }
    
    public Object eGet(EStructuralFeature eFeature, boolean resolve) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case Site_xmlPackage.CM_DEVICE__NAME:
                return getName();
            case Site_xmlPackage.CM_DEVICE__NOTES:
                return getNotes();
            case Site_xmlPackage.CM_DEVICE__ADDRESS:
                return getAddress();
            case Site_xmlPackage.CM_DEVICE__ENCRYPTED_PASSWORD:
                return getEncryptedPassword();
            case Site_xmlPackage.CM_DEVICE__USER_NAME:
            	return getUserName();
            case Site_xmlPackage.CM_DEVICE__SITE:
                return getSite();
        }
        return eDynamicGet(eFeature, resolve);
    }
    
    /**
     * Casting newValue to the feature's type means a wrong type raises ClassCastException before
     * any field changes. Setting the site moves the device between sites through setSite.
     */
    public void eSet(EStructuralFeature eFeature, Object newValue) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case Site_xmlPackage.CM_DEVICE__NAME:
                setName((String)newValue);
                return;
            case Site_xmlPackage.CM_DEVICE__NOTES:
                setNotes((String)newValue);
                return;
            case Site_xmlPackage.CM_DEVICE__ADDRESS:
                setAddress((IPRange)newValue);
                return;
            case Site_xmlPackage.CM_DEVICE__ENCRYPTED_PASSWORD:
                setEncryptedPassword((String)newValue);
                return;
            case Site_xmlPackage.CM_DEVICE__USER_NAME:
            	setUserName((String)newValue);
            	return;
            case Site_xmlPackage.CM_DEVICE__SITE:
                setSite((Site)newValue);
                return;
        	default:
        		eDynamicSet(eFeature, newValue);
        }
    }
    
    /**
     * Each attribute goes back to its declared default, so the name returns to "device". Unsetting
     * the site detaches the device from its container.
     */
    public void eUnset(EStructuralFeature eFeature) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case Site_xmlPackage.CM_DEVICE__NAME:
                setName(NAME_EDEFAULT);
                return;
            case Site_xmlPackage.CM_DEVICE__NOTES:
                setNotes(NOTES_EDEFAULT);
                return;
            case Site_xmlPackage.CM_DEVICE__ADDRESS:
                setAddress(ADDRESS_EDEFAULT);
                return;
            case Site_xmlPackage.CM_DEVICE__ENCRYPTED_PASSWORD:
                setEncryptedPassword(ENCRYPTED_PASSWORD_EDEFAULT);
                return;
            case Site_xmlPackage.CM_DEVICE__USER_NAME:
            	setUserName(USER_NAME_EDEFAULT);
            	return;
            case Site_xmlPackage.CM_DEVICE__SITE:
                setSite((Site)null);
                return;
        }
        eDynamicUnset(eFeature);
    }
    
    public boolean eIsSet(EStructuralFeature eFeature) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case Site_xmlPackage.CM_DEVICE__NAME:
                // The default name is not null, so a null name counts as set.
                return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
            case Site_xmlPackage.CM_DEVICE__NOTES:
                return NOTES_EDEFAULT == null ? notes != null : !NOTES_EDEFAULT.equals(notes);
            case Site_xmlPackage.CM_DEVICE__ADDRESS:
                return ADDRESS_EDEFAULT == null ? address != null : !ADDRESS_EDEFAULT.equals(address);
            case Site_xmlPackage.CM_DEVICE__ENCRYPTED_PASSWORD:
                return ENCRYPTED_PASSWORD_EDEFAULT == null ? encryptedPassword != null : !ENCRYPTED_PASSWORD_EDEFAULT.equals(encryptedPassword);
            case Site_xmlPackage.CM_DEVICE__USER_NAME:
            	return USER_NAME_EDEFAULT == null ? userName != null : !USER_NAME_EDEFAULT.equals(userName);
            case Site_xmlPackage.CM_DEVICE__SITE:
                // The site counts as set only while the device is held through the site feature,
                // because getSite returns null for any other container.
                if (getSite() != null)
                	return true;
                return false;
        }
        return eDynamicIsSet(eFeature);
    }

	/**
	 * A fixed label for the CM kind; the base device returns null here.
	 */
	public String getTypeAsString() {
		return "CM";
	}

	/**
	 * With this value, the inherited testAttribute(target, "entityType", "cm") returns true.
	 */
	public String getEntityType() {
		return "cm";
	}

}
