/*
 * An hour and minute on a 24-hour clock, range-checked on construction. parse builds one from text
 * such as "9:05".
 */
package unnamed;

public class TimeOfDay {

	private int hour;
	private int minute;
	
	/**
	 * Returns null rather than throwing in these cases: null text, a number of colon-separated
	 * parts other than two, or a part that yields -1 or falls out of range. For example, "24:00"
	 * gives null. Because the range test matches the constructor's, the constructor never throws
	 * from here.
	 */
	public static TimeOfDay parse(String data) {
		if (data == null) {
			return null;
		}
		
		TimeOfDay returnValue = null;
		
		String[] parts = data.split(":");
		
		if (parts.length == 2) {
			int hour = IntParser.parseInt(parts[0], -1);
			int minute = IntParser.parseInt(parts[1], -1);
			
			if (hour > -1 && hour < 24 && minute > -1 && minute < 60) {
				returnValue = new TimeOfDay(hour, minute);
			}
		}
		
		return returnValue;
	}
	
	public TimeOfDay(int hour, int minute) {
		if (hour < 0 || hour > 23) {
			throw new IllegalArgumentException("Invalid hour: " + hour);
		}
		if (minute < 0 || minute > 59) {
			throw new IllegalArgumentException("Invalid minute: " + minute);
		}
		
		this.hour = hour;
		this.minute = minute;
	}
	
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		
		if (!(obj instanceof TimeOfDay)) {
			return false;
		}
		
		TimeOfDay other = (TimeOfDay)obj;
		
		if (    this.hour == other.hour 
			 && this.minute == other.minute) {
			return true;
		}
		
		return false;
	}
	
	public int getHour() {
		return hour;
	}
	
	public int getMinute() {
		return minute;
	}

	public int hashCode() {
		int result = 17;
		
		result = 37 * result + hour;
		result = 37 * result + minute;
		
		return result;
	}
	
	/**
	 * Pads only the minute, so 9 hours 5 minutes prints as "9:05", which parse reads back.
	 */
	public String toString() {
		return hour + ":" + (minute < 10 ? "0" : "") + minute;
	}
}
