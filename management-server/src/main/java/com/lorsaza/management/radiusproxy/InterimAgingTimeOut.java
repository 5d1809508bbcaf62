package com.lorsaza.management.radiusproxy;

/**
 * Holds the static functions that serve the Interim Aging Time Out time formats.
 *
 */

public class InterimAgingTimeOut {

    /**
     * Unit sizes in seconds; for example DAY_IN_SECS is 86400 and WEEK_IN_SECS is 604800.
     */
    private final static int MINUTE_IN_SECS = 60;
    private final static int HOUR_IN_SECS = 3600;
    private final static int DAY_IN_SECS = 24*60*60;
    private final static int WEEK_IN_SECS = 7*24*60*60;
    private final static int MONTH_IN_SECS = 31*24*60*60;
    private final static int YEAR_IN_SECS = 365*24*60*60;
    
    public static String RADIUS_PROXY_UNIT="";

    private final static long MIN_INTERIM_AGING_TIMEOUT = 60;
    /**
     * The upper bound is 365 days, 31536000 seconds.
     */
    private final static long MAX_INTERIM_AGING_TIMEOUT = YEAR_IN_SECS;

    private final static String BOUND_END_TEXT = "] seconds";

    
    /**
     * Converts the time given in the cfg file ("<number> <unit>") to seconds.
     * An unknown or missing unit is taken as hours.
     * @param time The time given in the cfg file.
     * @return The time in seconds. if there is a format error, return -1
     */
    public static int convertCfgToSecs (String time)
    {
        // A null time gives 0, which validateInterimAgingTimeout accepts without a range check.
        if (time == null)
            return 0;
        String hold = time.trim();
        int space = hold.indexOf(' ');
        int count;
        if (space < 0)
        {
            // With no blank, space is -1, so the substring below keeps the whole number and the unit
            // falls through to hours: "5" gives 18000.
            space=-1;
            try
            {
                count = Integer.parseInt(hold);
            } catch (NumberFormatException ne) {
               return -1;
            }
        }
        else
        {
            try
            {
                count = Integer.parseInt(hold.substring(0,space));
            } catch (NumberFormatException ne) {
               return -1;
            }
        }
        hold = hold.substring(space+1).trim();
        // Zero returns before the unit is read, so "0" with any unit gives 0.
        if (count == 0)
            return 0;
        // convertSecsToCfg writes the unit as "week(s)": it is read as "week".
        if (hold.endsWith("(s)"))
            hold = hold.substring(0, hold.length() - 3);
        // Units match case-insensitively. A negative count such as "-2 days" gives -172800, which
        // the validator reports as a format error; a product beyond int is capped at
        // Integer.MAX_VALUE, which the range check refuses.
        if (hold.compareToIgnoreCase("minute") == 0 || hold.compareToIgnoreCase("minutes") == 0)
            return times(count, MINUTE_IN_SECS);
        if (hold.compareToIgnoreCase("hour") == 0 || hold.compareToIgnoreCase("hours") == 0)
            return times(count, HOUR_IN_SECS);
        if (hold.compareToIgnoreCase("day") == 0 || hold.compareToIgnoreCase("days") == 0)
            return times(count, DAY_IN_SECS);
        if (hold.compareToIgnoreCase("week") == 0 || hold.compareToIgnoreCase("weeks") == 0)
            return times(count, WEEK_IN_SECS);
        return times(count, HOUR_IN_SECS);
    }

    private static int times(int count, int unitSecs)
    {
        return (int) Math.max(Math.min((long) count * unitSecs, Integer.MAX_VALUE), Integer.MIN_VALUE);
    }

    /**
     * validate the interim aging time out
     * @param time The time given in the cfg file.
     * @return null - OK, otherwise - error
     */
    public static String validateInterimAgingTimeout(String time) {
        // 0 is accepted as is; only a positive value is range checked.
        long timeInSecs = convertCfgToSecs(time);

        if (timeInSecs == 0)
            return null;

        if (timeInSecs < 0)
            return "Error in interimAgingTime format.";

        return checkInterimAgingTimeout(timeInSecs);
    } // validateInterimAgingTimeout


    /**
     * Make sure the timeout is within MIN_INTERIM_AGING_TIMEOUT and MAX_INTERIM_AGING_TIMEOUT
     * @param timeInSecs the timeout in seconds
     * @return null - OK, otherwise error
     */
    public static String checkInterimAgingTimeout(long timeInSecs)
    {
        String ret = null;
        // Both bounds are inclusive: 60 and 31536000 pass, 59 fails.
        if (timeInSecs < MIN_INTERIM_AGING_TIMEOUT || timeInSecs > MAX_INTERIM_AGING_TIMEOUT)
        {
            ret = "Interim Aging timeout must be in the range of [" + MIN_INTERIM_AGING_TIMEOUT +
                         ":" + MAX_INTERIM_AGING_TIMEOUT + BOUND_END_TEXT;
        }
        return ret;
    } // checkInterimAgingTimeout

    /**
     * Build the interim aging time from seconds to string format
     * @param secs number of seconds
     * @return The string in [day(s), hour(s), minute(s), week(s)], or null if the
     *         seconds are not a whole number of minutes
     */
    public static String convertSecsToCfg (long secs)
    {
        // Units are tried from largest to smallest, so the largest exact unit wins: 1209600 gives
        // "2 week(s)", 90000 gives "25 hour(s)", and 0 gives "0 week(s)".
        if ((secs % WEEK_IN_SECS) == 0)
            return "" + (secs / WEEK_IN_SECS) + " week(s)";

        if ((secs % DAY_IN_SECS) == 0)
            return "" + (secs / DAY_IN_SECS) + " day(s)";

        if ((secs % HOUR_IN_SECS) == 0)
            return "" + (secs / HOUR_IN_SECS) + " hour(s)";

        if ((secs % MINUTE_IN_SECS) == 0)
            return "" + (secs / MINUTE_IN_SECS) + " minute(s)";
        return null;
    }
}
