package com.torneno.kougar.mapper;

/**
 * Kougar's null values: what a Java null converts to.
 */
public final class Converter {
  /** A Kougar null double (timestamp) is NaN. */
  public static final double NULL_DOUBLE = Double.NaN;

  /** A Kougar null integer (date, time) is Integer.MIN_VALUE, which no Kougar date takes. */
  public static final int NULL_INTEGER = Integer.MIN_VALUE;

  /**
   * Holds constants only; the private constructor keeps the class from being instantiated.
   */
  private Converter() {
  }
}
