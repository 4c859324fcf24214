/*
 * Checks BundleUtils: formatted texts looked up through a class's bundle name, the ???key???
 * marker for keys a bundle lacks, typed values read from a bundle with or without a default, and
 * the bundle name made from a JSP path.
 */
package com.torneno.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class BundleUtilsTest {
  private static final ResourceBundle BUNDLE = BundleUtils.getBundle(BundleUtils.getBundleName(BundleUtilsTest.class), Locale.ROOT);

  @Test
  void textsWithParametersAndMissingKeys() {
    assertEquals("Hello Ann, you have 3 messages", BundleUtils.getText(BundleUtilsTest.class, Locale.ROOT, "greeting", new Object[] {"Ann", 3}));
    // Without a parameter array the placeholders come back as written, unformatted.
    assertEquals("Hello {0}, you have {1} messages", BundleUtils.getText(BundleUtilsTest.class, Locale.ROOT, "greeting"));
    assertEquals("???nope???", BundleUtils.getText(BUNDLE, "nope"));
    // Even for a bundle name with no resource behind it, getText answers with the marker instead
    // of throwing.
    assertEquals("???nope???", BundleUtils.getText(BundleUtils.getBundle("no.such.bundle"), "nope"));
  }

  @Test
  void typedValuesWithDefaults() {
    assertEquals(Integer.valueOf(12), BundleUtils.retrieveInteger(BUNDLE, "count"));
    assertEquals(Integer.valueOf(7), BundleUtils.retrieveInteger(BUNDLE, "bad", 7));
    // 5000000000 lies above Integer.MAX_VALUE, so it needs retrieveLong; a missing key gives null
    // there.
    assertEquals(Long.valueOf(5000000000L), BundleUtils.retrieveLong(BUNDLE, "big"));
    assertNull(BundleUtils.retrieveLong(BUNDLE, "missing"));
    assertEquals("d", BundleUtils.retrieveString(BUNDLE, "missing", "d"));
  }

  @Test
  void jspBundleNames() {
    // The path loses its leading slash and its .jsp ending, its slashes become dots, and text.jsp.
    // goes in front.
    assertEquals("text.jsp.admin.page", BundleUtils.getJspBundleName("/admin/page.jsp"));
  }
}
