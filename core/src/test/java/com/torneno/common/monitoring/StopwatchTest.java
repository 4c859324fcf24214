/*
 * Checks that a Stopwatch's total keeps running across calls while each phase reading restarts the
 * phase clock, and measureMillis restarts it as well; the sleeps give lower bounds, not exact
 * times.
 */
package com.torneno.common.monitoring;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StopwatchTest {
  @Test
  void phaseTimeResetsAndTotalDoesNot() throws Exception {
    Stopwatch sw = new Stopwatch();
    Thread.sleep(30);
    long firstPhase = sw.measurePhaseMillis();
    long secondPhase = sw.measurePhaseMillis();
    Thread.sleep(20);
    long total = sw.measureMillis();

    assertTrue(firstPhase >= 30);
    assertTrue(secondPhase < firstPhase);
    assertTrue(total >= 50);
    assertTrue(sw.measurePhaseNanos() < 20_000_000L, "measureMillis resets the phase");
  }
}
