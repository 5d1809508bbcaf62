/*
 * Holds a network device's settings as an EMF object: name, notes, IP range, user name, an
 * encrypted password, a read-only community string and a PRPC port, with the device contained in a
 * site. Each attribute setter updates its field and, when listeners are attached, sends a SET
 * notification with the old and new values; the reflective eGet, eSet, eUnset and eIsSet route
 * feature ids to these accessors. setSite, eInverseAdd and eBasicRemoveFromContainer work together
 * so the site's all-devices list and the device's container change as one step. Passwords are
 * passed in as plain text, stored encrypted through CipherUtil and decrypted when read.
 */
package com.cisco.scasbb.client.ui.netnav.site_xml.impl;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlPackage;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;
import com.lorsaza.apps.engage.common.CipherUtil;

import java.util.Properties;

import org.apache.log4j.Category;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Feature ids: 0 name, 1 notes, 2 address, 3 encryptedPassword, 4 userName,
 * 5 site (container), 6 community, 7 PRPC port.
 */
public class DeviceImpl extends EObjectImpl implements Device {



	private static Category logcat = Category.getInstance(DeviceImpl.class);
	
	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected static final String NAME_EDEFAULT = "device";

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getNotes() <em>Notes</em>}' attribute.
	 * @see #getNotes()
	 */
	protected static final String NOTES_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getNotes() <em>Notes</em>}' attribute.
	 * @see #getNotes()
	 */
	protected String notes = NOTES_EDEFAULT;

	/**
	 * The default value of the '{@link #getAddress() <em>Address</em>}' attribute.
	 * @see #getAddress()
	 */
	protected static final IPRange ADDRESS_EDEFAULT = IPRange.createIPRange("1.1.1.1");

	/**
	 * The cached value of the '{@link #getAddress() <em>Address</em>}' attribute.
	 * @see #getAddress()
	 */
	protected IPRange address = ADDRESS_EDEFAULT;

	/**
	 * The default value of the '{@link #getEncryptedPassword() <em>Encrypted Password</em>}' attribute.
	 * @see #getEncryptedPassword()
	 */
	protected static final String ENCRYPTED_PASSWORD_EDEFAULT = null;
	protected static final String USER_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getEncryptedPassword() <em>Encrypted Password</em>}' attribute.
	 * @see #getEncryptedPassword()
	 */
	protected String encryptedPassword = ENCRYPTED_PASSWORD_EDEFAULT;

	/**
	 * Holds the last plain-text password passed to setPassword, unencrypted. It is never null,
	 * because a null input is stored as the empty string.
	 */
	protected String lastGivenPassword = "";
	protected String userName = USER_NAME_EDEFAULT;
	
	protected static final String COMMUNITY_EDEFAULT = null;
	
	protected String community = COMMUNITY_EDEFAULT;
	/**
	 * Copy of the last community set through setROCommunity, with null stored as the empty string.
	 */
	protected String lastCommunity = "";
	
	protected static final String PRPC_PORT_EDEFAULT = "14374";
	protected String prpcPort = PRPC_PORT_EDEFAULT;
	
	
	protected DeviceImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return Site_xmlPackage.eINSTANCE.getDevice();
	}

	public String getName() {
		return name;
	}

	/**
	 * A notification is built only when eNotificationRequired reports listeners, so plain updates
	 * allocate nothing. The notes, address, password, user name, community and port setters follow
	 * the same pattern.
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, Site_xmlPackage.DEVICE__NAME, oldName, name));
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String newNotes) {
		String oldNotes = notes;
		notes = newNotes;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, Site_xmlPackage.DEVICE__NOTES, oldNotes, notes));
	}

	public IPRange getAddress() {
		return address;
	}

	public void setAddress(IPRange newAddress) {
		IPRange oldAddress = address;
		address = newAddress;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, Site_xmlPackage.DEVICE__ADDRESS, oldAddress, address));
	}

	public String getEncryptedPassword() {
		return encryptedPassword;
	}

	/**
	 * Stores the value exactly as given; setPassword is the path that encrypts plain text first.
	 */
	public void setEncryptedPassword(String newPassword) {
		String oldPassword = encryptedPassword;
		encryptedPassword = newPassword;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, Site_xmlPackage.DEVICE__ENCRYPTED_PASSWORD, oldPassword, encryptedPassword));
	}


	
	/**
	 * Returns the containing site, or null when the device is not contained as a site device.
	 * @see #setSite(Site)
	 */
	public Site getSite() {
		// A device held by a container through any other feature is reported as having no site.
		if (eContainerFeatureID != Site_xmlPackage.DEVICE__SITE) return null;
		return (Site)eContainer;
	}

	/**
	 * Sets the containing site, updating the site's devices (feature 3 on Site).
	 * @see #getSite()
	 */
	public void setSite(Site newSite) {
		// Work is needed when the target differs from the current container, or when it is the
		// same object but holds the device through another feature. Otherwise only a notification
		// with equal old and new values is sent.
		if (newSite != eContainer || (eContainerFeatureID != Site_xmlPackage.DEVICE__SITE && newSite != null)) {
			// Rejects a new site that is already inside this device, because that would form a
			// containment cycle.
			if (EcoreUtil.isAncestor(this, newSite))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString());
			// The device leaves the old site, joins the new site's all-devices list, and then
			// records the container. All notifications gather in one chain and are sent together
			// at the end, so listeners see the move only after both sides agree.
			NotificationChain msgs = null;
			if (eContainer != null)
				msgs = eBasicRemoveFromContainer(msgs);
			if (newSite != null)
				msgs = ((InternalEObject)newSite).eInverseAdd(this, Site_xmlPackage.SITE__ALL_DEVICES, Site.class, msgs);
			msgs = eBasicSetContainer((InternalEObject)newSite, Site_xmlPackage.DEVICE__SITE, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, Site_xmlPackage.DEVICE__SITE, newSite, newSite));
	}
	

	/**
	 * Runs when a site adds this device from its side. The device detaches from any previous
	 * container first, so it belongs to only one container at a time; other ids go to EMF's
	 * dynamic handling.
	 */
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case Site_xmlPackage.DEVICE__SITE:
					if (eContainer != null)
						msgs = eBasicRemoveFromContainer(msgs);
					return eBasicSetContainer(otherEnd, Site_xmlPackage.DEVICE__SITE, msgs);
				default:
					return eDynamicInverseAdd(otherEnd, featureID, baseClass, msgs);
			}
		}
		if (eContainer != null)
			msgs = eBasicRemoveFromContainer(msgs);
		return eBasicSetContainer(otherEnd, featureID, msgs);
	}

	/**
	 * Counterpart of eInverseAdd: when a site lets the device go, the device's part is to clear
	 * its container pointer.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case Site_xmlPackage.DEVICE__SITE:
					return eBasicSetContainer(null, Site_xmlPackage.DEVICE__SITE, msgs);
				default:
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	/**
	 * eContainer must be non-null; the callers shown here check this first. The site feature maps
	 * to the site's all-devices list, so the site drops the device from that list.
	 */
	public NotificationChain eBasicRemoveFromContainer(NotificationChain msgs) {
		if (eContainerFeatureID >= 0) {
			switch (eContainerFeatureID) {
				case Site_xmlPackage.DEVICE__SITE:
					return eContainer.eInverseRemove(this, Site_xmlPackage.SITE__ALL_DEVICES, Site.class, msgs);
				default:
					return eDynamicBasicRemoveFromContainer(msgs);
			}
		}
		// For a one-way containment, EOPPOSITE_FEATURE_BASE minus the stored id gives the
		// container's own feature id, for example -1 - (-3) = 2.
		return eContainer.eInverseRemove(this, EOPPOSITE_FEATURE_BASE - eContainerFeatureID, null, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case Site_xmlPackage.DEVICE__NAME:
				return getName();
			case Site_xmlPackage.DEVICE__NOTES:
				return getNotes();
			case Site_xmlPackage.DEVICE__ADDRESS:
				return getAddress();
			case Site_xmlPackage.DEVICE__ENCRYPTED_PASSWORD:
				return getEncryptedPassword();
			case Site_xmlPackage.DEVICE__USER_NAME:
				return getUserName();
			case Site_xmlPackage.DEVICE__SITE:
				return getSite();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case Site_xmlPackage.DEVICE__NAME:
				setName((String)newValue);
				return;
			case Site_xmlPackage.DEVICE__NOTES:
				setNotes((String)newValue);
				return;
			case Site_xmlPackage.DEVICE__ADDRESS:
				setAddress((IPRange)newValue);
				return;
			case Site_xmlPackage.DEVICE__ENCRYPTED_PASSWORD:
				setEncryptedPassword((String)newValue);
				return;
			case Site_xmlPackage.DEVICE__USER_NAME:
				setUserName((String)newValue);
				return;
			case Site_xmlPackage.DEVICE__SITE:
				setSite((Site)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	/**
	 * Resets each attribute to its declared default, so the name returns to "device" and notes to
	 * null. The site case detaches the device.
	 */
	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case Site_xmlPackage.DEVICE__NAME:
				setName(NAME_EDEFAULT);
				return;
			case Site_xmlPackage.DEVICE__NOTES:
				setNotes(NOTES_EDEFAULT);
				return;
			case Site_xmlPackage.DEVICE__ADDRESS:
				setAddress(ADDRESS_EDEFAULT);
				return;
			case Site_xmlPackage.DEVICE__ENCRYPTED_PASSWORD:
				setEncryptedPassword(ENCRYPTED_PASSWORD_EDEFAULT);
				return;
			case Site_xmlPackage.DEVICE__USER_NAME:
				setUserName(USER_NAME_EDEFAULT);
				return;
			case Site_xmlPackage.DEVICE__SITE:
				setSite((Site)null);
				return;
		}
		eDynamicUnset(eFeature);
	}

	/**
	 * An attribute counts as set when it differs from its default. Notes is set whenever it is
	 * non-null, while address is set only when IPRange.equals finds it differs from the default
	 * range.
	 */
	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case Site_xmlPackage.DEVICE__NAME:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case Site_xmlPackage.DEVICE__NOTES:
				return NOTES_EDEFAULT == null ? notes != null : !NOTES_EDEFAULT.equals(notes);
			case Site_xmlPackage.DEVICE__ADDRESS:
				return ADDRESS_EDEFAULT == null ? address != null : !ADDRESS_EDEFAULT.equals(address);
			case Site_xmlPackage.DEVICE__ENCRYPTED_PASSWORD:
				return ENCRYPTED_PASSWORD_EDEFAULT == null ? encryptedPassword != null : !ENCRYPTED_PASSWORD_EDEFAULT.equals(encryptedPassword);
			case Site_xmlPackage.DEVICE__USER_NAME:
				return USER_NAME_EDEFAULT == null ? userName != null : !USER_NAME_EDEFAULT.equals(userName);
			case Site_xmlPackage.DEVICE__SITE:
				return getSite() != null;
		}
		return eDynamicIsSet(eFeature);
	}

	public String toString() {
		// A proxy prints only the base form; for other devices the text includes the encrypted
		// password, not the plain one.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		result.append(name);
		result.append(", notes: ");
		result.append(notes);
		result.append(", address: ");
		result.append(address);
		result.append(", encryptedPassword: ");
		result.append(encryptedPassword);
		result.append(", userName: ");
		result.append(userName);
		result.append(')');
		return result.toString();
	}

	/**
	 * Null clears the stored password; any other value is encrypted first. The field is written
	 * directly, so unlike setEncryptedPassword no notification is sent, and the plain value is
	 * also kept as the last given password.
	 */
	public void setPassword(String password) {
           if (password == null)
        	   encryptedPassword = null;
           else {
	           String newPassword = CipherUtil.getInstance().encrypt(password);
	           logcat.debug("ENCRYPTED password of device " + getName());
	           encryptedPassword = newPassword;
           }
           setLastGivenPassword(password);
	}

	/**
	 * If no password is stored, it logs an error and returns the empty string instead of null;
	 * otherwise it returns the decrypted text.
	 */
	public String getPassword() {
		if (encryptedPassword == null) {
			logcat.error("There was no password configured for the device " + getName());
			return "";
		}
		String decryptedPassword = CipherUtil.getInstance().decrypt(encryptedPassword);
		logcat.debug("---DECRYPTED password of device " + getName());
		return decryptedPassword;
	}

	public boolean isPasswordsEqual(String password) {
		// Compares encrypted texts, not plain texts, so it returns true only if encrypting the
		// same input gives the same text each time. A non-null result never equals a missing
		// stored password.
		return CipherUtil.getInstance().encrypt(password).equals(encryptedPassword);
	}

	public boolean hasPassword() {
		if (encryptedPassword != null)
			return true;
		else
			return false;
	}

	public void setLastGivenPassword(String password) {
		lastGivenPassword = password == null ? "" : password;
	}

	public String getLastGivenPassword() {
		return lastGivenPassword;
	}

	public String getTypeAsString() {
		return null;
	}

	public String getEntityType() {
		return null;
	}

	public String getEntityName() {
		return getName();
	}

	/**
	 * Every value must be non-null, because Properties rejects null. The address entry is the
	 * IPRange's address text, and the password entry is the decrypted password, or the empty
	 * string when none is stored.
	 */
	public Properties getEntityProperties() {
		Properties prop = new Properties();
		prop.put("name", getName());
		prop.put("address", getAddress().getAddress());
		prop.put("password", getPassword());
		return prop;
	}

	public boolean testAttribute(Object target, String name, String value) {
		// Only the entityType attribute is tested, against this device's entity type; a CM device
		// returns true for the value "cm".
		if ("entityType".equals(name) && getEntityType().equals(value))
			return true;

		return false;
	}

	public void setUserName(String newUserName) {
		String oldUserName = userName;
		userName = newUserName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, Site_xmlPackage.DEVICE__USER_NAME, oldUserName, userName));
	}

	public String getUserName() {
		return userName;
	}

	public String getROCommunity() {
		return community;
	}

	/**
	 * Notifies with the SE device community id, then copies the new value into the last-community
	 * field, with null becoming the empty string.
	 */
	public void setROCommunity(String newCommunity) {
		String oldCommunity = community;
		community = newCommunity;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, Site_xmlPackage.SE_DEVICE__RO_COMMUNITY, oldCommunity, community));
		setLastROCommunity(community);
	}
	
	public String getLastROCommunity() {
		return lastCommunity;
	}
	
	public void setLastROCommunity(String community) {
		lastCommunity = community == null ? "" : community;
	}
	
	public boolean hasCommunity() {
		if (community != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Notifies with the SE device port id; unlike the community setter, it keeps no copy of the
	 * last value.
	 */
	public void setPRPCPort(String newPRPCPort) {
		String oldPRPCPort = prpcPort;
		prpcPort = newPRPCPort;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, Site_xmlPackage.SE_DEVICE__PRPC_PORT, oldPRPCPort, prpcPort));
	}

	public String getPRPCPort() {
		return prpcPort;
	}
}
