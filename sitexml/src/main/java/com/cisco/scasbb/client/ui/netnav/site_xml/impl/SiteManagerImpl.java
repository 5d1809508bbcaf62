/*
 * Model object for the root of a site file, holding a name and a list of contained Site objects.
 * The generic accessors eGet, eSet, eUnset and eIsSet map each feature ID from Site_xmlPackage to
 * the typed getters and setters, and pass any other feature to the dynamic handlers of
 * EObjectImpl. The sites list is created on first use, and eIsSet treats a missing list the same
 * as an empty one. Name changes notify listening adapters with the old and new value.
 */
package com.cisco.scasbb.client.ui.netnav.site_xml.impl;

import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * The root of a site file: feature 0 name, feature 1 sites (containment, no opposite).
 */
public class SiteManagerImpl extends EObjectImpl implements SiteManager {

  /**
   * Because the default is null, a name counts as set as soon as it is non-null, even when it is
   * empty.
   */
  protected static final String NAME_EDEFAULT = null;

  protected String name = NAME_EDEFAULT;

  /**
   * Stays null until getSites first runs; eIsSet reads the field directly so that asking about it
   * does not create the list.
   */
  protected EList sites = null;

  /**
   * Instances are made by Site_xmlFactoryImpl.createSiteManager.
   */
  protected SiteManagerImpl() {
    super();
  }

  protected EClass eStaticClass() {
    return Site_xmlPackage.eINSTANCE.getSiteManager();
  }

  public String getName() {
    return name;
  }

  public void setName(String newName) {
    String oldName = name;
    name = newName;
    // The notification is built only when adapters listen; renaming from "a" to "b" sends SET with
    // old value "a" and new value "b".
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, Site_xmlPackage.SITE_MANAGER__NAME, oldName, name));
  }

  public EList getSites() {
    if (sites == null) {
      // The list is typed to Site and owned by this manager, so adding a site makes this manager
      // its container.
      sites = new EObjectContainmentEList(Site.class, this, Site_xmlPackage.SITE_MANAGER__SITES);
    }
    return sites;
  }

  /**
   * A site added to another manager leaves this one through here.
   */
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
    // A non-negative ID is a feature of this class; a negative one is this object's own container
    // link, which has no opposite.
    if (featureID >= 0) {
      switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
        case Site_xmlPackage.SITE_MANAGER__SITES:
          // basicRemove takes the site out without calling back into it, so the two ends do not
          // recurse.
          return ((InternalEList)getSites()).basicRemove(otherEnd, msgs);
        default:
          return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
      }
    }
    // Clears this manager's own container when its parent lets go of it.
    return eBasicSetContainer(null, featureID, msgs);
  }

  public Object eGet(EStructuralFeature eFeature, boolean resolve) {
    switch (eDerivedStructuralFeatureID(eFeature)) {
      case Site_xmlPackage.SITE_MANAGER__NAME:
        return getName();
      case Site_xmlPackage.SITE_MANAGER__SITES:
        return getSites();
    }
    return eDynamicGet(eFeature, resolve);
  }

  public void eSet(EStructuralFeature eFeature, Object newValue) {
    switch (eDerivedStructuralFeatureID(eFeature)) {
      case Site_xmlPackage.SITE_MANAGER__NAME:
        setName((String)newValue);
        return;
      case Site_xmlPackage.SITE_MANAGER__SITES:
        // Replacing the list is a clear followed by addAll, so the old sites lose this manager as
        // container before the new ones are added; newValue must be a Collection.
        getSites().clear();
        getSites().addAll((Collection)newValue);
        return;
    }
    eDynamicSet(eFeature, newValue);
  }

  public void eUnset(EStructuralFeature eFeature) {
    switch (eDerivedStructuralFeatureID(eFeature)) {
      case Site_xmlPackage.SITE_MANAGER__NAME:
        setName(NAME_EDEFAULT);
        return;
      case Site_xmlPackage.SITE_MANAGER__SITES:
        getSites().clear();
        return;
    }
    eDynamicUnset(eFeature);
  }

  public boolean eIsSet(EStructuralFeature eFeature) {
    switch (eDerivedStructuralFeatureID(eFeature)) {
      case Site_xmlPackage.SITE_MANAGER__NAME:
        return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
      case Site_xmlPackage.SITE_MANAGER__SITES:
        // After eUnset clears the list it is empty, so the feature reads as not set again.
        return sites != null && !sites.isEmpty();
    }
    return eDynamicIsSet(eFeature);
  }
} //SiteManagerImpl
