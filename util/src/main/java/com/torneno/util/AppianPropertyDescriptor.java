package com.torneno.util;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Enumeration;

/**
 * An extended version of PropertyDescriptor that provides access to it's cached
 * readMethod, writeMethod and the propertyType.
 */
public class AppianPropertyDescriptor extends PropertyDescriptor {
	
	/**
	 * Fixed at construction; later set calls on this descriptor do not change what the getCached
	 * accessors return.
	 */
	private final Method readMethod;
	private final Method writeMethod;
	private final Class<?> propertyType;
	private boolean constructed = false;
	
	/**
	 * Constructor extends the standard {@link PropertyDescriptor} by copying all fields.
	 */
	public AppianPropertyDescriptor(PropertyDescriptor pd) throws IntrospectionException {
		
		// call to super to get the name and set class
		super(pd.getName(), pd.getReadMethod(), pd.getWriteMethod());
		// Set only after super returns, so setWriteMethod swallows introspection errors raised
		// inside the superclass constructor but rethrows any later ones.
		constructed = true;
		
		// use the superclasses methods to get read and write and copy to our local final field
		this.readMethod = pd.getReadMethod();
		this.writeMethod = pd.getWriteMethod();

		// use the superclasses methods to get the property type and copy to local final field
		this.propertyType = pd.getPropertyType();
		
		// copy all of the fields to this subclass
		this.setDisplayName(pd.getDisplayName());
		this.setPropertyEditorClass(pd.getPropertyEditorClass());
		this.setShortDescription(pd.getShortDescription());
		this.setBound(pd.isBound());
		this.setConstrained(pd.isConstrained());
		this.setExpert(pd.isExpert());
		this.setHidden(pd.isHidden());
		this.setPreferred(pd.isPreferred());
		// Named feature attributes are copied one by one, so values set on the source after this
		// point are not seen here.
		Enumeration<String> attrs = pd.attributeNames();
		while (attrs.hasMoreElements()) {
			String key = attrs.nextElement();
			this.setValue(key, pd.getValue(key));
		}
	}
	
	public Method getCachedReadMethod() {
		return this.readMethod;
	}
	
	public Method getCachedWriteMethod() {
		return this.writeMethod;
	}
	
	public Class<?> getCachedPropertyType() {
		return this.propertyType;
	}
	
	/**
	 * Delegates to super; introspection failures are ignored while the
	 * superclass constructor is still running.
	 */
	@Override
	public synchronized void setWriteMethod(Method writeMethod) throws IntrospectionException {
		try {
			super.setWriteMethod(writeMethod);
		} catch (IntrospectionException ie) {
			// Still false while the superclass constructor runs, because the field initializer has
			// not executed yet.
			if (constructed) {
				throw ie;
			}
		}
	}
}
