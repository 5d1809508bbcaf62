/*
 * Runs QuotaManagerConfiguration.validateConfiguration on configurations built in memory. Each
 * case writes p3qm.cfg into a new temporary root, points FileManagerMBean there, and loads a
 * "Quota Manager" section with start = true plus extra keys. It then looks for one message in the
 * error list. OK and CHAIN pass on their own, so each case breaks a single value, mostly with
 * String.replace. The last test also applies a configuration and checks the slice values derived
 * from it.
 */
package com.lanravo.qm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** The checks of the "Quota Manager" section and of the p3qm.cfg quota profiles, one bad value each. */
public class QuotaProfileValidationTest
{
	/**
	 * Smallest valid profile body: package 1, one bucket of 1000 and a dosage of 100. Two profiles
	 * built from it share package 1, which one case below uses.
	 */
	private static final String OK = "packages = 1\nbucket_sizes = 1000\ndosage_sizes = 100\n";
	/** a valid chain: Start breaches into Last, which leads back to Start below 500 used */
	private static final String CHAIN = "[QuotaProfile.Start]\npackages = 1\nbucket_sizes = 1000\ndosage_sizes = 100\naggregation_period = Hourly\n" +
		"penalty_profile = Last\n[QuotaProfile.Last]\npackages = 2\nbucket_sizes = 1000\ndosage_sizes = 100\naggregation_period = Hourly\n" +
		"penalty_profile = none\npenalty_period = 60\npost_penalty.500 = Start\n";

	private static ValidationResult validate(String quotaManager, String p3qm) throws Exception
	{
		// A fresh directory for each call keeps one case's p3qm.cfg out of the next; the root set
		// here stays in effect after the call returns.
		File root = Files.createTempDirectory("qmcfg").toFile();
		new File(root, "config").mkdir();
		// The whole string is written as a single element; its own \n characters split it into
		// lines.
		Files.write(new File(root, "config/p3qm.cfg").toPath(), Arrays.asList(p3qm));
		FileManagerMBean.setRoot(root.getPath());
		CompleteConfiguration cfg = new CompleteConfiguration();
		// The section header and start = true come first, so the quotaManager keys belong to that
		// section.
		cfg.load(new java.io.StringReader("[Quota Manager]\nstart = true\n" + quotaManager));
		return new QuotaManagerConfiguration(null).validateConfiguration(cfg);
	}

	private static void assertError(String expected, String quotaManager, String p3qm) throws Exception
	{
		ValidationResult res = validate(quotaManager, p3qm);
		// The joined error text is searched for a substring, so a case gives only a telling part
		// of the message; on failure all errors are shown.
		assertTrue(expected + " in " + res.getErrors(), res.getErrors().toString().contains(expected));
	}

	private static void assertProfileError(String expected, String profile) throws Exception
	{
		assertError(expected, "", profile);
	}

	@Test
	public void validProfilesPass() throws Exception
	{
		// replace changes every "= 1": packages becomes 7, bucket_sizes 7000 and dosage_sizes 700,
		// so A does not clash with Start's package 1.
		ValidationResult res = validate("", "[QuotaProfile.A]\n" + OK.replace("= 1", "= 7") + "day_of_month = 15\n" + CHAIN);
		assertEquals("[]", res.getErrors().toString());
		assertEquals(ValidationResult.SUCCESS, res.getResult());
		// The configuration passes with no errors but exactly one warning.
		assertEquals(1, res.getWarnings().size());
	}

