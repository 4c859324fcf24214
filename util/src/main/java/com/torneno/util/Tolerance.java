package com.torneno.util;

/**
 * A small epsilon for resolving floating point issues.
 */
public class Tolerance {

    /**
     * Values whose magnitude is at or below this threshold are considered
     * equal to zero.
     */
    public static final double ZERO_COMPARE = 1e-162;

    public static final int SECONDS_PER_DAY = 24 * 60 * 60;

    private static final int TIME_EQUALS_IN_MS = 5;

    private static final int MS_PER_DAY = SECONDS_PER_DAY * 1000; // 86400000

    /**
     * About 5.787e-8 days, for comparing timestamps held in days.
     */
    private static final double TIME_EQUALS_IN_DAYS = (double) TIME_EQUALS_IN_MS
            / (double) MS_PER_DAY;

    /**
     * 86,399,995, the first time within 5 ms of the next midnight.
     */
    private static final int MS_BEFORE_MIDNIGHT = MS_PER_DAY
            - TIME_EQUALS_IN_MS;

    /**
     * True if the magnitude of v is within ZERO_COMPARE.
     */
    public static boolean isZero(double v) {
        return Math.abs(v) <= ZERO_COMPARE;
    }

    public static int tolerance(double v) {
        return toleranceBits(Double.doubleToLongBits(v));
    }

    /**
     * Tolerance in units of the last place, derived from the upper mantissa
     * bits of the given double bits.
     */
    private static int toleranceBits(long lbits) {
        // Bits 43 to 51 are the top nine mantissa bits, giving 512 to 1023 ulps; 1.0 gives 512 and
        // 1.5 gives 768.
        return 512 + (int) ((lbits >> 43) & 0x1ff);
    }

    /**
     * @return true if floating point numbers are deemed equal
     */
    public final static boolean doubleEquals(double a, double b) {
        // NaN equals NaN here, unlike in timestampEquals.
        if (Double.isNaN(a)) {
            return Double.isNaN(b);
        } else if (Double.isNaN(b)) {
            return false;
        } else
            if (a == b) {
            return true;
        } else if (isZero(a) && isZero(b)) {
            return true;
        } else if (Math.signum(a) != Math.signum(b)) {
            // Once both-near-zero is ruled out, opposite signs are never equal.
            return false;
        } else {
            // Same-sign bit patterns order by magnitude, so their difference counts ulps apart.
            long la = Double.doubleToLongBits(a);
            long lb = Double.doubleToLongBits(b);
            int tolerance = Math.max(toleranceBits(lb), toleranceBits(la));
            return Math.abs(la - lb) <= tolerance;
        }
    }

    /** a < b */
    public final static boolean doubleLessThan(double a, double b) {
        if (a == b) {
            return false;
        } else if (Double.isNaN(b)) {
            return false; // Nothing is less than NaN
        } else if (Double.isNaN(a)) {
            // NaN ranks below every number; doubleGreaterThan ranks it the same way.
            return true;
        } else {
            return doubleInequality(a, b, a < b);
        }
    }

    /** a > b */
    public final static boolean doubleGreaterThan(double a, double b) {
        if (a == b) {
            return false;
        } else if (Double.isNaN(a)) {
            return false;
        } else if (Double.isNaN(b)) {
            return true;
        } else {
            return doubleInequality(a, b, a > b);
        }
    }

    /**
     * Assumes that NaN is already handled by the callers.
     */
    private final static boolean doubleInequality(double a, double b,
            boolean generalCase) {
        // Near zero or across signs the bit distance means nothing, so plain comparison decides.
        if (isZero(a) || isZero(b)) {
            return generalCase;
        } else if (Math.signum(a) != Math.signum(b)) {
            return generalCase;
        } else {
            long la = Double.doubleToLongBits(a);
            long lb = Double.doubleToLongBits(b);
            int tolerance = Math.max(toleranceBits(lb), toleranceBits(la));

            // values within tolerance of each other are not unequal
            return Math.abs(la - lb) <= tolerance ? false : generalCase;
        }
    }

    /**
     * Adding to the bit pattern grows the magnitude whatever the sign; dec shrinks it.
     */
    static double inc(double a) {
        long la = Double.doubleToLongBits(a);
        la += toleranceBits(la);
        return Double.longBitsToDouble(la);
    }

