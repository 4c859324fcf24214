/*
 * Checks PropertyDescriptorStore listing a class's bean properties. Getters marked @Transient or
 * flagged by a static NAME$TRANSIENT field are left out, a repeat lookup returns the same
 * descriptor object, a left-out property gives null, and an interface's properties include those
 * of its super-interfaces.
 */
package com.torneno.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.torneno.kougar.mapper.Transient;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class PropertyDescriptorStoreTest {
  public static class Bean {
    /**
     * This flag alone keeps getHidden out of the list, since that getter carries no annotation.
     */
    public static final boolean hidden$TRANSIENT = true;

    public String getName() { return null; }
    public void setName(String name) { }
    @Transient
    public String getSecret() { return null; }
    public int getHidden() { return 0; }
  }

  public interface Named {
    String getName();
  }

  public interface Person extends Named {
    int getAge();
  }

  private static Set<String> names(Class<?> c) throws Exception {
    Set<String> names = new TreeSet<>();
    Arrays.stream(PropertyDescriptorStore.getPropertyDescriptors(c)).forEach(pd -> names.add(pd.getName()));
    return names;
  }

  @Test
  void transientGettersAndFieldsAreLeftOut() throws Exception {
    // Only name remains: secret is annotated, hidden is flagged, and no class property from
    // getClass appears.
    assertEquals(Set.of("name"), names(Bean.class));
    AppianPropertyDescriptor name = PropertyDescriptorStore.getPropertyDescriptor(Bean.class, "name");
    assertSame(name, PropertyDescriptorStore.getPropertyDescriptor(Bean.class, "name"));
    // The descriptor keeps setName as its write method.
    assertEquals(Bean.class.getMethod("setName", String.class), name.getCachedWriteMethod());
    assertNull(PropertyDescriptorStore.getPropertyDescriptor(Bean.class, "secret"));
  }

  @Test
  void interfacesIncludeTheirSuperInterfaces() throws Exception {
    // Person declares only getAge, so name comes from Named through the interface chain.
    assertEquals(Set.of("age", "name"), names(Person.class));
  }
}
