/*
 * Creates AndroidArcTunnelKeyStore objects, which need no dependencies. create() returns one
 * shared stateless factory held in a nested holder class, and get() builds a new key store each
 * call.
 */
package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel;

import dagger.internal.Factory;

public final class AndroidArcTunnelKeyStore_Factory implements Factory<AndroidArcTunnelKeyStore> {
  @Override
  public AndroidArcTunnelKeyStore get() {
    return newInstance();
  }

  public static AndroidArcTunnelKeyStore_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AndroidArcTunnelKeyStore newInstance() {
    return new AndroidArcTunnelKeyStore();
  }

  private static final class InstanceHolder {
    static final AndroidArcTunnelKeyStore_Factory INSTANCE = new AndroidArcTunnelKeyStore_Factory();
  }
}
