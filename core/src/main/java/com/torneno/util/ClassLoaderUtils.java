package com.torneno.util;

import java.io.InputStream;
import java.net.URL;

public final class ClassLoaderUtils {
  private ClassLoaderUtils() {}

  /**
   * Always the loader of this class, not the thread context loader, so resources visible only to
   * other loaders are not found.
   */
  public static ClassLoader getClassLoader() {
    return ClassLoaderUtils.class.getClassLoader();
  }

  public static Class<?> loadClassFromClasspath(String className) throws ClassNotFoundException {
    // Passing true runs the class's static initializers when it is first loaded.
    return Class.forName(className, true, getClassLoader());
  }

  /**
   * Use this to load resources from the Appian classloader ("the classpath").  Do not use this to load
   * resources that are attached to non-TempLoader custom class installations.
   *
   * @param resourcePath the resource
   * @return an {@link InputStream} for reading the resource, or <code>null</code> if the resource could not be loaded
   */
  public static InputStream loadResourceFromClasspath(String resourcePath) {
    // Returns null rather than throwing when the resource is missing.
    return getClassLoader().getResourceAsStream(resourcePath);
  }

  /**
   * Use this to load resources from the Appian classloader ("the classpath").  Do not use this to load
   * resources that are attached to non-TempLoader custom class installations.
   *
   * @param resourcePath the resource
   * @return a {@link URL} for the resource, or <code>null</code> if the resource could not be found
   */
  public static URL getResourceUrlFromClasspath(String resourcePath) {
    return getClassLoader().getResource(resourcePath);
  }
}
