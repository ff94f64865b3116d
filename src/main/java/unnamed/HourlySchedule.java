package unnamed;

import java.util.Calendar;

/**
 * Represents a crawl schedule that checks for updates every hour at a specific
 * minute.
 * <BR>
 * 
 */
public class HourlySchedule extends ExpiryPolicy
{
	private int minute; // 0-59
	
	/**
	 * Constructor. 
	 * <BR>A new HourlySchedule object runs the crawl
	 * at the specified minute each hour.
	 * @param minute must be between 0 and 59.
	 * @exception IllegalArgumentException when minute is invalid.
	 */
	public HourlySchedule(int minute)
	{
		setMinute(minute);
	}
	
	/**
	 * Compares two HourlySchedule instances for equality.
	 * @param obj the object this object is compared with.
	 * @return true if both objects have equal minutes.
	 */
	public boolean equals(Object obj)
	{
		boolean retval = false;
		if (obj instanceof HourlySchedule)
		{
			HourlySchedule that = (HourlySchedule) obj;
			// Only the minute is compared.
			retval = (this.minute==that.minute);
		}
		return retval;
	}

	/**
	 * Returns the minute at which the schedule executes.
	 * @return minute between 0 and 59. 
	 */
	public int getMinute()
	{
		return minute;
	}
	
	/**
	 * Returns the next schedule time as a millisecond value.
	 * @param lastFetched the time the document was last fetched, 
	 * in milliseconds.
	 */
	public long getExpiryThreshold(long lastFetched)
	{
		// Uses the default time zone and locale.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(lastFetched);
		
		// set minutes and reset smaller units
		cal.set(Calendar.MINUTE,minute);
		cal.set(Calendar.SECOND,0);
		cal.set(Calendar.MILLISECOND,0);
		
		// if time is at or past schedule time, move to the next hour
		if (lastFetched >= cal.getTimeInMillis())
		{
			cal.add(Calendar.HOUR_OF_DAY,1);
		}
		return cal.getTimeInMillis();
	}

	/**
	 * Sets the minute of the hour for this schedule to execute.
	 * @param minute must be between 0 and 59, inclusive.
	 * @exception IllegalArgumentException when minute is invalid.
	 */
	public void setMinute(int minute)
	{
		// Bounds are inclusive: 0 and 59 are accepted, 60 or -1 throw.
		if (minute < 0 || minute > 59)
		{
			throw new IllegalArgumentException("Invalid minute: " + minute);
		}
		this.minute = minute;
	}

	/**
	 * Returns a string representing this HourlySchedule instance. 
	 */
	public String toString()
	{
		return "Hourly: " + minute + " mins after the hour";
	}

	/**
	 * Returns the hashcode of this HourlySchedule instance.
	 */
	public int hashCode()
	{
		// Uses only the minute, matching equals.
		int result = 17;
		result = 37*result + minute;
		return result;
	}
}
