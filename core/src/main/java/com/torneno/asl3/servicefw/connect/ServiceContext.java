package com.torneno.asl3.servicefw.connect;

import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>
 * A ServiceContext provides a means to associate and propagate state with users on multiple servers.
 * </p>
 * <p>
 * To augment or override the attributes that are used to make
 * identity decisions (for example, adding or overriding a username) call
 * {@link ServiceContext#setAttribute}</p>
 * <p>
 * Locale will be returned for as long as the internal representation of the {@code ServiceContext} exists unless
 * removed by calling {@link ServiceContext#setLocale(java.util.Locale)} with {@code null}.</p>
 * 
 * @deprecated Use {@link com.torneno.services.ServiceContext} instead
 */
@Deprecated
public interface ServiceContext {

	/**
	 * Returns a service handle (i.e., proxy) for the service with the given name, if the service is in the context and
	 * the current thread has sufficient privileges to obtain it. Otherwise {@code null} is returned. This method will never throw an exception,
	 * but rather returns {@code null} if it cannot return a service handle if one was expected.
	 * 
	 * @param name the name of the service
	 * @return a service handle for the requested service, or {@code null} if not in the context
	 */
	public abstract Object getService(String name);

	/**
	 * Add a service to this context.
	 * 
	 * @param name the name of the service
	 * @param proxy the service handle (i.e., proxy) for the service
	 */
	public abstract void addService(String name, Object proxy);

	/**
	 * Removes a service from this context.
	 * 
	 * @param name the name of the service
	 */
	public abstract void removeService(String name);

	/**
	 * Returns the {@code ASLIdentity} with which the context was created.
	 * 
	 * @return the identity represented by the context
	 */
	@Deprecated
	public abstract ASLIdentity getIdentity();

	/**
	 * Sets an attribute for this context.
	 * 
	 * @param name the attribute name
	 * @param value the attribute value
	 */
	public abstract void setAttribute(String name, Object value);

	/**
	 * Returns the attribute with the given name.
	 * 
	 * @param name the attribute name
	 * @return the attribute value, or {@code null} if none exists for the given name
	 */
	public abstract Object getAttribute(String name);

	/**
	 * Removes the attribute with the given name.
	 * 
	 * @param name the attribute name
	 * @return the attribute value as it was associated, or {@code null} if none existed before
	 */
	public abstract Object removeAttribute(String name);

	/**
	 * Sets the locale to use when executing the service.
	 * 
	 * @param l the locale
	 */
	public abstract void setLocale(Locale l);

	/**
	 * Returns the locale to use when executing the service.
	 * 
	 * @return the associated {@code Locale} or {@code null} if none exists
	 */
	public abstract Locale getLocale();

	/**
	 * Sets the time zone to use when executing the service.
	 * 
	 * @param tz the {@code TimeZone}
	 */
	public abstract void setTimeZone(TimeZone tz);

	/**
	 * Returns the time zone to use when executing the service.
	 * 
	 * @return the time zone or {@code null} if none is set
	 */
	public abstract TimeZone getTimeZone();
}
