/*
 * Turns flavor items into lookup-table keys. A lazily built descriptor list says which attribute
 * of each flavor item class fills which key position, and getKeyValueForObjectAndKeyIndex reads
 * that attribute from an item and normalizes it. Normalizing upper-cases uriPrefix values that
 * hold a percent sign, puts a leading slash on URL URI prefixes and suffixes, and escapes colons
 * in URL, cookie and referer attributes. The default table entry added by the base class is
 * suppressed for the HTTP content category and cookie flavor types.
 */
package com.cisco.scasbb.backend.classification.apply;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.FlavorType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class FlavorsAdaptor extends BaseFlavorAdaptor {

    private static final char HTTP_URL_PATH_SEPARATOR = '/';

    /**
     * Cache for getFlavorKeyDescriptors; it stays null until the first call builds it, and later
     * calls return the same list.
     */
    private ArrayList keyDescriptors;

    @Override
	protected List getFlavorKeyDescriptors() {
        if (keyDescriptors != null) {
            return keyDescriptors;
        }
        
        keyDescriptors = new ArrayList();
        
        // http urls
        addDescription(cp.getHttpUrlFlavorItem(), 0, cp.getHttpUrlFlavorItem_HostSuffix());
        // Positions count from 0 within each item class. URL and referer use 0 to 3 (host suffix,
        // URI prefix, URI suffix, params prefix), cookies use 0 and 1, and user agent and host
        // name use only 0.
        addDescription(cp.getHttpUrlFlavorItem(), 1, cp.getHttpUrlFlavorItem_UriPrefix());
        addDescription(cp.getHttpUrlFlavorItem(), 2, cp.getHttpUrlFlavorItem_UriSuffix());
        addDescription(cp.getHttpUrlFlavorItem(), 3, cp.getHttpUrlFlavorItem_ParamsPrefix());

        // user agents
        addDescription(cp.getUserAgentFlavorItem(), 0, cp.getUserAgentFlavorItem_UserAgent());

        // cookies
        addDescription(cp.getHttpCookiesFlavorItem(), 0, cp.getHttpCookiesFlavorItem_Prefix());
        addDescription(cp.getHttpCookiesFlavorItem(), 1, cp.getHttpCookiesFlavorItem_Suffix());

        // referer
        addDescription(cp.getHTTPRefererFlavorItem(), 0, cp.getHttpRefererFlavorItem_HostSuffix());
        addDescription(cp.getHTTPRefererFlavorItem(), 1, cp.getHttpRefererFlavorItem_UriPrefix());
        addDescription(cp.getHTTPRefererFlavorItem(), 2, cp.getHttpRefererFlavorItem_UriSuffix());
        addDescription(cp.getHTTPRefererFlavorItem(), 3, cp.getHttpRefererFlavorItem_ParamsPrefix());
        
        // servers
        addDescription(cp.getHostNameFlavorItem(), 0, cp.getHostNameFlavorItem_HostSuffix());
        
        return keyDescriptors;
    }

    
    @Override
	protected Object getKeyValueForObjectAndKeyIndex(EObject key, int keyIndex) {
        // The index-sorted descriptors are built once, from the class of the first key seen, and
        // reused for every later key.
        if (descriptorByKeyIndex == null) {
            EClass keyClass = key.eClass();
            descriptorByKeyIndex = sortKeyDescriptorsByKeyIndex(keyClass);
        }
        EStructuralFeature feature = descriptorByKeyIndex[keyIndex].getFeature();
        // A key position with no feature yields a null key part.
        if (feature == null) {
            return null;
        }
        String keyValue = (String)key.eGet(feature);
        // When this branch applies, a percent-encoded prefix is upper-cased as a whole, so 'a%2fb'
        // becomes 'A%2FB'.
        if (feature.getName() == "uriPrefix"){
        	if(keyValue != null && keyValue.contains("%"))
        	{
        		keyValue = keyValue.toUpperCase();
        	} 
        }
        return formatKeyValue(feature, keyValue);
    }
    
    /**
     * Applies the slash first and the colon escape second, so 'a:b' as a URL URI prefix becomes
     * '/a\:b'. A null value passes through unchanged.
     */
    private Object formatKeyValue(EStructuralFeature feature, String keyValue) {
        // Values starting with '*' keep their wildcard form, while an empty string becomes '/',
        // since startsWithPathSeparator is false for it.
        if ((feature == cp.getHttpUrlFlavorItem_UriPrefix() ||
                feature == cp.getHttpUrlFlavorItem_UriSuffix()) &&
            keyValue != null &&
            !keyValue.startsWith("*") &&
                !startsWithPathSeparator(keyValue)) {
            // for uriPrefix / uriSuffix attributes, prepend leading separator
            keyValue = prependPathSeparator(keyValue);
        }
        
        // The replacement string is the regex replacement for backslash-colon, so each ':' becomes
        // '\:' in the result.
        if ((feature == cp.getHttpUrlFlavorItem_HostSuffix() ||
                feature == cp.getHttpUrlFlavorItem_ParamsPrefix() || 
                feature == cp.getHttpUrlFlavorItem_UriPrefix() ||
                feature == cp.getHttpUrlFlavorItem_UriSuffix()) &&
                keyValue != null &&
                keyValue.contains(":")) {
            // escaping a colon in http url attributes if any. 
            keyValue = keyValue.replaceAll(":", "\\\\:");
        } 
        // Cookie and referer attributes are escaped but never get the leading slash here, and user
        // agent and host name values are returned as read.
        if ((feature == cp.getHttpCookiesFlavorItem_Prefix() ||
                feature == cp.getHttpCookiesFlavorItem_Suffix() ||
                feature == cp.getHttpRefererFlavorItem_HostSuffix() ||
                feature == cp.getHttpRefererFlavorItem_ParamsPrefix() || 
                feature == cp.getHttpRefererFlavorItem_UriPrefix() ||
                feature == cp.getHttpRefererFlavorItem_UriSuffix()) &&
                keyValue != null &&
                keyValue.contains(":")) {
            // escaping a colon in http cookie and referer attributes if any. 
            keyValue = keyValue.replaceAll(":", "\\\\:");
        } 
        return keyValue;
    }

    private String prependPathSeparator(String keyValue) {
    	return HTTP_URL_PATH_SEPARATOR + keyValue;
	}
    
    private boolean startsWithPathSeparator(String keyValue) {
		if (keyValue.length() > 0 && keyValue.charAt(0) == HTTP_URL_PATH_SEPARATOR) {
			return true;
		}
		else {
			return false;
		}
	}

    private void addDescription(EClass flavorItemClass, int keyPosition, EStructuralFeature feature) {
        keyDescriptors.add(FlavorKeyDescriptor.create(flavorItemClass, keyPosition, feature, null));
    }

    private ClassificationPackage cp = ClassificationPackage.eINSTANCE;
    /**
     * Indexed by key position; filled on first use in getKeyValueForObjectAndKeyIndex.
     */
    private FlavorKeyDescriptor[] descriptorByKeyIndex;


	protected FlavorsAdaptor(ClassificationConfiguration config) {
	    super(config);
	}

    /**
     * Overridden to avoid adding a default entry for the HTTP content category
     * and HTTP cookie flavor LUTs.
     */
    @Override
	protected void addDefaultEntry(Map result) {
        if (this.getFlavorType() != FlavorType.HTTP_CONTENT_CATEGORY_LITERAL && this.getFlavorType() != FlavorType.HTTP_COOKIE_LITERAL) {
            super.addDefaultEntry(result);
        }
    }

}
