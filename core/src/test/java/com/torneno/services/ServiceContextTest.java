/*
 * Checks by reflection alone, without making a context, that the current ServiceContext extends
 * both the deprecated connect ServiceContext and Principal, and that its getIdentity still returns
 * the deprecated ASLIdentity.
 */
package com.torneno.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.asl3.servicefw.connect.ASLIdentity;

import java.security.Principal;

import org.junit.jupiter.api.Test;

class ServiceContextTest {
  @Test
  void theContextIsAPrincipalAndTheDeprecatedContextWithAnIdentity() throws Exception {
    assertTrue(com.torneno.asl3.servicefw.connect.ServiceContext.class.isAssignableFrom(ServiceContext.class));
    assertTrue(Principal.class.isAssignableFrom(ServiceContext.class));
    assertEquals(ASLIdentity.class, ServiceContext.class.getMethod("getIdentity").getReturnType());
  }
}
