package com.cisco.scasbb.client.ui.netnav.site_xml.impl;

import com.cisco.scasbb.client.ui.netnav.site_xml.DataSourceDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlPackage;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;

import java.util.Properties;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Data Source Device</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.cisco.scasbb.client.ui.netnav.site_xml.impl.DataSourceDeviceImpl#getDriver <em>Driver</em>}</li>
 *   <li>{@link com.cisco.scasbb.client.ui.netnav.site_xml.impl.DataSourceDeviceImpl#getUrl <em>Url</em>}</li>
 *   <li>{@link com.cisco.scasbb.client.ui.netnav.site_xml.impl.DataSourceDeviceImpl#getUser <em>User</em>}</li>
 * </ul>
 * </p>
 */
public class DataSourceDeviceImpl extends DeviceImpl implements DataSourceDevice {
  /**
     * The default value of the '{@link #getDriver() <em>Driver</em>}' attribute.
     * @see #getDriver()
     */
  protected static final String DRIVER_EDEFAULT = null;
  /**
     * The cached value of the '{@link #getDriver() <em>Driver</em>}' attribute.
     * @see #getDriver()
     */
  protected String driver = DRIVER_EDEFAULT;

  /**
     * The default value of the '{@link #getUrl() <em>Url</em>}' attribute.
     * @see #getUrl()
     */
  protected static final String URL_EDEFAULT = null;
  /**
     * The cached value of the '{@link #getUrl() <em>Url</em>}' attribute.
     * @see #getUrl()
     */
  protected String url = URL_EDEFAULT;

  /**
     * The default value of the '{@link #getUser() <em>User</em>}' attribute.
     * @see #getUser()
     */
  protected static final String USER_EDEFAULT = null;
  /**
     * The cached value of the '{@link #getUser() <em>User</em>}' attribute.
     * @see #getUser()
     */
  protected String user = USER_EDEFAULT;

  /**
   * Instances are made by Site_xmlFactoryImpl.createDataSourceDevice, not constructed directly.
   */
  protected DataSourceDeviceImpl() {
    super();
  }

  protected EClass eStaticClass() {
    return Site_xmlPackage.eINSTANCE.getDataSourceDevice();
  }

  /**
     * Returns the value of the '<em><b>Driver</b></em>' attribute.
     * @return the value of the '<em>Driver</em>' attribute.
     * @see #setDriver(String)
     */
  public String getDriver() {
    return driver;
  }

  /**
     * Sets the value of the '{@link #getDriver <em>Driver</em>}' attribute.
     * @param newDriver the new value of the '<em>Driver</em>' attribute.
     * @see #getDriver()
     */
  public void setDriver(String newDriver) {
    // The old value is kept before the assignment so listeners get both old and new values. ID 6
    // must match case 6 in eGet, eSet, eUnset and eIsSet.
    String oldDriver = driver;
    driver = newDriver;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, Site_xmlPackage.DATA_SOURCE_DEVICE__DRIVER, oldDriver, driver));
  }

  /**
     * Returns the value of the '<em><b>Url</b></em>' attribute.
     * @return the value of the '<em>Url</em>' attribute.
     * @see #setUrl(String)
     */
  public String getUrl() {
    return url;
  }

  /**
     * Sets the value of the '{@link #getUrl <em>Url</em>}' attribute.
     * @param newUrl the new value of the '<em>Url</em>' attribute.
     * @see #getUrl()
     */
  public void setUrl(String newUrl) {
    String oldUrl = url;
    url = newUrl;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, Site_xmlPackage.DATA_SOURCE_DEVICE__URL, oldUrl, url));
  }

  /**
     * Returns the value of the '<em><b>User</b></em>' attribute.
     * @return the value of the '<em>User</em>' attribute.
     * @see #setUser(String)
     */
  public String getUser() {
    return user;
  }

  /**
     * Sets the value of the '{@link #getUser <em>User</em>}' attribute.
     * @param newUser the new value of the '<em>User</em>' attribute.
     * @see #getUser()
     */
  public void setUser(String newUser) {
    String oldUser = user;
    user = newUser;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, Site_xmlPackage.DATA_SOURCE_DEVICE__USER, oldUser, user));
  }

  /**
   * Feature 5 is the owning site. Before the device joins a new site it is detached from its
   * current container, so it never sits in two sites' device lists. Negative IDs skip the switch
   * and take the same detach-then-set path.
   */
  public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
    if (featureID >= 0) {
      switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
        case Site_xmlPackage.DATA_SOURCE_DEVICE__SITE:
          if (eContainer != null)
            msgs = eBasicRemoveFromContainer(msgs);
          return eBasicSetContainer(otherEnd, Site_xmlPackage.DATA_SOURCE_DEVICE__SITE, msgs);
        default:
          return eDynamicInverseAdd(otherEnd, featureID, baseClass, msgs);
      }
    }
    if (eContainer != null)
      msgs = eBasicRemoveFromContainer(msgs);
    return eBasicSetContainer(otherEnd, featureID, msgs);
  }

  /**
   * The site side is already removing this device from its list, so only the container slot is
   * cleared here. Calling back into the site would repeat the removal.
   */
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
    if (featureID >= 0) {
      switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
        case Site_xmlPackage.DATA_SOURCE_DEVICE__SITE:
          return eBasicSetContainer(null, Site_xmlPackage.DATA_SOURCE_DEVICE__SITE, msgs);
        default:
          return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
      }
    }
    return eBasicSetContainer(null, featureID, msgs);
  }

  /**
   * A device held under feature 5 lives in the site's allDevices list, so the removal is sent to
   * that list. A negative container ID is mapped back to the container's feature with
   * EOPPOSITE_FEATURE_BASE.
   */
  public NotificationChain eBasicRemoveFromContainer(NotificationChain msgs) {
    if (eContainerFeatureID >= 0) {
      switch (eContainerFeatureID) {
        case Site_xmlPackage.DATA_SOURCE_DEVICE__SITE: // contained in the site's allDevices list (feature 3)
          return eContainer.eInverseRemove(this, Site_xmlPackage.SITE__ALL_DEVICES, Site.class, msgs);
        default:
          return eDynamicBasicRemoveFromContainer(msgs);
      }
    }
    return eContainer.eInverseRemove(this, EOPPOSITE_FEATURE_BASE - eContainerFeatureID, null, msgs);
  }

  /**
   * IDs 0 to 5 are attributes and the site reference taken from DeviceImpl, and 6 to 8 belong to
   * this class. The numbering must stay aligned with the notification IDs used in the setters.
   */
  public Object eGet(EStructuralFeature eFeature, boolean resolve) {
    switch (eDerivedStructuralFeatureID(eFeature)) {
      case Site_xmlPackage.DATA_SOURCE_DEVICE__NAME:
        return getName();
      case Site_xmlPackage.DATA_SOURCE_DEVICE__NOTES:
        return getNotes();
      case Site_xmlPackage.DATA_SOURCE_DEVICE__ADDRESS:
        return getAddress();
      case Site_xmlPackage.DATA_SOURCE_DEVICE__ENCRYPTED_PASSWORD:
        return getEncryptedPassword();
      case Site_xmlPackage.DATA_SOURCE_DEVICE__USER_NAME:
        return getUserName();
      case Site_xmlPackage.DATA_SOURCE_DEVICE__SITE:
        return getSite();
      case Site_xmlPackage.DATA_SOURCE_DEVICE__DRIVER:
        return getDriver();
      case Site_xmlPackage.DATA_SOURCE_DEVICE__URL:
        return getUrl();
      case Site_xmlPackage.DATA_SOURCE_DEVICE__USER:
        return getUser();
    }
    return eDynamicGet(eFeature, resolve);
  }

  public void eSet(EStructuralFeature eFeature, Object newValue) {
    switch (eDerivedStructuralFeatureID(eFeature)) {
      case Site_xmlPackage.DATA_SOURCE_DEVICE__NAME:
        setName((String)newValue);
        return;
      case Site_xmlPackage.DATA_SOURCE_DEVICE__NOTES:
        setNotes((String)newValue);
        return;
      case Site_xmlPackage.DATA_SOURCE_DEVICE__ADDRESS:
        setAddress((IPRange)newValue);
        return;
      case Site_xmlPackage.DATA_SOURCE_DEVICE__ENCRYPTED_PASSWORD:
        setEncryptedPassword((String)newValue);
        return;
      case Site_xmlPackage.DATA_SOURCE_DEVICE__USER_NAME:
        setUserName((String)newValue);
        return;
      case Site_xmlPackage.DATA_SOURCE_DEVICE__SITE:
        setSite((Site)newValue);
        return;
      case Site_xmlPackage.DATA_SOURCE_DEVICE__DRIVER:
        setDriver((String)newValue);
        return;
      case Site_xmlPackage.DATA_SOURCE_DEVICE__URL:
        setUrl((String)newValue);
        return;
      case Site_xmlPackage.DATA_SOURCE_DEVICE__USER:
        setUser((String)newValue);
        return;
    }
    eDynamicSet(eFeature, newValue);
  }

  public void eUnset(EStructuralFeature eFeature) {
    switch (eDerivedStructuralFeatureID(eFeature)) {
      // The name resets to its default "device", not to null.
      case Site_xmlPackage.DATA_SOURCE_DEVICE__NAME:
        setName(NAME_EDEFAULT);
        return;
      case Site_xmlPackage.DATA_SOURCE_DEVICE__NOTES:
        setNotes(NOTES_EDEFAULT);
        return;
      case Site_xmlPackage.DATA_SOURCE_DEVICE__ADDRESS:
        setAddress(ADDRESS_EDEFAULT);
        return;
      case Site_xmlPackage.DATA_SOURCE_DEVICE__ENCRYPTED_PASSWORD:
        setEncryptedPassword(ENCRYPTED_PASSWORD_EDEFAULT);
        return;
      case Site_xmlPackage.DATA_SOURCE_DEVICE__USER_NAME:
        setUserName(USER_NAME_EDEFAULT);
        return;
      case Site_xmlPackage.DATA_SOURCE_DEVICE__SITE:
        setSite((Site)null);
        return;
      case Site_xmlPackage.DATA_SOURCE_DEVICE__DRIVER:
        setDriver(DRIVER_EDEFAULT);
        return;
      case Site_xmlPackage.DATA_SOURCE_DEVICE__URL:
        setUrl(URL_EDEFAULT);
        return;
      case Site_xmlPackage.DATA_SOURCE_DEVICE__USER:
        setUser(USER_EDEFAULT);
        return;
    }
    eDynamicUnset(eFeature);
  }

  /**
   * With null defaults, any non-null value counts as set, an empty string included.
   */
  public boolean eIsSet(EStructuralFeature eFeature) {
    switch (eDerivedStructuralFeatureID(eFeature)) {
      case Site_xmlPackage.DATA_SOURCE_DEVICE__NAME:
        return !NAME_EDEFAULT.equals(name);
      case Site_xmlPackage.DATA_SOURCE_DEVICE__NOTES:
        return NOTES_EDEFAULT == null ? notes != null : !NOTES_EDEFAULT.equals(notes);
      case Site_xmlPackage.DATA_SOURCE_DEVICE__ADDRESS:
        return ADDRESS_EDEFAULT == null ? address != null : !ADDRESS_EDEFAULT.equals(address);
      case Site_xmlPackage.DATA_SOURCE_DEVICE__ENCRYPTED_PASSWORD:
        return ENCRYPTED_PASSWORD_EDEFAULT == null ? encryptedPassword != null : !ENCRYPTED_PASSWORD_EDEFAULT.equals(encryptedPassword);
      case Site_xmlPackage.DATA_SOURCE_DEVICE__USER_NAME:
        return USER_NAME_EDEFAULT == null ? userName != null : !USER_NAME_EDEFAULT.equals(userName);
      case Site_xmlPackage.DATA_SOURCE_DEVICE__SITE:
        return getSite() != null;
      case Site_xmlPackage.DATA_SOURCE_DEVICE__DRIVER:
        return DRIVER_EDEFAULT == null ? driver != null : !DRIVER_EDEFAULT.equals(driver);
      case Site_xmlPackage.DATA_SOURCE_DEVICE__URL:
        return URL_EDEFAULT == null ? url != null : !URL_EDEFAULT.equals(url);
      case Site_xmlPackage.DATA_SOURCE_DEVICE__USER:
        return USER_EDEFAULT == null ? user != null : !USER_EDEFAULT.equals(user);
    }
    return eDynamicIsSet(eFeature);
  }

  /**
   * This is a fixed label for every data source device.
   */
  public String getTypeAsString() {
    return "Database";
  }

  public String getEntityType() {
    return "data source";
  }
  /**
   * This adds up to three entries to the inherited ones. Properties.put throws NullPointerException
   * on a null value, and user, url and driver all default to null, so one still unset is left out.
   */
  public Properties getEntityProperties() {
    Properties prop = super.getEntityProperties();
    if (getUser() != null) prop.put("user", getUser());
    if (getUrl() != null) prop.put("url", getUrl());
    if (getDriver() != null) prop.put("driver", getDriver());
    return prop;
  }

} //DataSourceDeviceImpl
