package com.cisco.scasbb.client.ui.netnav.site_xml;

import com.cisco.scasbb.client.ui.netnav.site_xml.impl.Site_xmlFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 *
 * @see com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlPackage
 * @generated
 */
public interface Site_xmlFactory extends EFactory {

	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	Site_xmlFactory eINSTANCE = new Site_xmlFactoryImpl();

    /**
     * Returns a new object of class '<em>CM Device</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @return a new object of class '<em>CM Device</em>'.
     * @generated
     */
	CMDevice createCMDevice();

	/**
	 * Returns a new object of class '<em>Data Source Device</em>'.
	 */
	DataSourceDevice createDataSourceDevice();

    /**
     * Returns a new object of class '<em>Device</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @return a new object of class '<em>Device</em>'.
     * @generated
     */
	Device createDevice();

    /**
     * Returns a new object of class '<em>SE Device</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @return a new object of class '<em>SE Device</em>'.
     * @generated
     */
	SEDevice createSEDevice();

    /**
     * Returns a new object of class '<em>SM Device</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @return a new object of class '<em>SM Device</em>'.
     * @generated
     */
	SMDevice createSMDevice();

    /**
     * Returns a new object of class '<em>Site</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @return a new object of class '<em>Site</em>'.
     * @generated
     */
	Site createSite();

    /**
     * Returns a new object of class '<em>Site Manager</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @return a new object of class '<em>Site Manager</em>'.
     * @generated
     */
	SiteManager createSiteManager();

    /**
     * Returns the package supported by this factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @return the package supported by this factory.
     * @generated
     */
	Site_xmlPackage getSite_xmlPackage();

} //Site_xmlFactory
