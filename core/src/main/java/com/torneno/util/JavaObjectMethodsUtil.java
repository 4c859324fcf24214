package com.torneno.util;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class JavaObjectMethodsUtil {

  /**
   * Set of all Object methods to check.
   */
  private static final Set<String> objectMethodNames;
  static {
    // getMethods lists only public methods, so the protected clone and finalize are never treated
    // as Object methods.
    Set<String> omn = new HashSet<>();
    for(Method m : Object.class.getMethods()) {
      omn.add(m.getName());
    }
    objectMethodNames = Collections.unmodifiableSet(omn);
  }

  /* ***************************************************************************************************************
   * Constructor
   */

  private JavaObjectMethodsUtil(){}

  /* ***************************************************************************************************************
   * Public accessors
   */

  /**
   * Check if the intercepted method is a signature of a java.lang.Object
   * @param interceptedMethod the method to check
   * @return true if the Method parameter will be intercepted as a java.lang.Object method
   */
  public static boolean isJavaObjectMethod(final Method interceptedMethod) {
    final String methodName = interceptedMethod.getName();

    // Guard clause which will catch a majority of methods.
    if(!objectMethodNames.contains(methodName)){
      return false;
    }

    // Verify that the method signature matches a defined class Object
    Class<?>[] parameterTypes = interceptedMethod.getParameterTypes();
    try {
      // Throws NoSuchMethodException unless the parameter types match exactly; equals(String) is
      // rejected, equals(Object) accepted. Return types are not compared.
      Object.class.getMethod(methodName, parameterTypes);
    } catch(Exception e) {
      return false;
    }
    return true;
  }
}
