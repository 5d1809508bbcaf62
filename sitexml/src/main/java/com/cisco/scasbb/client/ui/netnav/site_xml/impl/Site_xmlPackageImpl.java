package com.cisco.scasbb.client.ui.netnav.site_xml.impl;

import com.cisco.scasbb.client.ui.netnav.site_xml.CMDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.DataSourceDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.SMDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlPackage;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Package</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class Site_xmlPackageImpl extends EPackageImpl implements Site_xmlPackage {
    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private EClass cmAndDataSourceDeviceEClass = null;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private EClass cmDeviceEClass = null;

    private EClass dataSourceDeviceEClass = null;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private EClass deviceEClass = null;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private EClass seDeviceEClass = null;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private EClass smDeviceEClass = null;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private EClass siteEClass = null;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private EClass siteManagerEClass = null;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private EDataType ipRangeEDataType = null;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #init()
     * @generated
     */
    private Site_xmlPackageImpl() {
        super(eNS_URI, Site_xmlFactory.eINSTANCE);
    }

    /**
     * <!-- begin-user-doc -->
     * Set once {@link #init()} has created and initialized the package.
     * <!-- end-user-doc -->
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory
     * @generated
     */
    private static boolean isInited = false;

    public static Site_xmlPackage init() {
        if (isInited)
            return (Site_xmlPackage) EPackage.Registry.INSTANCE.getEPackage(eNS_URI);

        // Obtain or create the package
        Site_xmlPackageImpl theSite_xmlPackage = (Site_xmlPackageImpl) (EPackage.Registry.INSTANCE
                .getEPackage(eNS_URI) instanceof Site_xmlPackageImpl
                ? EPackage.Registry.INSTANCE.getEPackage(eNS_URI)
                : new Site_xmlPackageImpl());

        isInited = true;

        // Create package meta-data objects
        theSite_xmlPackage.createPackageContents();

        // Initialize created meta-data
        theSite_xmlPackage.initializePackageContents();

        // Mark meta-data to indicate it can't be changed
        theSite_xmlPackage.freeze();

        return theSite_xmlPackage;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public EClass getCMAndDataSourceDevice() {
        return cmAndDataSourceDeviceEClass;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public EClass getCMDevice() {
        return cmDeviceEClass;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public EClass getDataSourceDevice() {
        return dataSourceDeviceEClass;
    }

    public EAttribute getDataSourceDevice_Driver() {
        return (EAttribute) dataSourceDeviceEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getDataSourceDevice_Url() {
        return (EAttribute) dataSourceDeviceEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getDataSourceDevice_User() {
        return (EAttribute) dataSourceDeviceEClass.getEStructuralFeatures().get(2);
    }

    public EClass getDevice() {
        return deviceEClass;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public EAttribute getDevice_Name() {
        return (EAttribute) deviceEClass.getEStructuralFeatures().get(0);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public EAttribute getDevice_Notes() {
        return (EAttribute) deviceEClass.getEStructuralFeatures().get(1);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public EAttribute getDevice_Address() {
        return (EAttribute) deviceEClass.getEStructuralFeatures().get(2);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public EAttribute getDevice_EncryptedPassword() {
        return (EAttribute) deviceEClass.getEStructuralFeatures().get(3);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public EReference getDevice_Site() {
        return (EReference) deviceEClass.getEStructuralFeatures().get(5);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public EAttribute getDevice_UserName() {
        return (EAttribute) deviceEClass.getEStructuralFeatures().get(4);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public EClass getSEDevice() {
        return seDeviceEClass;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public EClass getSMDevice() {
        return smDeviceEClass;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public EClass getSite() {
        return siteEClass;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public EAttribute getSite_Name() {
        return (EAttribute) siteEClass.getEStructuralFeatures().get(0);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public EAttribute getSite_Version() {
        return (EAttribute) siteEClass.getEStructuralFeatures().get(1);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public EAttribute getSite_EncryptedPassword() {
        return (EAttribute) siteEClass.getEStructuralFeatures().get(2);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public EReference getSite_AllDevices() {
        return (EReference) siteEClass.getEStructuralFeatures().get(3);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public EClass getSiteManager() {
        return siteManagerEClass;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public EAttribute getSiteManager_Name() {
        return (EAttribute) siteManagerEClass.getEStructuralFeatures().get(0);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public EReference getSiteManager_Sites() {
        return (EReference) siteManagerEClass.getEStructuralFeatures().get(1);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public EDataType getIPRange() {
        return ipRangeEDataType;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Site_xmlFactory getSite_xmlFactory() {
        return (Site_xmlFactory) getEFactoryInstance();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private boolean isCreated = false;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void createPackageContents() {
        if (isCreated)
            return;
        isCreated = true;

        // Create classes and their features
        cmAndDataSourceDeviceEClass = createEClass(CM_AND_DATA_SOURCE_DEVICE);

        cmDeviceEClass = createEClass(CM_DEVICE);

        dataSourceDeviceEClass = createEClass(2);
        createEAttribute(dataSourceDeviceEClass, DATA_SOURCE_DEVICE__DRIVER);
        createEAttribute(dataSourceDeviceEClass, DATA_SOURCE_DEVICE__URL);
        createEAttribute(dataSourceDeviceEClass, DATA_SOURCE_DEVICE__USER);

        deviceEClass = createEClass(DEVICE);
        createEAttribute(deviceEClass, DEVICE__NAME);
        createEAttribute(deviceEClass, DEVICE__NOTES);
        createEAttribute(deviceEClass, DEVICE__ADDRESS);
        createEAttribute(deviceEClass, DEVICE__ENCRYPTED_PASSWORD);
        createEAttribute(deviceEClass, DEVICE__USER_NAME);
        createEReference(deviceEClass, DEVICE__SITE);

        seDeviceEClass = createEClass(SE_DEVICE);
        createEAttribute(seDeviceEClass, SE_DEVICE__RO_COMMUNITY);
        createEAttribute(seDeviceEClass, SE_DEVICE__PRPC_PORT);

        smDeviceEClass = createEClass(SM_DEVICE);

        siteEClass = createEClass(SITE);
        createEAttribute(siteEClass, SITE__NAME);
        createEAttribute(siteEClass, SITE__VERSION);
        createEAttribute(siteEClass, SITE__ENCRYPTED_PASSWORD);
        createEReference(siteEClass, SITE__ALL_DEVICES);

        siteManagerEClass = createEClass(SITE_MANAGER);
        createEAttribute(siteManagerEClass, SITE_MANAGER__NAME);
        createEReference(siteManagerEClass, SITE_MANAGER__SITES);

        // Create data types
        ipRangeEDataType = createEDataType(IP_RANGE);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private boolean isInitialized = false;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void initializePackageContents() {
        if (isInitialized)
            return;
        isInitialized = true;

        // Initialize package
        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);

        // Add supertypes to classes
        cmAndDataSourceDeviceEClass.getESuperTypes().add(this.getDevice());
        cmDeviceEClass.getESuperTypes().add(this.getDevice());
        dataSourceDeviceEClass.getESuperTypes().add(this.getDevice());
        seDeviceEClass.getESuperTypes().add(this.getDevice());
        smDeviceEClass.getESuperTypes().add(this.getDevice());

        // Initialize classes and features; add operations and parameters
        initEClass(cmAndDataSourceDeviceEClass, null, "CMAndDataSourceDevice", IS_ABSTRACT, !IS_INTERFACE,
                !IS_GENERATED_INSTANCE_CLASS);

        initEClass(cmDeviceEClass, CMDevice.class, "CMDevice", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);

        initEClass(dataSourceDeviceEClass, DataSourceDevice.class, "DataSourceDevice", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getDataSourceDevice_Driver(), ecorePackage.getEString(), "driver", null, 0, 1,
                DataSourceDevice.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDataSourceDevice_Url(), ecorePackage.getEString(), "url", null, 0, 1,
                DataSourceDevice.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDataSourceDevice_User(), ecorePackage.getEString(), "user", null, 0, 1,
                DataSourceDevice.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);

        initEClass(deviceEClass, Device.class, "Device", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getDevice_Name(), ecorePackage.getEString(), "name", null, 0, 1, Device.class, !IS_TRANSIENT,
                !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDevice_Notes(), ecorePackage.getEString(), "notes", null, 0, 1, Device.class, !IS_TRANSIENT,
                !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDevice_Address(), this.getIPRange(), "address", null, 0, 1, Device.class, !IS_TRANSIENT,
                !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDevice_EncryptedPassword(), ecorePackage.getEString(), "encryptedPassword", null, 0, 1,
                Device.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);
        initEReference(getDevice_Site(), this.getSite(), this.getSite_AllDevices(), "site", null, 0, 1, Device.class,
                IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDevice_UserName(), ecorePackage.getEString(), "username", null, 0, 1, Device.class,
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(seDeviceEClass, SEDevice.class, "SEDevice", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        initEAttribute((EAttribute) seDeviceEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(),
                "roCommunity", null, 0, 1, SEDevice.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE,
                !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute((EAttribute) seDeviceEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(),
                "prpcPort", "14374", 0, 1, SEDevice.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE,
                !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(smDeviceEClass, SMDevice.class, "SMDevice", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);

        initEClass(siteEClass, Site.class, "Site", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getSite_Name(), ecorePackage.getEString(), "name", null, 0, 1, Site.class, !IS_TRANSIENT,
                !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getSite_Version(), ecorePackage.getEString(), "version", null, 0, 1, Site.class, !IS_TRANSIENT,
                !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getSite_EncryptedPassword(), ecorePackage.getEString(), "encryptedPassword", null, 0, 1,
                Site.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
                IS_ORDERED);
        initEReference(getSite_AllDevices(), this.getDevice(), this.getDevice_Site(), "allDevices", null, 0, -1,
                Site.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(siteManagerEClass, SiteManager.class, "SiteManager", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getSiteManager_Name(), ecorePackage.getEString(), "name", null, 0, 1, SiteManager.class,
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getSiteManager_Sites(), this.getSite(), null, "sites", null, 0, -1, SiteManager.class,
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // Initialize data types
        initEDataType(ipRangeEDataType, IPRange.class, "IPRange", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);

        // Create resource
        createResource(eNS_URI);
    }

} //Site_xmlPackageImpl
