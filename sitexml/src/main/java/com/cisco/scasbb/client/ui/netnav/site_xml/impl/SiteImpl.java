package com.cisco.scasbb.client.ui.netnav.site_xml.impl;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlPackage;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.DeviceContainmentList;
import com.lorsaza.apps.engage.common.CipherUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Site</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.cisco.scasbb.client.ui.netnav.site_xml.impl.SiteImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.cisco.scasbb.client.ui.netnav.site_xml.impl.SiteImpl#getVersion <em>Version</em>}</li>
 *   <li>{@link com.cisco.scasbb.client.ui.netnav.site_xml.impl.SiteImpl#getEncryptedPassword <em>Encrypted Password</em>}</li>
 *   <li>{@link com.cisco.scasbb.client.ui.netnav.site_xml.impl.SiteImpl#getAllDevices <em>All Devices</em>}</li>
 * </ul>
 * </p>
 */
public class SiteImpl extends EObjectImpl implements Site {

  /**
   * This log4j logger records password resets and encryption steps.
   */
  private static Category logcat = Category.getInstance(SiteImpl.class);    
  /**
     * The default value of the '{@link #getName() <em>Name</em>}' attribute.
     * @see #getName()
     */
  protected static final String NAME_EDEFAULT = null;

  /**
     * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
     * @see #getName()
     */
  protected String name = NAME_EDEFAULT;

  /**
     * The default value of the '{@link #getVersion() <em>Version</em>}' attribute.
     * @see #getVersion()
     */
  protected static final String VERSION_EDEFAULT = null;

  /**
     * The cached value of the '{@link #getVersion() <em>Version</em>}' attribute.
     * @see #getVersion()
     */
  protected String version = VERSION_EDEFAULT;

  /**
     * The default value of the '{@link #getEncryptedPassword() <em>Encrypted Password</em>}' attribute.
     * @see #getEncryptedPassword()
     */
  protected static final String ENCRYPTED_PASSWORD_EDEFAULT = null;

  /**
     * The cached value of the '{@link #getEncryptedPassword() <em>Encrypted Password</em>}' attribute.
     * @see #getEncryptedPassword()
     */
  protected String encryptedPassword = ENCRYPTED_PASSWORD_EDEFAULT;

  /**
     * The cached value of the '{@link #getAllDevices() <em>All Devices</em>}' containment reference list.
     * @see #getAllDevices()
     */
  protected EList allDevices = null;

  /**
   * Instances are made by Site_xmlFactoryImpl.createSite.
   */
  protected SiteImpl() {
    super();
  }

  protected EClass eStaticClass() {
    return Site_xmlPackage.eINSTANCE.getSite();
  }

  /**
     * Returns the value of the '<em><b>Name</b></em>' attribute.
     * @return the value of the '<em>Name</em>' attribute.
     * @see #setName(String)
     */
  public String getName() {
    return name;
  }

  /**
     * Sets the value of the '{@link #getName <em>Name</em>}' attribute.
     * @param newName the new value of the '<em>Name</em>' attribute.
     * @see #getName()
     */
  public void setName(String newName) {
    String oldName = name;
    name = newName;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, Site_xmlPackage.SITE__NAME, oldName, name));
  }

  /**
     * Returns the value of the '<em><b>Version</b></em>' attribute.
     * @return the value of the '<em>Version</em>' attribute.
     * @see #setVersion(String)
     */
  public String getVersion() {
    return version;
  }

  /**
     * Sets the value of the '{@link #getVersion <em>Version</em>}' attribute.
     * @param newVersion the new value of the '<em>Version</em>' attribute.
     * @see #getVersion()
     */
  public void setVersion(String newVersion) {
    String oldVersion = version;
    version = newVersion;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, Site_xmlPackage.SITE__VERSION, oldVersion, version));
  }

  /**
     * Returns the value of the '<em><b>Encrypted Password</b></em>' attribute.
     * @return the value of the '<em>Encrypted Password</em>' attribute.
     * @see #setEncryptedPassword(String)
     */
  public String getEncryptedPassword() {
    return encryptedPassword;
  }

  /**
     * Sets the value of the '{@link #getEncryptedPassword <em>Encrypted Password</em>}' attribute.
     * @param newEncryptedPassword the new value of the '<em>Encrypted Password</em>' attribute.
     * @see #getEncryptedPassword()
     */
  public void setEncryptedPassword(String newEncryptedPassword) {
    String oldEncryptedPassword = encryptedPassword;
    encryptedPassword = newEncryptedPassword;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, Site_xmlPackage.SITE__ENCRYPTED_PASSWORD, oldEncryptedPassword, encryptedPassword));
  }

  /**
     * Returns the value of the '<em><b>All Devices</b></em>' containment reference list.
     * The list contents are of type {@link com.cisco.scasbb.client.ui.netnav.site_xml.Device}.
     * @return the value of the '<em>All Devices</em>' containment reference list.
     */
  public EList getAllDevices() {
    // The list is created on first access. eIsSet reads the field directly, so checking it never
    // creates the list.
    if (allDevices == null) {
      allDevices = new DeviceContainmentList(Device.class, this, Site_xmlPackage.SITE__ALL_DEVICES, Site_xmlPackage.DEVICE__SITE);
    }
    return allDevices;
  }

  /**
   * Case 3 runs when a device sets its site. basicAdd inserts the device without calling back into
   * it, which avoids an add loop.
   */
  public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
    if (featureID >= 0) {
      switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
        case Site_xmlPackage.SITE__ALL_DEVICES:
          return ((InternalEList)getAllDevices()).basicAdd(otherEnd, msgs);
        default:
          return eDynamicInverseAdd(otherEnd, featureID, baseClass, msgs);
      }
    }
    if (eContainer != null)
      msgs = eBasicRemoveFromContainer(msgs);
    return eBasicSetContainer(otherEnd, featureID, msgs);
  }

  /**
   * basicRemove takes the device out without notifying it again, because the device side started
   * the removal.
   */
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
    if (featureID >= 0) {
      switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
        case Site_xmlPackage.SITE__ALL_DEVICES:
          return ((InternalEList)getAllDevices()).basicRemove(otherEnd, msgs);
        default:
          return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
      }
    }
    return eBasicSetContainer(null, featureID, msgs);
  }

  public Object eGet(EStructuralFeature eFeature, boolean resolve) {
    switch (eDerivedStructuralFeatureID(eFeature)) {
      case Site_xmlPackage.SITE__NAME:
        return getName();
      case Site_xmlPackage.SITE__VERSION:
        return getVersion();
      case Site_xmlPackage.SITE__ENCRYPTED_PASSWORD:
        return getEncryptedPassword();
      case Site_xmlPackage.SITE__ALL_DEVICES:
        return getAllDevices();
    }
    return eDynamicGet(eFeature, resolve);
  }

  public void eSet(EStructuralFeature eFeature, Object newValue) {
    switch (eDerivedStructuralFeatureID(eFeature)) {
      case Site_xmlPackage.SITE__NAME:
        setName((String)newValue);
        return;
      case Site_xmlPackage.SITE__VERSION:
        setVersion((String)newValue);
        return;
      case Site_xmlPackage.SITE__ENCRYPTED_PASSWORD:
        setEncryptedPassword((String)newValue);
        return;
      case Site_xmlPackage.SITE__ALL_DEVICES:
        // This replaces the whole contents. Cleared devices lose their site before the new ones
        // are added. newValue must be a Collection.
        getAllDevices().clear();
        getAllDevices().addAll((Collection)newValue);
        return;
    }
    eDynamicSet(eFeature, newValue);
  }

  public void eUnset(EStructuralFeature eFeature) {
    switch (eDerivedStructuralFeatureID(eFeature)) {
      case Site_xmlPackage.SITE__NAME:
        setName(NAME_EDEFAULT);
        return;
      case Site_xmlPackage.SITE__VERSION:
        setVersion(VERSION_EDEFAULT);
        return;
      case Site_xmlPackage.SITE__ENCRYPTED_PASSWORD:
        setEncryptedPassword(ENCRYPTED_PASSWORD_EDEFAULT);
        return;
      case Site_xmlPackage.SITE__ALL_DEVICES:
        // The list object is kept and only emptied.
        getAllDevices().clear();
        return;
    }
    eDynamicUnset(eFeature);
  }

  public boolean eIsSet(EStructuralFeature eFeature) {
    switch (eDerivedStructuralFeatureID(eFeature)) {
      case Site_xmlPackage.SITE__NAME:
        return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
      case Site_xmlPackage.SITE__VERSION:
        return VERSION_EDEFAULT == null ? version != null : !VERSION_EDEFAULT.equals(version);
      case Site_xmlPackage.SITE__ENCRYPTED_PASSWORD:
        return ENCRYPTED_PASSWORD_EDEFAULT == null ? encryptedPassword != null : !ENCRYPTED_PASSWORD_EDEFAULT.equals(encryptedPassword);
      case Site_xmlPackage.SITE__ALL_DEVICES:
        // An empty or never-created list both count as unset.
        return allDevices != null && !allDevices.isEmpty();
    }
    return eDynamicIsSet(eFeature);
  }

  public String toString() {
    // A proxy prints only the base description.
    if (eIsProxy()) return super.toString();

    StringBuffer result = new StringBuffer(super.toString());
    result.append(" (name: ");
    result.append(name);
    result.append(", version: ");
    result.append(version);
    result.append(", encryptedPassword: ");
    result.append(encryptedPassword);
    result.append(')');
    return result.toString();
  }

  /**
   * A null password clears the stored value and the authorized flag. Otherwise only the encrypted
   * form is kept and the flag is set. The field is written directly, so no change notification
   * fires, unlike setEncryptedPassword.
   */
  public void setPassword(String password) {
    if(password == null)
    {
    	logcat.debug("Reseting Site's password");
    	encryptedPassword = null;
    	sitePasswordAuthorized = false;
    }
    else
    {	
    	String newPassword = CipherUtil.getInstance().encrypt(password);
        logcat.debug("Site password encrypting");    	
        encryptedPassword = newPassword;
        sitePasswordAuthorized = true;
    }
  }

  public String getPassword() {

	// The stored value is decrypted on every call, and no plain-text copy is cached.
	String decryptedPassword = CipherUtil.getInstance().decrypt(encryptedPassword);
    logcat.debug("---DECRYPTED site password"); 
	return decryptedPassword;  
  }

  /**
   * A site holds no user name or last given password. The getters always return an empty string,
   * and the setters discard their argument.
   */
  public String getUserName() {
    return "";
  }

  public void setUserName(String userName) {

  }

  public String getLastGivenPassword() {
    return "";
  }

  public void setLastGivenPassword(String password) {
  }
  private boolean firstAuthorizationRequest=true;
  /**
   * This returns true once setPassword has stored a password. Otherwise only the first call checks
   * for a stored password, for example one set through setEncryptedPassword. Every later call
   * returns false, even when that first check failed.
   */
  public boolean getSitePasswordAuthorization() {

    if(sitePasswordAuthorized)
      return true;

    else if(firstAuthorizationRequest==false)
      return false;
    else
      {
	firstAuthorizationRequest = false;

	if(hasPassword())
	{
	  return true;
	}
      else 
	return false;
      }
  }
  /**
   * Only setPassword changes this flag; setEncryptedPassword leaves it as it is.
   */
  private boolean sitePasswordAuthorized = false;
  public boolean isSitePasswordAuthorized() {
    return sitePasswordAuthorized;
  }

  public boolean hasPassword() {
	// This checks the stored ciphertext without decrypting it.
	if(encryptedPassword != null)  
		return true;
	  
	return false;
  }

  public boolean isPasswordsEqual(String pwd) {

	// The input is encrypted and compared to the stored ciphertext. A match relies on encrypt
	// giving the same text for the same input.
    return CipherUtil.getInstance().encrypt(pwd).equals(encryptedPassword);	  
  }

/**
 * This returns a new list of the SEDevice entries in list order, so changing it does not change
 * the site. getAllDevices creates the list if needed.
 */
public List getSEDevices() {
	ArrayList seDevices = new ArrayList();
	Iterator iter = getAllDevices().iterator();
	while(iter.hasNext())
	{
	   Object obj = iter.next();
	   if(obj instanceof SEDevice)
		  seDevices.add(obj);
	}
	return seDevices;
}
} //SiteImpl
