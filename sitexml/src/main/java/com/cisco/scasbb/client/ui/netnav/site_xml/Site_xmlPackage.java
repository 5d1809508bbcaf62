package com.cisco.scasbb.client.ui.netnav.site_xml;

import com.cisco.scasbb.client.ui.netnav.site_xml.impl.Site_xmlPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc -->
 * The <b>Package</b> for the model. It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory
 * @model kind="package"
 * @generated
 */
public interface Site_xmlPackage extends EPackage {

    /**
     * The package name.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	String eNAME = "site_xml";

    /**
     * The package namespace URI.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	String eNS_URI = "http:///com/cisco/scasbb/client/ui/netnav/site_xml.ecore";

    /**
     * The package namespace name.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	String eNS_PREFIX = "com.cisco.scasbb.client.ui.netnav.site_xml";

    /**
     * The singleton instance of the package.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	Site_xmlPackage eINSTANCE = Site_xmlPackageImpl.init();

	/**
     * The meta object id for the '{@link com.cisco.scasbb.client.ui.netnav.site_xml.impl.DeviceImpl <em>Device</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.impl.DeviceImpl
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.impl.Site_xmlPackageImpl#getDevice()
     * @generated
     */
	int DEVICE = 3;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int DEVICE__NAME = 0;

    /**
     * The feature id for the '<em><b>Notes</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int DEVICE__NOTES = 1;

    /**
     * The feature id for the '<em><b>Address</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int DEVICE__ADDRESS = 2;

    /**
     * The feature id for the '<em><b>Encrypted Password</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int DEVICE__ENCRYPTED_PASSWORD = 3;

    /**
     * The feature id for the '<em><b>User Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int DEVICE__USER_NAME = 4;

	/**
     * The feature id for the '<em><b>Site</b></em>' container reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int DEVICE__SITE = 5;

    /**
     * The number of structural features of the '<em>Device</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int DEVICE_FEATURE_COUNT = 6;

    /**
     * The meta object id for the '{@link com.cisco.scasbb.client.ui.netnav.site_xml.impl.CMAndDataSourceDeviceImpl <em>CM And Data Source Device</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.impl.CMAndDataSourceDeviceImpl
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.impl.Site_xmlPackageImpl#getCMAndDataSourceDevice()
     * @generated
     */
	int CM_AND_DATA_SOURCE_DEVICE = 0;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int CM_AND_DATA_SOURCE_DEVICE__NAME = 0;

    /**
     * The feature id for the '<em><b>Notes</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int CM_AND_DATA_SOURCE_DEVICE__NOTES = 1;

    /**
     * The feature id for the '<em><b>Address</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int CM_AND_DATA_SOURCE_DEVICE__ADDRESS = 2;

    /**
     * The feature id for the '<em><b>Encrypted Password</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int CM_AND_DATA_SOURCE_DEVICE__ENCRYPTED_PASSWORD = 3;

    /**
     * The feature id for the '<em><b>User Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int CM_AND_DATA_SOURCE_DEVICE__USER_NAME = 4;

    /**
     * The feature id for the '<em><b>Site</b></em>' container reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int CM_AND_DATA_SOURCE_DEVICE__SITE = 5;

	/**
     * The meta object id for the '{@link com.cisco.scasbb.client.ui.netnav.site_xml.impl.CMDeviceImpl <em>CM Device</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.impl.CMDeviceImpl
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.impl.Site_xmlPackageImpl#getCMDevice()
     * @generated
     */
	int CM_DEVICE = 1;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int CM_DEVICE__NAME = CM_AND_DATA_SOURCE_DEVICE__NAME;

