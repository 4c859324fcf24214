package com.torneno.util;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.jstl.core.Config;

/**
 * Static utility methods related to java.util.TimeZone
 */    
public class TimeZoneUtils {

    /**
     * Key for the date format used by the UI date picker.
     */
    public static final String KEY_DATE_PICKER_PATTERN = "datePickerPattern";

    /**
     * Key for the time format used by the UI time picker.
     */
    public static final String KEY_TIME_PICKER_PATTERN = "timePickerPattern";
    
    /**
     * The time zone ID for GMT.
     */
    public static final String GMT_ID = "GMT";
    
    /**
     * Cache key used in place of a null or empty time zone ID.
     */
	final static String NULL_SENTINEL = "***";
	
	/**
	 * Keyed by the raw id, so ids differing only in case or surrounding spaces are cached
	 * separately.
	 */
	private static final ConcurrentMap<String, TimeZone> idToTimeZoneMap = new ConcurrentHashMap<String,TimeZone>();
	
	/**
	 * Must stay below the map declaration; static fields initialize in order, and the lookup would
	 * otherwise hit a null map.
	 */
	public static final TimeZone GMT = getTimeZone(GMT_ID);
    


	
    /**
     * Returns the cached TimeZone for the given id, or null if the id is null or blank.
     * If the given id is not recognized GMT is returned.
     */
    public static TimeZone getTimeZone(String timeZoneId) {
        
        // we treat empty strings and null strings the same
        if (timeZoneId == null || timeZoneId.trim().length() == 0) return null;
        
        // Blank ids such as " " return null above; getTimeZoneOrGMT alone would use them as keys.
        return getTimeZoneOrGMT(timeZoneId);
    }
    
    
    
    /**
	 * Looks up a TimeZone by ID and caches it so it doesn't have to be created
	 * each time.
	 */
	public static TimeZone getTimeZoneOrGMT(String timeZoneId)
    {

        // we treat empty strings and null strings the same
        String key = ((timeZoneId == null || timeZoneId.length() == 0) ? NULL_SENTINEL : timeZoneId);

        // Looks up a TimeZone by ID and caches it so it doesn't have to be created each time.
        TimeZone timeZone = idToTimeZoneMap.get(key);
        if (timeZone != null)
        	return timeZone;
            

        // For the sentinel or any unknown id the JDK returns a GMT zone, which is then cached
        // under that key.
        timeZone = TimeZone.getTimeZone(key);
        // putIfAbsent makes concurrent callers share whichever instance was stored first.
        TimeZone previousTimeZone = idToTimeZoneMap.putIfAbsent(key, timeZone);
        if(previousTimeZone != null) timeZone = previousTimeZone;

        return timeZone;
    }



	/**
	 * Returns the ID String for the given timezone, or null if the timezone is null
	 */
	public static String getTimeZoneId(TimeZone timeZone) {
		return timeZone == null ? null : timeZone.getID();
	}

	
    /**
     * Converts Timestamp in GMT into Date in given TimeZone
     * @return the converted Date object
     */
    public static Date fromGmt(Timestamp ts_, TimeZone tz_) {
        final long time = ts_.getTime();
        Calendar cal = Calendar.getInstance(tz_);
        cal.setTimeInMillis(time);
        // Zone offset, plus the DST offset only while in daylight time; a UTC+1 zone in summer
        // gives 7,200,000 ms.
        long offset = cal.get(Calendar.ZONE_OFFSET);
        if (tz_.inDaylightTime(ts_)) {
          offset += cal.get(Calendar.DST_OFFSET);
        }
        // The GMT instant shifted by the offset, so its GMT fields read as local wall time.
        return new Date(time + offset);
    }
    
    
    
    /**
     * Converts Date in GMT to Timestamp in given TimeZone
     * @return the converted Timestamp object
     */
    public static Timestamp fromGmt(Date dt_, TimeZone tz_) {
        final long time = dt_.getTime();
        Calendar cal = Calendar.getInstance(tz_);
        cal.setTimeInMillis(time);
        long offset = cal.get(Calendar.ZONE_OFFSET);
        if (tz_.inDaylightTime(dt_)) {
          offset += cal.get(Calendar.DST_OFFSET);
        }
        return new Timestamp(time + offset);
    }

    
    
    /**
     * For a given timezone, returns the current GMT offset in milliseconds,
     * including any daylight saving offset.
     */
    @Deprecated
    public static long getGMTOffset(TimeZone tz_) {
        // The offset at the current instant, not at any particular date.
        Calendar c = Calendar.getInstance(tz_);
        return (c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET));

    }
    
    
    
    /**
     * Converts Date in given TimeZone to equivalent Timestamp in GMT (for persistence)
     * @return the converted Timestamp object
     */
    public static Timestamp toGmt(Date dt_, TimeZone tz_) {
        Calendar cal = Calendar.getInstance(tz_);
        cal.setTime(dt_);
        // The offset is looked up at dt_ read as an instant, that is, at the already shifted
        // value.
        long offset = cal.get(Calendar.ZONE_OFFSET);
        if (tz_.inDaylightTime(dt_)) {
          offset += cal.get(Calendar.DST_OFFSET);
        }
        // Subtracts what fromGmt added; a UTC+1 summer offset takes off 7,200,000 ms.
        return new Timestamp(dt_.getTime() - offset);
    }
    

    
    /**
     * Converts Timestamp in given TimeZone to equivalent Date in GMT (for persistence)
     * @return the converted Date object.
     */
    public static Date toGmt(Timestamp ts_, TimeZone tz_) {
        Calendar cal = Calendar.getInstance(tz_);
        cal.setTime(ts_);
        long offset = cal.get(Calendar.ZONE_OFFSET);
        if (tz_.inDaylightTime(ts_)) {
          offset += cal.get(Calendar.DST_OFFSET);
        }
        return new Date(ts_.getTime() - offset);
    }

    

    /**
     * Gets the java.util.TimeZone representing the active user time zone, if set.
     * 
     * @param q_  The HttpServletRequest
     */
    public static TimeZone getCurrentTimeZone(HttpServletRequest q_) {
        // getSession() creates a session when none exists, so the null branch below is not reached
        // from here.
        return getCurrentTimeZone(q_.getSession());
    }

    

    /**
     * Gets the java.util.TimeZone representing the active user time zone, if set.
     * 
     * @param session_ is the http session 
     * @return the active java.util.TimeZone for a given http session, or null if not set in the session.
     */
    public static TimeZone getCurrentTimeZone(HttpSession session_) {
        if (session_ == null) {
            return null;
        }
        else {
            // Null when no fmt time zone is set for the session.
            return (TimeZone)Config.get(session_,Config.FMT_TIME_ZONE);
        }        
    }

}
