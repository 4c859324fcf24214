/*
 * Loads a classpath properties resource into a Properties subclass and offers typed getters that
 * fall back to a caller's default. getProperties turns a dotted name into a slash path.
 * getPropertiesLiteral appends .properties and loads the resource through ClassLoaderUtils'
 * loader. A missing resource only logs a warning and yields an empty instance. Each typed getter
 * reads the raw string, returns the default when the key is absent, and otherwise parses it; any
 * parse failure is logged and answered with the default.
 */
package com.torneno.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * A helper class to easily load in properties.
 * Lookups that fail are logged and answered with the given default, so
 * a faulty properties file does not stop the system from functioning.
 */
public class AppianProperties extends Properties {
	private static final String LOG_NAME = AppianProperties.class.getName();
	private static final Logger LOG = Logger.getLogger(LOG_NAME);
	
	/**
	 * Creates a property object from a file name that creates a fully
	 * qualified Java package name.  Currently package names that point
	 * to resources do not contain the trailing .properties.
	 */
	public static AppianProperties getProperties(String name_) {
		// Only dots are replaced, so "com.x.app" becomes "com/x/app", which is then loaded as
		// "com/x/app.properties".
		return getPropertiesLiteral(name_.replace('.', '/'));
	}

	/**
	 * Creates a property object from a resource path.  The trailing
	 * .properties is appended to the given name.
	 */
	public static AppianProperties getPropertiesLiteral(String name_) {
		try {
			return new AppianProperties(name_);
		} catch (IOException ioe) {
			LOG.warn("Couldn't find properties file " + name_);
			// An empty instance still answers every getter, so callers simply receive their
			// defaults.
			return new AppianProperties();
		}
	}
	
	private AppianProperties() {
	}
	
	private AppianProperties(String name_) throws IOException {
		InputStream is = ClassLoaderUtils.getClassLoader()
				.getResourceAsStream(name_ + ".properties");
		// getResourceAsStream returns null for a missing resource; turning that into an
		// IOException sends it to getPropertiesLiteral's empty-instance fallback.
		if (is == null) { throw new IOException(); }
		try {
			load(is);
		} finally {
			// Closing in finally releases the stream even when load throws on malformed input.
			is.close();
		}
	}
	
	public String getString(String key_) {
		return getString(key_, null);
	}
	
	public String getString(String key_, String default_) {
		try {
			// Returns default_ when the key is absent, including the null default used by the
			// one-argument overload.
			return getProperty(key_, default_);
		} catch (Exception e) {
			LOG.warn("Couldn't get property " + key_, e);
			return default_;
		}
	}
	
	public Character getCharacter(String key_) {
		return getCharacter(key_, null);
	}
	
	public Character getCharacter(String key_, Character default_) {
		try {
			String s = getProperty(key_);
			if (s == null) { return default_; }
			// Only the first character is kept, so "abc" gives 'a'; an empty value makes charAt
			// throw, which is caught and answered with the default.
			return new Character(s.charAt(0));
		} catch (Exception e) {
			LOG.warn("Couldn't get property " + key_, e);
			return default_;
		}
	}
	
	public Byte getByte(String key_) {
		return getByte(key_, null);
	}
	
	public Byte getByte(String key_, Byte default_) {
		try {
			String s = getProperty(key_);
			if (s == null) { return default_; }
			// Out-of-range text such as "200" throws NumberFormatException and falls back to the
			// default.
			return new Byte(s);
		} catch (Exception e) {
			LOG.warn("Couldn't get property " + key_, e);
			return default_;
		}
	}
	
	public Short getShort(String key_) {
		return getShort(key_, null);
	}

	public Short getShort(String key_, Short default_) {
		try {
			String s = getProperty(key_);
			if (s == null) { return default_; }
			return new Short(s);
		} catch (Exception e) {
			LOG.warn("Couldn't get property " + key_, e);
			return default_;
		}
	}

	public Integer getInteger(String key_) {
		return getInteger(key_, null);
	}
	
	public Integer getInteger(String key_, Integer default_) {
		try {
			String s = getProperty(key_);
			if (s == null) { return default_; }
			return new Integer(s);
		} catch (Exception e) {
			LOG.warn("Couldn't get property " + key_, e);
			return default_;
		}
	}
	
	public Long getLong(String key_) {
		return getLong(key_, null);
	}
	
	public Long getLong(String key_, Long default_) {
		try {
			String s = getProperty(key_);
			if (s == null) { return default_; }
			return new Long(s);
		} catch (Exception e) {
			LOG.warn("Couldn't get property " + key_, e);
			return default_;
		}
	}

	public Float getFloat(String key_) {
		return getFloat(key_, null);
	}
	
	public Float getFloat(String key_, Float default_) {
		try {
			String s = getProperty(key_);
			if (s == null) { return default_; }
			return new Float(s);
		} catch (Exception e) {
			LOG.warn("Couldn't get property " + key_, e);
			return default_;
		}
	}
	
	public Double getDouble(String key_) {
		return getDouble(key_, null);
	}
	
	public Double getDouble(String key_, Double default_) {
		try {
			String s = getProperty(key_);
			if (s == null) { return default_; }
			return new Double(s);
		} catch (Exception e) {
			LOG.warn("Couldn't get property " + key_, e);
			return default_;
		}
	}
	
	public Boolean getBoolean(String key_) {
		return getBoolean(key_, null);
	}
	
	public Boolean getBoolean(String key_, Boolean default_) {
		try {
			String s = getProperty(key_);
			if (s == null) { return default_; }
			// Boolean parsing never throws: any text other than "true" in any case, such as "yes",
			// gives false, so the default applies only to absent keys.
			return new Boolean(s);
		} catch (Exception e) {
			LOG.warn("Couldn't get property " + key_, e);
			return default_;
		}
	}
}
