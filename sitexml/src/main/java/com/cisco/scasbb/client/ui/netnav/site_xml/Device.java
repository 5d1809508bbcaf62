package com.cisco.scasbb.client.ui.netnav.site_xml;

import com.cisco.p3.apps.entities.IEntity;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Device</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.cisco.scasbb.client.ui.netnav.site_xml.Device#getName <em>Name</em>}</li>
 * <li>{@link com.cisco.scasbb.client.ui.netnav.site_xml.Device#getNotes <em>Notes</em>}</li>
 * <li>{@link com.cisco.scasbb.client.ui.netnav.site_xml.Device#getAddress <em>Address</em>}</li>
 * <li>{@link com.cisco.scasbb.client.ui.netnav.site_xml.Device#getUserName <em>User Name</em>}</li>
 * <li>{@link com.cisco.scasbb.client.ui.netnav.site_xml.Device#getSite <em>Site</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlPackage#getDevice()
 * @model
 * @generated
 */
public interface Device extends EObject, IPasswordManager, IEntity {

    // -------------------------- OTHER METHODS --------------------------
    
    /**
     * @generated
     */
    String getName();

    /**
     * @generated
     */
    void setName(String name);

    /**
     * @generated
     */
    String getNotes();

    /**
     * @generated
     */
    void setNotes(String value);

    /**
     * @generated
     */
    IPRange getAddress();

    /**
     * @generated
     */
    void setAddress(IPRange value);

    /**
     * Returns the value of the '<em><b>Site</b></em>' container reference. It is bidirectional and its opposite is
     * '{@link com.cisco.scasbb.client.ui.netnav.site_xml.Site#getAllDevices <em>All Devices</em>}'. <!--
     * begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Site</em>' container reference isn't clear, there really should be more of a
     * description here...
     * </p>
     * <!-- end-user-doc -->
     *
     * @return the value of the '<em>Site</em>' container reference.
     * @see #setSite(Site)
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlPackage#getDevice_Site()
     * @see com.cisco.scasbb.client.ui.netnav.site_xml.Site#getAllDevices
     * @model opposite="allDevices" resolveProxies="false" transient="false"
     * @generated
     */
    Site getSite();

    /**
     * Sets the value of the '{@link com.cisco.scasbb.client.ui.netnav.site_xml.Device#getSite <em>Site</em>}' container
     * reference. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @param value
     *            the new value of the '<em>Site</em>' container reference.
     * @see #getSite()
     * @generated
     */
    void setSite(Site value);

    /**
     * @generated
     */
    String getTypeAsString();

    String getROCommunity();

    void setROCommunity(String comm);

    String getLastROCommunity();

    void setLastROCommunity(String comm);

    boolean hasCommunity();

    void setPRPCPort(String port);

    String getPRPCPort();
}