    /**
     * The feature id for the '<em><b>Notes</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int CM_DEVICE__NOTES = CM_AND_DATA_SOURCE_DEVICE__NOTES;

    /**
     * The feature id for the '<em><b>Address</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int CM_DEVICE__ADDRESS = CM_AND_DATA_SOURCE_DEVICE__ADDRESS;

    /**
     * The feature id for the '<em><b>Encrypted Password</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int CM_DEVICE__ENCRYPTED_PASSWORD = CM_AND_DATA_SOURCE_DEVICE__ENCRYPTED_PASSWORD;

    /**
     * The feature id for the '<em><b>User Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int CM_DEVICE__USER_NAME = CM_AND_DATA_SOURCE_DEVICE__USER_NAME;

    /**
     * The feature id for the '<em><b>Site</b></em>' container reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int CM_DEVICE__SITE = CM_AND_DATA_SOURCE_DEVICE__SITE;

    /**
     * The number of structural features of the '<em>CM Device</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int CM_DEVICE_FEATURE_COUNT = DEVICE_FEATURE_COUNT + 0;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int DATA_SOURCE_DEVICE__NAME = CM_AND_DATA_SOURCE_DEVICE__NAME;

    /**
     * The feature id for the '<em><b>Notes</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int DATA_SOURCE_DEVICE__NOTES = CM_AND_DATA_SOURCE_DEVICE__NOTES;

    /**
     * The feature id for the '<em><b>Address</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int DATA_SOURCE_DEVICE__ADDRESS = CM_AND_DATA_SOURCE_DEVICE__ADDRESS;

    /**
     * The feature id for the '<em><b>Encrypted Password</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int DATA_SOURCE_DEVICE__ENCRYPTED_PASSWORD = CM_AND_DATA_SOURCE_DEVICE__ENCRYPTED_PASSWORD;

    /**
     * The feature id for the '<em><b>User Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int DATA_SOURCE_DEVICE__USER_NAME = CM_AND_DATA_SOURCE_DEVICE__USER_NAME;

    /**
     * The feature id for the '<em><b>Site</b></em>' container reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int DATA_SOURCE_DEVICE__SITE = CM_AND_DATA_SOURCE_DEVICE__SITE;

    /**
     * The feature id for the '<em><b>Driver</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int DATA_SOURCE_DEVICE__DRIVER = DEVICE_FEATURE_COUNT + 0;

    /**
     * The feature id for the '<em><b>Url</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int DATA_SOURCE_DEVICE__URL = DEVICE_FEATURE_COUNT + 1;

    /**
     * The feature id for the '<em><b>User</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int DATA_SOURCE_DEVICE__USER = DEVICE_FEATURE_COUNT + 2;

    /**
     * The number of structural features of the '<em>Data Source Device</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int DATA_SOURCE_DEVICE_FEATURE_COUNT = DEVICE_FEATURE_COUNT + 3;

	/**
     * The meta object id for the '{@link com.cisco.scasbb.client.ui.netnav.site_xml.impl.SEDeviceImpl <em>SE Device</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.impl.SEDeviceImpl
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.impl.Site_xmlPackageImpl#getSEDevice()
     * @generated
     */
	int SE_DEVICE = 4;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int SE_DEVICE__NAME = DEVICE__NAME;

    /**
     * The feature id for the '<em><b>Notes</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int SE_DEVICE__NOTES = DEVICE__NOTES;

    /**
     * The feature id for the '<em><b>Address</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int SE_DEVICE__ADDRESS = DEVICE__ADDRESS;

    /**
     * The feature id for the '<em><b>Encrypted Password</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int SE_DEVICE__ENCRYPTED_PASSWORD = DEVICE__ENCRYPTED_PASSWORD;

    /**
     * The feature id for the '<em><b>User Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int SE_DEVICE__USER_NAME = DEVICE__USER_NAME;

    /**
     * The feature id for the '<em><b>Site</b></em>' container reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int SE_DEVICE__SITE = DEVICE__SITE;

    /**
     * The feature id for the '<em><b>RO Community</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SE_DEVICE__RO_COMMUNITY = DEVICE_FEATURE_COUNT + 0;

    /**
     * The feature id for the '<em><b>PRPCPort</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int SE_DEVICE__PRPC_PORT = DEVICE_FEATURE_COUNT + 1;

    /**
     * The number of structural features of the '<em>SE Device</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SE_DEVICE_FEATURE_COUNT = DEVICE_FEATURE_COUNT + 2;

    /**
     * The meta object id for the '{@link com.cisco.scasbb.client.ui.netnav.site_xml.impl.SMDeviceImpl <em>SM Device</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.impl.SMDeviceImpl
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.impl.Site_xmlPackageImpl#getSMDevice()
     * @generated
     */
	int SM_DEVICE = 5;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int SM_DEVICE__NAME = DEVICE__NAME;

