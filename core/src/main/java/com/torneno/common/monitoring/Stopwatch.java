package com.torneno.common.monitoring;

import java.util.concurrent.TimeUnit;

/**
 * Every measure call moves the phase start, so a phase time always counts from the most recent
 * measurement of either kind. System.nanoTime is used, so values are only meaningful as
 * differences, never as wall-clock time.
 */
public final class Stopwatch {
  private final long startTime;
  private long phaseStartTime;

  public Stopwatch() {
    startTime = System.nanoTime();
    phaseStartTime = startTime;
  }

  /**
   * @return the nanos since this was constructed. Note that this will also reset the phase time
   */
  public long measureNanos() {
    // Resetting here means a later measurePhaseNanos counts only from this call, not from
    // construction.
    phaseStartTime = System.nanoTime();
    return phaseStartTime-startTime;
  }

  /**
   * @return the millis since this was constructed. Note that this will also reset the phase time
   */
  public long measureMillis() {
    return TimeUnit.NANOSECONDS.toMillis(measureNanos());
  }

  /**
   * Callable to return the number of nanos that have elapsed since construction or the last call to
   * any of the measure methods
   *
   * @return the nanos between now and the last time measure was called, i.e. a phase time
   */
  public long measurePhaseNanos() {
    long nowNanos = System.nanoTime();
    // Subtracting nanoTime values stays correct even if the raw counter wraps past Long.MAX_VALUE.
    long measureNanos = nowNanos - phaseStartTime;
    phaseStartTime = nowNanos;
    return measureNanos;
  }

  /**
   * Callable to return the number of millis that have elapsed since construction or the last call to
   * any of the measure methods
   *
   * @return the millis between now and the last time measure was called, i.e. a phase time
   */
  public long measurePhaseMillis() {
    return TimeUnit.NANOSECONDS.toMillis(measurePhaseNanos());
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("Stopwatch{");
    sb.append("startTime=").append(startTime);
    sb.append(", phaseStartTime=").append(phaseStartTime);
    sb.append('}');
    return sb.toString();
  }
}
