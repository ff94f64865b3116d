/*
 * Static helpers that turn dates into relative labels, ISO-style timestamps and h:mm strings, map
 * Calendar day constants to English names and back, and clear a Calendar's time of day. The ISO
 * pattern carries no zone, so formatting and parsing both use the default time zone.
 */
package unnamed;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Helper for converting between various standard time/date formats.
 */
public class DateUtil {

	private static final int[] DAY_NUMBERS = new int[] { 
		Calendar.SUNDAY,
		Calendar.MONDAY, 
		Calendar.TUESDAY, 
		Calendar.WEDNESDAY,
		Calendar.THURSDAY, 
		Calendar.FRIDAY, 
		Calendar.SATURDAY };
	private static final String[] DAY_NAMES = new String[] { 
		"Sunday", "Monday",
		"Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
	
	private static final DateFormat ISO_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");

	private DateUtil() {
		// Prevent instantiation
	}

	public static String formatRelative(Date date) {
		StringBuffer buffer = new StringBuffer();
		
		if (date != null) {
			DateFormat df = new SimpleDateFormat("EEE d-MMM-yy", Locale.ENGLISH);
			DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);

			Calendar c1 = new GregorianCalendar();
			c1.setTime(date);
			Calendar c2 = new GregorianCalendar();

			// Only the day of the year is compared, and only when the years match. A date on day
			// 100 viewed on day 101 gives -1 and reads "Yesterday", while 31 December viewed on 1
			// January falls to the full date format because the years differ.
			int dayComparison = c1.get(Calendar.DAY_OF_YEAR) 
				- c2.get(Calendar.DAY_OF_YEAR);
			
			if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR))
				buffer.append(df.format(date));
			else if (dayComparison == -1)
				buffer.append("Yesterday");
			else if (dayComparison == 0)
				buffer.append("Today");
			else if (dayComparison == 1)
				buffer.append("Tomorrow");
			else
				buffer.append(df.format(date));
			
			// The time is appended after every label in the default locale's short style. A null
			// date skips all of this and yields an empty string.
			buffer.append(" ").append(tf.format(date));
		}

		return buffer.toString();
	}

	public static String dayName(int day) {
		String name = null;
		for (int j = 0; j < DAY_NUMBERS.length; j++) {
			if (DAY_NUMBERS[j] == day) {
				name = DAY_NAMES[j];
				break;
			}
		}
		return name;
	}

	/**
	 * Matches names ignoring case and returns -1 when none match; dayName returns null for an
	 * unknown number.
	 */
	public static int dayNumber(String name) {
		int day = -1;
		for (int j = 0; j < DAY_NAMES.length; j++) {
			if (DAY_NAMES[j].equalsIgnoreCase(name)) {
				day = DAY_NUMBERS[j];
				break;
			}
		}
		return day;
	}

	public static String formatIso(Date date) {
		return (date != null) ? ISO_FORMAT.format(date) : null;
	}

	public static Date parseIso(String text) throws ParseException {
		return ISO_FORMAT.parse(text);
	}
	
	/**
	 * Returns a string representation of time including hours and minutes but
	 * not seconds.
	 */
	public static String formatTime(int hours, int minutes) {
		// Only the minutes are padded, so formatTime(9, 5) gives "9:05".
		return new StringBuffer(String.valueOf(hours))
			.append(":")
			.append((minutes < 10) ? "0" : "").append(minutes)
			.toString();
	}
	
	/**
	 * Changes the Calendar it is given and returns that same object, with hour through millisecond
	 * zeroed to midnight.
	 */
	public static Calendar truncateToDay(Calendar end) {
		end.set(Calendar.HOUR_OF_DAY, 0);
		end.set(Calendar.MINUTE, 0);
		end.set(Calendar.SECOND, 0);
		end.set(Calendar.MILLISECOND, 0);
		return end;
	}

}
