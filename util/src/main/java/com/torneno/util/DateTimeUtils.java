package com.torneno.util;

import com.torneno.kougar.mapper.Converter;
import com.ibm.icu.util.TimeZone;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import org.apache.commons.lang.time.DateUtils;

public class DateTimeUtils {
  /**
   * Day offset added to a Kougar value before scaling to milliseconds; a Kougar value of -23741.0
   * maps to Java time 0.
   */
  public final static int K_EPOCH_DATE = 23741;

  /**
   * 86,400,000; the product is computed in int and fits below Integer.MAX_VALUE, so it does not
   * overflow before widening.
   */
  public static final long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;

  /**
   * Returns the instant at which the (GMT-normalized) date begins in the given time zone.
   * @param date
   * @param timeZone
   * @return
   */
  public static Timestamp toDateTime(Date date, TimeZone timeZone) {
    // The zone offset is taken at GMT midnight of that date, so a zone at UTC+2 yields that
    // midnight minus 7,200,000 ms.
    long gmtMidnight = normalizeDate(date.getTime());
    return new Timestamp(gmtMidnight - timeZone.getOffset(gmtMidnight));
  }

  public static Timestamp toDateTime(Date date, java.util.TimeZone timeZone) {
    return toDateTime(date, toTimeZone(timeZone));
  }

  public static Date toDate(Timestamp dateTime, TimeZone timeZone) {
    // Get a true epoch date
    long gmtTime = dateTime.getTime();
    // Shift into local wall time before flooring, so the result is the local calendar day, not the
    // GMT one.
    long localTime = gmtTime + timeZone.getOffset(gmtTime);
    return new Date(normalizeDate(localTime));
  }

  public static Date toDate(Timestamp dateTime, java.util.TimeZone timeZone) {
    return toDate(dateTime, toTimeZone(timeZone));
  }

  /**
   * Returns the time-of-day portion (GMT) of the timestamp.
   * @param dateTime
   * @return
   */
  public static Time toTime(Timestamp dateTime) {
    // All time values are true epoch date
    long gmtTime = dateTime.getTime();
    return new Time(normalizeTime(gmtTime));
  }

  /**
   * Mutates and returns the passed Time rather than a copy.
   */
  public static Time normalizeTime(Time time) {
    int nTime = normalizeTime(time.getTime());
    time.setTime(nTime);
    return time;
  }

  /**
   * Normalize raw measurements to return number of milliseconds since midnight, up to and including 23:59:59.999.
   * 
   * An exact multiple of 24 * 60 * 60 * 1000 normalizes to zero. A non-multiple is mod'd into the range [0, 24 * 60 * 60 * 1000).
   * 
   * @param time raw milliseconds-since-epoch
   * @return milliseconds-since-midnight
   */
  public static int normalizeTime(long time) {
    long nTime = time % MILLIS_PER_DAY;
    // Java's % keeps the dividend's sign, so -1 stays -1 and is lifted to 86,399,999; the result
    // always fits in an int.
    return (int) (nTime < 0 ? nTime + MILLIS_PER_DAY : nTime);
  }

  /**
   * Mutates the argument in place.
   */
  public static Date normalizeDate(Date date) {
    date.setTime(normalizeDate(date.getTime()));
    return date;
  }

  public static long normalizeDate(long date) {
    // Exact multiples, negative ones included, must return here; otherwise the negative adjustment
    // below would drop a whole extra day.
    if (date % MILLIS_PER_DAY == 0) {
      return date;
    }

    if (date < 0) {
      date -= MILLIS_PER_DAY; // to make up for integer truncation
    }

    // Floors toward negative infinity: -1 becomes -86,400,000 and 86,400,001 becomes 86,400,000.
    return (date / MILLIS_PER_DAY) * MILLIS_PER_DAY;
  }

  /**
   * This method rounds a date/time to the NEAREST whole number of seconds.  Thus, if
   * the current date is 12:02:59.999 it will be rounded to 12:03:00.00.
   * @param timestamp_
   * @return
   */
  public static Timestamp roundToNearestSecond(Timestamp timestamp_) {
    return roundToNearestSecond(timestamp_, false);
  }

  public static Timestamp roundToNearestSecond(Timestamp timestamp, boolean clone) {
    // With clone false the caller's Timestamp is modified and returned.
    Timestamp t = clone ? (Timestamp) timestamp.clone() : timestamp;
    t.setTime(DateUtils.round(t, Calendar.SECOND).getTime());
    return t;
  }

  /**
   * Rounds a time in milliseconds to the nearest multiple of 10 milliseconds; halves are rounded up.
   *
   * @param time the time in milliseconds
   * @return the time rounded to a multiple of 10 milliseconds
   */
  public static long roundToHundredthMillisecond(long time) {
    long thousandths = Math.abs(time % 10);
    if (thousandths == 0)
      return time;
    long truncated = (time / 10) * 10;

    // Halves go toward positive infinity: 1235 becomes 1240, -1235 becomes -1230, and -1236
    // becomes -1240.
    if (time > 0 && thousandths >= 5)
      return truncated + 10;
    else if (time < 0 && thousandths > 5)
      return truncated - 10;
    else
      return truncated;
  }

  /**
   * This method rounds a date/time to the NEAREST whole number of seconds.  Thus, if
   * the current date is 12:02:59.999 it will be rounded to 12:03:00.00.
   * @param timestamp
   * @return
   */
  public static long roundToNearestSecond(long timestamp) {
    return DateUtils.round(new java.util.Date(timestamp), Calendar.SECOND).getTime();
  }

  /*
   * Time conversions -------------------------------------------------------------------------- These methods provide conversions between
   * Kougar timestamps and their Java equivalents
   */
  // Kougar uses days as its base unit, while Java uses milliseconds