    /**
     * The feature id for the '<em><b>Notes</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int SM_DEVICE__NOTES = DEVICE__NOTES;

    /**
     * The feature id for the '<em><b>Address</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int SM_DEVICE__ADDRESS = DEVICE__ADDRESS;

    /**
     * The feature id for the '<em><b>Encrypted Password</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int SM_DEVICE__ENCRYPTED_PASSWORD = DEVICE__ENCRYPTED_PASSWORD;

    /**
     * The feature id for the '<em><b>User Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int SM_DEVICE__USER_NAME = DEVICE__USER_NAME;

    /**
     * The feature id for the '<em><b>Site</b></em>' container reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int SM_DEVICE__SITE = DEVICE__SITE;

    /**
     * The number of structural features of the '<em>SM Device</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int SM_DEVICE_FEATURE_COUNT = DEVICE_FEATURE_COUNT + 0;

    /**
     * The meta object id for the '{@link com.cisco.scasbb.client.ui.netnav.site_xml.impl.SiteImpl <em>Site</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.impl.SiteImpl
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.impl.Site_xmlPackageImpl#getSite()
     * @generated
     */
	int SITE = 6;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int SITE__NAME = 0;

    /**
     * The feature id for the '<em><b>Version</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int SITE__VERSION = 1;

    /**
     * The feature id for the '<em><b>Encrypted Password</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int SITE__ENCRYPTED_PASSWORD = 2;

    /**
     * The feature id for the '<em><b>All Devices</b></em>' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int SITE__ALL_DEVICES = 3;

    /**
     * The number of structural features of the '<em>Site</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int SITE_FEATURE_COUNT = 4;

    /**
     * The meta object id for the '{@link com.cisco.scasbb.client.ui.netnav.site_xml.impl.SiteManagerImpl <em>Site Manager</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.impl.SiteManagerImpl
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.impl.Site_xmlPackageImpl#getSiteManager()
     * @generated
     */
	int SITE_MANAGER = 7;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int SITE_MANAGER__NAME = 0;

    /**
     * The feature id for the '<em><b>Sites</b></em>' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int SITE_MANAGER__SITES = 1;

    /**
     * The number of structural features of the '<em>Site Manager</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int SITE_MANAGER_FEATURE_COUNT = 2;

    /**
     * The meta object id for the '<em>IP Range</em>' data type.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.impl.Site_xmlPackageImpl#getIPRange()
     * @generated
     */
	int IP_RANGE = 8;


    /**
     * Returns the meta object for class '{@link com.cisco.scasbb.client.ui.netnav.site_xml.CMAndDataSourceDevice <em>CM And Data Source Device</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>CM And Data Source Device</em>'.
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.CMAndDataSourceDevice
     * @generated
     */
	EClass getCMAndDataSourceDevice();

	/**
     * Returns the meta object for class '{@link com.cisco.scasbb.client.ui.netnav.site_xml.CMDevice <em>CM Device</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>CM Device</em>'.
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.CMDevice
     * @generated
     */
	EClass getCMDevice();

    /**
     * Returns the meta object for class '{@link com.cisco.scasbb.client.ui.netnav.site_xml.DataSourceDevice <em>Data Source Device</em>}'
     * (classifier id 2) and its attributes driver, url and user (feature ids 6, 7 and 8).
     */
	EClass getDataSourceDevice();

	EAttribute getDataSourceDevice_Driver();

	EAttribute getDataSourceDevice_Url();

	EAttribute getDataSourceDevice_User();

    /**
     * Returns the meta object for class '{@link com.cisco.scasbb.client.ui.netnav.site_xml.Device <em>Device</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Device</em>'.
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.Device
     * @generated
     */
	EClass getDevice();

    /**
     * Returns the meta object for the attribute '{@link com.cisco.scasbb.client.ui.netnav.site_xml.Device#getName <em>Name</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Name</em>'.
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.Device#getName()
     * @see #getDevice()
     * @generated
     */
	EAttribute getDevice_Name();

