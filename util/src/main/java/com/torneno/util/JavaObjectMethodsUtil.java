/*
 * Tells whether a reflected Method has the same name and parameter types as a public method of
 * java.lang.Object, so overrides in any class also match.
 */
package com.torneno.util;

import com.google.common.collect.ImmutableSet;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class JavaObjectMethodsUtil {

  private static final ImmutableSet<String> objectMethodNames;

  static {
    Set<String> omn = new HashSet<>();
    for (Method m : Object.class.getMethods()) {
      omn.add(m.getName());
    }
    objectMethodNames = ImmutableSet.copyOf(omn);
  }

  public static boolean isJavaObjectMethod(Method interceptedMethod) {
    String methodName = interceptedMethod.getName();
    // a quick sanity check to ignore most methods, then we try something less performant
    if (!objectMethodNames.contains(methodName)) {
      return false;
    }
    Class<?>[] parameterTypes = interceptedMethod.getParameterTypes();
    try {
      // Throws NoSuchMethodException for a same-named overload with other parameters, such as
      // equals(String).
      Object.class.getMethod(methodName, parameterTypes);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

}
