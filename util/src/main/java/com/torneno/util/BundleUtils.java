/*
 * Finds resource bundles for a class or a JSP path and reads text from them. A missing bundle or
 * key is answered with the key wrapped in "???" or with a caller's default, not an exception.
 * Class bundles are named "text.java." plus the class's full name. getBundle tries
 * ClassLoaderUtils' loader, then this class's own loader. Every lookup uses a nested Control whose
 * time-to-live follows a static flag, so setCacheBundles(false) makes ResourceBundle reload
 * bundles instead of caching them.
 */
package com.torneno.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class BundleUtils {

    public static final String MISSING_KEY_WRAPPER = "???";
    private static final Logger LOG = Logger.getLogger(BundleUtils.class);
    private static final String BUNDLE_PATH_PREFIX = "text.java.";
    private static boolean useBundleCache = true;

    public static String getText(Class<?> clazz, Locale targetLocale, String key) {
        ResourceBundle bundle = getBundle(getBundleName(clazz), targetLocale);
        return getText(bundle, key);
    }

    public static String getText(Class<?> clazz, Locale targetLocale, String key, Object[] params) {
        // This overload loads only through the given class's own loader, with no fallback loader.
        ResourceBundle bundle = getBundle(getBundleName(clazz), targetLocale, clazz.getClassLoader());
        return getText(bundle, key, params);
    }

    public static ResourceBundle getBundle(String key) {
        return getBundle(key, Locale.getDefault());
    }

    public static ResourceBundle getBundle(String basename, Locale targetLocale) {
        // The second loader is tried only when the first lookup failed and returned null.
        ResourceBundle bundle = getBundle(basename, targetLocale, ClassLoaderUtils.getClassLoader());
        if (bundle == null) {
            bundle = getBundle(basename, targetLocale, BundleUtils.class.getClassLoader());
        }
        return bundle;
    }

    public static ResourceBundle getBundle(String basename, Locale locale, ClassLoader loader) {
        try {
            // Any lookup failure, including a missing bundle, is logged and turned into a null
            // return.
            return ResourceBundle.getBundle(basename, locale, loader, AppianResourceBundleControl.INSTANCE);
        } catch (Exception e) {
            LOG.warn(String.format("Unable to find bundle %s in locale %s", basename, locale), e);
        }
        return null;
    }

    public static String getJspBundleName(String resourcePath) {
        /* Get the directory path of the jspPath cut off at the last '.'
         * Replace all slashes with periods
         * Prepend "text.jsp"
         */
        String s = resourcePath.substring(0, resourcePath.lastIndexOf("."));
        s = StringUtils.replace(s, "/", ".");
        s = "text.jsp" + s;
        return s;
    }

    public static String getBundleName(Class<?> clazz) {
        return BUNDLE_PATH_PREFIX + clazz.getName();
    }

    public static ResourceBundle getJspBundle(String resourcePath, Locale locale) {
        String jspBundlePath = getJspBundleName(resourcePath);
        return getBundle(jspBundlePath, locale);
    }

    public static String getText(ResourceBundle b, String key) {
        return getText(b, key, true);
    }

    public static String getText(ResourceBundle b, String key, boolean logError) {
        // With no bundle, key "title" gives "???title???", so the missing text is visible on the
        // page.
        if (b == null) { return MISSING_KEY_WRAPPER + key + MISSING_KEY_WRAPPER; }

        String value = null;
        try {
            value = b.getString(key);
        } catch (Exception e) {
            if (logError) {
                LOG.error("Cannot retrieve the value for key \"" + key + "\" from the bundle.");
            }
            // Passing false for logError skips only the log entry; the wrapped key is still
            // returned.
            value = MISSING_KEY_WRAPPER + key + MISSING_KEY_WRAPPER;
        }
        return value;
    }

    public static String getText(ResourceBundle b, String key, Object[] parameters) {
        String textFromBundle = getText(b, key);
        // Without parameters the text is returned raw, so its quotes and braces stay as written;
        // with parameters MessageFormat handles them, e.g. "{0} items" with 3 gives "3 items".
        if (parameters == null || parameters.length == 0) {
            return textFromBundle;
        }

        MessageFormat mf = new MessageFormat(textFromBundle);
        return mf.format(parameters);
    }

    public static Integer retrieveInteger(ResourceBundle bundle, String key) {
        return retrieveInteger(bundle, key, null);
    }

    public static Integer retrieveInteger(ResourceBundle bundle, String key, Integer defaultText) {
        if (bundle == null) { return defaultText; }
        try {
            // Both a missing key and a non-numeric value are caught and answered with the default.
            return Integer.valueOf(bundle.getString(key));
        } catch (Throwable t) {
            LOG.warn(t, t);
        }
        return defaultText;
    }

    public static Long retrieveLong(ResourceBundle bundle, String key) {
        return retrieveLong(bundle, key, null);
    }

    public static Long retrieveLong(ResourceBundle bundle, String key, Long defaultText) {
        if (bundle == null) { return defaultText; }
        try {
            return Long.valueOf(bundle.getString(key));
        } catch (Throwable t) {
            LOG.warn(t, t);
        }
        return defaultText;
    }

    public static String retrieveString(ResourceBundle bundle, String key, String defaultText) {
        if (bundle == null) { return defaultText; }
        try {
            return bundle.getString(key);
        } catch (Throwable t) {
            LOG.warn(t, t);
        }
        return defaultText;
    }

    /**
     * Applies to lookups made after the call, through the Control's time-to-live.
     */
    public static void setCacheBundles(boolean useBundleCache) {
        BundleUtils.useBundleCache = useBundleCache;
    }

    private static class AppianResourceBundleControl extends ResourceBundle.Control {

        public static final AppianResourceBundleControl INSTANCE = new AppianResourceBundleControl();

        @Override
        public long getTimeToLive(String baseName, Locale locale) {
            // TTL_DONT_CACHE tells ResourceBundle not to keep the loaded bundle in its cache.
            return useBundleCache ? super.getTimeToLive(baseName, locale) : TTL_DONT_CACHE;
        }
    }
}