    static double inc(double a, int count) {
        long la = Double.doubleToLongBits(a);
        la += count;
        return Double.longBitsToDouble(la);
    }

    static double dec(double a) {
        long la = Double.doubleToLongBits(a);
        la -= toleranceBits(la);
        return Double.longBitsToDouble(la);
    }

    static double dec(double a, int count) {
        long la = Double.doubleToLongBits(a);
        la -= count;
        return Double.longBitsToDouble(la);
    }

    /**
     * Nudges the value upward by its tolerance so that flooring is not
     * thrown off by rounding error just below an integer.
     */
    public static double prepareToFloor(double a) {
        // Both branches move the value upward: positive values gain magnitude, negative ones lose
        // it.
        if (isZero(a)) {
            return 0.0;
        } else if (a >= 0.0) {
            // Tolerance comes from the integer above a; one ulp below 3.0 gets 768 ulps added and
            // so floors to 3.
            return inc(a, tolerance(Math.ceil(a)));
        } else
            return dec(a, tolerance(Math.floor(a)));
    }

    /**
     * Floors a floating point number, allowing for rounding error.
     * 
     * @return the int part of a rounded floating point number
     */
    public static int floor(double a) {
        // Example: 2.9999999999999996 floors to 3, not 2.
        return (int) Math.floor(prepareToFloor(a));
    }

    /**
     * Is a TIME lhs equal to rhs within 5 milliseconds, allowing for
     * roll-over at midnight?
     */
    public static boolean timeEquals(Integer lhsLeft, Integer rhsRight) {

        // allow for a 5 ms time margin of error
        int lhs = lhsLeft, rhs = rhsRight;

        // normalize both times into a single day
        lhs %= MS_PER_DAY;
        // % keeps the sign, so -1 becomes 86,399,999.
        if (lhs < 0) {
            lhs += MS_PER_DAY;
        }
        rhs %= MS_PER_DAY;
        if (rhs < 0) {
            rhs += MS_PER_DAY;
        }

        // Example: 86,399,998 and 2 fail here, but the roll-over check lifts 2 to 86,400,002,
        // which is 4 ms away.
        if (Math.abs(lhs - rhs) <= TIME_EQUALS_IN_MS) {
            return true;
        } else {
            // we could be dealing with roll-over
            if (lhs >= MS_BEFORE_MIDNIGHT) {
                // rhs + 24h, check again
                rhs += MS_PER_DAY;
                if (Math.abs(lhs - rhs) <= TIME_EQUALS_IN_MS) {
                    return true;
                }
            } else if (rhs >= MS_BEFORE_MIDNIGHT) {
                // lhs + 24h
                lhs += MS_PER_DAY;
                if (Math.abs(lhs - rhs) <= TIME_EQUALS_IN_MS) {
                    return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Are two timestamps, measured in days, within 5 milliseconds of each
     * other? Null is treated as NaN and so never equals anything.
     */
    public static boolean timestampEquals(Double lhsLeft, Double rhsRight) {

        // Null becomes NaN, and NaN fails the <= test below, so even two nulls are unequal.
        double lhs = lhsLeft == null ? Double.NaN : lhsLeft;
        double rhs = rhsRight == null ? Double.NaN : rhsRight;

        return closeTimeInMillis(lhs, rhs);
    }

    private static boolean closeTimeInMillis(double lhs, double rhs) {
        return Math.abs(lhs - rhs) <= TIME_EQUALS_IN_DAYS;
    }

    /**
     * Floored modulo. Returns NaN for a zero divisor or non-finite input, and
     * 0 when a is zero or a and b are within tolerance of each other.
     */
    public static double mod(double a, double b) {

        if (isZero(b) || Double.isNaN(a) || Double.isNaN(b)
                || Double.isInfinite(a) || Double.isInfinite(b)) {
            return Double.NaN;
        } else if (isZero(a)) {
            return 0;
        } else {
            long la = Double.doubleToLongBits(a);
            long lb = Double.doubleToLongBits(b);
            int tolerance = Math.max(toleranceBits(lb), toleranceBits(la));
            // Only same-sign values can fall within tolerance, since opposite-sign bit patterns
            // are far apart.
            if (Math.abs(la - lb) <= tolerance) {
                return 0;
            } else {
                // Floored, so the result takes b's sign: mod(-1, 3) is 2.
                return a - (b * Math.floor(a / b));
            }
        }
    }
}
