package unnamed;

public abstract class TimeOfDaySchedule extends ExpiryPolicy {
  /**
   * The hour in 24-hour format.
   */
  public int hour;
  /**
   * The minute.
   */
  public int minute;

  /**
   * Gets my hour, in 24-hour format.
   *
   * @return my hour, in 24-hour format.
   */
  public final int getHour() {
    return hour;
  }

  /**
   * Gets my minute.
   *
   * @return my minute.
   */
  public final int getMinute() {
    return minute;
  }

  /**
   * Sets my hour, in 24-hour format.
   *
   * @param hour the hour, in 24-hour format.
   */
  public final void setHour(int hour) {
    // Valid hours are 0 through 23, so midnight is 0 and 24 throws.
    if (hour < 0 || hour > 23) {
      throw new IllegalArgumentException("Invalid hour: " + hour);
    }
    this.hour = hour;
  }

  /**
   * Sets my minute.
   *
   * @param minute the minute.
   */
  public final void setMinute(int minute) {
    // Valid minutes are 0 through 59.
    if (minute < 0 || minute > 59) {
      throw new IllegalArgumentException("Invalid minute: " + minute);
    }
    this.minute = minute;
  }
}
