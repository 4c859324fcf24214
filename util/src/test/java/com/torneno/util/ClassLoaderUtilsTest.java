/*
 * Checks ClassLoaderUtils loading classes and resources from the classpath, with
 * ClassNotFoundException for an unknown class and a null URL for an unknown resource, and
 * JavaObjectMethodsUtil telling methods that Object declares from all others.
 */
package com.torneno.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Objects;

import org.junit.jupiter.api.Test;

/** Also shows that this module's copies come before core's: only this Tolerance has timeEquals. */
class ClassLoaderUtilsTest {
  @Test
  void classesAndResourcesFromTheClasspath() throws Exception {
    // getMethod throws NoSuchMethodException if the loaded class lacks timeEquals(Integer,
    // Integer), so the test fails on any other Tolerance.
    assertNotNull(ClassLoaderUtils.loadClassFromClasspath("com.torneno.util.Tolerance").getMethod("timeEquals", Integer.class, Integer.class));
    assertThrows(ClassNotFoundException.class, () -> ClassLoaderUtils.loadClassFromClasspath("com.torneno.util.NoSuchClass"));
    assertNotNull(ClassLoaderUtils.loadResourceFromClasspath("log4j.properties"));
    // Cutting everything up to the last slash leaves the file name, so the check holds wherever on
    // the classpath the resource sits.
    assertEquals("log4j.properties", ClassLoaderUtils.getResourceUrlFromClasspath("log4j.properties").getPath().replaceAll(".*/", ""));
    assertNull(ClassLoaderUtils.getResourceUrlFromClasspath("no/such/resource"));
  }

  @Test
  void javaObjectMethods() throws Exception {
    // String.hashCode overrides a method Object declares and counts; the static
    // Objects.hashCode(Object) shares the name but takes an argument and does not, nor does
    // length.
    assertTrue(JavaObjectMethodsUtil.isJavaObjectMethod(String.class.getMethod("hashCode")));
    assertFalse(JavaObjectMethodsUtil.isJavaObjectMethod(Objects.class.getMethod("hashCode", Object.class)));
    assertFalse(JavaObjectMethodsUtil.isJavaObjectMethod(String.class.getMethod("length")));
  }
}
