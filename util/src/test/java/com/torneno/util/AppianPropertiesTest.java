/*
 * Checks that AppianProperties, loaded by name, returns each key as the asked type. It falls back
 * to the given default, or to null without one, when a key is missing, its value won't parse, or
 * no file has that name.
 */
package com.torneno.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class AppianPropertiesTest {
  @Test
  void typedValues() {
    AppianProperties props = AppianProperties.getProperties("com.torneno.util.test");
    assertEquals(Integer.valueOf(42), props.getInteger("count"));
    assertEquals(Long.valueOf(42), props.getLong("count"));
    assertEquals(Double.valueOf(0.5), props.getDouble("ratio"));
    assertEquals(Boolean.TRUE, props.getBoolean("flag"));
    // getCharacter yields 'x' from the same key whose text getString returns as xyz, so only the
    // first character is kept.
    assertEquals(Character.valueOf('x'), props.getCharacter("letter"));
    assertEquals(Byte.valueOf((byte) 7), props.getByte("small"));
    assertEquals("xyz", props.getString("letter"));
  }

  @Test
  void defaultsForMissingAndMalformedValuesAndAMissingFile() {
    AppianProperties props = AppianProperties.getProperties("com.torneno.util.test");
    assertEquals(Integer.valueOf(5), props.getInteger("missing", 5));
    assertEquals(Integer.valueOf(5), props.getInteger("bad", 5));
    assertNull(props.getShort("bad"));
    assertEquals("d", AppianProperties.getProperties("no.such.file").getString("count", "d"));
  }
}
