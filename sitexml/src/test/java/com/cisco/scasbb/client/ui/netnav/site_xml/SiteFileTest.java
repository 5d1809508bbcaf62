/*
 * Saves a SiteManager to a .site_xml file and loads it back through the EMF XMI resource, the way
 * the import and export wizards do. The round trip checks every device type, the stored device
 * attributes, the site's back-reference and that no plain-text password reaches the file. Other
 * tests cover the default port after unset, the parsing rules of IPRange, and a file whose bad
 * address makes loading fail. The package and the file-extension factory are registered once,
 * before any test creates or reads a resource.
 */
package com.cisco.scasbb.client.ui.netnav.site_xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;

/**
 * A site manager saved to a .site_xml file and loaded back, as the import and export wizards do.
 */
public class SiteFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void registerFactory() {
		// Inside the workbench plugin.xml registers the package and the factory for "site_xml".
		Site_xmlPackage.eINSTANCE.getName();
		// Maps the extension to the XMI factory; without it, createResource and getResource find
		// no factory for this file name.
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("site_xml", new XMIResourceFactoryImpl());
	}

	/**
	 * Sets the name and address, then adds the device to the site, and returns the same device for
	 * further setup.
	 */
	private static Device add(Site site, Device device, String name, String address) {
		device.setName(name);
		device.setAddress(IPRange.createIPRange(address));
		site.getAllDevices().add(device);
		return device;
	}

	private SiteManager load(File file) {
		// A fresh resource set each time makes the loaded objects separate from the saved ones;
		// true loads the file on demand, and the root is the first content object.
		Resource resource = new ResourceSetImpl().getResource(URI.createFileURI(file.getAbsolutePath()), true);
		return (SiteManager) resource.getContents().get(0);
	}

	@Test
	public void everyDeviceTypeSavesAndLoadsBack() throws Exception {
		Site_xmlFactory f = Site_xmlFactory.eINSTANCE;
		SiteManager manager = f.createSiteManager();
		manager.setName("mgr");
		Site site = f.createSite();
		site.setName("site1");
		site.setVersion("3.0");
		site.setPassword("master");
		// The site gets its password before it is added to the manager, and the devices are added
		// after it joins.
		manager.getSites().add(site);
		Device se = add(site, f.createSEDevice(), "sce1", "10.1.2.3");
		se.setUserName("admin");
		se.setPassword("se-secret");
		se.setROCommunity("public");
		se.setPRPCPort("14375");
		add(site, f.createCMDevice(), "cm1", "10.1.2.0/24");
		add(site, f.createSMDevice(), "sm1", "10.1.3.1");
		DataSourceDevice db = (DataSourceDevice) add(site, f.createDataSourceDevice(), "db1", "10.1.4.1");
		db.setDriver("com.mysql.jdbc.Driver");
		db.setUrl("jdbc:mysql://10.1.4.1:3306/apricot");
		db.setUser("pqb_admin");
		add(site, f.createDevice(), "dev1", "10.1.5.1");

		File file = new File(tmp.getRoot(), "sites.site_xml");
		// Adding the manager to the resource makes it the root that save writes out.
		Resource resource = new ResourceSetImpl().createResource(URI.createFileURI(file.getAbsolutePath()));
		resource.getContents().add(manager);
		resource.save(Collections.EMPTY_MAP);
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// Neither the device password nor the site password appears as plain text in the file.
		assertFalse(text.contains("se-secret"));
		assertFalse(text.contains("master"));

		SiteManager loaded = load(file);
		assertEquals("mgr", loaded.getName());
		Site site2 = (Site) loaded.getSites().get(0);
		assertEquals("site1", site2.getName());
		assertEquals("3.0", site2.getVersion());
		assertTrue(site2.isPasswordsEqual("master"));
		// Five devices were added, and list order survives the round trip, so indices 0 to 4
		// follow the order of the add calls.
		assertEquals(5, site2.getAllDevices().size());

		SEDevice se2 = (SEDevice) site2.getAllDevices().get(0);
		assertEquals("sce1", se2.getName());
		assertEquals("10.1.2.3", se2.getAddress().toString());
		assertEquals("admin", se2.getUserName());
		// The loaded encrypted text equals the saved one and still decrypts to the original
		// password.
		assertEquals(se.getEncryptedPassword(), se2.getEncryptedPassword());
		assertEquals("se-secret", se2.getPassword());
		assertEquals("public", se2.getROCommunity());
		assertEquals("14375", se2.getPRPCPort());
		// The device's site reference is rebuilt from the containment when the file loads.
		assertSame(site2, se2.getSite());

		CMDevice cm2 = (CMDevice) site2.getAllDevices().get(1);
		// The /24 range keeps its address and its mask as separate parts.
		assertEquals("10.1.2.0", cm2.getAddress().getAddress());
		assertEquals("24", cm2.getAddress().getMask());
		assertEquals("SM", ((SMDevice) site2.getAllDevices().get(2)).getTypeAsString());

		DataSourceDevice db2 = (DataSourceDevice) site2.getAllDevices().get(3);
		assertEquals("com.mysql.jdbc.Driver", db2.getDriver());
		assertEquals("jdbc:mysql://10.1.4.1:3306/apricot", db2.getUrl());
		assertEquals("pqb_admin", db2.getUser());

		Device dev2 = (Device) site2.getAllDevices().get(4);
		// A plain Device loads back with the base EClass, not as one of the subclasses.
		assertEquals(Site_xmlPackage.eINSTANCE.getDevice(), dev2.eClass());
		assertEquals("10.1.5.1", dev2.getAddress().toString());
	}

	@Test
	public void unsetPortGoesBackToTheDefault() {
		Device se = Site_xmlFactory.eINSTANCE.createSEDevice();
		se.setPRPCPort("15000");
		// After the feature named "prpcPort" is unset, the getter falls back to its default
		// instead of the 15000 set just before, and eIsSet reports false.
		se.eUnset(se.eClass().getEStructuralFeature("prpcPort"));
		assertEquals("14374", se.getPRPCPort());
		assertFalse(se.eIsSet(se.eClass().getEStructuralFeature("prpcPort")));
	}

	@Test
	public void addressRules() {
		// A /32 mask prints as the bare address, while the /24 range keeps its mask in toString.
		assertEquals("10.1.2.3", IPRange.createIPRange("10.1.2.3/32").toString());
		assertEquals("10.1.2.0/24", IPRange.createIPRange("10.1.2.0/24").toString());
		// Three octets give null; each of the listed forms throws IllegalArgumentException: five
		// octets, an octet of 300, mask 33, a letter, and a mask after three octets.
		assertNull(IPRange.createIPRange("10.1.2"));
		for (String bad : new String[] { "10.1.2.3.4", "10.1.2.300", "10.1.2.3/33", "10.1.x.3", "10.1.2/8" }) {
			try {
				IPRange.createIPRange(bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void fileWithInvalidAddressDoesNotLoad() throws Exception {
		File file = new File(tmp.getRoot(), "bad.site_xml");
		// The file is written by hand because the model itself rejects the bad address, so the
		// check happens while the file is read.
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"ASCII\"?>\n"
				+ "<site_xml:SiteManager xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:site_xml=\"" + Site_xmlPackage.eNS_URI + "\" name=\"mgr\">\n"
				+ "  <sites name=\"s\"><allDevices xsi:type=\"site_xml:CMDevice\" name=\"cm\" address=\"10.1.2.300\"/></sites>\n"
				+ "</site_xml:SiteManager>\n").getBytes(StandardCharsets.US_ASCII));
		try {
			load(file);
			fail("loaded a device with address 10.1.2.300");
		} catch (RuntimeException expected) {
			// The failure surfaces as a RuntimeException whose message names the bad address; the
			// message is also used as the assertion text.
			assertTrue(String.valueOf(expected.getMessage()), expected.getMessage().contains("10.1.2.300"));
		}
	}
}
