/*
 * Assembles TunnelManager from three tunnel-provider sources and a ServerLogRepository. Unlike the
 * other factories here, get() forwards the three Provider objects themselves rather than their
 * values. The manager therefore decides when and how often each tunnel provider gets built. Only
 * the log repository is resolved eagerly, once per get() call.
 */
package com.sollaren.androidremotecontrolmcp.services.tunnel;

import com.sollaren.androidremotecontrolmcp.data.repository.ServerLogRepository;
import com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel.ArcTunnelProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TunnelManager_Factory implements Factory<TunnelManager> {
  /**
   * Stored and forwarded unresolved; nothing in this factory calls get() on it or on the ngrok and
   * Arc providers.
   */
  private final Provider<CloudflareTunnelProvider> cloudflareTunnelProviderFactoryProvider;

  private final Provider<NgrokTunnelProvider> ngrokTunnelProviderFactoryProvider;

  private final Provider<ArcTunnelProvider> arcTunnelProviderFactoryProvider;

  private final Provider<ServerLogRepository> serverLogRepositoryProvider;

  private TunnelManager_Factory(
      Provider<CloudflareTunnelProvider> cloudflareTunnelProviderFactoryProvider,
      Provider<NgrokTunnelProvider> ngrokTunnelProviderFactoryProvider,
      Provider<ArcTunnelProvider> arcTunnelProviderFactoryProvider,
      Provider<ServerLogRepository> serverLogRepositoryProvider) {
    this.cloudflareTunnelProviderFactoryProvider = cloudflareTunnelProviderFactoryProvider;
    this.ngrokTunnelProviderFactoryProvider = ngrokTunnelProviderFactoryProvider;
    this.arcTunnelProviderFactoryProvider = arcTunnelProviderFactoryProvider;
    this.serverLogRepositoryProvider = serverLogRepositoryProvider;
  }

  @Override
  public TunnelManager get() {
    // The dagger.internal.Provider fields are passed where javax.inject.Provider parameters are
    // declared, so the former must be assignable to the latter. No Cloudflare, ngrok or Arc
    // provider is built here, so constructing a TunnelManager does not construct any tunnel
    // backend.
    return newInstance(cloudflareTunnelProviderFactoryProvider, ngrokTunnelProviderFactoryProvider, arcTunnelProviderFactoryProvider, serverLogRepositoryProvider.get());
  }

  public static TunnelManager_Factory create(
      Provider<CloudflareTunnelProvider> cloudflareTunnelProviderFactoryProvider,
      Provider<NgrokTunnelProvider> ngrokTunnelProviderFactoryProvider,
      Provider<ArcTunnelProvider> arcTunnelProviderFactoryProvider,
      Provider<ServerLogRepository> serverLogRepositoryProvider) {
    return new TunnelManager_Factory(cloudflareTunnelProviderFactoryProvider, ngrokTunnelProviderFactoryProvider, arcTunnelProviderFactoryProvider, serverLogRepositoryProvider);
  }

  /**
   * Takes standard javax.inject.Provider parameters for the three tunnel types so callers can
   * supply any provider, while the repository arrives as a ready object.
   */
  public static TunnelManager newInstance(
      javax.inject.Provider<CloudflareTunnelProvider> cloudflareTunnelProviderFactoryProvider,
      javax.inject.Provider<NgrokTunnelProvider> ngrokTunnelProviderFactoryProvider,
      javax.inject.Provider<ArcTunnelProvider> arcTunnelProviderFactoryProvider,
      ServerLogRepository serverLogRepository) {
    return new TunnelManager(cloudflareTunnelProviderFactoryProvider, ngrokTunnelProviderFactoryProvider, arcTunnelProviderFactoryProvider, serverLogRepository);
  }
}
