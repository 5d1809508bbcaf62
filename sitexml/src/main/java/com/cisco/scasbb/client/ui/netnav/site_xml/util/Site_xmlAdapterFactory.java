package com.cisco.scasbb.client.ui.netnav.site_xml.util;

import com.cisco.scasbb.client.ui.netnav.site_xml.CMDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.DataSourceDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.SMDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlPackage;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model. <!--
 * end-user-doc -->
 * @see com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlPackage
 * @generated
 */
public class Site_xmlAdapterFactory extends AdapterFactoryImpl {
	/**
	 * The cached model package. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected static Site_xmlPackage modelPackage;

	/**
	 * Creates an instance of the adapter factory. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated
	 */
	public Site_xmlAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = Site_xmlPackage.eINSTANCE;
		}
	}

	/**
	 * Returns whether this factory is applicable for the type of the object.
	 * <!-- begin-user-doc --> This implementation returns <code>true</code>
	 * if the object is either the model's package or is an instance object of
	 * the model. <!-- end-user-doc -->
	 * @return whether this factory is applicable for the type of the object.
	 * @generated
	 */
	public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			return ((EObject) object).eClass().getEPackage() == modelPackage;
		}
		return false;
	}

	/**
	 * The switch that delegates to the <code>createXXX</code> methods. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected Site_xmlSwitch modelSwitch = new Site_xmlSwitch() {
		public Object caseCMDevice(CMDevice object) {
			return createCMDeviceAdapter();
		}

		public Object caseDataSourceDevice(DataSourceDevice object) {
			return createDataSourceDeviceAdapter();
		}

		public Object caseDevice(Device object) {
			return createDeviceAdapter();
		}

		public Object caseSEDevice(SEDevice object) {
			return createSEDeviceAdapter();
		}

		public Object caseSMDevice(SMDevice object) {
			return createSMDeviceAdapter();
		}

		public Object caseSite(Site object) {
			return createSiteAdapter();
		}

		public Object caseSiteManager(SiteManager object) {
			return createSiteManagerAdapter();
		}

		public Object defaultCase(EObject object) {
			return createEObjectAdapter();
		}
	};

	/**
	 * Creates an adapter for the <code>target</code>. <!-- begin-user-doc -->
	 * This default implementation simply delegates to the
	 * <code>createXXX</code> methods. <!-- end-user-doc -->
	 * @param target
	 *            the object to adapt.
	 * @return the adapter for the <code>target</code>.
	 * @generated
	 */
	public Adapter createAdapter(Notifier target) {
		return (Adapter) modelSwitch.doSwitch((EObject) target);
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.cisco.scasbb.client.ui.netnav.site_xml.CMDevice
	 * <em>CM Device</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the
	 * cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.cisco.scasbb.client.ui.netnav.site_xml.CMDevice
	 * @generated
	 */
	public Adapter createCMDeviceAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a CM and data source device. <!-- begin-user-doc -->
	 * This default implementation returns null. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @generated
	 */
	public Adapter createCMAndDataSourceDeviceAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.cisco.scasbb.client.ui.netnav.site_xml.DataSourceDevice
	 * <em>Data Source Device</em>}'. <!-- begin-user-doc --> This
	 * default implementation returns null so that we can easily ignore
	 * cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.cisco.scasbb.client.ui.netnav.site_xml.DataSourceDevice
	 * @generated
	 */
	public Adapter createDataSourceDeviceAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.cisco.scasbb.client.ui.netnav.site_xml.Device
	 * <em>Device</em>}'. <!-- begin-user-doc --> This default implementation
	 * returns null so that we can easily ignore cases; it's useful to ignore a
	 * case when inheritance will catch all the cases anyway. <!-- end-user-doc
	 * -->
	 * @return the new adapter.
	 * @see com.cisco.scasbb.client.ui.netnav.site_xml.Device
	 * @generated
	 */
	public Adapter createDeviceAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice
	 * <em>SE Device</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the
	 * cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice
	 * @generated
	 */
	public Adapter createSEDeviceAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.cisco.scasbb.client.ui.netnav.site_xml.SMDevice
	 * <em>SM Device</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the
	 * cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.cisco.scasbb.client.ui.netnav.site_xml.SMDevice
	 * @generated
	 */
	public Adapter createSMDeviceAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.cisco.scasbb.client.ui.netnav.site_xml.Site
	 * <em>Site</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the
	 * cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.cisco.scasbb.client.ui.netnav.site_xml.Site
	 * @generated
	 */
	public Adapter createSiteAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager
	 * <em>Site Manager</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the
	 * cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager
	 * @generated
	 */
	public Adapter createSiteManagerAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for the default case. <!-- begin-user-doc -->
	 * This default implementation returns null. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @generated
	 */
	public Adapter createEObjectAdapter() {
		return null;
	}

}
