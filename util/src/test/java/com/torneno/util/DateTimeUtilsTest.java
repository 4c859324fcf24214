/*
 * Checks DateTimeUtils conversions between Java times and Kougar values. A Kougar timestamp is a
 * day count from K_EPOCH_DATE with the time of day as a fraction, and a Kougar date is the whole
 * day count as an int; null maps to NaN or Integer.MIN_VALUE. Further tests cover bounding with a
 * logged warning, days at a zone boundary, negative millisecond values, and rounding.
 */
package com.torneno.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

class DateTimeUtilsTest {
  /**
   * Date.UTC takes the year minus 1900 and a zero-based month; the result is a UTC midnight, so
   * dividing it by 86400000 gives a whole day count.
   */
  private static final long JULY_1_2026 = java.util.Date.UTC(126, 6, 1, 0, 0, 0);

  @Test
  void kougarTimestampToJavaAndBack() {
    Timestamp noon = new Timestamp(JULY_1_2026 + 12 * 3600_000L);
    Double k = DateTimeUtils.toKTimestamp(noon);
    // Noon is half a day past midnight, hence the 0.5 added to the day count shifted by
    // K_EPOCH_DATE.
    assertEquals((JULY_1_2026 / 86400_000L) - DateTimeUtils.K_EPOCH_DATE + 0.5, k, 1e-9);
    assertEquals(noon, DateTimeUtils.toTimestamp(k));
    // toKDate drops the noon fraction, so adding K_EPOCH_DATE back restores the midnight's day
    // count since the Java epoch.
    assertEquals(JULY_1_2026 / 86400_000L, DateTimeUtils.toKDate(noon.getTime()) + DateTimeUtils.K_EPOCH_DATE);
  }

  @Test
  void nullGivesKougarNullValues() {
    assertTrue(DateTimeUtils.toKTimestamp((Timestamp) null).isNaN());
    // Integer.MIN_VALUE stands for null in Kougar dates and times, which is why bounded dates stop
    // one above it.
    assertEquals(Integer.MIN_VALUE, DateTimeUtils.toKDate((java.util.Date) null));
    assertEquals(Integer.MIN_VALUE, DateTimeUtils.toKTime((Time) null));
    assertNull(DateTimeUtils.toTimestamp(Double.NaN));
  }

  @Test
  void outOfRangeDatesAreBoundedWithAWarning() {
    StringWriter log = new StringWriter();
    WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
    Logger.getLogger(WarningDetection.class).addAppender(appender);
    try {
      // An in-range date logs nothing; Long.MAX_VALUE and Long.MIN_VALUE clamp to
      // Integer.MAX_VALUE and Integer.MIN_VALUE + 1, each with one WarningDetection warning.
      DateTimeUtils.toKDate(JULY_1_2026);
      assertEquals("", log.toString());
      assertEquals(Integer.MAX_VALUE, DateTimeUtils.toKDate(Long.MAX_VALUE));
      assertEquals(Integer.MIN_VALUE + 1, DateTimeUtils.toKDate(Long.MIN_VALUE));
    } finally {
      Logger.getLogger(WarningDetection.class).removeAppender(appender);
    }
    // split leaves one more piece than there are matches, so subtracting 1 counts the warnings,
    // here 2.
    assertEquals(2, log.toString().split("WARN - Kougar timestamp").length - 1);
  }

  @Test
  void datesAtAZoneDayBoundary() {
    com.ibm.icu.util.TimeZone newYork = com.ibm.icu.util.TimeZone.getTimeZone("America/New_York");
    // New York is UTC-4 on this day, so a date one millisecond past UTC midnight becomes that
    // day's New York midnight, four hours later in UTC.
    assertEquals(JULY_1_2026 + 4 * 3600_000L, DateTimeUtils.toDateTime(new Date(JULY_1_2026 + 1), newYork).getTime());

    java.util.TimeZone jdkNewYork = java.util.TimeZone.getTimeZone("America/New_York");
    // One millisecond before New York midnight still falls on the previous New York day, so toDate
    // gives the previous UTC midnight; one millisecond later it gives this day's.
    Timestamp lastMillisOfJune30 = new Timestamp(JULY_1_2026 + 4 * 3600_000L - 1);
    assertEquals(JULY_1_2026 - 86400_000L, DateTimeUtils.toDate(lastMillisOfJune30, jdkNewYork).getTime());
    assertEquals(JULY_1_2026, DateTimeUtils.toDate(new Timestamp(lastMillisOfJune30.getTime() + 1), jdkNewYork).getTime());
  }

  @Test
  void timesBefore1970() {
    // A time of -1 ms wraps to the day's last millisecond, and normalizeDate floors -1 down to the
    // start of the previous day rather than up to 0, while a value already on a day start stays.
    assertEquals(86400_000 - 1, DateTimeUtils.toKTime(new Time(-1)));
    assertEquals(-86400_000L, DateTimeUtils.normalizeDate(-1L));
    assertEquals(-86400_000L, DateTimeUtils.normalizeDate(-86400_000L));
    // -1 ms lies in the day before the Java epoch, so its Kougar date is one below -K_EPOCH_DATE.
    assertEquals(-DateTimeUtils.K_EPOCH_DATE - 1, DateTimeUtils.toKDate(-1L));
  }

  @Test
  void roundingToASecondAndToTenMilliseconds() {
    // Half a second rounds up, 2500 to 3000, and 2499 rounds down; to ten milliseconds, ties go
    // toward positive infinity, 15 to 20 but -15 to -10, while -16 goes to -20.
    assertEquals(3000, DateTimeUtils.roundToNearestSecond(new Timestamp(2500)).getTime());
    assertEquals(2000, DateTimeUtils.roundToNearestSecond(2499L));
    assertEquals(20, DateTimeUtils.roundToHundredthMillisecond(15));
    assertEquals(10, DateTimeUtils.roundToHundredthMillisecond(14));
    assertEquals(-10, DateTimeUtils.roundToHundredthMillisecond(-15));
    assertEquals(-20, DateTimeUtils.roundToHundredthMillisecond(-16));
  }
}
