/*
 * Checks that the version string equals a fixed value, equals its parts joined as major.minor
 * Build build plus the extra string, and matches toString.
 */
package com.lanravo.vlink;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VLMVersionTest {

	@Test
	public void versionStringAgreesWithItsParts() {
		assertEquals("5.0.0 Build 126", VLMVersion.getVersion());
		assertEquals(VLMVersion.getMajorVersion() + "." + VLMVersion.getMinorVersion() + " Build "
				+ VLMVersion.getBuildVersion() + VLMVersion.getReleaseAdditionalString(), VLMVersion.getVersion());
		assertEquals(VLMVersion.getVersion(), new VLMVersion().toString());
	}
}
