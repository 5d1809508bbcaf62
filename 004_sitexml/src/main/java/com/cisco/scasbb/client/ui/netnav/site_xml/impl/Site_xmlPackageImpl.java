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
        super("http:///com/cisco/scasbb/client/ui/netnav/site_xml.ecore", Site_xmlFactory.eINSTANCE);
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
            return (Site_xmlPackage) EPackage.Registry.INSTANCE.getEPackage("http:///com/cisco/scasbb/client/ui/netnav/site_xml.ecore");

        // Obtain or create the package
        Site_xmlPackageImpl theSite_xmlPackage = (Site_xmlPackageImpl) (EPackage.Registry.INSTANCE
                .getEPackage("http:///com/cisco/scasbb/client/ui/netnav/site_xml.ecore") instanceof Site_xmlPackageImpl
                ? EPackage.Registry.INSTANCE.getEPackage("http:///com/cisco/scasbb/client/ui/netnav/site_xml.ecore")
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
        cmAndDataSourceDeviceEClass = createEClass(0);

        cmDeviceEClass = createEClass(1);

        dataSourceDeviceEClass = createEClass(2);
        createEAttribute(dataSourceDeviceEClass, 6);
        createEAttribute(dataSourceDeviceEClass, 7);
        createEAttribute(dataSourceDeviceEClass, 8);

        deviceEClass = createEClass(3);
        createEAttribute(deviceEClass, 0);
        createEAttribute(deviceEClass, 1);
        createEAttribute(deviceEClass, 2);
        createEAttribute(deviceEClass, 3);
        createEAttribute(deviceEClass, 4);
        createEReference(deviceEClass, 5);

        seDeviceEClass = createEClass(4);
        createEAttribute(seDeviceEClass, 6);
        createEAttribute(seDeviceEClass, 7);

        smDeviceEClass = createEClass(5);

        siteEClass = createEClass(6);
        createEAttribute(siteEClass, 0);
        createEAttribute(siteEClass, 1);
        createEAttribute(siteEClass, 2);
        createEReference(siteEClass, 3);

        siteManagerEClass = createEClass(7);
        createEAttribute(siteManagerEClass, 0);
        createEReference(siteManagerEClass, 1);

        // Create data types
        ipRangeEDataType = createEDataType(8);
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
        setName("site_xml");
        setNsPrefix("com.cisco.scasbb.client.ui.netnav.site_xml");
        setNsURI("http:///com/cisco/scasbb/client/ui/netnav/site_xml.ecore");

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
        createResource("http:///com/cisco/scasbb/client/ui/netnav/site_xml.ecore");
    }

} //Site_xmlPackageImpl
