/*
 * Schedule fixed to one weekday and time of day, with hour and minute inherited from
 * TimeOfDaySchedule. getExpiryThreshold returns the first such moment not before a given instant;
 * equals and hashCode compare day, hour and minute. toString shows the day and the time in the
 * default locale's short time style.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class WeeklySchedule extends TimeOfDaySchedule {
    /**
     * A Calendar day-of-week constant, SUNDAY (1) through SATURDAY (7), as setDay enforces.
     */
    private int day;
    
    public WeeklySchedule(int day, int hour, int minute) {
        setDay(day);
        setHour(hour);
        setMinute(minute);
    }
    
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WeeklySchedule)) {
            return false;
        }
        WeeklySchedule other = (WeeklySchedule)obj;
        return (day == other.day)
            && (hour == other.hour)
            && (minute == other.minute);
    }
    
    public int getDay() {
        return day;
    }

    /**
     * Moves the given instant, in the default time zone, to this weekday and time within its week,
     * with seconds and milliseconds zeroed; if that is earlier than time, one week is added. E.g.
     * for Monday 09:00 and a Wednesday instant, the next Monday 09:00 comes back; an instant
     * exactly on the moment is returned unchanged. Whichever week the locale counts as current,
     * the result is the first match not before time.
     */
    public long getExpiryThreshold(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.DAY_OF_WEEK, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (time > calendar.getTimeInMillis()) {
            calendar.add(Calendar.WEEK_OF_YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }
    
    public void setDay(int day) {
        // Rejects values outside the Calendar range, e.g. 0 or 8.
        if (day < Calendar.SUNDAY || day > Calendar.SATURDAY) {
            throw new IllegalArgumentException("Invalid day: " + day);
        }
        this.day = day;
    }
    
    public String toString() {
        // Only hour and minute are set on a calendar holding the current date; the short time
        // format never shows the date part.
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);
        String time = tf.format(calendar.getTime());
        return "Weekly: " + DateUtil.dayName(day) + " at " + time;
    }

    /**
     * Hashes the same three fields that equals compares, so equal schedules hash alike.
     */
    public int hashCode() {
        int result = 17;
        result = 37 * result + day;
        result = 37 * result + hour;
        result = 37 * result + minute;
        return result;
    }
}