	@Test
	public void quotaManagerSection() throws Exception
	{
		assertError("'yes' is not true or false", "log_all = yes\n", "[QuotaProfile.A]\n" + OK);
		assertError("'many' is not an integer", "quota_rdr_server_queue_size = many\n", "[QuotaProfile.A]\n" + OK);
		assertError("consumption/provisioned", "Quota_allocation_based_on = always\n", "[QuotaProfile.A]\n" + OK);
		// A file holding only a comment line defines no profiles.
		assertError("no quota profiles are configured", "", "# empty");
		assertError("line 2: expected [section] or key = value", "", "[QuotaProfile.A]\npackages\n");
		// A root with no config directory has no p3qm.cfg, and this section is set key by key
		// instead of loaded from text.
		File root = Files.createTempDirectory("qmcfg").toFile();
		FileManagerMBean.setRoot(root.getPath());
		CompleteConfiguration cfg = new CompleteConfiguration();
		cfg.setProperty("Quota Manager", "start", "true");
		assertTrue(new QuotaManagerConfiguration(null).validateConfiguration(cfg).getErrors().toString().contains("p3qm.cfg is missing"));
	}

	@Test
	public void bucketsAndPackages() throws Exception
	{
		assertProfileError("'packages' does not exist or empty", "[QuotaProfile.A]\nbucket_sizes = 1\ndosage_sizes = 1\n");
		assertProfileError("contains package ID 1 which is already defined for A", "[QuotaProfile.A]\n" + OK + "[QuotaProfile.B]\n" + OK);
		// Seventeen sizes, one more than the maximum of 16.
		assertProfileError("Max number of buckets is 16", "[QuotaProfile.A]\npackages = 1\nbucket_sizes = 1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17\ndosage_sizes = 1\n");
		assertProfileError("must be a list of integer types (x)", "[QuotaProfile.A]\npackages = 1\nbucket_sizes = x\ndosage_sizes = 1\n");
		// 1048577 is one past the upper bound of the range.
		assertProfileError("'dosage_sizes' must be in range (0-1048576)", "[QuotaProfile.A]\npackages = 1\nbucket_sizes = 1\ndosage_sizes = 1048577\n");
		// Two bucket sizes but one dosage size.
		assertProfileError("must be the same size", "[QuotaProfile.A]\npackages = 1\nbucket_sizes = 1,2\ndosage_sizes = 1\n");
	}

	@Test
	public void aggregationAndSlices() throws Exception
	{
		assertProfileError("must be given as '<number> minutes'", "[QuotaProfile.A]\n" + OK + "aggregation_period = Minutes\n");
		// 20 minutes is below the minimum of 30.
		assertProfileError("must be equal or greater than 30", "[QuotaProfile.A]\n" + OK + "aggregation_period = 20 minutes\n");
		assertProfileError("must be a valid integer", "[QuotaProfile.A]\n" + OK + "aggregation_period = x minutes\n");
		assertProfileError("'Yearly' is not one of", "[QuotaProfile.A]\n" + OK + "aggregation_period = Yearly\n");
		assertProfileError("day_of_month: 32 is not in the range 1..31", "[QuotaProfile.A]\n" + OK + "day_of_month = 32\n");
		assertProfileError("'Funday' is not one of", "[QuotaProfile.A]\n" + OK + "day_of_week = Funday\n");
		assertProfileError("'25:00' is not a time of day", "[QuotaProfile.A]\n" + OK + "time_of_day = 25:00\n");
		assertProfileError("gap: 101 is not in the range 0..100", "[QuotaProfile.A]\n" + OK + "gap = 101\n");
		// 5 is below the minimum slice of 10 minutes.
		assertProfileError("slice_period in QuotaProfile.A must be equal or greater than 10", "[QuotaProfile.A]\n" + OK + "slice_period = 5\n");
		// 60 minutes does not divide into slices of 25.
		assertProfileError("must be a whole number", "[QuotaProfile.A]\n" + OK + "aggregation_period = Hourly\nslice_period = 25\n");
		// With no aggregation_period, 45-minute slices give 1440 / 45 = 32, the count the message
		// reports.
		assertProfileError("is 32. This number", "[QuotaProfile.A]\n" + OK + "slice_period = 45\n");
		// A Monthly profile takes no slice_period.
		assertProfileError("should not be set or left empty", "[QuotaProfile.A]\n" + OK + "aggregation_period = Monthly\nslice_period = 60\n");
	}

