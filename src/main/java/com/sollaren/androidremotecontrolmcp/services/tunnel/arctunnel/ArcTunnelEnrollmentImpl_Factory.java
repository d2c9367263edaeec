/*
 * Produces ArcTunnelEnrollmentImpl objects from three dependencies: an Android Context, an
 * ArcTunnelKeyStore and a ServerLogRepository. The factory only stores providers. get() resolves
 * all three in constructor order and passes them to newInstance, which calls the constructor
 * directly.
 */
package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel;

import android.content.Context;

import com.sollaren.androidremotecontrolmcp.data.repository.ServerLogRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ArcTunnelEnrollmentImpl_Factory implements Factory<ArcTunnelEnrollmentImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<ArcTunnelKeyStore> keysProvider;

  private final Provider<ServerLogRepository> serverLogProvider;

  private ArcTunnelEnrollmentImpl_Factory(Provider<Context> contextProvider,
      Provider<ArcTunnelKeyStore> keysProvider, Provider<ServerLogRepository> serverLogProvider) {
    this.contextProvider = contextProvider;
    this.keysProvider = keysProvider;
    this.serverLogProvider = serverLogProvider;
  }

  @Override
  public ArcTunnelEnrollmentImpl get() {
    // The arguments must match the constructor order: context, then keys, then serverLog. Java
    // evaluates them left to right, so an exception from an earlier provider stops the later ones
    // from being asked.
    return newInstance(contextProvider.get(), keysProvider.get(), serverLogProvider.get());
  }

  public static ArcTunnelEnrollmentImpl_Factory create(Provider<Context> contextProvider,
      Provider<ArcTunnelKeyStore> keysProvider, Provider<ServerLogRepository> serverLogProvider) {
    return new ArcTunnelEnrollmentImpl_Factory(contextProvider, keysProvider, serverLogProvider);
  }

  /**
   * Lets code holding ready instances build the object without any providers; the arguments are
   * passed through unchanged.
   */
  public static ArcTunnelEnrollmentImpl newInstance(Context context, ArcTunnelKeyStore keys,
      ServerLogRepository serverLog) {
    return new ArcTunnelEnrollmentImpl(context, keys, serverLog);
  }
}
