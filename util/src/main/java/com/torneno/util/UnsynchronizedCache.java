package com.torneno.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Keeps entries in a HashMap with a most-recently-used key list beside it and a running byte
 * total. Only getFromCache takes a lock; every other method runs unlocked, so callers that share
 * an instance must serialize access themselves.
 */
@Deprecated
class UnsynchronizedCache implements Cache {

    ////////////////////////////
    //
    // CONSTANTS
    //
    ////////////////////////////

    private static final String LOG_NAME = UnsynchronizedCache.class.getName();
    private static final Logger LOG = Logger.getLogger(LOG_NAME);
    private static final long   MILLIS_IN_SECOND = 1000L;

    
    
    ////////////////////////////
    //
    // INSTANCE VARIABLES
    //
    ////////////////////////////

    // cache instance objects
    private Map _cache;
    /**
     * Most recently used key at the front; evictions take from the end. It should hold the same
     * keys as _cache, and rightsize repairs it when the two sizes differ.
     */
    private LinkedList _mruList;
    /**
     * Sum of getContentSizeInBytes over the cached entries, kept by putInCache and
     * removeFromCache. It is recounted from the map only when rightsize finds the list out of
     * step.
     */
    private long _totalBytes;
    
    // cache max-count limit
    private boolean _isMaxCountOn;
    /**
     * Left at 0 when no limit is given, which initializeMaxCount then treats as off.
     */
    private int _cacheMaxCount;
    
    // cache max-bytes limit
    private boolean _isMaxBytesOn;
    private long _cacheMaxBytes;
    
    // cache time-to-live limit
    private boolean _isTtlOn;
    /**
     * Starts at -1 so that a null time-to-live falls below the one-second floor and stays off.
     */
    private long _millisToLive  = -1L;
    
    
    
    ////////////////////////////
    //
    // CONSTRUCTORS
    //
    ////////////////////////////

    /* 
     * First we initialize the non-final instance fields, then examine 
     * the passed parameters and initialize the limits we need to keep in mind.
     * Null means "disable this limit".  We also disable a limit if given a ridiculous value.
     */    

