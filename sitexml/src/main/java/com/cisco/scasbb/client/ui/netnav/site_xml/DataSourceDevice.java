package com.cisco.scasbb.client.ui.netnav.site_xml;

/**
 * A representation of the model object '<em><b>Data Source Device</b></em>'. <!-- end-user-doc -->
 *
 * @model
 * @generated
 */
public interface DataSourceDevice extends Device {

	/**
	 * Returns the value of the '<em><b>Driver</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Driver</em>' attribute isn't clear, there really should be more of a description
	 * here...
	 * </p>
	 * <!-- end-user-doc -->
	 *
	 * @return the value of the '<em>Driver</em>' attribute.
	 * @see #setDriver(String)
	 * @model required="true" keys="driver"
	 * @generated
	 */
	String getDriver();

	/**
	 * Sets the value of the '{@link com.cisco.scasbb.client.ui.netnav.site_xml.DataSourceDevice#getDriver
	 * <em>Driver</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 *
	 * @param value
	 *            the new value of the '<em>Driver</em>' attribute.
	 * @see #getDriver()
	 * @generated
	 */
	void setDriver(String value);
	
    /**
     * Returns the value of the '<em><b>Url</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Url</em>' attribute isn't clear, there really should be more of a description
     * here...
     * </p>
     * <!-- end-user-doc -->
     *
     * @return the value of the '<em>Url</em>' attribute.
     * @see #setUrl(String)
     * @model keys="url" required="true"
     * @generated
     */
	String getUrl();

	/**
	 * Sets the value of the '{@link com.cisco.scasbb.client.ui.netnav.site_xml.DataSourceDevice#getUrl
	 * <em>Url</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 *
	 * @param value
	 *            the new value of the '<em>Url</em>' attribute.
	 * @see #getUrl()
	 * @generated
	 */
	void setUrl(String value);

	/**
	 * Returns the value of the '<em><b>User</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>User</em>' attribute isn't clear, there really should be more of a description
	 * here...
	 * </p>
	 * <!-- end-user-doc -->
	 *
	 * @return the value of the '<em>User</em>' attribute.
	 * @see #setUser(String)
	 * @model required="true" keys="user"
	 * @generated
	 */
	String getUser();

	/**
	 * Sets the value of the '{@link com.cisco.scasbb.client.ui.netnav.site_xml.DataSourceDevice#getUser <em>User</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 *
	 * @param value
	 *            the new value of the '<em>User</em>' attribute.
	 * @see #getUser()
	 * @generated
	 */
	void setUser(String value);

} // DataSourceDevice
