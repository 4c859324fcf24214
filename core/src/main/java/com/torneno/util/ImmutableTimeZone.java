package com.torneno.util;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A TimeZone whose setters throw, so that cached instances can be shared by every caller without
 * one caller changing them for all.
 */
public final class ImmutableTimeZone extends TimeZone {
  private final TimeZone wrapped;

  private ImmutableTimeZone(TimeZone timeZone) {
    // Cloned so that later changes to the caller's zone do not reach this one. super.setID is
    // needed because this class's own setID throws.
    this.wrapped = (TimeZone) timeZone.clone();
    super.setID(wrapped.getID());
  }

  @Override
  public String toString() {
    return "ImmutableTimeZone{ID: " + getID() + '}';
  }

  @Override
  public int hashCode() {
    return wrapped.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Never equal to a plain TimeZone, even one with the same rules.
    if (obj instanceof ImmutableTimeZone) {
      return wrapped.equals(((ImmutableTimeZone)obj).wrapped);
    }
    return false;
  }

  @Override
  public int getOffset(int era, int year, int month, int day, int dayOfWeek, int milliseconds) {
    return wrapped.getOffset(era, year, month, day, dayOfWeek, milliseconds);
  }

  @Override
  public int getOffset(long date) {
    return wrapped.getOffset(date);
  }

  @Override
  public int getDSTSavings() {
    return wrapped.getDSTSavings();
  }

  @Override
  public void setRawOffset(int offsetMillis) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getRawOffset() {
    return wrapped.getRawOffset();
  }

  @Override
  public boolean useDaylightTime() {
    return wrapped.useDaylightTime();
  }

  @Override
  public boolean inDaylightTime(Date date) {
    return wrapped.inDaylightTime(date);
  }

  @Override
  public void setID(String ID) {
    throw new UnsupportedOperationException();
  }

  private static final ConcurrentMap<String, ImmutableTimeZone> timeZoneById = new ConcurrentHashMap<>();

  public static final String GMT_TIMEZONE_ID = "GMT";
  /**
   * Must stay below timeZoneById: static fields initialize in order, and getTimeZone needs the
   * map.
   */
  public static final ImmutableTimeZone GMT = ImmutableTimeZone.getTimeZone(GMT_TIMEZONE_ID);

  public static ImmutableTimeZone of(TimeZone timeZone) {
    if (timeZone == null) {
      return null;
    }

    // quick return if already an ImmutableTimeZone
    if (timeZone instanceof ImmutableTimeZone) {
      return (ImmutableTimeZone)timeZone;
    }

    // Keyed by ID only, so a zone with the same ID but other rules gets the first cached instance.
    return timeZoneById.computeIfAbsent(timeZone.getID(), id -> new ImmutableTimeZone(timeZone));
  }

  /**
   * @param timeZoneId - the time zone ID to find
   * @return the time zone, or null if timeZoneId was null or blank
   */
  public static ImmutableTimeZone getTimeZone(String timeZoneId) {
    if (timeZoneId == null || timeZoneId.trim().isEmpty()) {
      return null;
    }

    // An unknown ID gives GMT from TimeZone.getTimeZone, cached under the unknown ID, so the
    // result is not null for it.
    return timeZoneById.computeIfAbsent(timeZoneId, id -> new ImmutableTimeZone(TimeZone.getTimeZone(timeZoneId)));
  }

  /**
   * Note - this will never return null, instead it will return GMT on unexpected behavior to prevent us from passing nulls around
   * @param timeZoneId - the time zone ID to find. If this is null or an empty string, returns GMT. Upon unrecognized ID, GMT will be returned.
   * @return the time zone, or GMT if timeZoneId was null, empty, or unrecognized (per the behavior of TimeZone#getTimeZone)
   */
  public static ImmutableTimeZone getTimeZoneOrGMT(String timeZoneId) {
    if (timeZoneId == null || timeZoneId.trim().isEmpty()) {
      return GMT;
    }

    return timeZoneById.computeIfAbsent(timeZoneId, id -> new ImmutableTimeZone(TimeZone.getTimeZone(timeZoneId)));
  }

  public static String getTimeZoneId(TimeZone timeZone) {
    return timeZone == null ? null : timeZone.getID();
  }
}
