/*
 * Builds the site model's objects and converts its IP range data type to and from text. create
 * matches the classifier ID of the given class and returns a new object from the matching create
 * method, and createFromString and convertToString do the same for data types. An unknown ID
 * throws IllegalArgumentException that names the class or datatype. The factory keeps no state of
 * its own, and it sits in the same package as the implementations, so it can call the protected
 * constructors of the site and data source device.
 */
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

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class Site_xmlFactoryImpl extends EFactoryImpl implements Site_xmlFactory {
  /**
   * Each call returns a new object with its features at their defaults. For example, a data source
   * device starts with null driver, url and user, and it has no site until it is placed in a
   * site's device list.
   */
  public EObject create(EClass eClass) {
    switch (eClass.getClassifierID()) {
      case Site_xmlPackage.CM_DEVICE: return createCMDevice();
      case 2: return createDataSourceDevice();
      case Site_xmlPackage.DEVICE: return createDevice();
      case Site_xmlPackage.SE_DEVICE: return createSEDevice();
      case Site_xmlPackage.SM_DEVICE: return createSMDevice();
      case Site_xmlPackage.SITE: return createSite();
      case Site_xmlPackage.SITE_MANAGER: return createSiteManager();
      default:
        throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
    }
  }

  /**
   * IP range is the only data type handled here. Any other datatype throws rather than returning
   * null.
   */
  public Object createFromString(EDataType eDataType, String initialValue) {
    switch (eDataType.getClassifierID()) {
      case Site_xmlPackage.IP_RANGE:
        return createIPRangeFromString(eDataType, initialValue);
      default:
        throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
    }
  }

  public String convertToString(EDataType eDataType, Object instanceValue) {
    switch (eDataType.getClassifierID()) {
      case Site_xmlPackage.IP_RANGE:
        return convertIPRangeToString(eDataType, instanceValue);
      default:
        throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
    }
  }

  public CMDevice createCMDevice() {
    CMDeviceImpl cmDevice = new CMDeviceImpl();
    return cmDevice;
  }

  public DataSourceDevice createDataSourceDevice() {
    DataSourceDeviceImpl dataSourceDevice = new DataSourceDeviceImpl();
    return dataSourceDevice;
  }

  public Device createDevice() {
    DeviceImpl device = new DeviceImpl();
    return device;
  }

  public SEDevice createSEDevice() {
    SEDeviceImpl seDevice = new SEDeviceImpl();
    return seDevice;
  }

  public SMDevice createSMDevice() {
    SMDeviceImpl smDevice = new SMDeviceImpl();
    return smDevice;
  }

  public Site createSite() {
    SiteImpl site = new SiteImpl();
    return site;
  }

  public SiteManager createSiteManager() {
    SiteManagerImpl siteManager = new SiteManagerImpl();
    return siteManager;
  }

  /**
   * Parsing, including how malformed text is treated, is left entirely to IPRange.createIPRange.
   */
  public IPRange createIPRangeFromString(EDataType eDataType, String initialValue) {
    return IPRange.createIPRange(initialValue);
  }

  /**
   * A null value gives null instead of throwing. Any other value must be an IPRange, and its own
   * toString supplies the text.
   */
  public String convertIPRangeToString(EDataType eDataType, Object instanceValue) {
    if (instanceValue == null) return null;
    return ((IPRange)instanceValue).toString();
  }

  /**
   * This casts the package that this factory instance belongs to.
   */
  public Site_xmlPackage getSite_xmlPackage() {
    return (Site_xmlPackage)getEPackage();
  }

  /**
   * This reads the package singleton directly, so callers need no factory instance.
   */
  public static Site_xmlPackage getPackage() {
    return Site_xmlPackage.eINSTANCE;
  }

} //Site_xmlFactoryImpl
