/*
 * Checks ImmutableTimeZone's factories and behaviour: an id lookup and wrapping a TimeZone yield
 * one cached instance, offsets follow the zone's rules, setters throw, and blank, null or unknown
 * ids give null or the GMT zone.
 */
package com.torneno.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class ImmutableTimeZoneTest {
  @Test
  void zonesAreCachedByIdAndActLikeTheWrappedZone() {
    ImmutableTimeZone paris = ImmutableTimeZone.getTimeZone("Europe/Paris");
    assertSame(paris, ImmutableTimeZone.getTimeZoneOrGMT("Europe/Paris"));
    assertSame(paris, ImmutableTimeZone.of(TimeZone.getTimeZone("Europe/Paris")));
    // Date.UTC counts years from 1900 and months from zero, so month 6 is July, when Paris keeps
    // summer time: 2 hours is 7,200,000 ms.
    assertEquals(2 * 3600_000, paris.getOffset(Date.UTC(126, 6, 1, 12, 0, 0)));

    // half an hour of daylight saving time
    ImmutableTimeZone lordHowe = ImmutableTimeZone.getTimeZone("Australia/Lord_Howe");
    // Month 0 is January, the southern summer, so Lord Howe's standard UTC+10:30 plus the half
    // hour of saving gives UTC+11.
    assertEquals(11 * 3600_000, lordHowe.getOffset(Date.UTC(126, 0, 1, 12, 0, 0)));
    assertEquals(1800_000, lordHowe.getDSTSavings());
  }

  @Test
  void settersRefuse() {
    ImmutableTimeZone paris = ImmutableTimeZone.getTimeZone("Europe/Paris");
    assertThrows(UnsupportedOperationException.class, () -> paris.setRawOffset(0));
    assertThrows(UnsupportedOperationException.class, () -> paris.setID("GMT"));
  }

  @Test
  void blankGivesNullOrGmt() {
    assertNull(ImmutableTimeZone.getTimeZone(" "));
    assertNull(ImmutableTimeZone.of(null));
    assertSame(ImmutableTimeZone.GMT, ImmutableTimeZone.getTimeZoneOrGMT(null));
    assertEquals("GMT", ImmutableTimeZone.getTimeZoneOrGMT("Nowhere/Land").getID());
  }
}
