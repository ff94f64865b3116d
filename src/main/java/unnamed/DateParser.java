package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses date strings into Date objects.
 */
public class DateParser {

    /**
     * SimpleDateFormat is not thread-safe, and these static instances are shared, so parseDate
     * must not run concurrently.
     */
    private static SimpleDateFormat rfc822ShortFormat = new SimpleDateFormat("EEE, dd MMM yy HH:mm:ss z", Locale.ENGLISH);
    private static SimpleDateFormat rfc822Format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
    private static SimpleDateFormat isoDateTimeOffsetFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
    private static SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    private static SimpleDateFormat isoDateTimeMinuteFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ENGLISH);
    private static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    
    /**
     * Tries to parse the date in one of the following formats, in this order:<br>
     * 
     * <code>EEE, dd MMM yy HH:mm:ss z</code><br>
     * <code>EEE, dd MMM yyyy HH:mm:ss z</code><br>
     * <code>yyyy-MM-dd'T'HH:mm:ssZ</code><br>
     * <code>yyyy-MM-dd'T'HH:mm:ss</code><br>
     * <code>yyyy-MM-dd'T'HH:mm</code><br>
     * <code>yyyy-MM-dd</code>
     * 
     * @param dateString
     *            The date to parse.
     * @return The parsed date, or <code>null</code> if the date could not be interpreted.
     */
    public static Date parseDate(String dateString) {
        // Formats are tried in the documented order and the first that parses wins. Parsing need
        // not consume the whole string, so the date-only format must stay last, or it would match
        // the prefix of longer timestamps.
        Date date = null;

        try {
            date = rfc822ShortFormat.parse(dateString);
        } catch (ParseException e) {
            // Not our format.
            try {
                date = rfc822Format.parse(dateString);
            } catch (ParseException e1) {
                // Still nothing...
                try {
                    date = isoDateTimeOffsetFormat.parse(dateString);
                } catch (ParseException e2) {
                    try {
                        date = isoDateTimeFormat.parse(dateString);
                        
                        // An offset written as +hh:mm is left to this format, which reads the
                        // time as local. We need to compensate.
                        date = applyTimeZoneOffset(dateString, date);
                    } catch (ParseException e3) {
                        try {
                            date = isoDateTimeMinuteFormat.parse(dateString);
                        } catch (ParseException e4) {
                            try {
                                date = isoDateFormat.parse(dateString);
                            } catch (ParseException e5) {
                                // No format matched; the result stays null.
                            }
                        }
                    }
                }
            }
        }

        // Returns null when no format matched.
        return date;
    }

    /**
     * Adjusts a Date parsed from an ISO timestamp with an offset instead of a timezone identifier.
     * 
     * @param dateString
     *            The source timestamp.
     * @param date
     *            The date instance to adjust.
     * @return The adjusted Date.
     */
    private static Date applyTimeZoneOffset(String dateString, Date date) {
        // The hour and minute differences are in the last 5 characters of the
        // string. The sign (plus or minus) is the char before.
        String plusOrMinus = dateString.substring(dateString.length() - 6, dateString.length() - 5);
        String hours = dateString.substring(dateString.length() - 5, dateString.length() - 3);
        String minutes = dateString.substring(dateString.length() - 2);
        int hourDiff = 0;
        int minuteDiff = 0;

        // Without a sign in that position, the parsed date is returned unchanged. Non-digit hours
        // or minutes throw NumberFormatException out of parseDate.
        if (plusOrMinus.equals("-") || plusOrMinus.equals("+")) {
            hourDiff = Integer.parseInt(hours);
            minuteDiff = Integer.parseInt(minutes);

            // We have to change the sign compared to the received string because
            // its a
            // difference to GMT, not from it.
            if (plusOrMinus.equals("+")) {
                // For example, "+0200" subtracts 2 hours and "-0500" adds 5 hours.
                hourDiff = -hourDiff;
                minuteDiff = -minuteDiff;
            }

            // Adjust the clock and return.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.HOUR_OF_DAY, hourDiff);
            calendar.add(Calendar.MINUTE, minuteDiff);
            // Then shifts by the default zone's offset for that date, in milliseconds.
            calendar.add(Calendar.MILLISECOND, getDaylightAdjustedOffset(calendar.getTimeZone(), date));
            date = calendar.getTime();
        }

        return date;
    }

    
    /**
     * Returns the timezone's raw offset, corrected for daylight savings.
     * 
     * @param zone
     *            The timezone in question.
     * @return The raw offset
     */
    private static int getDaylightAdjustedOffset(TimeZone zone, Date date) {
        // The daylight saving amount is always taken as one hour. For example, a zone at raw +1
        // hour in summer gives 7,200,000 ms.
        if (zone.inDaylightTime(date)) {
            // Get the daylight savings value. Default is 1 hour.
            int saving = 0;
            if (zone.useDaylightTime()) {
                saving = 60 * 60 * 1000;
            }
            return zone.getRawOffset() + saving;
        } else {
            return zone.getRawOffset();
        }
    }

}
