package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.HttpUrlFlavorItem;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Http Url Flavor Item</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.HttpUrlFlavorItemImpl#getHostSuffix <em>Host Suffix</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.HttpUrlFlavorItemImpl#getUriPrefix <em>Uri Prefix</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.HttpUrlFlavorItemImpl#getUriSuffix <em>Uri Suffix</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.HttpUrlFlavorItemImpl#getParamsPrefix <em>Params Prefix</em>}</li>
 * </ul>
 * </p>
 * <!-- end-user-doc -->
 * @generated
 */
public class HttpUrlFlavorItemImpl extends EObjectImpl implements HttpUrlFlavorItem {
    /**
     * The default value of the '{@link #getHostSuffix() <em>Host Suffix</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getHostSuffix()
     * @generated
     * @ordered
     */
    protected static final String HOST_SUFFIX_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getHostSuffix() <em>Host Suffix</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getHostSuffix()
     * @generated
     * @ordered
     */
    protected String hostSuffix = HOST_SUFFIX_EDEFAULT;

    /**
     * The default value of the '{@link #getUriPrefix() <em>Uri Prefix</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUriPrefix()
     * @generated
     * @ordered
     */
    protected static final String URI_PREFIX_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getUriPrefix() <em>Uri Prefix</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUriPrefix()
     * @generated
     * @ordered
     */
    protected String uriPrefix = URI_PREFIX_EDEFAULT;

    /**
     * The default value of the '{@link #getUriSuffix() <em>Uri Suffix</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUriSuffix()
     * @generated
     * @ordered
     */
    protected static final String URI_SUFFIX_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getUriSuffix() <em>Uri Suffix</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUriSuffix()
     * @generated
     * @ordered
     */
    protected String uriSuffix = URI_SUFFIX_EDEFAULT;

    /**
     * The default value of the '{@link #getParamsPrefix() <em>Params Prefix</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getParamsPrefix()
     * @generated
     * @ordered
     */
    protected static final String PARAMS_PREFIX_EDEFAULT = null;
	/**
     * Separator that URI prefix and suffix values are made to start with.
     */
    private static final char HTTP_URL_PATH_SEPARATOR = '/';
    /**
     * The cached value of the '{@link #getParamsPrefix() <em>Params Prefix</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getParamsPrefix()
     * @generated
     * @ordered
     */
    protected String paramsPrefix = PARAMS_PREFIX_EDEFAULT;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected HttpUrlFlavorItemImpl() {
        super();
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected EClass eStaticClass() {
        return ClassificationPackage.eINSTANCE.getHttpUrlFlavorItem();
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public String getHostSuffix() {
        return hostSuffix;
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setHostSuffix(String newHostSuffix) {
        String oldHostSuffix = hostSuffix;
        hostSuffix = newHostSuffix;
        if (newHostSuffix != null) {
			hostSuffix = newHostSuffix.toLowerCase();
		}
        if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldHostSuffix, hostSuffix));
		}
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public String getUriPrefix() {
        return uriPrefix;
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setUriPrefix(String newUriPrefix) {
        String oldUriPrefix = uriPrefix;
        uriPrefix = formatPathValue(newUriPrefix);
        if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldUriPrefix, uriPrefix));
		}
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public String getUriSuffix() {
        return uriSuffix;
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setUriSuffix(String newUriSuffix) {
        String oldUriSuffix = uriSuffix;
        uriSuffix = formatPathValue(newUriSuffix);
        
        if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldUriSuffix, uriSuffix));
		}
    }

	
    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public String getParamsPrefix() {
        return paramsPrefix;
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setParamsPrefix(String newParamsPrefix) {
        String oldParamsPrefix = paramsPrefix;
        paramsPrefix = newParamsPrefix;
        if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldParamsPrefix, paramsPrefix));		
		}
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Object eGet(EStructuralFeature eFeature, boolean resolve) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case 0:
                return getHostSuffix();
            case 1:
                return getUriPrefix();
            case 2:
                return getUriSuffix();
            case 3:
                return getParamsPrefix();
        }
        return eDynamicGet(eFeature, resolve);
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void eSet(EStructuralFeature eFeature, Object newValue) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case 0:
                setHostSuffix((String)newValue);
                return;
            case 1:
                setUriPrefix((String)newValue);
                return;
            case 2:
                setUriSuffix((String)newValue);
                return;
            case 3:
                setParamsPrefix((String)newValue);
                return;
        }
        eDynamicSet(eFeature, newValue);
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void eUnset(EStructuralFeature eFeature) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case 0:
                setHostSuffix(HOST_SUFFIX_EDEFAULT);
                return;
            case 1:
                setUriPrefix(URI_PREFIX_EDEFAULT);
                return;
            case 2:
                setUriSuffix(URI_SUFFIX_EDEFAULT);
                return;
            case 3:
                setParamsPrefix(PARAMS_PREFIX_EDEFAULT);
                return;
        }
        eDynamicUnset(eFeature);
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean eIsSet(EStructuralFeature eFeature) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case 0:
                return HOST_SUFFIX_EDEFAULT == null ? hostSuffix != null : !HOST_SUFFIX_EDEFAULT.equals(hostSuffix);
            case 1:
                return URI_PREFIX_EDEFAULT == null ? uriPrefix != null : !URI_PREFIX_EDEFAULT.equals(uriPrefix);
            case 2:
                return URI_SUFFIX_EDEFAULT == null ? uriSuffix != null : !URI_SUFFIX_EDEFAULT.equals(uriSuffix);
            case 3:
                return PARAMS_PREFIX_EDEFAULT == null ? paramsPrefix != null : !PARAMS_PREFIX_EDEFAULT.equals(paramsPrefix);
        }
        return eDynamicIsSet(eFeature);
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public String toString() {
        if (eIsProxy()) {
			return super.toString();
		}

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (hostSuffix: ");
        result.append(hostSuffix);
        result.append(", uriPrefix: ");
        result.append(uriPrefix);
        result.append(", uriSuffix: ");
        result.append(uriSuffix);
        result.append(", paramsPrefix: ");
        result.append(paramsPrefix);
        result.append(')');
        return result.toString();
    }

	/**
	 * <!-- begin-user-doc -->
	 *
	 * HTTP URL flavors should always start with:
	 * #   - a '/' or a wild card.
	 * #
	 * <!-- end-user-doc -->
	 * <!-- begin-model-doc -->
	 * @return The Formatted Path.
	 * <!-- end-model-doc -->
	 * @generated
	 */
	private String formatPathValue(String path) {
		
		if (path != null){
			if(!path.startsWith("*")) {
			    if(!isStartWithPathSeparator(path)) {
			        return prependPathSeparator(path);
			    }
			}
		}
		
		return path;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * <!-- begin-model-doc -->
	 * @param path path to prepend the path separator to.
	 * @return String with path separator prepended.
	 * <!-- end-model-doc -->
	 * @generated NOT
	 */
	private String prependPathSeparator(final String path) {
	    return new StringBuilder(String.valueOf(HTTP_URL_PATH_SEPARATOR)).append(path).toString();
	}
	
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * <!-- begin-model-doc -->
	 * @param path String to check if it starts with path separator.
	 * @return True if path starts with path separator.
	 * <!-- end-model-doc -->
	 * @generated NOT
	 */
	private boolean isStartWithPathSeparator(final String path) {
	    if(path.length() > 0) {
	        if(path.charAt(0) == HTTP_URL_PATH_SEPARATOR)
	            return true;
	    }
	    return false;
	}
}
