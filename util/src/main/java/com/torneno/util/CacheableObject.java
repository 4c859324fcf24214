/*
 * Holds a cached value with its source's last-modified time and its caching time; subclasses
 * supply the byte size.
 */
package com.torneno.util;

public abstract class CacheableObject {
    private Object _cachedObject;
    private long _lastmodified;
    private long _whenCached;
    
    public CacheableObject(long last_, Object data_) {
        _lastmodified = last_;
        _cachedObject = data_;
        // Set when the entry object is built, in epoch milliseconds.
        _whenCached = System.currentTimeMillis();
    }
    
    public long getLastModified() {
        return _lastmodified;
    }
    
    public Object getCachedObject() {
        return _cachedObject;
    }    
    
    public abstract long getContentSizeInBytes();
    
    public long getWhenCached() { return _whenCached; }

}
