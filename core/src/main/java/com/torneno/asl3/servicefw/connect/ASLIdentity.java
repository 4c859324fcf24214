package com.torneno.asl3.servicefw.connect;

/**
 * The identity with which a {@link ServiceContext} was created.
 *
 * @deprecated Use {@link com.torneno.services.ServiceContext#getName()} and
 *             {@link com.torneno.services.ServiceContext#getAttribute(String)} instead
 */
@Deprecated
public interface ASLIdentity {
}
