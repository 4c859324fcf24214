/*
 * Serializes access to one UnsynchronizedCache by forwarding each call to it while holding this
 * wrapper's monitor, so two threads calling through the wrapper never interleave inside its map,
 * recency list and byte total. Each call locks on its own, so a check such as needFreshCopy
 * followed by putInCache is not atomic unless the caller holds the wrapper's lock across both.
 */
package com.torneno.util;

import java.util.Date;

/*
 * This class is simply a synchronized wrapper around UnsynchronizedCache.
 */

@Deprecated
class SynchronizedCache implements Cache {

    ////////////////////////////
    //
    // INSTANCE VARIABLES
    //
    ////////////////////////////

    private final UnsynchronizedCache _cache;

    
    ////////////////////////////
    //
    // CONSTRUCTORS
    //
    ////////////////////////////

    SynchronizedCache(Integer maxCount_, Long maxBytes_, Long secondsToLive_) {
        // A null limit, or one below its minimum, turns that limit off; for example,
        // secondsToLive_ 0 gives 0 ms, under 1000, so entries never expire.
        _cache = new UnsynchronizedCache(maxCount_, maxBytes_, secondsToLive_);
    }

    
    
    ////////////////////////////
    //
    // PUBLIC INTERFACE
    //
    ////////////////////////////

    // Implement the Cache interface
    @Override
    public synchronized CacheableObject getFromCache(String key_) {
        return _cache.getFromCache(key_);
    }
    @Override
    public synchronized void putInCache(String key_, CacheableObject cacheable_) {
        // Only objects larger than maxBytes are rejected here; count, byte total and age are
        // enforced later by rightsize.
        _cache.putInCache(key_, cacheable_);
    }
    @Override
    public synchronized void removeFromCache(String key_) {
        _cache.removeFromCache(key_);
    }
    @Override
    public synchronized void notifyRepeatAccess(String key_) {
        _cache.notifyRepeatAccess(key_);
    }
    @Override
    public synchronized boolean isCached(String key_) {
        return _cache.isCached(key_);
    }
    @Override
    public synchronized boolean needFreshCopy(String key_, Date lastModified_) {
        return _cache.needFreshCopy(key_, lastModified_);
    }
    @Override
    public synchronized void rightsize() {
        _cache.rightsize();
    }


    
    ////////////////////////////
    //
    // PACKAGE METHODS
    //
    ////////////////////////////

    // The following are not in the Cache interface, but provide access to UnsynchronizedCache functionality.
    synchronized void printList() {
        _cache.printList();
    }
    synchronized void printKeys() {
        _cache.printKeys();
    }
    /**
     * Drops only the map entry, leaving the recency list and byte total stale until rightsize
     * notices the size mismatch and rebuilds both.
     */
    synchronized void remove(String key) {
        _cache.remove(key);
    }

}