    UnsynchronizedCache(Integer maxCount_, Long maxBytes_, Long secondsToLive_) {
        _cache = new HashMap();
        _mruList = new LinkedList();
        initializeMaxCount(maxCount_);
        initializeMaxBytes(maxBytes_);
        initializeTimeToLive(secondsToLive_);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Cache created.");
            LOG.debug("max count is " + (_isMaxCountOn ? "on" : "off"));
            if (_isMaxCountOn) {
                LOG.debug("max count=" + _cacheMaxCount);
            }
            LOG.debug("max bytes is " + (_isMaxBytesOn ? "on" : "off"));
            if (_isMaxBytesOn) {
                LOG.debug("max bytes = " + _cacheMaxBytes);
            }
            LOG.debug("time to live is " + (_isTtlOn ? "on" : "off"));
            if (_isTtlOn) {
                LOG.debug("millis to live = " + _millisToLive);
            }
        }
    }

    /**
     * A null limit leaves the count at 0, and any value below 1 turns the limit off, so 0 and -5
     * both mean unlimited.
     */
    private void initializeMaxCount(Integer maxCount_) {
        if (maxCount_ != null) {
            _cacheMaxCount = maxCount_.intValue();
            _isMaxCountOn = true;
        }
        if (_cacheMaxCount < 1) {
            _isMaxCountOn = false;
        }
    }

    private void initializeMaxBytes(Long maxBytes_) {
        if (maxBytes_ != null) {
            _cacheMaxBytes = maxBytes_.longValue();
            _isMaxBytesOn = true;
        }
        if (_cacheMaxBytes < 1L) {
            _isMaxBytesOn = false;
        }
    }

    /**
     * Seconds become milliseconds, so 60 gives 60000. Null leaves -1, and 0 or negative seconds
     * give less than 1000 ms; all of these turn the limit off.
     */
    private void initializeTimeToLive(Long secondsToLive_) {
        if (secondsToLive_ != null) {
            _millisToLive = secondsToLive_.longValue() * MILLIS_IN_SECOND;
            _isTtlOn = true;
        }
        if (_millisToLive < MILLIS_IN_SECOND) {
            _isTtlOn = false;
        }
    }

    
    
    ////////////////////////////
    //
    // PUBLIC INTERFACE
    //
    ////////////////////////////

    // Implement the Cache interface
    
    @Override
    public synchronized CacheableObject getFromCache(String key_) {
        // Does not touch the MRU list; callers report use through notifyRepeatAccess.
        return (CacheableObject)_cache.get(key_);
    }
    
    /*
     * No point putting a copy in the cache if it's just going to be 
     * immediately removed again by the rightsize() process.
     */
    @Override
    public void putInCache(String key_, CacheableObject cacheable_) {
        // Clearing the old entry first keeps a replaced key from being counted twice in
        // _totalBytes or listed twice. It also means an oversized replacement still evicts the old
        // value.
        removeFromCache(key_);
        
        // object is too big
        if (_isMaxBytesOn && _cacheMaxBytes < cacheable_.getContentSizeInBytes()) {
            // An entry exactly at the byte limit is still stored; only a larger one is dropped.
            return;
        }
        
        // add the object to the cache
        _cache.put(key_, cacheable_);
        _mruList.addFirst(key_);
        _totalBytes += cacheable_.getContentSizeInBytes();
    }

    /*
     * We need to update our bookkeeping data when an object is removed.
     */
    @Override
    public void removeFromCache(String key_) {
        // Read before removing so the size can be subtracted; an absent key leaves the byte total
        // unchanged.
        CacheableObject cacheable = (CacheableObject)_cache.get(key_);
        _cache.remove(key_);
        _mruList.remove(key_);
        if (cacheable != null) {
            _totalBytes -= cacheable.getContentSizeInBytes();
        }
    }
    
   /* 
     * the purpose of this method is to allow the appropriate maintenance 
     * activities we engage in when a cached object is (repeatedly) accessed.
     * what we mainly use it for is to keep a "most recently used" list up to date.
     * With this list, we can keep track of what should be removed if the cache 
     * is too large.
     */ 
    @Override
    public void notifyRepeatAccess(String key_) {
        // For a key that is not cached, this still adds it to the list, making the list longer
        // than the map until rightsize trims it.
        _mruList.remove(key_);
        _mruList.addFirst(key_);
    }

    /*
     * determine if the cache contains an object accessible with the given key
     */
    @Override
    public boolean isCached(String key_) {
        return _cache.containsKey(key_);
    }

    /*
     * Does this content need to be refreshed?  It does when there's no cached copy,
     * when the content has been modified since we cached it, or when it's 
     * past its sell-by-date. 
     */
    @Override
    public boolean needFreshCopy(String key_, Date lastModified_) {

        if (!isCached(key_)) {
            return true;
        } else if (modifiedSinceCached(key_, lastModified_.getTime())) {
            return true;
        } else {
            return pastTimeToLive(key_);
        }

    }
    
    /*
     * Here we get the cached object for the given key, and check to see if it's
     * stale (because it's been modified since it was cached).
     */
    private boolean modifiedSinceCached(String key_, long lastModified_) {
        // Only called after isCached has confirmed the key, so the entry is present.
        long cacheLastModified = ((CacheableObject)_cache.get(key_)).getLastModified();
        return (lastModified_ > cacheLastModified);
    }

    /*
     * Use this method to enforce the maxCount, maxBytes, and timeToLive constraints.
     */
    @Override
    public void rightsize() {
        boolean badMaxBytes = false;
        // Sizes differ when the map was changed without the list, as remove(String) does, so the
        // byte total may be off as well.
        if (_mruList.size() != _cache.size()) {
            fixMrulist();
            badMaxBytes = true;
        }
        // Count and bytes evict from the least recently used end; the TTL pass then scans every
        // remaining entry.
        rightsizeCount();
        rightsizeBytes(badMaxBytes);
        rightsizeTimeToLive();
    }

    /*
     * Drops entries from the most-recently-used key list whose keys are no longer
     * in the cache Map.
     */
    private void fixMrulist() {
        // Drops list keys that are gone from the map; it does not add map keys that the list
        // lacks.
        _mruList.retainAll(_cache.keySet());
    }
    
    /*
     * The MRU list has entries in order from most recent to least recent, so the
     * least recently used entries are removed first.
     */
    private void rightsizeCount() {
        
        // no need to remove any entries
        if (!_isMaxCountOn) {
            return;
        }
        
        // we know which entries we should get rid of, by what the older entries in the MRU list are 
        while (_mruList.size() > _cacheMaxCount) {
            String key = (String)_mruList.getLast();
            if (LOG.isDebugEnabled()) {
                LOG.debug("Removing key=\"" + key + "\" from cache in rightsizeCount");
            }
            removeFromCache(key);
        }
        
    }
    
    /*
     * Removes least recently used entries until the total size is within the maxBytes limit.
     */
    private void rightsizeBytes(boolean badMaxBytes_) {
        // we don't need to remove any entries
        if (!_isMaxBytesOn) {
            return;
        }
        
        // The total is recounted only after a mismatch; otherwise the running value is trusted.
        if (badMaxBytes_) {
            // it's up to us to update our byte-count book-keeping fields, in case we just now lost an entry
            // in the MRU list.
            fixTotalBytes();
        }
        
        // we know which entry to remove next
        while (_totalBytes > _cacheMaxBytes) {
            String key = (String)_mruList.getLast();
            if (LOG.isDebugEnabled()) {
                LOG.debug("Removing key=\"" + key + "\" from cache in rightsizeBytes");
            }
            removeFromCache(key);
        }
        
    }
    
    /* 
     * Recomputes the byte total from the cached objects.
     */
    private void fixTotalBytes() {
        long totalBytes = 0;
        for (Iterator it = _cache.keySet().iterator(); it.hasNext();) {
            CacheableObject cacheable = (CacheableObject)_cache.get(it.next());
            totalBytes += cacheable.getContentSizeInBytes();
        }
        _totalBytes = totalBytes;
    }
    
    /*
     * We have to examine all cached entries, since they may not be in any particular
     * order in the MRU list.
     */
    private void rightsizeTimeToLive() {
        
        // we don't need to remove anything here at all
        if (!_isTtlOn) {
            return;
        }
        
        // identify the key entries we should remove.  
        Set keySet = _cache.keySet();
        // Keys are collected first because removing from the map while iterating its key set would
        // throw ConcurrentModificationException.
        List toRemove = new ArrayList();
        for (Iterator it = keySet.iterator(); it.hasNext();) {
            String key = (String)it.next();
            if (pastTimeToLive(key)) {
                toRemove.add(key);
            }
        }
        for (Iterator it = toRemove.iterator(); it.hasNext();) {
            String key = (String)it.next();
            if (LOG.isDebugEnabled()) {
                LOG.debug("Removing key=\"" + key + "\" from cache in rightsizeTimeToLive");
            }
            removeFromCache(key);
        }
   }

    /*
     * What actually determines when a cached object has "expired"?
     */
    private boolean pastTimeToLive(String key_) {
        if (!_isTtlOn) {
            return false;
        }
        
        CacheableObject c = (CacheableObject)_cache.get(key_);
        // A key that is not cached never counts as expired.
        if (c == null) return false;
        
        long now = System.currentTimeMillis();
        long then = c.getWhenCached();
        // Strictly greater: with a one-second limit, an entry cached at 0 ms expires at 1001 ms,
        // not at 1000 ms.
        return (now - then > _millisToLive);
    }
    
    
    /**
     * Debug dump in MRU order; list keys with no map entry are logged as missing.
     */
    void printList() {
        for (int i = 0; i < _mruList.size(); i++) {
            CacheableObject cacheable = null;
            synchronized(_cache){
            	cacheable = (CacheableObject)_cache.get(_mruList.get(i));
            }
            if (cacheable != null) {
                LOG.debug("item " + i); 
                LOG.debug("\tlast modified=" + cacheable.getLastModified());
                LOG.debug("\tbytes=" + cacheable.getContentSizeInBytes());
                LOG.debug("\twhen cached=" + cacheable.getWhenCached());
            } else {
                // Log and move on; the entry may have been removed from the cache in the meantime.
                LOG.debug("missing item" );
            }
        }
    } 
    
   
    void printKeys() {
        Set keySet = _cache.keySet();
        for (Iterator it = keySet.iterator(); it.hasNext();) {
                LOG.debug("Key: " + it.next().toString());
        }            
    }
    

    /**
     * Removes only the map entry and leaves the MRU list and byte total as they were; the next
     * rightsize sees the size difference and repairs both.
     */
    void remove(String key) {
    	_cache.remove(key);
    }

    
    
    
}
