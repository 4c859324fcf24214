/*
 * Checks TimeZoneUtils and TimeZoneUtilsICU: id lookup that gives null for a null or blank id, GMT
 * fallback for null, empty or unknown ids, conversion between a zone's wall time and GMT across
 * daylight saving, and reading the zone that JSTL's Config stored in a session.
 */
package com.torneno.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.jstl.core.Config;

import org.junit.jupiter.api.Test;

class TimeZoneUtilsTest {
  @Test
  void nullBlankAndUnknownIds() {
    assertNull(TimeZoneUtils.getTimeZone(null));
    // An id of only spaces counts as blank and gives null rather than GMT.
    assertNull(TimeZoneUtils.getTimeZone("  "));
    assertEquals("GMT", TimeZoneUtils.getTimeZoneOrGMT(null).getID());
    assertEquals("GMT", TimeZoneUtils.getTimeZoneOrGMT("").getID());
    assertEquals("GMT", TimeZoneUtils.getTimeZoneOrGMT("Nowhere/Land").getID());
    // A known id gives the same instance through both lookups, not a copy.
    assertSame(TimeZoneUtils.getTimeZone("Europe/Paris"), TimeZoneUtils.getTimeZoneOrGMT("Europe/Paris"));
  }

  @Test
  void icuNullBlankAndUnknownIdsHaveNoOffset() {
    assertEquals(0, TimeZoneUtilsICU.getTimeZoneOrGMT(null).getRawOffset());
    assertEquals(0, TimeZoneUtilsICU.getTimeZoneOrGMT("").getRawOffset());
    assertEquals(0, TimeZoneUtilsICU.getTimeZoneOrGMT("Nowhere/Land").getRawOffset());
    // Two lookups of the same id return the same ICU zone; Paris's raw offset is one hour,
    // daylight saving left out.
    assertSame(TimeZoneUtilsICU.getTimeZoneOrGMT("Europe/Paris"), TimeZoneUtilsICU.getTimeZoneOrGMT("Europe/Paris"));
    assertEquals(3600_000, TimeZoneUtilsICU.getTimeZoneOrGMT("Europe/Paris").getRawOffset());
  }

  @Test
  void toAndFromGmtInAZoneWithDaylightSaving() {
    TimeZone newYork = TimeZoneUtils.getTimeZone("America/New_York");
    Date julyNoon = new Date(Date.UTC(126, 6, 1, 12, 0, 0));
    Timestamp januaryNoon = new Timestamp(Date.UTC(126, 0, 1, 12, 0, 0));

    // toGmt reads the date as New York wall time: summer noon at UTC-4 is 16:00 GMT, winter noon
    // at UTC-5 is 17:00, and fromGmt turns each back.
    Timestamp julyGmt = TimeZoneUtils.toGmt(julyNoon, newYork);
    assertEquals(Date.UTC(126, 6, 1, 16, 0, 0), julyGmt.getTime());
    assertEquals(julyNoon.getTime(), TimeZoneUtils.fromGmt(julyGmt, newYork).getTime());
    Date januaryGmt = TimeZoneUtils.toGmt(januaryNoon, newYork);
    assertEquals(Date.UTC(126, 0, 1, 17, 0, 0), januaryGmt.getTime());
    assertEquals(januaryNoon.getTime(), TimeZoneUtils.fromGmt(januaryGmt, newYork).getTime());
  }

  @Test
  void sessionZoneFromARequest() {
    Map<String, Object> attributes = new HashMap<>();
    // The session proxy stores setAttribute calls in the map and answers every other call by
    // looking up its first argument, enough for Config.set to store the zone and for a later
    // lookup to read it back.
    HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpSession.class},
        (proxy, method, args) -> method.getName().equals("setAttribute") ? attributes.put((String) args[0], args[1]) : attributes.get(args[0]));
    // The request proxy returns the session for any call, so getSession yields it with or without
    // an argument.
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
        (proxy, method, args) -> session);
    TimeZone paris = TimeZone.getTimeZone("Europe/Paris");
    Config.set(session, Config.FMT_TIME_ZONE, paris);

    // The zone comes back as the same object set under Config.FMT_TIME_ZONE, and a null session
    // gives null.
    assertSame(paris, TimeZoneUtils.getCurrentTimeZone(request));
    assertNull(TimeZoneUtils.getCurrentTimeZone((HttpSession) null));
  }
}
