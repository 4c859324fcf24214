/*
 * Checks that KougarTimingService keeps logged data calls per thread: a call logged here comes
 * back with its method and parameters, a new thread sees an empty list, and clearing empties this
 * thread's list.
 */
package com.torneno.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class KougarTimingServiceTest {
  @Test
  void dataCallsAreLoggedPerThread() throws Exception {
    KougarTimingService service = KougarTimingService.getInstance();
    // Clearing first makes the count of 1 hold even if this thread logged calls before.
    service.clearThreadLocalData();
    service.logDataCall("kougar", "query", "ann", 1500L, new Object[] {"a", 1});

    List<KougarTimingService.KDataCall> calls = service.getThreadLocalData();
    assertEquals(1, calls.size());
    assertEquals("query", calls.get(0).getMethod());
    assertArrayEquals(new Object[] {"a", 1}, calls.get(0).getParameters());

    AtomicInteger otherThread = new AtomicInteger(-1);
    Thread t = new Thread(() -> otherThread.set(service.getThreadLocalData().size()));
    t.start();
    t.join();
    assertEquals(0, otherThread.get());

    service.clearThreadLocalData();
    assertEquals(0, service.getThreadLocalData().size());
  }
}
