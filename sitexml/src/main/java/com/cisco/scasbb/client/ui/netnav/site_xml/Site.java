package com.cisco.scasbb.client.ui.netnav.site_xml;

import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Site</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.cisco.scasbb.client.ui.netnav.site_xml.Site#getName <em>Name</em>}</li>
 * <li>{@link com.cisco.scasbb.client.ui.netnav.site_xml.Site#getVersion <em>Version</em>}</li>
 * <li>{@link com.cisco.scasbb.client.ui.netnav.site_xml.Site#getAllDevices <em>All Devices</em>}</li>
 * <li>{@link com.cisco.scasbb.client.ui.netnav.site_xml.Site#getEncryptedPassword <em>Encrypted Password</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlPackage#getSite()
 * @model
 * @generated
 */
public interface Site extends EObject, IPasswordManager {

	// -------------------------- OTHER METHODS --------------------------
	
	
	/**
	 * @generated
	 */
	String getName();

	/**
	 * @generated
	 */
	void setName(String value);

	/**
	 * @generated
	 */
	String getVersion();

	/**
	 * @generated
	 */
	void setVersion(String value);

	/**
	 * Returns the value of the '<em><b>All Devices</b></em>' containment reference list. The list contents are of type
	 * {@link com.cisco.scasbb.client.ui.netnav.site_xml.Device}. It is bidirectional and its opposite is '
	 * {@link com.cisco.scasbb.client.ui.netnav.site_xml.Device#getSite <em>Site</em>}'. <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>All Devices</em>' containment reference list isn't clear, there really should be more
	 * of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 *
	 * @return the value of the '<em>All Devices</em>' containment reference list.
	 * @see com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlPackage#getSite_AllDevices()
	 * @see com.cisco.scasbb.client.ui.netnav.site_xml.Device#getSite
	 * @model opposite="site" containment="true" resolveProxies="false"
	 * @generated
	 */
	EList getAllDevices();

	/**
	 * @generated
	 */
	boolean getSitePasswordAuthorization();

	boolean isSitePasswordAuthorized();

	boolean hasPassword();

	List getSEDevices();
}
