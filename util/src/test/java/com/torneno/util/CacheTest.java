/*
 * Checks caches from CacheFactory, whose three arguments act in these tests as a count limit, a
 * byte limit and a time to live in seconds, null meaning no limit. Eviction by count and by bytes
 * drops the least recently used entries when rightsize runs, an expired entry goes at rightsize
 * too, and needFreshCopy compares an entry's last-modified time with a given date.
 */
package com.torneno.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

class CacheTest {
  /**
   * The anonymous subclass overrides getContentSizeInBytes, so each entry reports exactly the
   * given byte count to the byte limit.
   */
  private static CacheableObject entry(long lastModified, long bytes) {
    return new CacheableObject(lastModified, "data") {
      @Override
      public long getContentSizeInBytes() {
        return bytes;
      }
    };
  }

  @Test
  void leastRecentlyUsedGoesFirstPastTheCountLimit() {
    Cache cache = CacheFactory.getSynchronizedCache(2, null, null);
    cache.putInCache("a", entry(0, 1));
    cache.putInCache("b", entry(0, 1));
    // Touching a makes b the least recently used, so when c pushes the count past 2, rightsize
    // drops b.
    cache.notifyRepeatAccess("a");
    cache.putInCache("c", entry(0, 1));
    cache.rightsize();

    assertTrue(cache.isCached("a"));
    assertFalse(cache.isCached("b"));
    assertTrue(cache.isCached("c"));
  }

  @Test
  void byteLimitDropsTheOversizedAndTheLeastRecentlyUsed() {
    Cache cache = CacheFactory.getUnsynchronizedCache(null, 10L, null);
    // big alone exceeds the 10-byte limit, and x plus y make 12 bytes, so x, the older of the two,
    // goes as well, leaving only y's 6 bytes.
    cache.putInCache("big", entry(0, 11));
    cache.putInCache("x", entry(0, 6));
    cache.putInCache("y", entry(0, 6));
    cache.rightsize();

    assertFalse(cache.isCached("big"));
    assertFalse(cache.isCached("x"));
    assertTrue(cache.isCached("y"));
  }

  @Test
  void entryPastItsTimeToLiveGoesAtRightsize() throws Exception {
    Cache cache = CacheFactory.getSynchronizedCache(null, null, 1L);
    cache.putInCache("a", entry(0, 1));
    assertFalse(cache.needFreshCopy("a", new Date(0)));
    // Fresh right after the put; after 1.1 seconds the one-second time to live has passed, so
    // needFreshCopy answers true and rightsize evicts the entry.
    Thread.sleep(1100);

    assertTrue(cache.needFreshCopy("a", new Date(0)));
    cache.rightsize();
    assertFalse(cache.isCached("a"));
  }

  @Test
  void needFreshCopyWhenMissingOrNewer() {
    Cache cache = CacheFactory.getSynchronizedCache(null, null, null);
    cache.putInCache("a", entry(1000, 1));

    // An entry modified at 1000 ms needs no fresh copy for a date of 1000 ms but does for 1001 ms,
    // and a key not in the cache needs one.
    assertFalse(cache.needFreshCopy("a", new Date(1000)));
    assertTrue(cache.needFreshCopy("a", new Date(1001)));
    assertTrue(cache.needFreshCopy("b", new Date(0)));
  }
}
