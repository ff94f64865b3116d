/*
 * Puts JavaScript Date objects into a script scope for today, tomorrow, yesterday and the latest
 * occurrence of each weekday, each truncated by DateUtil.truncateToDay. classShutter hides all
 * Java classes from scripts.
 */
package unnamed;

import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;

public class JsDates {
	private static String[] dayNames = new String[] { "sunday", //$NON-NLS-1$
			"monday", //$NON-NLS-1$
			"tuesday", //$NON-NLS-1$
			"wednesday", //$NON-NLS-1$
			"thursday", //$NON-NLS-1$
			"friday", //$NON-NLS-1$
			"saturday" //$NON-NLS-1$
	};

	/**
	 * Returning false for every name makes no Java class visible to scripts that use this shutter.
	 */
	public static final ClassShutter classShutter = new ClassShutter() {
		public boolean visibleToScripts(String className) {
			return false;
		}
	};

	private JsDates() {
	}

	public static Object newJsDate(Context cx, Scriptable scope, Date date)
			throws JavaScriptException {
		// Rhino's Date constructor takes milliseconds since the epoch as a number, hence the
		// Double.
		return cx.newObject(scope, "Date", //$NON-NLS-1$
				new Object[] { new Double(date.getTime()) });
	}

	public static void defineDates(Context cx, Scriptable scope)
			throws JavaScriptException {
		GregorianCalendar cal = new GregorianCalendar();
		DateUtil.truncateToDay(cal);
		scope.put("today", scope, newJsDate(cx, scope, cal.getTime()));
		cal.add(GregorianCalendar.DAY_OF_YEAR, +1);
		scope.put("tomorrow", scope, newJsDate(cx, scope, cal.getTime()));
		// The step is -2 because the calendar is already on tomorrow; a single step back would
		// give today again.
		cal.add(GregorianCalendar.DAY_OF_YEAR, -2);
		scope.put("yesterday", scope, newJsDate(cx, scope, cal.getTime()));

		for (int i = 0; i < dayNames.length; ++i) {
			cal = new GregorianCalendar();
			DateUtil.truncateToDay(cal);
			long today = cal.getTimeInMillis();
			// Moves to weekday i + 1 within the current week (Sunday is 1), then steps back a week
			// if that day is after today. On a Wednesday (4), i = 5 gives +2, which is later, so
			// last Friday is used; i = 3 gives today itself.
			cal.add(GregorianCalendar.DAY_OF_WEEK, (i + 1) - cal.get(GregorianCalendar.DAY_OF_WEEK));
			if (cal.getTimeInMillis() > today) {
				cal.add(GregorianCalendar.WEEK_OF_YEAR, -1);
			}
			scope.put(dayNames[i], scope, newJsDate(cx, scope, cal.getTime()));
		}
	}
}
