package com.torneno.util;

import com.ibm.icu.util.TimeZone;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * ICU counterpart of the cache in TimeZoneUtils, sharing its sentinel so null and empty ids use
 * the same key.
 */
public class TimeZoneUtilsICU {
    
    private static final ConcurrentMap<String, TimeZone> idToTimeZoneMap = new ConcurrentHashMap<String, TimeZone>();
    /**
     * Must follow the map declaration because static fields initialize in order.
     */
    public static final TimeZone GMT = getTimeZoneOrGMT(TimeZoneUtils.GMT_ID);
    
    public static TimeZone getTimeZoneOrGMT(String timeZoneId) {
        
        // we treat empty strings and null strings the same
        String key = (timeZoneId == null || timeZoneId.length() == 0) ? TimeZoneUtils.NULL_SENTINEL : timeZoneId;
        
        // Looks up a TimeZone by ID and caches it so it doesn't have to be
        // created each time.
        TimeZone timeZone = idToTimeZoneMap.get(key);
        if (timeZone != null) return timeZone;
        
        timeZone = TimeZone.getTimeZone(key);
        TimeZone previousTimeZone = idToTimeZoneMap.putIfAbsent(key, timeZone);
        if (previousTimeZone != null) timeZone = previousTimeZone;
        
        return timeZone;
    }
    
}
