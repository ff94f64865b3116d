/*
 * Holds a day of week and a SimpleDateFormat pattern; toString formats the most recent date on
 * that day, or the current date when the day is 0.
 */
package unnamed;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class WeekdayFormat implements Cloneable, Serializable {
    private int dayOfWeek;
    private String format;

    public WeekdayFormat(int dayOfWeek, String format) {
        // Accepts 0 through Calendar.SATURDAY (7); 0 selects no particular day.
        if (dayOfWeek < 0 || dayOfWeek > Calendar.SATURDAY) {
            throw new IllegalArgumentException(new StringBuffer().append("Invalid day of week: ").append(dayOfWeek).toString());
        }
        // Built only to check the pattern: an invalid pattern throws IllegalArgumentException
        // here.
        new SimpleDateFormat(format);
        this.dayOfWeek = dayOfWeek;
        this.format = format;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error();
        }
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public String getFormat() {
        return format;
    }

    public String toString() {
        Calendar date = new GregorianCalendar();
        long now = date.getTimeInMillis();
        // For example, on a Wednesday with Friday (6), the set moves to a later time this week, so
        // one week is subtracted to give last Friday. Today's own day keeps today, because a time
        // equal to now is not later than now.
        if (dayOfWeek > 0) {
            date.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            if (date.getTimeInMillis() > now) {
                date.add(Calendar.WEEK_OF_YEAR, -1);
            }
        }
        return new SimpleDateFormat(format).format(date.getTime());
    }
}