	@Test
	public void penaltyChains() throws Exception
	{
		// The penalty profile Last gets two packages.
		assertProfileError("must have a single 'packages' value", CHAIN.replace("packages = 2", "packages = 2,3"));
		// The penalty profile Last gets two buckets, with matching dosages so that only the bucket
		// count is wrong.
		assertProfileError("must have a single bucket", CHAIN.replace("bucket_sizes = 1000\ndosage_sizes = 100\naggregation_period = Hourly\npenalty_profile = none",
			"bucket_sizes = 1000,1\ndosage_sizes = 100,1\naggregation_period = Hourly\npenalty_profile = none"));
		assertProfileError("Nowhere profile does not exist", CHAIN.replace("penalty_profile = Last", "penalty_profile = Nowhere"));
		// C names Start as its penalty profile, but Start has no post_penalty key.
		assertProfileError("does not have post penalty property", CHAIN + "[QuotaProfile.C]\npackages = 3\nbucket_sizes = 1\ndosage_sizes = 1\n" +
			"aggregation_period = Hourly\npenalty_profile = Start\n");
		assertProfileError("penalty_period=x must be an integer", CHAIN.replace("penalty_period = 60", "penalty_period = x"));
		// With Hourly and no slice_period the slice is 60 minutes, and 90 is not a multiple of 60.
		assertProfileError("product of the slice period", CHAIN.replace("penalty_period = 60", "penalty_period = 90"));
		// Start, which breaches into Last, is made Monthly.
		assertProfileError("can not have Monthly", CHAIN.replace("Hourly\npenalty_profile = Last", "Monthly\npenalty_profile = Last"));
		// the penalty_profile target's slices must match (Last: 30-minute slices)
		assertProfileError("in QuotaProfile.Last penalty profile equal to 30", CHAIN.replace("none\npenalty_period = 60", "none\nslice_period = 30\npenalty_period = 60"));
	}

	@Test
	public void postPenalties() throws Exception
	{
		// A threshold of 5000 exceeds Last's bucket of 1000.
		assertProfileError("threshold value is bigger than bucket[1]=1000", CHAIN.replace("post_penalty.500", "post_penalty.5000"));
		assertProfileError("threshold part must be an integer value", CHAIN.replace("post_penalty.500", "post_penalty.half"));
		// A exists but has no penalty_profile.
		assertProfileError("related to non penalty profile A", CHAIN.replace("post_penalty.500 = Start", "post_penalty.500 = A") + "[QuotaProfile.A]\npackages = 9\nbucket_sizes = 1\ndosage_sizes = 1\n");
		assertProfileError("Gone profile does not exist", CHAIN.replace("post_penalty.500 = Start", "post_penalty.500 = Gone"));
		// A second threshold, 100, points to the same Start profile as 500.
		assertProfileError("has the same Start profile value", CHAIN + "post_penalty.100 = Start\n");
	}

	@Test
	public void profilesWithoutASliceHaveOne() throws Exception
	{
		// an empty slice_period passes as one slice of the whole period, and is applied so
		assertEquals("[]", validate("", "[QuotaProfile.A]\n" + OK + "aggregation_period = Hourly\nslice_period =\n").getErrors().toString());
		// This configuration holds only the section; the profiles come from the p3qm.cfg written
		// under the root set by the validate call above.
		CompleteConfiguration cfg = new CompleteConfiguration();
		cfg.setProperty("Quota Manager", "start", "true");
		QuotaManagerConfiguration config = new QuotaManagerMBean().getConfiguration();
		config.applyConfiguration(cfg);
		// Hourly with an empty slice_period gives one slice of 60 minutes.
		assertEquals(60, config.getQuotaProfileByName("A").getSlicePeriodInMinutes());
		assertEquals(1, config.getQuotaProfileByName("A").getNumberOfSlices());
		// a profile built field by field, its slices not set
		QuotaProfile profile = new QuotaProfile();
		profile.setQuotaBuckets(new long[] {1000});
		// With no slices set, the whole bucket of 1000 counts as one slice.
		assertEquals(1000, profile.getQuotaBucketPerSlice(1));
	}
}
