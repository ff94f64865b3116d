/*
 * A schedule that fires at a fixed hour and minute every day. It computes the next firing instant
 * from a given time. It compares and hashes by hour and minute only.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
Represents a particular time within a day.
*/
public class DailySchedule extends TimeOfDaySchedule {
  public DailySchedule(int hour, int min) {
    setHour(hour);
    setMinute(min);
  }

  public boolean equals(Object obj) {
    if (obj == this)
      return true;

    if (!(obj instanceof DailySchedule))
      return false;

    DailySchedule other = (DailySchedule) obj;

    if (hour == other.hour && minute == other.minute)
      return true;

    return false;
  }

  /**
  Returns the first occurrence of this time of day at or after the given time.
  */
  public long getExpiryThreshold(long from) {
    Calendar next = Calendar.getInstance();

    next.setTimeInMillis(from);
    next.set(Calendar.HOUR_OF_DAY, hour);
    next.set(Calendar.MINUTE, minute);
    next.set(Calendar.SECOND, 0);
    next.set(Calendar.MILLISECOND, 0);

    // A time exactly equal to from counts as due now, and only a strictly earlier time moves to
    // the next day. For example, from 10:30 with a 09:00 schedule gives 09:00 tomorrow.
    if (from > next.getTimeInMillis())
      next.add(Calendar.DAY_OF_YEAR, 1);

    return next.getTimeInMillis();
  }

  public String toString() {
    // Today's date is used only so that the locale's short time format can render the hour and
    // minute.
    Calendar now = new GregorianCalendar();

    now.set(Calendar.HOUR_OF_DAY, hour);
    now.set(Calendar.MINUTE, minute);

    String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(now.getTime());
    return new StringBuffer().append("Daily: ").append(time).toString();
  }

  public int hashCode() {
    // Uses the same two fields as equals, so equal schedules hash alike.
    return (17 * 37 + hour) * 37 + minute;
  }
}
