/*
 * One short check per utility class: CSV splitting, classpath class and resource loading,
 * recognising Object's methods, shifting times between a zone and GMT, and double arithmetic with
 * a tolerance.
 */
package com.torneno.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/** This module's copies of the classes that util holds too. */
class SharedCopiesTest {
  @Test
  void csvParser() {
    // Quoted fields keep their commas, unquoted ones are trimmed, two adjacent commas give an
    // empty field, and an unclosed quote is refused.
    assertArrayEquals(new String[] {"a,b", "c", "", "d"}, CsvParser.parse("\"a,b\",  c  ,,d"));
    assertThrows(IllegalArgumentException.class, () -> CsvParser.parse("\"a"));
  }

  @Test
  void classLoaderUtils() throws Exception {
    assertEquals(CsvParser.class, ClassLoaderUtils.loadClassFromClasspath("com.torneno.util.CsvParser"));
    assertNotNull(ClassLoaderUtils.loadResourceFromClasspath("com/torneno/util/CsvParser.class"));
    assertNull(ClassLoaderUtils.getResourceUrlFromClasspath("no/such/resource"));
  }

  @Test
  void javaObjectMethodsUtil() throws Exception {
    assertTrue(JavaObjectMethodsUtil.isJavaObjectMethod(String.class.getMethod("equals", Object.class)));
    // Objects.equals shares the name but takes two arguments, so it does not count as Object's
    // equals, while String's one-argument override does; length is not one of Object's methods at
    // all.
    assertFalse(JavaObjectMethodsUtil.isJavaObjectMethod(Objects.class.getMethod("equals", Object.class, Object.class)));
    assertFalse(JavaObjectMethodsUtil.isJavaObjectMethod(String.class.getMethod("length")));
  }

  @Test
  void timeZoneUtils() {
    TimeZone newYork = TimeZone.getTimeZone("America/New_York");
    Date noon = new Date(Date.UTC(126, 6, 1, 12, 0, 0));
    Timestamp gmt = TimeZoneUtils.toGmt(noon, newYork);
    // The instant's clock reading, noon, is taken as New York wall time, which is UTC−4 in July,
    // so the GMT result is 16:00; fromGmt turns it back.
    assertEquals(Date.UTC(126, 6, 1, 16, 0, 0), gmt.getTime());
    assertEquals(noon.getTime(), TimeZoneUtils.fromGmt(gmt, newYork).getTime());
  }

  @Test
  void tolerance() {
    assertTrue(Tolerance.doubleEquals(0.1 + 0.2, 0.3));
    assertFalse(Tolerance.doubleEquals(1.0, 1.0001));
    // This value lies within the tolerance just below 3, so floor gives 3 where Math.floor would
    // give 2.
    assertEquals(3, Tolerance.floor(2.9999999999999996));
    assertEquals(1.5, Tolerance.mod(5.5, 2), 0.0);
  }
}
