/*
 * JUnit tests of how Site and Device objects from the model factory keep passwords. A site's
 * master password is stored encrypted, can be read back in plain text and sets the session's
 * authorization. Device passwords are encrypted the same way and are cleared once the device
 * leaves its site. The last test checks which properties a partly filled data source reports.
 */
package com.cisco.scasbb.client.ui.netnav.site_xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;

import com.cisco.scasbb.client.ui.netnav.site_xml.impl.DataSourceDeviceImpl;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;

/**
 * The site master password and the device passwords kept encrypted in the model.
 */
public class PasswordTest {

	private final Site_xmlFactory f = Site_xmlFactory.eINSTANCE;

	@Test
	public void sitePasswordAuthorizes() {
		Site site = f.createSite();
		assertFalse(site.isSitePasswordAuthorized());
		site.setPassword("master");
		assertTrue(site.isSitePasswordAuthorized());
		assertTrue(site.getSitePasswordAuthorization());
		assertNotEquals("master", site.getEncryptedPassword());
		assertEquals("master", site.getPassword());
		assertTrue(site.isPasswordsEqual("master"));
		// The comparison is case-sensitive.
		assertFalse(site.isPasswordsEqual("Master"));

		// A site read from a file holds only the encrypted text: not yet authorized in this session.
		Site loaded = f.createSite();
		// Only the encrypted text is copied, so the site has a password but the session has not
		// authorized it.
		loaded.setEncryptedPassword(site.getEncryptedPassword());
		assertFalse(loaded.isSitePasswordAuthorized());
		assertTrue(loaded.getSitePasswordAuthorization());

		// Setting null removes the password and the authorization with it.
		site.setPassword(null);
		assertFalse(site.hasPassword());
		assertFalse(site.isSitePasswordAuthorized());
	}

	@Test
	public void siteWithoutPasswordIsNotAuthorized() {
		Site site = f.createSite();
		assertFalse(site.getSitePasswordAuthorization());
		assertFalse(site.getSitePasswordAuthorization());
	}

	@Test
	public void devicePasswordIsEncryptedAndClearedWhenTheDeviceLeavesItsSite() {
		Site site = f.createSite();
		Device device = f.createSEDevice();
		// The device is added to the site before its password is set; the removal at the end of
		// the test is what clears the password.
		site.getAllDevices().add(device);
		device.setPassword("secret");
		assertTrue(device.hasPassword());
		assertNotEquals("secret", device.getEncryptedPassword());
		assertEquals("secret", device.getPassword());
		assertEquals("secret", device.getLastGivenPassword());
		assertTrue(device.isPasswordsEqual("secret"));
		// A trailing space is not trimmed, so it counts as a different password.
		assertFalse(device.isPasswordsEqual("secret "));

		Device other = f.createCMDevice();
		other.setPassword("secret");
		// The same plain text gives the same encrypted text on two devices of different types.
		assertEquals(device.getEncryptedPassword(), other.getEncryptedPassword());

		site.getAllDevices().remove(device);
		assertFalse(device.hasPassword());
		// After removal the last given password reads as an empty string, not null.
		assertEquals("", device.getLastGivenPassword());
	}

	@Test
	public void deviceWithoutPassword() {
		Device device = f.createCMDevice();
		assertFalse(device.hasPassword());
		assertEquals("", device.getPassword());
		// A device without a password reads as "", yet "" does not match it.
		assertFalse(device.isPasswordsEqual(""));
	}

	@Test
	public void entityPropertiesOfAPartlyFilledDataSource() {
		DataSourceDevice db = f.createDataSourceDevice();
		db.setName("db1");
		db.setAddress(IPRange.createIPRange("10.1.4.1"));
		db.setUrl("jdbc:mysql://10.1.4.1:3306/apricot");
		// getEntityProperties is reached through the impl class.
		Properties prop = ((DataSourceDeviceImpl) db).getEntityProperties();
		assertEquals("db1", prop.getProperty("name"));
		// An unset password is reported as "", while an unset user or driver is absent and reads
		// as null.
		assertEquals("", prop.getProperty("password"));
		assertEquals("jdbc:mysql://10.1.4.1:3306/apricot", prop.getProperty("url"));
		assertNull(prop.getProperty("user"));
		assertNull(prop.getProperty("driver"));
	}
}
