/*
 * Checks that AppianBeanUtils.bestFitType picks a wrapper class for a text by what the text parses
 * as, and that the two-argument form, when asked, narrows a whole number to the smallest integer
 * type that holds it.
 */
package com.torneno.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AppianBeanUtilsTest {
  @Test
  void bestFitType() {
    assertEquals(Boolean.class, AppianBeanUtils.bestFitType("TRUE"));
    assertEquals(Long.class, AppianBeanUtils.bestFitType("42"));
    assertEquals(Double.class, AppianBeanUtils.bestFitType("4.2"));
    // Two dots make the text no number, so it stays a String; null falls back to String as well.
    assertEquals(String.class, AppianBeanUtils.bestFitType("4.2.1"));
    assertEquals(String.class, AppianBeanUtils.bestFitType(null));
  }

  @Test
  void smallestIntegerTypeWhenAsked() {
    // -128 is Byte's lower bound and still fits, while 128 is one past Byte's upper bound of 127
    // and so moves up to Short.
    assertEquals(Byte.class, AppianBeanUtils.bestFitType("-128", true));
    assertEquals(Short.class, AppianBeanUtils.bestFitType("128", true));
    assertEquals(Integer.class, AppianBeanUtils.bestFitType("70000", true));
    assertEquals(Long.class, AppianBeanUtils.bestFitType("5000000000", true));
  }
}
