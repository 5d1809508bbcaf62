/*
 * Checks the static conversions of InterimAgingTimeOut between its text form and seconds, and the
 * messages its validation returns.
 */
package com.lorsaza.management.radiusproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The interim aging timeout's configuration form, its range and its errors. */
public class InterimAgingTimeOutTest
{
	@Test
	public void conversionsBothWays()
	{
		// A bare number counts as hours, 5 × 3600 = 18000; case and surrounding spaces are
		// ignored, 2 weeks is 2 × 604800 = 1209600, and unparsable text gives -1.
		assertEquals(18000, InterimAgingTimeOut.convertCfgToSecs(" 5 "));
		assertEquals(300, InterimAgingTimeOut.convertCfgToSecs("5 Minutes"));
		assertEquals(1209600, InterimAgingTimeOut.convertCfgToSecs("2 weeks"));
		assertEquals(-1, InterimAgingTimeOut.convertCfgToSecs("five hours"));
		// 90000 seconds is not a whole number of days, so it is written as 25 hours; 90 seconds
		// has no text form and gives null.
		assertEquals("2 week(s)", InterimAgingTimeOut.convertSecsToCfg(1209600));
		assertEquals("25 hour(s)", InterimAgingTimeOut.convertSecsToCfg(90000));
		assertNull(InterimAgingTimeOut.convertSecsToCfg(90));
	}

	@Test
	public void writtenTimeoutIsReadBackAsTheSameTime()
	{
		assertEquals(1209600, InterimAgingTimeOut.convertCfgToSecs(InterimAgingTimeOut.convertSecsToCfg(1209600)));
	}

	@Test
	public void validationTellsFormatAndRangeErrors()
	{
		assertNull(InterimAgingTimeOut.validateInterimAgingTimeout("1 minute"));
		// 0 passes even though it is below 60, while -2 days fails on format rather than on range.
		assertNull(InterimAgingTimeOut.validateInterimAgingTimeout("0"));
		assertEquals("Error in interimAgingTime format.", InterimAgingTimeOut.validateInterimAgingTimeout("x days"));
		assertEquals("Error in interimAgingTime format.", InterimAgingTimeOut.validateInterimAgingTimeout("-2 days"));
		// 5000 weeks is above the upper bound of 31536000 seconds.
		String tooLong = InterimAgingTimeOut.validateInterimAgingTimeout("5000 weeks");
		assertTrue(tooLong, tooLong.startsWith("Interim Aging timeout must be in the range of [60:31536000]"));
	}
}
