package com.torneno.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Utilities for working with class loaders.
 */
public class ClassLoaderUtils {

    /**
     * Loads the class with the given name using our classloader
     * @return The class object.
     * @throws ClassNotFoundException
     * @see {@link Class#forName(String)}
     */
    public static Class<?> loadClassFromClasspath(String className)
        throws ClassNotFoundException {
        // Passing true runs the loaded class's static initializers immediately.
        return Class.forName(className, true, getClassLoader());
    }

    /**
     * Gets a resource from the classpath using our classloader.
     * @param resourcePath - the path to the resource, including filename
     * @return The input stream.
     * @throws IOException
     */
    public static InputStream loadResourceFromClasspath(String resourcePath) throws IOException {
        // Returns null rather than throwing when the resource is absent.
        return getClassLoader().getResourceAsStream(resourcePath);
    }

    /**
     * Gets a resource URL from the classpath using our classloader.
     * @param resourcePath - the path to the resource, including filename
     * @return The resource URL.
     * @throws IOException
     */
    public static URL getResourceUrlFromClasspath(String resourcePath) throws IOException {
        return getClassLoader().getResource(resourcePath);
    }

    /**
     * Gets the class loader we're using to load things.
     * @return The classloader.
     */
    public static ClassLoader getClassLoader() {
        // Always the loader that loaded this class, never the thread context loader; BundleUtils
        // tries this one first.
        return ClassLoaderUtils.class.getClassLoader();
    }

}
