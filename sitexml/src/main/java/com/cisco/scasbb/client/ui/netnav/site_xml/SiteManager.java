package com.cisco.scasbb.client.ui.netnav.site_xml;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '
 * <em><b>Site Manager</b></em>'.
 * <!-- end-user-doc -->
 * <!-- begin-model-doc -->
 * A single site Manager contains a list of sites, and can be thought of as the root object for a model file.
 * <!-- end-model-doc -->
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager#getName <em>Name</em>}</li>
 * <li>{@link com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager#getSites <em>Sites</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlPackage#getSiteManager()
 * @model
 * @generated
 */
public interface SiteManager extends EObject {

	/**
	 * @generated
	 */
	String getName();

	/**
	 * @generated
	 */
	void setName(String value);

	/**
	 * Returns the value of the '<em><b>Sites</b></em>' containment reference list.
	 * The list contents are of type {@link com.cisco.scasbb.client.ui.netnav.site_xml.Site}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Sites</em>' containment reference list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 *
	 * @return the value of the '<em>Sites</em>' containment reference list.
	 * @see com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlPackage#getSiteManager_Sites()
	 * @model containment="true" resolveProxies="false"
	 * @generated
	 */
	EList getSites();
}
