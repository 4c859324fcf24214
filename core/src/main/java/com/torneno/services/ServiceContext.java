package com.torneno.services;

import java.security.Principal;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A ServiceContext provides a means to associate and propagate state with users.
 * The context can be forwarded to subsequent services to pass state from one service to another.
 *
 * If a service wishes to augment or override the attributes that are used to make identity decisions
 * (i.e., adding a username), it calls setAttribute().
 *
 * Setting the Locale is an option for a service to push information about the locale to other services that it calls.
 */
public interface ServiceContext extends Principal, com.torneno.asl3.servicefw.connect.ServiceContext {
	/**
	 * Satisfies Principal; the redeclarations below restate the deprecated interface so callers
	 * can use this type alone.
	 */
	@Override
	String getName();

	/**
	 * Per the inherited contract, returns null instead of throwing when the service is absent or
	 * the thread lacks privileges.
	 */
	@Override
  	Object getService(String name);

	@Override
  	void addService(String name, Object proxy);

	@Override
  	void removeService(String name);

	/**
	 * Returns the ASLIdentity that was associated with this 
	 * context, used by the framework to establish identity. Services can get attributes from the Identity.
	 *
	 * If a service wishes to override an existing Identity or set additional values, it can call setAttribute.
	 *
	 * @return the ASLIdentity that is associated with this ServiceContext or null if it does not exist.
	 *
	 * @deprecated Use {@code getName} and {@code getAttribute}
	 */
	@Override
	@Deprecated
	com.torneno.asl3.servicefw.connect.ASLIdentity getIdentity();

	/**
	 * This is the documented way to add or override attributes used for identity decisions, such
	 * as a username.
	 */
	@Override
	void setAttribute(String name, Object value);

	@Override
	Object getAttribute(String name);

	@Override
	Object removeAttribute(String name);

	/**
	 * Per the inherited contract, passing null removes the locale; otherwise it stays for the life
	 * of the context.
	 */
	@Override
	void setLocale(Locale l);

	@Override
	Locale getLocale();

	@Override
	void setTimeZone(TimeZone tz);

	/**
	 * Returns null when no time zone has been set.
	 */
	@Override
	TimeZone getTimeZone();

	/**
	 * Set the calendar ID.
	 *
	 * @param calendarID the desired calendar ID.
	 */
	void setCalendarID(String calendarID);

	/**
	 * Gets the calendar ID.
	 *
	 * @return the value of the calendar ID that was set with setCalendarID, if one was set. null otherwise.
	 */
	String getCalendarID();

	/**
	 * Indicates if the current request should be migration-aware.
	 *
	 * @return true if the request is being processed during a migration and should
	 *     be modified if it is accessing migrated objects.
	 */
	boolean isDesignatedForMigration() ;

	/**
	 * Indicates if the request requires RTL (right-to-left) support.
	 * @return true if the request requires RTL support
	 */
	boolean isRtl();
}
