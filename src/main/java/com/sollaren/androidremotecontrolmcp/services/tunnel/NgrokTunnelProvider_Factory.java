/*
 * Creates NgrokTunnelProvider objects, which take no dependencies. The factory holds no state, so
 * create() returns one shared holder instance, while get() builds a new provider each call.
 */
package com.sollaren.androidremotecontrolmcp.services.tunnel;

import dagger.internal.Factory;

public final class NgrokTunnelProvider_Factory implements Factory<NgrokTunnelProvider> {
  @Override
  public NgrokTunnelProvider get() {
    return newInstance();
  }

  public static NgrokTunnelProvider_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NgrokTunnelProvider newInstance() {
    return new NgrokTunnelProvider();
  }

  private static final class InstanceHolder {
    static final NgrokTunnelProvider_Factory INSTANCE = new NgrokTunnelProvider_Factory();
  }
}