    /**
     * Returns the meta object for the attribute '{@link com.cisco.scasbb.client.ui.netnav.site_xml.Device#getNotes <em>Notes</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Notes</em>'.
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.Device#getNotes()
     * @see #getDevice()
     * @generated
     */
	EAttribute getDevice_Notes();

    /**
     * Returns the meta object for the attribute '{@link com.cisco.scasbb.client.ui.netnav.site_xml.Device#getAddress <em>Address</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Address</em>'.
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.Device#getAddress()
     * @see #getDevice()
     * @generated
     */
	EAttribute getDevice_Address();

	/**
     * Returns the meta object for the attribute '{@link com.cisco.scasbb.client.ui.netnav.site_xml.Device#getEncryptedPassword <em>Encrypted Password</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Encrypted Password</em>'.
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.Device#getEncryptedPassword()
     * @see #getDevice()
     * @generated
     */
	EAttribute getDevice_EncryptedPassword();

    /**
     * Returns the meta object for the container reference '{@link com.cisco.scasbb.client.ui.netnav.site_xml.Device#getSite <em>Site</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the container reference '<em>Site</em>'.
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.Device#getSite()
     * @see #getDevice()
     * @generated
     */
	EReference getDevice_Site();

    /**
     * Returns the meta object for class '{@link com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice <em>SE Device</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>SE Device</em>'.
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice
     * @generated
     */
	EClass getSEDevice();

    /**
     * Returns the meta object for class '{@link com.cisco.scasbb.client.ui.netnav.site_xml.SMDevice <em>SM Device</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>SM Device</em>'.
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.SMDevice
     * @generated
     */
	EClass getSMDevice();

    /**
     * Returns the meta object for class '{@link com.cisco.scasbb.client.ui.netnav.site_xml.Site <em>Site</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Site</em>'.
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.Site
     * @generated
     */
	EClass getSite();

    /**
     * Returns the meta object for the attribute '{@link com.cisco.scasbb.client.ui.netnav.site_xml.Site#getName <em>Name</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Name</em>'.
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.Site#getName()
     * @see #getSite()
     * @generated
     */
	EAttribute getSite_Name();

    /**
     * Returns the meta object for the attribute '{@link com.cisco.scasbb.client.ui.netnav.site_xml.Site#getVersion <em>Version</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Version</em>'.
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.Site#getVersion()
     * @see #getSite()
     * @generated
     */
	EAttribute getSite_Version();

	/**
     * Returns the meta object for the attribute '{@link com.cisco.scasbb.client.ui.netnav.site_xml.Site#getEncryptedPassword <em>Encrypted Password</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Encrypted Password</em>'.
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.Site#getEncryptedPassword()
     * @see #getSite()
     * @generated
     */
	EAttribute getSite_EncryptedPassword();

	/**
     * Returns the meta object for the containment reference list '{@link com.cisco.scasbb.client.ui.netnav.site_xml.Site#getAllDevices <em>All Devices</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the containment reference list '<em>All Devices</em>'.
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.Site#getAllDevices()
     * @see #getSite()
     * @generated
     */
	EReference getSite_AllDevices();

    /**
     * Returns the meta object for class '{@link com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager <em>Site Manager</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Site Manager</em>'.
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager
     * @generated
     */
	EClass getSiteManager();

    /**
     * Returns the meta object for the attribute '{@link com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager#getName <em>Name</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Name</em>'.
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager#getName()
     * @see #getSiteManager()
     * @generated
     */
	EAttribute getSiteManager_Name();

    /**
     * Returns the meta object for the containment reference list '{@link com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager#getSites <em>Sites</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the containment reference list '<em>Sites</em>'.
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager#getSites()
     * @see #getSiteManager()
     * @generated
     */
	EReference getSiteManager_Sites();

    /**
     * Returns the meta object for data type '{@link com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange <em>IP Range</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for data type '<em>IP Range</em>'.
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange
     * @model instanceClass="com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange"
     * @generated
     */
	EDataType getIPRange();

    /**
     * Returns the factory that creates the instances of the model.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the factory that creates the instances of the model.
     * @generated
     */
	Site_xmlFactory getSite_xmlFactory();

} //Site_xmlPackage
