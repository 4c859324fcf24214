package com.torneno.util;

import com.torneno.kougar.mapper.Transient;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;

public class PropertyDescriptorStore {
  private static final Logger LOG = Logger.getLogger(PropertyDescriptorStore.class);
  /**
   * Keyed by class name rather than by Class; entries are never removed, so the first map stored
   * for a name is the one every later caller gets.
   */
  private static ConcurrentMap<String,Map<String,AppianPropertyDescriptor>> classMap = new ConcurrentHashMap<String,Map<String,AppianPropertyDescriptor>>();

  public static final String TRANSIENT_SUFFIX = "$TRANSIENT";

  public static AppianPropertyDescriptor getPropertyDescriptor(Class c, String property) throws IntrospectionException {
    Map<String,AppianPropertyDescriptor> m = getMap(c);
    // Null when the class has no such property or the property is marked transient.
    return m.get(property);
  }

  public static AppianPropertyDescriptor[] getPropertyDescriptors(Class c) throws IntrospectionException {
    Map<String,AppianPropertyDescriptor> m = getMap(c);
    // Array order follows the HashMap and is unspecified.
    return m.values().toArray(new AppianPropertyDescriptor[m.size()]);
  }

  /**
   *  If a Class does not have corresponding property a new instance will be created, Cached and then returned.
   */
  private static Map<String,AppianPropertyDescriptor> getMap(Class c) throws IntrospectionException {
    String name = c.getName();
    Map<String,AppianPropertyDescriptor> m = classMap.get(name);
    if (m != null) {return m;}
    // Several threads may introspect the same class at once; only one result is kept.
    Map<String,AppianPropertyDescriptor> populatedMap = populateMap(c);

    //next we attempt to put this in our map, but another thread may have put a different Map in there already..
    //if it has, we use that one. if not, we use what we just put in
    Map<String,AppianPropertyDescriptor> alreadyPutPopulatedMap = classMap.putIfAbsent(name, populatedMap);
    return (alreadyPutPopulatedMap != null) ? alreadyPutPopulatedMap : populatedMap;
  }

  private static PropertyDescriptor[] getAllPropertyDescriptors(Class c) throws IntrospectionException {
    if (c.isInterface()) {
      // Superinterfaces are walked separately below, so a property declared in more than one of
      // them is collected more than once.
      BeanInfo beanInfo = Introspector.getBeanInfo(c,null); //return everything (including inherited)
      PropertyDescriptor[] pds = beanInfo.getPropertyDescriptors();

      Class[] supers = c.getInterfaces();
      int supersLength = supers.length;
      List<PropertyDescriptor> desc = new ArrayList<PropertyDescriptor>(supersLength + pds.length);
      for (PropertyDescriptor pd : pds) {
        desc.add(pd);
      }
      for (int i = 0; i < supersLength; i++) {
        pds = getAllPropertyDescriptors(supers[i]);
        for (PropertyDescriptor pd : pds) {
          desc.add(pd);
        }
      }
      return desc.toArray(new PropertyDescriptor[desc.size()]);
    } else {
      // Stopping at Object leaves out the "class" property that comes from getClass().
      return Introspector.getBeanInfo(c, Object.class).getPropertyDescriptors();
    }
  }

  /**
   *  Check if there is a field property named the same as the property's name with "$TRANSIENT" at the end of it.
   *  Checking the variable allows us to mark transient properties in interfaces.
   *  If the field doesn't exist, we assume that it is not transient.
   */
  private static Map populateMap(Class c) throws IntrospectionException {
    PropertyDescriptor[] propertyDescriptors = getAllPropertyDescriptors(c);
    // A class with no properties is still cached, as an empty map.
    if (propertyDescriptors == null || propertyDescriptors.length == 0) {return new HashMap();}

    int numDescriptors = propertyDescriptors.length;
    Map<String,AppianPropertyDescriptor> m = new HashMap<String,AppianPropertyDescriptor>(numDescriptors);

    for (int i = 0; i < numDescriptors; i++) {
      PropertyDescriptor propertyDescriptor = propertyDescriptors[i];
      String name = propertyDescriptor.getName();

      //If the getter method is marked as transient than do not include it
      Method getter = propertyDescriptor.getReadMethod();
      if (getter != null && getter.isAnnotationPresent(Transient.class)) {
        continue;
      }

      //If a variable exists called <property name>$TRANSIENT then do not include it
      try {
        // getField sees only public fields, including inherited ones. To exclude the property, the
        // field must be static and boolean and hold true.
        Field transientField = c.getField(name+TRANSIENT_SUFFIX);
        // An instance field makes getBoolean(null) throw NullPointerException, which is logged
        // below as "not static".
        if (transientField.getBoolean(null)) {continue;}
      } catch (SecurityException e) {
        LOG.error("Transient field for "+c+"."+name+" not accessible",e);
      } catch (NoSuchFieldException e) {
        //we'll just assume that a transient field doesn't exist
      } catch (NullPointerException e) {
        LOG.error("Transient field for "+c+"."+name+" not static",e);
      } catch (IllegalAccessException e) {
        LOG.error("Transient field for "+c+"."+name+" not accessible",e);
      }

      // When a name was collected more than once, the last descriptor overwrites the earlier ones.
      m.put(name,new AppianPropertyDescriptor(propertyDescriptor));
    }
    return m;
  }
}