  public static final TimeZone toTimeZone(java.util.TimeZone jdkTimeZone) {
    // Note: TimeZoneId may vary between JDK and ICU, so must map by ID
    return TimeZone.getTimeZone(jdkTimeZone.getID());
  }

  /**
     * Convert the Kougar time stamp to a Java timestamp, rounded as by {@link #toJavaTimestamp(double)}.
     *
     * @param kTimestamp the Kougar timestamp
     * @return the Java timestamp, or null if the argument is NaN
     */
  @Deprecated
  public static final Timestamp toJavaTimestamp(Double kTimestamp) {
    // A null argument throws NullPointerException; only NaN maps to null.
    return kTimestamp.isNaN() ? null : new Timestamp(toJavaTimestamp(kTimestamp.doubleValue()));
  }

  /**
   * Convert the Kougar time stamp to a Java timestamp, rounded as by {@link #toJavaTimestamp(double)}.
   *
   * @param kTimestamp the Kougar timestamp
   * @return the Java timestamp, or null if the argument is NaN
   */
  public static final Timestamp toTimestamp(double kTimestamp) {
    return Double.isNaN(kTimestamp) ? null : new Timestamp(toJavaTimestamp(kTimestamp));
  }

  /** Convert the Kougar timestamp, a double-precision float, to a Java timestamp in
   * milliseconds since Jan 1st, 1970.
   * <p>
   * This method calls {@link #roundToHundredthMillisecond(long)} to round the result to a multiple of 10 milliseconds.
   * <p>
   * If the rounding is not wanted, use {@link #toJavaUnroundedTimestamp(double)} instead
   *
   * @param kTimestamp the ts to convert
   * @return the rounded java timestamp in milliseconds
   */
  @Deprecated
  public static final long toJavaTimestamp(double kTimestamp) {
    // The double-to-long cast truncates toward zero before the 10 ms rounding.
    long ms = (long) ((kTimestamp + K_EPOCH_DATE) * MILLIS_PER_DAY);
    return roundToHundredthMillisecond(ms);
  }


  /** Convert the Kougar timestamp, a double-precision float, to a java Timestamp.
   * <p>
   * Unlike {@link #toJavaTimestamp(double)}, this does NOT round the result; it is truncated to whole milliseconds.
   * @param kTimestamp the Kougar ts value
   * @return the Java timestamp equivalent of kTimestamp as a java.sql.Timestamp
   */
  public static final Timestamp toJavaUnroundedTimestamp(double kTimestamp) {
    // NaN is not screened here; casting NaN to long yields 0.
    long ms = (long) ((kTimestamp + K_EPOCH_DATE) * MILLIS_PER_DAY);
    return new Timestamp(ms);
  }



  /**
     * Convert the Java timestamp to a Kougar timestamp.
     *
     * @param o the Java timestamp
     * @return the appropriate Kougar timestamp, or Kougar NULL_DOUBLE if the argument is null
     */
  public static final Double toKTimestamp(Timestamp o) {
    if (o == null) {
      return Converter.NULL_DOUBLE;
    } else {
      double ts = toKTimestamp(o.getTime());
      WarningDetection.date(ts);
      return Double.valueOf(ts);
    }
  }

  /**
     * Convert a Java timestamp to a Kougar timestamp.
     * <p>
     * Be aware that the process of converting to kougar may result in a loss of precision.
     * @param javaTimestamp Java timestamp
     * @return Kougar timestamp
     */
  public static final double toKTimestamp(long javaTimestamp) {
    // Inverse of the conversion above, without rounding: Java time 0 gives -23741.0.
    return javaTimestamp / (double) MILLIS_PER_DAY - K_EPOCH_DATE;
  }

  /**
     * Convert a Java time to a Kougar Time value.
     *
     * @param msSince1970 the Java time in ms since 1/1/1970
     * @return the milliseconds since midnight
     */
  public static final int toKTime(long msSince1970) {
    return normalizeTime(msSince1970);
  }

  public static final Integer toKTime(Time o) {
    // Null maps to Converter.NULL_INTEGER instead of throwing.
    return (o == null) ? Converter.NULL_INTEGER : toKTime(o.getTime());
  }

  /**
     * Convert a Java time to a Kougar Date value.
     *
     * Kougar Dates are floored to a whole number of days.
     *
     * @param msSince1970 the Java time in ms since 1/1/1970
     * @return the Kougar date, bounded to the int range excluding Integer.MIN_VALUE
     */
  public static final int toKDate(long msSince1970) {
    double ts = toKTimestamp(msSince1970);
    WarningDetection.date(ts);
    // Floor rather than cast, so negative fractions go to the earlier day: -0.5 becomes -1.
    ts = Math.floor(ts);

    // Bound the value to return to the possible returnable Kougar values.
    if (ts <= Integer.MIN_VALUE) {
      // Values at or below Integer.MIN_VALUE map to Integer.MIN_VALUE + 1, keeping MIN_VALUE
      // itself out of the result.
      return Integer.MIN_VALUE + 1;
    } else if (ts >= Integer.MAX_VALUE) {
      return Integer.MAX_VALUE;
    } else {
      return (int) ts;
    }
  }

  public static final Integer toKDate(java.util.Date o) {
    if (o == null) {
      return Converter.NULL_INTEGER;
    } else {
      return toKDate(o.getTime());
    }
  }

  /**
   * Example: 0.5 days gives 43,200 seconds; for non-negative input the nudge keeps a product just
   * below a whole second from dropping to the previous one.
   */
  public static int toKIntegerTimestamp(double tsd) {
    // Converts days to whole seconds, floored with tolerance
    return (int) Tolerance.prepareToFloor(tsd * Tolerance.SECONDS_PER_DAY);
  }
}
