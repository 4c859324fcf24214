package com.torneno.util;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class TimeZoneUtils {
  public static final String KEY_DATE_PICKER_PATTERN = "datePickerPattern";
  public static final String KEY_TIME_PICKER_PATTERN = "timePickerPattern";

  private TimeZoneUtils() {
  }

  /**
   * Shifts a GMT instant to wall-clock time in tz_ by adding the zone offset and, when in effect,
   * the daylight offset. For New York in summer that is -5 h + 1 h = -4 h, so 16:00 becomes 12:00.
   */
  public static Date fromGmt(Timestamp ts_, TimeZone tz_) {
    long time = ts_.getTime();
    Calendar cal = Calendar.getInstance(tz_);
    cal.setTimeInMillis(time);
    long offset = cal.get(Calendar.ZONE_OFFSET);
    offset += tz_.inDaylightTime(ts_) ? cal.get(Calendar.DST_OFFSET) : 0L;
    return new Date(time + offset);
  }

  public static Timestamp fromGmt(Date dt_, TimeZone tz_) {
    long time = dt_.getTime();
    Calendar cal = Calendar.getInstance(tz_);
    cal.setTimeInMillis(time);
    long offset = cal.get(Calendar.ZONE_OFFSET);
    offset += tz_.inDaylightTime(dt_) ? cal.get(Calendar.DST_OFFSET) : 0L;
    return new Timestamp(time + offset);
  }

  /**
   * Convert a java Date to a Timestamp in GMT time zone
   *
   * @param dt_     - the date to convert
   * @param thisTz_ - time zone of the date supplied
   * @return the Timestamp in GMT time zone
   */
  public static Timestamp toGmt(Date dt_, TimeZone thisTz_) {
    // Inverse of fromGmt: the offset is subtracted, so 12:00 New York summer time becomes 16:00.
    Calendar cal = Calendar.getInstance(thisTz_);
    cal.setTime(dt_);
    long offset = cal.get(Calendar.ZONE_OFFSET);
    offset += thisTz_.inDaylightTime(dt_) ? cal.get(Calendar.DST_OFFSET) : 0L;
    return new Timestamp(dt_.getTime() - offset);
  }

  public static Date toGmt(Timestamp ts_, TimeZone tz_) {
    Calendar cal = Calendar.getInstance(tz_);
    cal.setTime(ts_);
    long offset = cal.get(Calendar.ZONE_OFFSET); // returns in milliseconds
    offset += tz_.inDaylightTime(ts_) ? cal.get(Calendar.DST_OFFSET) : 0L;
    return new Date(ts_.getTime() - offset);
  }

  /**
   * @param tz_ the time zone
   * @return the current zone offset plus daylight saving offset of the time zone, in milliseconds
   */
  @Deprecated
  public static long getGMTOffset(TimeZone tz_) {
    // The offset at the current instant, not at any given date.
    Calendar c = Calendar.getInstance(tz_);
    return c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
  }
}
