/*
 * Builds ArcTunnelProvider from five collaborators: enrollment, renewals, key store, the
 * ArcTunnelCtAlerts component and the server log. Every get() call resolves all five providers and
 * constructs a new ArcTunnelProvider. Any sharing of collaborators comes only from what each
 * provider returns.
 */
package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel;

import com.sollaren.androidremotecontrolmcp.data.repository.ServerLogRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ArcTunnelProvider_Factory implements Factory<ArcTunnelProvider> {
  private final Provider<ArcTunnelEnrollment> enrollmentProvider;

  private final Provider<ArcTunnelRenewals> renewalsProvider;

  private final Provider<ArcTunnelKeyStore> keysProvider;

  private final Provider<ArcTunnelCtAlerts> ctAlertsProvider;

  private final Provider<ServerLogRepository> serverLogProvider;

  private ArcTunnelProvider_Factory(Provider<ArcTunnelEnrollment> enrollmentProvider,
      Provider<ArcTunnelRenewals> renewalsProvider, Provider<ArcTunnelKeyStore> keysProvider,
      Provider<ArcTunnelCtAlerts> ctAlertsProvider,
      Provider<ServerLogRepository> serverLogProvider) {
    this.enrollmentProvider = enrollmentProvider;
    this.renewalsProvider = renewalsProvider;
    this.keysProvider = keysProvider;
    this.ctAlertsProvider = ctAlertsProvider;
    this.serverLogProvider = serverLogProvider;
  }

  @Override
  public ArcTunnelProvider get() {
    // The four tunnel collaborators are requested by interface type, so the implementation that
    // arrives is decided by the binding behind each provider, not here. The providers are called
    // in parameter order.
    return newInstance(enrollmentProvider.get(), renewalsProvider.get(), keysProvider.get(), ctAlertsProvider.get(), serverLogProvider.get());
  }

  public static ArcTunnelProvider_Factory create(Provider<ArcTunnelEnrollment> enrollmentProvider,
      Provider<ArcTunnelRenewals> renewalsProvider, Provider<ArcTunnelKeyStore> keysProvider,
      Provider<ArcTunnelCtAlerts> ctAlertsProvider,
      Provider<ServerLogRepository> serverLogProvider) {
    return new ArcTunnelProvider_Factory(enrollmentProvider, renewalsProvider, keysProvider, ctAlertsProvider, serverLogProvider);
  }

  /**
   * Exposes the constructor call so code holding ready instances can build the provider directly;
   * the arguments keep the same order as in get().
   */
  public static ArcTunnelProvider newInstance(ArcTunnelEnrollment enrollment,
      ArcTunnelRenewals renewals, ArcTunnelKeyStore keys, ArcTunnelCtAlerts ctAlerts,
      ServerLogRepository serverLog) {
    return new ArcTunnelProvider(enrollment, renewals, keys, ctAlerts, serverLog);
  }
}
