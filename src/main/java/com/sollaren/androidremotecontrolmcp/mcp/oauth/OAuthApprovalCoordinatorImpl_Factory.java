/*
 * Supplies OAuthApprovalCoordinatorImpl objects built around a ServerLogRepository. The repository
 * is fetched from the held provider inside get(), not when the factory is created, so no
 * repository is obtained until a coordinator is requested.
 */
package com.sollaren.androidremotecontrolmcp.mcp.oauth;

import com.sollaren.androidremotecontrolmcp.data.repository.ServerLogRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OAuthApprovalCoordinatorImpl_Factory implements Factory<OAuthApprovalCoordinatorImpl> {
  private final Provider<ServerLogRepository> serverLogProvider;

  private OAuthApprovalCoordinatorImpl_Factory(Provider<ServerLogRepository> serverLogProvider) {
    this.serverLogProvider = serverLogProvider;
  }

  @Override
  public OAuthApprovalCoordinatorImpl get() {
    return newInstance(serverLogProvider.get());
  }

  public static OAuthApprovalCoordinatorImpl_Factory create(
      Provider<ServerLogRepository> serverLogProvider) {
    return new OAuthApprovalCoordinatorImpl_Factory(serverLogProvider);
  }

  /**
   * Builds a coordinator from a repository the caller already holds, with no provider involved.
   */
  public static OAuthApprovalCoordinatorImpl newInstance(ServerLogRepository serverLog) {
    return new OAuthApprovalCoordinatorImpl(serverLog);
  }
}
