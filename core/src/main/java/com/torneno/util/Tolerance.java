package com.torneno.util;

/**
 * Floating point calculations are almost inevitably inexact so simple greater than and less than comparisons or modulus may not always be correct.
 * Long comparisons on almost exact values will provide 'creative' results. There is no ideal solution because there is no common solution tolerance bound.
 * One thing we can do is compare how far to the right of the decimal point the values are and adjust our comparison scale accordingly.
 *
 */
@SuppressWarnings("boxing")
public final class Tolerance {

  /**
   * How many seconds are in one 24 hour period (day)
   */
  public static final int SECONDS_PER_DAY = 86400;

  /**
   * If abs(value) <= ZERO_COMPARE then value is considered to be zero.
   */
  public static final double ZERO_COMPARE = 1.00000e-162;

  private static final int TIME_EQUALS_IN_MS = 5;
  // milliseconds in a day (1000 * 60 * 60 * 24)
  private static final int MS_PER_DAY = 1000 * 60 * 60 * 24;

  private Tolerance() {
  }

  public static boolean isZero(double v) {
    return Math.abs(v) <= ZERO_COMPARE;
  }

  public static int tolerance(double v) {
    return toleranceBits(Double.doubleToLongBits(v));
  }

  private static int toleranceBits(long lbits) {
    // Takes the top nine mantissa bits, giving 512 to 1023 units in the last place: tolerance(1.0)
    // is 512, tolerance(1.5) is 768.
    return 512 + (((int) (lbits >> 43)) & 511);
  }

  public static final boolean doubleEquals(double a, double b) {
    if (Double.isNaN(a)) {
      return Double.isNaN(b);
    }
    if (Double.isNaN(b)) {
      return false;
    }

    if (a == b) {
      return true;
    }

    // Values within ZERO_COMPARE of zero are equal.
    if (isZero(a) && isZero(b)) {
      return true;
    }

    // Different signage makes opposites
    if (Math.signum(a) != Math.signum(b)) {
      return false;
    }

    // Converting doubles to longs we can think of these
    // a long here as a fixed scale offset whose unit distance is
    // the equivalent of the subracted double bits.
    long la = Double.doubleToLongBits(a);
    long lb = Double.doubleToLongBits(b);
    // Using the larger of the two tolerances makes the result independent of argument order.
    int tolerance = Math.max(toleranceBits(lb), toleranceBits(la));
    return Math.abs(la - lb) <= tolerance;
  }

  /**
   * Increment a by the tolerance bits.
   */
  static double inc(double a) {
    long la = Double.doubleToLongBits(a);
    la += toleranceBits(la);
    return Double.longBitsToDouble(la);
  }

  /**
   * Increment a by the supplied tolerance bits.
   */
  static double inc(double a, int count) {
    long la = Double.doubleToLongBits(a);
    la += count;
    return Double.longBitsToDouble(la);
  }

  /**
   * Decrement a by the tolerance bits.
   */
  static double dec(double a) {
    long la = Double.doubleToLongBits(a);
    la -= toleranceBits(la);
    return Double.longBitsToDouble(la);
  }

  /**
   * Decrement a by the supplied tolerance bits.
   */
  static double dec(double a, int count) {
    long la = Double.doubleToLongBits(a);
    la -= count;
    return Double.longBitsToDouble(la);
  }

  /**
   * Prepare to floor the supplied value within the tolerance bits
   */
  public static double prepareToFloor(double a) {
    // anything within ZERO_COMPARE of zero is treated as zero
    if (isZero(a)) {
      return 0.0;
    }
    else if (a >= 0.0) {
      // Nudges a up by the ceiling's tolerance so 2.9999999999999996 floors to 3.
      return inc(a, tolerance(Math.ceil(a)));
    }
    else {
      // For a negative double, subtracting from its bits shrinks the magnitude, so this also
      // nudges toward positive infinity; -3.0000000000000004 floors to -3.
      return dec(a, tolerance(Math.floor(a)));
    }
  }

  public static int floor(double a) {
    return (int) Math.floor(Tolerance.prepareToFloor(a));
  }

  public static double mod(double a, double b) {
    // A zero divisor or any NaN or infinite input yields NaN.
    if (isZero(b) || Double.isNaN(a) || Double.isNaN(b) || Double.isInfinite(a) || Double.isInfinite(b)) {
      return Double.NaN;
    }
    else if (Tolerance.isZero(a)) {
      return 0.0;
    }

    long la = Double.doubleToLongBits(a);
    long lb = Double.doubleToLongBits(b);
    int tolerance = Math.max(toleranceBits(lb), toleranceBits(la));
    // When a matches b within tolerance, the result is 0 instead of a remainder near 0 or near b.
    if (Math.abs(la - lb) <= tolerance) {
      return 0.0;
    }

    // Floor-based, so the result takes the sign of b, unlike Java's %: mod(-1, 3) is 2.
    return a - (b * Math.floor(a / b));
  }
}
