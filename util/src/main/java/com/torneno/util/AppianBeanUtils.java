package com.torneno.util;

import org.apache.log4j.Logger;

/**
 * Bean utilities for Appian.
 */
public class AppianBeanUtils {
	private static final String LOG_NAME = AppianBeanUtils.class.getName();
	protected static final Logger LOG = Logger.getLogger(LOG_NAME);
	
	/**
	 * Retrieve the most specific type of object represented by
	 * the string.  Assumes the possible types are any of the
	 * following: Boolean, Long, Double or String.
	 */
	public static Class bestFitType(String strRep_) {
		// Same as passing false: every whole number comes back as Long, so "42" gives Long.class
		// and "4.2" gives Double.class.
		return bestFitType(strRep_, false);
	}
	
	/**
	 * Retrieve the most specific type of object represented by
	 * the string.  Assumes the possible types are any of the
	 * following: Boolean, Long, Double or String.
	 */
	public static Class bestFitType(String strRep_,
			boolean diffBetweenIntegerTypes_) {
		Object bestFitObj = 
				convertToBestFitType(strRep_, diffBetweenIntegerTypes_);
		// A null string gives no object, so its type falls back to String.
		if (bestFitObj != null) {
			return bestFitObj.getClass();
		}
		return String.class;
	}
	
	/**
	 * Retrieve the specific object represented by
	 * the string.  Assumes the possible types are any of the
	 * following: Boolean, Long, Double or String.
	 */
	public static Object convertToBestFitType(String strRep_) {
        return convertToBestFitType(strRep_, false);
	}
	
    /**
	 * Retrieve the most specific type of object represented by
	 * the string.  Assumes the possible types are any of the
	 * following: Boolean, Long, Double or String.
     */
    public static Object convertToBestFitType(String strRep_, 
            boolean diffBetweenIntegerTypes_) {
    	if (LOG.isInfoEnabled())
    		LOG.info("Converting \""+strRep_+"\" to best fit type");
        if (strRep_ == null)
            return null;
        // Case is ignored, so "TRUE" and "False" both match. "yes" stays a String and "1" becomes
        // a Long.
        if (strRep_.equalsIgnoreCase("true"))
            return Boolean.TRUE;
        if (strRep_.equalsIgnoreCase("false"))
            return Boolean.FALSE;
        Long longValue = null;
        try {
            // Whatever Long rejects is tried as a Double. "1e3" gives 1000.0, and
            // "9223372036854775808" overflows Long and becomes a Double. "" fails both and comes
            // back as the empty String.
            longValue = new Long(strRep_);
        } catch (NumberFormatException nfe) {
            if (LOG.isInfoEnabled())
                LOG.info("Unable to convert " + strRep_ + " to Long");
            try {
                // Double accepts surrounding spaces that Long rejects, so " 7" gives 7.0, not 7.
                return new Double(strRep_);
            } catch (NumberFormatException nfe2) {
                if (LOG.isInfoEnabled())
                    LOG.info("Unable to convert "+strRep_+" to Double." +
                            "  Defaulting to String");
                return strRep_;
            }
        }
        if (!diffBetweenIntegerTypes_)
            return longValue;
        // Only here are whole numbers narrowed; see smallestIntegerType.
        return smallestIntegerType(longValue);
    }
    
    /**
     * Picks the narrowest of Byte, Short, Integer and Long. 100 gives a Byte, 200 a Short, 40000
     * an Integer and 3000000000 a Long. A null argument throws NullPointerException.
     */
    public static Object smallestIntegerType(Long long_) {
        long longValue = long_.longValue();
        if (inRange(longValue, Byte.MIN_VALUE, Byte.MAX_VALUE)) {
            return new Byte((byte)longValue);
        } else if (inRange(longValue, Short.MIN_VALUE, Short.MAX_VALUE)) {
            return new Short((short)longValue);
        } else if (inRange(longValue, Integer.MIN_VALUE, Integer.MAX_VALUE)) {
            return new Integer((int)longValue);
        } else {
            return long_;
        }
    }
    
    /**
     * Both bounds are inclusive, so -128 and 127 still fit a Byte.
     */
    private static boolean inRange(long number_, long min_, long max_) {
        // Check range.
        return (min_ <= number_ && number_ <= max_);
    }    
}
