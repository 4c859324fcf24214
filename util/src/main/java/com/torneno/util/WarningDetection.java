package com.torneno.util;

import org.apache.log4j.Logger;

/**
 * Warns about values that Kougar cannot hold as they are.
 */
public final class WarningDetection {
  private static final Logger LOG = Logger.getLogger(WarningDetection.class);

  private WarningDetection() {
  }

  /**
   * Warns when the Kougar timestamp lies outside what a Kougar date can hold,
   * that is, the int range excluding Integer.MIN_VALUE (see {@link DateTimeUtils#toKDate(long)}).
   *
   * @param kTimestamp the Kougar timestamp, in days
   */
  public static void date(double kTimestamp) {
    // Flooring drops the time of day. For example, -2147483647.5 floors to Integer.MIN_VALUE and
    // warns.
    double day = Math.floor(kTimestamp);
    // Integer.MIN_VALUE is excluded because it stands for a null Kougar date.
    if (day <= Integer.MIN_VALUE || day > Integer.MAX_VALUE) {
      LOG.warn("Kougar timestamp " + kTimestamp + " is outside the range of a Kougar date and will be bounded");
    }
  }
}
