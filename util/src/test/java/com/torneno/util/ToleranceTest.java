/*
 * Checks Tolerance comparisons that treat nearly equal doubles as equal: 0.1 + 0.2 against 0.3 is
 * equal and neither less nor greater, NaN sorts below numbers and equals only NaN, floor and mod
 * absorb such error, times of day compare across midnight, and timestamps compare within 5
 * milliseconds.
 */
package com.torneno.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ToleranceTest {
  /**
   * One millisecond as a fraction of a day, since timestampEquals takes its values in days.
   */
  private static final double MS_IN_DAYS = 1 / 86400_000.0;

  @Test
  void valuesWithinToleranceAreEqualAndNotLessOrGreater() {
    double a = 0.1 + 0.2;
    assertTrue(Tolerance.doubleEquals(a, 0.3));
    assertFalse(Tolerance.doubleLessThan(0.3, a));
    assertFalse(Tolerance.doubleGreaterThan(a, 0.3));
    assertTrue(Tolerance.doubleLessThan(1.0, 1.0001));
    assertTrue(Tolerance.doubleGreaterThan(1.0, -1.0));
    assertFalse(Tolerance.doubleEquals(1.0, -1.0));
  }

  @Test
  void nanComesFirstAndEqualsOnlyItself() {
    assertTrue(Tolerance.doubleLessThan(Double.NaN, -1e300));
    assertFalse(Tolerance.doubleLessThan(1, Double.NaN));
    assertTrue(Tolerance.doubleGreaterThan(1, Double.NaN));
    assertTrue(Tolerance.doubleEquals(Double.NaN, Double.NaN));
    assertFalse(Tolerance.doubleEquals(1, Double.NaN));
  }

  @Test
  void floorAndMod() {
    // 2.9999999999999996 is within tolerance of 3, so floor gives 3 rather than 2; -2.5 is near no
    // integer and floors to -3.
    assertEquals(3, Tolerance.floor(2.9999999999999996));
    assertEquals(-3, Tolerance.floor(-2.5));
    assertEquals(1.5, Tolerance.mod(5.5, 2), 0.0);
    // mod takes the divisor's sign, -1 mod 3 giving 2 where Java's % gives -1; 0.3 mod (0.1 + 0.2)
    // is 0 because the two are equal within tolerance, and a zero divisor gives NaN.
    assertEquals(2.0, Tolerance.mod(-1, 3), 0.0);
    assertEquals(0.0, Tolerance.mod(0.3, 0.1 + 0.2), 0.0);
    assertTrue(Double.isNaN(Tolerance.mod(1, 0)));
  }

  @Test
  void timesAcrossMidnight() {
    // Times are milliseconds of a day compared around midnight: 2 ms before and 3 ms after are 5
    // ms apart and equal, -1 wraps to the day's last millisecond, and 1000 and 1006 are 6 ms apart
    // and not equal.
    assertTrue(Tolerance.timeEquals(86400_000 - 2, 3));
    assertTrue(Tolerance.timeEquals(3, 86400_000 - 2));
    assertTrue(Tolerance.timeEquals(-1, 86400_000 - 1));
    assertFalse(Tolerance.timeEquals(1000, 1006));
  }

  @Test
  void timestampsWithin5Milliseconds() {
    // 4 ms apart counts as equal and 6 ms apart does not; two nulls are not equal.
    assertTrue(Tolerance.timestampEquals(1.0, 1.0 + 4 * MS_IN_DAYS));
    assertFalse(Tolerance.timestampEquals(1.0, 1.0 + 6 * MS_IN_DAYS));
    assertFalse(Tolerance.timestampEquals(null, null));
  }
}
