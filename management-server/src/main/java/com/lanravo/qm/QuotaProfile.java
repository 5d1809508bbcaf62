/*
 * Holds one quota profile: a name, per-bucket quota sizes and dosage sizes, an aggregation
 * schedule (period type, day of week or month, time of day, gap), slicing, a penalty profile and
 * period, and post-penalty thresholds mapped to profile names. The byte-array constructor and
 * getAsBuffer form a binary round trip over only part of this state: name, buckets, dosages,
 * aggregation type, day of week and month, hour and minute, gap, timestamp, slice count and slice
 * period. Penalty settings, packages, aggregationPeriod and thresholds are not written, so they
 * are lost when a profile is rebuilt from its buffer. Bucket accessors take 1-based IDs.
 * setThresholdToPenaltyProfile keeps the threshold array in step with its map.
 */
package com.lanravo.qm;

import com.lorsaza.management.common.ArrayUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class QuotaProfile {

	// Time constants
	private static final int HOUR_PER_DAY = 24;
	private static final int DAY_PER_WEEK = 7;
	private static final int MSEC_PER_SECOND = 1000;
	private static final int SECOND_PER_MINUTE = 60;
	/**
	 * Reuses SECOND_PER_MINUTE because both are 60.
	 */
	public static final int MINUTE_PER_HOUR = SECOND_PER_MINUTE;
	/**
	 * Derived values: 1440 minutes per day, 10080 per week, and MINUTE_TO_MSEC is 60000.
	 */
	public static final int MINUTE_PER_DAY = MINUTE_PER_HOUR * HOUR_PER_DAY;
	public static final int MINUTE_PER_WEEK = MINUTE_PER_DAY * DAY_PER_WEEK;
	public static final int MINUTE_TO_MSEC = MSEC_PER_SECOND * SECOND_PER_MINUTE;
	public static final int FIRST_PACKAGE_INDEX = 0;

	
	/**
	 * These codes index AGGREGATION_PERIODS_TYPES, so their order must match that array.
	 */
	public static final int AGGREGATION_PERIOD_TYPE_HOURLY = 0;
	public static final int AGGREGATION_PERIOD_TYPE_DAILY = 1;
	public static final int AGGREGATION_PERIOD_TYPE_WEEKLY = 2;
	public static final int AGGREGATION_PERIOD_TYPE_MONTHLY = 3;
	public static final int AGGREGATION_PERIOD_TYPE_MINUTES = 4;
	public static final int AGGREGATION_PERIOD_TYPE_NONE = 5;
	
	public static final String [] AGGREGATION_PERIODS_TYPES = {"Hourly","Daily","Weekly","Monthly","Minutes","None"};
	
	/**
	 * Taken from the array by code, so each name always matches its numeric constant.
	 */
	public static final String AGGREGATION_PERIOD_TYPE_STR_HOURLY = AGGREGATION_PERIODS_TYPES[AGGREGATION_PERIOD_TYPE_HOURLY];
	public static final String AGGREGATION_PERIOD_TYPE_STR_DAILY = AGGREGATION_PERIODS_TYPES[AGGREGATION_PERIOD_TYPE_DAILY];
	public static final String AGGREGATION_PERIOD_TYPE_STR_WEEKLY = AGGREGATION_PERIODS_TYPES[AGGREGATION_PERIOD_TYPE_WEEKLY];
	public static final String AGGREGATION_PERIOD_TYPE_STR_MONTHLY = AGGREGATION_PERIODS_TYPES[AGGREGATION_PERIOD_TYPE_MONTHLY];
	public static final String AGGREGATION_PERIOD_TYPE_STR_MINUTES = AGGREGATION_PERIODS_TYPES[AGGREGATION_PERIOD_TYPE_MINUTES];
	public static final String AGGREGATION_PERIOD_TYPE_STR_NONE = AGGREGATION_PERIODS_TYPES[AGGREGATION_PERIOD_TYPE_NONE];
	
	
	public static final String AGGREGATION_PERIOD_MINUTES_SUFFIX = " minutes";
	
	/**
	 * Declared long so that an int minute count times this value is computed in long arithmetic.
	 */
	private static final long MINUTE_IN_MILLI = MINUTE_TO_MSEC;
	
	public static final long MIN_MINUTES_AGGREGATION_PERIOD = 30;
	public static final long MIN_MINUTES_SLICE_PERIOD = 10;
	
	public static final String [] DAYS_OF_WEEK = {"Sunday","Monday","Tuesday" , "Wednesday" , "Thursday" , "Friday" ,"Saturday"};
	/**
	 * Parallel to DAYS_OF_WEEK; index 0 is Sunday, and Calendar.SUNDAY is 1, so a stored dayOfWeek
	 * maps to its Calendar value by this array, not directly.
	 */
	public static final int [] CALENDAR_DAYS_OF_WEEK = {Calendar.SUNDAY , Calendar.MONDAY , Calendar.TUESDAY , Calendar.WEDNESDAY , Calendar.THURSDAY ,Calendar.FRIDAY , Calendar.SATURDAY };
	
	/**
	 * Sentinel for an unset penalty period; toString prints it as NONE.
	 */
	public static final long PENALTY_PERIOD_NONE = -1;
	/**
	 * Compared against the int field aggregationPeriod in toString to skip printing the number.
	 */
	public static final long AGGREGATION_PERIOD_NONE = -1;


	public static final String PENALTY_PROFILE_NOT_DEFINED = "NONE";
	
	/**
	 * The byte-array constructor turns a stored 0 into this value, and getSlicePeriodInMillis
	 * returns it unconverted.
	 */
	public static final int DEFAULT_SLICE_PERIOD = -1;
	/**
	 * The byte-array constructor turns a stored 0 into this value, so getQuotaBucketPerSlice does
	 * not divide by zero on rebuilt profiles.
	 */
	public static final int DEFAULT_NUMBER_OF_SLICES = 1;
	
	private String name = null;

	/**
	 * Indexed by bucketID - 1 in the bucket accessors, so bucket 1 is element 0.
	 */
	private long[] quotaBuckets = null;

	
	//dosage sizes for all buckets
	private long[] quotaDosageSizes = null;

	
	/**
	 * Read only by toString and its accessors; not serialized or compared.
	 */
	private int[] packages = null;
	
	//Aggregation attributes
	private int aggregationPeriodType=AGGREGATION_PERIOD_TYPE_HOURLY;
	/**
	 * Neither serialized nor compared in equals or hashCode; only printed.
	 */
	private int aggregationPeriod;
	private int dayOfWeek; /** day of week [0..6] */
	private int dayOfMonth; /** day of the month [1..31] */
	private Date timeofDay;/** time of day, only hours and minutes are used */
	/**
	 * Printed with a percent sign in toString.
	 */
	private int aggregationPeriodGap=0;
	
	/** Modification date of the quota profile */
	private long modificationTimestamp;


	/**
	 * In minutes; getPenaltyPeriodInMilli scales it by 60000.
	 */
	private long penaltyPeriod=PENALTY_PERIOD_NONE;
	
	private  int numberOfSlices = DEFAULT_NUMBER_OF_SLICES;
	
	private int slicePeriod;//IN MINUTES

	

	private String penaltyProfile = PENALTY_PROFILE_NOT_DEFINED;
	
	// Thresholds and post-penalty profiles.
	private HashMap thresholdToPenaltyProfile = new HashMap();
	/**
	 * Empty by default so the toString loop prints no thresholds.
	 */
	private long[] postPenaltyThresholds = new long[0];

	
	private static Logger logcat = Logger
	.getLogger(QuotaProfile.class);


	public QuotaProfile() {

	}
	
	/**
	 * Reads fields in exactly the order getAsBuffer writes them; any change to one layout must be
	 * made in the other.
	 */
	public QuotaProfile(byte[] buf) throws IOException{
		this();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf));
		// set the name of the quota
		int nameLength = in.readInt();
		StringBuffer nameBuf = new StringBuffer(nameLength);
		for (int i = 0; i < nameLength; i++) {
			nameBuf.append(in.readChar());
		}
		this.name = nameBuf.toString();

		// set the quota values
		long[] buckets = new long[in.readInt()];
		for (int i = 0; i < buckets.length; i++) {
			buckets[i] = in.readLong();
		}
		this.quotaBuckets = buckets;

		// set the dosage sizes of the quota
		long[] dosages = new long[in.readInt()];
		for (int i = 0; i < dosages.length; i++) {
			dosages[i] = in.readLong();
		}

		this.quotaDosageSizes = dosages;
		
		
		this.aggregationPeriodType=in.readInt();
		this.dayOfWeek=in.readInt();
		this.dayOfMonth=in.readInt();
		try {

		// Hour and minute are stored as separate ints and rebuilt by parsing, e.g. 9 and 5 give
		// "9:5", read as 09:05; on a ParseException the error is logged and timeofDay stays null.
		int tmpHours=in.readInt();
		int tmpMin=in.readInt();

			SimpleDateFormat df = new SimpleDateFormat("HH:mm");
			this.timeofDay=df.parse(tmpHours+":"+tmpMin);
		} catch (ParseException ex) {
			logcat.error(ex,ex);
			
		}
		this.aggregationPeriodGap=in.readInt();
		this.modificationTimestamp=in.readLong(); 
		this.numberOfSlices = in.readInt();
		// A stored 0 slices is coerced to 1.
		if(numberOfSlices == 0)
			numberOfSlices=1;

		this.slicePeriod = in.readInt();
		// A stored 0 slice period is coerced to DEFAULT_SLICE_PERIOD (-1).
		if (slicePeriod == 0)
			slicePeriod = DEFAULT_SLICE_PERIOD;
	}
	
	/**
	 * Serializes the profile in the order the byte-array constructor reads it; name, quotaBuckets,
	 * quotaDosageSizes and timeofDay must all be non-null here or a NullPointerException is
	 * thrown.
	 */
	public byte[] getAsBuffer() throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		// write the name length and value
		out.writeInt(this.name.length());
		out.writeChars(this.name);

		// write the quota values
		long[] buckets = this.quotaBuckets;
		out.writeInt(buckets.length);
		for (int i = 0; i < buckets.length; i++) {
			
				out.writeLong(buckets[i]);
			
		}

		// write the dosages
		long[] dosages = this.quotaDosageSizes;
		out.writeInt(dosages.length);
		for (int i = 0; i < dosages.length; i++) {
				out.writeLong(dosages[i]);
		}
		
		out.writeInt(this.aggregationPeriodType);
		out.writeInt(this.dayOfWeek);
		out.writeInt(this.dayOfMonth);
		// Hours and minutes come from the Date in the JVM default time zone, the same zone the
		// constructor's parse uses.
		out.writeInt(this.timeofDay.getHours());
		out.writeInt(this.timeofDay.getMinutes());
		out.writeInt(this.aggregationPeriodGap);
		out.writeLong(this.modificationTimestamp);
		out.writeInt(this.numberOfSlices);
		out.writeInt(this.slicePeriod);
		out.flush();
		return buf.toByteArray();

	}
	public final int getAggregationPeriodType() {
		return aggregationPeriodType;
	}

	public final void setAggregationPeriodType(int period) {
		this.aggregationPeriodType = period;
	}
	public final int getAggregationPeriodGap(){
		return this.aggregationPeriodGap;
	}
	public final void setAggregationPeriodGap(int gap){
		this.aggregationPeriodGap=gap;
	}
	/**
	 * Converts minutes to milliseconds, e.g. 15 gives 900000; the -1 default passes through
	 * unchanged so callers can still detect it.
	 */
	public final long getSlicePeriodInMillis() {
		if (slicePeriod != DEFAULT_SLICE_PERIOD) {
			return slicePeriod * MINUTE_IN_MILLI;
		} else {
			return slicePeriod;
		}
	}
	public final int getSlicePeriodInMinutes() {
		return slicePeriod;
	}
	public final void setSlicePeriod(int aSlicePeriod)
	{
		slicePeriod = aSlicePeriod;
	}
	public final int getNumberOfSlices()
	{
		return numberOfSlices;
	}
	/**
	 * Unlike the byte-array constructor, this does not coerce 0 to 1, so callers pass at least 1
	 * or getQuotaBucketPerSlice will throw ArithmeticException.
	 */
	public final void setNumberOfSlices(int numberOfSlice)
	{
		numberOfSlices = numberOfSlice;
		
	}
	/** day of the month [1..31] */
	public final int getDayOfMonth(){
		return this.dayOfMonth;
	}
	/** day of the month [1..31]*/
	public final void setDayOfMonth(int day){
		this.dayOfMonth=day;
	}
	/** day of week [0..6] */
	public final int getDayOfWeek(){
		return this.dayOfWeek;
	}
	/** day of week [0..6] */
	public final void setDayOfWeek(int day){
		this.dayOfWeek=day;
	}
	/** time of day, only hours and minutes are used */
	public final Date getTimeofDay(){
		return this.timeofDay;
	}
	/** time of day, only hours and minutes are used */
	public final void setTimeofDay(Date time){
		this.timeofDay=time;
	}
	/**
	 * Integer division drops the remainder, e.g. a bucket of 1000 over 3 slices gives 333 per
	 * slice; bucketID is 1-based.
	 */
	public final long getQuotaBucketPerSlice(int bucketID) {
		return this.quotaBuckets[bucketID - 1] / this.numberOfSlices;
	}
	public final long getQuotaBucketValue(int bucketID) {
		return this.quotaBuckets[bucketID-1];
	}
	/**
	 * Returns the internal array itself, so writes to it change this profile.
	 */
	public final long[] getQuotaBuckets() {
		return this.quotaBuckets;
	}
	public final int getNumberOfBuckets() {
		return this.quotaBuckets.length;
	}
	public final void setQuotaBuckets(long[] sizes) {
		this.quotaBuckets = sizes;
	}
	public final long[] getDosageSizes() {
		return this.quotaDosageSizes;
	}
	public final void setDosageSizes(long[] sizes) {
		this.quotaDosageSizes = sizes;
	}
	public final String getName() {
		return this.name;
	}
	public final void setName(String profileName) {
		this.name = profileName;
	}
	public final long getModificationTimestamp() {
		return this.modificationTimestamp;
	}
	public final void setModificationTimestamp(long timestamp) {
		this.modificationTimestamp = timestamp;
	}
	/**
	 * bucketId is 1-based, like the quota bucket accessors.
	 */
	public long getDosageSize(int bucketId) {
		return this.quotaDosageSizes[bucketId - 1];
	}

	/**
	 * Compares the serialized fields except modificationTimestamp; penalty settings, packages,
	 * aggregationPeriod and thresholds are ignored, and timeofDay is compared by hour and minute
	 * only, so dates differing only in day or seconds are equal.
	 */
	public boolean equals(Object obj) {
		if(obj == null){
			return false;
		}
		if (obj instanceof QuotaProfile) {
			QuotaProfile other = (QuotaProfile) obj;
			if (!this.name.equals(other.name)) {
				return false;
			}
			if (this.quotaBuckets.length != other.quotaBuckets.length) {
				return false;
			}else{
				for (int i = 0; i < this.quotaBuckets.length; i++) {
					if (this.quotaBuckets[i] != other.quotaBuckets[i])
						return false;
				}
			}
			
			if (this.quotaDosageSizes.length != other.quotaDosageSizes.length) {
				return false;
			}else{
				for (int i = 0; i < this.quotaDosageSizes.length; i++) {
					if (this.quotaDosageSizes[i] != other.quotaDosageSizes[i])
						return false;
				}
			}
			if(this.aggregationPeriodType!=other.aggregationPeriodType)
				return false;
			if(this.dayOfMonth!=other.dayOfMonth)
				return false;
			if(this.dayOfWeek!=other.dayOfWeek)
				return false;
			if(this.timeofDay.getHours()!=other.timeofDay.getHours())
				return false;
			if(this.timeofDay.getMinutes()!=other.timeofDay.getMinutes())
				return false;
			if(this.aggregationPeriodGap!=other.aggregationPeriodGap)
				return false;
			if(this.numberOfSlices!= other.numberOfSlices)
				return false;
			if(this.slicePeriod != other.slicePeriod)
				return false;
			return true;
			
			
		} else {
			return false;
		}
	}

	/**
	 * Uses the same fields as equals so equal profiles hash alike; time of day is folded in as
	 * minutes since midnight, e.g. 09:05 adds 545.
	 */
	public int hashCode() {
		return this.name.hashCode() + Arrays.hashCode(this.quotaBuckets) + Arrays.hashCode(this.quotaDosageSizes) +
		this.aggregationPeriodType + this.dayOfMonth + this.dayOfWeek + 
		this.timeofDay.getHours() * MINUTE_PER_HOUR + this.timeofDay.getMinutes() +
		this.aggregationPeriodGap + this.numberOfSlices + this.slicePeriod;
	}

	/**
	 * Builds a multi-line report of every setting; any exception while building it is printed and
	 * an empty string is returned instead.
	 */
	public String toString() {
		try {
			StringBuffer result = new StringBuffer();
			result.append(this.name + ':'+QuotaManagerMBean.LINE_SEPARATOR);
			result.append("Packages = ");
				result.append(ArrayUtilities.stringArrayToString(ArrayUtilities.intArrayToStringArray(packages),","));
				result.append(QuotaManagerMBean.LINE_SEPARATOR);

			
				
			result.append("Bucket Sizes = ");
			result.append(ArrayUtilities.stringArrayToString(ArrayUtilities.longArrayToStringArray(this.quotaBuckets),","));
			result.append(QuotaManagerMBean.LINE_SEPARATOR);
			
			result.append("Dosage Sizes = ");
			result.append(ArrayUtilities.stringArrayToString(ArrayUtilities.longArrayToStringArray(this.quotaDosageSizes),","));
			result.append(QuotaManagerMBean.LINE_SEPARATOR);
			
			result.append("Number of slice = " + this.numberOfSlices+QuotaManagerMBean.LINE_SEPARATOR);
			result.append("Slice period = " + this.slicePeriod+ QuotaManagerMBean.LINE_SEPARATOR);
			

			result.append("Penalty Profile = ");
			result.append(this.penaltyProfile);
			result.append(QuotaManagerMBean.LINE_SEPARATOR);
			result.append("Penalty Period = ");
			// Uses the singular unit only for exactly 1 minute.
			if(penaltyPeriod == PENALTY_PERIOD_NONE){
				result.append("NONE");
			}else{
				result.append(penaltyPeriod);
				if(penaltyPeriod == 1)
					result.append(" minute");
				else
					result.append(" minutes");
			
			}
			result.append(QuotaManagerMBean.LINE_SEPARATOR);
			result.append("Post-Penalty Profile(s):");
			result.append(QuotaManagerMBean.LINE_SEPARATOR);
			
			int size = this.postPenaltyThresholds.length;
			String separator = " = ";
			for (int i = 0; i < size; i++) {
				result.append(this.postPenaltyThresholds[i]);
				result.append(separator);
				// Boxes the threshold to Long so it matches the Long keys of the map by equals.
				result.append(this.thresholdToPenaltyProfile.get(new Long(
						this.postPenaltyThresholds[i])));
				result.append(QuotaManagerMBean.LINE_SEPARATOR);
			}
		result.append(QuotaManagerMBean.LINE_SEPARATOR);
			
			result.append("Aggregation Period = ");
			if(this.aggregationPeriod!=AGGREGATION_PERIOD_NONE)
			{
				result.append(this.aggregationPeriod);
				result.append(' ');
			}
			result.append(AGGREGATION_PERIODS_TYPES[aggregationPeriodType] + QuotaManagerMBean.LINE_SEPARATOR);
			// A None type prints no schedule; Monthly adds the day of month, Weekly adds the day
			// name looked up from DAYS_OF_WEEK by dayOfWeek, and the remaining types print only
			// time of day and gap.
			if(!AGGREGATION_PERIODS_TYPES[aggregationPeriodType].equalsIgnoreCase("none"))
			{
				if(AGGREGATION_PERIODS_TYPES[aggregationPeriodType].equalsIgnoreCase("monthly"))
					result.append("Day of Month = " + this.dayOfMonth + QuotaManagerMBean.LINE_SEPARATOR);
				else if(AGGREGATION_PERIODS_TYPES[aggregationPeriodType].equalsIgnoreCase("weekly"))
					result.append("Day of Week = " + DAYS_OF_WEEK[this.dayOfWeek] + QuotaManagerMBean.LINE_SEPARATOR);
				// Pads to two digits, so 9 prints as "09".
				NumberFormat numberFormat=NumberFormat.getInstance();
				numberFormat.setMinimumIntegerDigits(2);
				result.append("Time of Day = ");
				result.append(numberFormat.format(this.timeofDay.getHours())+':');
				result.append(numberFormat.format(this.timeofDay.getMinutes())+ QuotaManagerMBean.LINE_SEPARATOR);
				result.append("Aggregation Period Gap = " + this.aggregationPeriodGap);
				result.append(Character.toString('%') + QuotaManagerMBean.LINE_SEPARATOR);
			}
			result.append("Modification Timestamp = " +new Date(this.modificationTimestamp).toString());
			result.append(QuotaManagerMBean.LINE_SEPARATOR);
			
			
			return result.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}

	public final String getPenaltyProfile() {
		return this.penaltyProfile;
	}
	public final void setPenaltyProfile(String _penaltyProfile) {
		this.penaltyProfile=_penaltyProfile;
	}
	public final long getPenaltyPeriod() {
		return this.penaltyPeriod;
	}
	public long getPenaltyPeriodInMilli() {
		// Multiplies minutes by 60000 without checking the sentinel, so PENALTY_PERIOD_NONE yields
		// -60000; check getPenaltyPeriod first.
		return this.penaltyPeriod * MINUTE_IN_MILLI;
	}
	public final void setPenaltyPeriod(long _penaltyPeriod) {
		this.penaltyPeriod=_penaltyPeriod;
	}
	
	public String getPostPenaltyProfileByThreshold(long threshold) {
		// Returns null when no profile is mapped to the threshold.
		return (String) this.thresholdToPenaltyProfile.get(new Long(threshold));
	}
	public final long[] getPostPenaltyThresholds() {
		return this.postPenaltyThresholds;
	}
	public final void setPostPenaltyThresholds(long[] _postPenaltyThresholds){
		this.postPenaltyThresholds = _postPenaltyThresholds;
	}
	public final int[] getPackages() {
		return this.packages;
	}
	public final void setPackages(int[] _packages){
		this.packages = _packages;
	}
	public final HashMap getThresholdToPenaltyProfile() {
		return this.thresholdToPenaltyProfile;
	}
	
	/**
	 * Rebuilds postPenaltyThresholds from the map's keys in HashMap iteration order, which is not
	 * sorted; keys must be Long or the cast throws ClassCastException, and a null map leaves the
	 * previous threshold array in place.
	 */
	public void setThresholdToPenaltyProfile(HashMap _thresholdToPenaltyProfile) {
		this.thresholdToPenaltyProfile = _thresholdToPenaltyProfile;
		if(this.thresholdToPenaltyProfile != null){
			Iterator it = this.thresholdToPenaltyProfile.keySet().iterator();
			int numOfThresholds = this.thresholdToPenaltyProfile.keySet().size();
			this.postPenaltyThresholds = new long[numOfThresholds];
			int count = 0;
			while(it.hasNext()){
				this.postPenaltyThresholds[count]= ((Long) it.next()).longValue();
				count++;
			}
		}
	}


	public final int getAggregationPeriod() {
		return aggregationPeriod;
	}


	public final void setAggregationPeriod(int _aggregationPeriod) {
		this.aggregationPeriod = _aggregationPeriod;
	}
	
	/**
	 * Holds one bucket's value and dosage plus its own threshold map and array; as an inner class
	 * each instance needs an enclosing QuotaProfile, and its threshold setter does not rebuild the
	 * array from the map.
	 */
	class QuotaBucket {

		private long value;
	
		private long dosage;

		/**
		 * Delegates to Object.toString, giving the class name and hash code, not the bucket's
		 * values.
		 */
		public String toString() {
			return super.toString();

		}

		// Thresholds and post-penalty profiles.
		private HashMap thresholdToPenaltyProfile = new HashMap();
		private long[] postPenaltyThresholds = new long[0];




	
		public final long getDosage() {
			return this.dosage;
		}

		public final void setDosage(long dosage) {
			this.dosage = dosage;
		}

		public final long[] getPostPenaltyThresholds() {
			return this.postPenaltyThresholds;
		}

		public final void setPostPenaltyThresholds(
				long[] _postPenaltyThresholds) {
			this.postPenaltyThresholds = _postPenaltyThresholds;
		}

		public final HashMap getThresholdToPenaltyProfile() {
			return this.thresholdToPenaltyProfile;
		}

		public final void setThresholdToPenaltyProfile(
				HashMap _thresholdToPenaltyProfile) {
			this.thresholdToPenaltyProfile = _thresholdToPenaltyProfile;
		}
		public final long getValue() {
			return this.value;
		}

		public final void setValue(long value) {
			this.value = value;
		}

		public QuotaBucket(long value, long dosage) {
		
			this.value = value;
			this.dosage = dosage;
		}

	}

}
