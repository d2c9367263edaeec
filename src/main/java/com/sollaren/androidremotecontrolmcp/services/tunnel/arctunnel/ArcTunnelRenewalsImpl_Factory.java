/*
 * Creates ArcTunnelRenewalsImpl objects that depend on an ArcTunnelEnrollment and a
 * ServerLogRepository. get() resolves the enrollment first and the log second, then constructs a
 * new renewals object each call. create only wraps the two providers and resolves nothing.
 */
package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel;

import com.sollaren.androidremotecontrolmcp.data.repository.ServerLogRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ArcTunnelRenewalsImpl_Factory implements Factory<ArcTunnelRenewalsImpl> {
  private final Provider<ArcTunnelEnrollment> enrollmentProvider;

  private final Provider<ServerLogRepository> serverLogProvider;

  private ArcTunnelRenewalsImpl_Factory(Provider<ArcTunnelEnrollment> enrollmentProvider,
      Provider<ServerLogRepository> serverLogProvider) {
    this.enrollmentProvider = enrollmentProvider;
    this.serverLogProvider = serverLogProvider;
  }

  @Override
  public ArcTunnelRenewalsImpl get() {
    // enrollmentProvider is asked again on each call, so two renewals objects share one enrollment
    // only if that provider hands back the same instance.
    return newInstance(enrollmentProvider.get(), serverLogProvider.get());
  }

  public static ArcTunnelRenewalsImpl_Factory create(
      Provider<ArcTunnelEnrollment> enrollmentProvider,
      Provider<ServerLogRepository> serverLogProvider) {
    return new ArcTunnelRenewalsImpl_Factory(enrollmentProvider, serverLogProvider);
  }

  public static ArcTunnelRenewalsImpl newInstance(ArcTunnelEnrollment enrollment,
      ServerLogRepository serverLog) {
    return new ArcTunnelRenewalsImpl(enrollment, serverLog);
  }
}
