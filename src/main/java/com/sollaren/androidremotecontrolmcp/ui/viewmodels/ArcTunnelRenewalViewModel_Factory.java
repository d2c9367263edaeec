/*
 * Builds ArcTunnelRenewalViewModel for Hilt from an ArcTunnelRenewals provider. get resolves the
 * renewals dependency and passes it to newInstance, which calls the constructor, so each call
 * returns a new view model built around whatever renewals instance the binding supplies.
 */
package com.sollaren.androidremotecontrolmcp.ui.viewmodels;

import com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel.ArcTunnelRenewals;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ArcTunnelRenewalViewModel_Factory implements Factory<ArcTunnelRenewalViewModel> {
  private final Provider<ArcTunnelRenewals> renewalsProvider;

  private ArcTunnelRenewalViewModel_Factory(Provider<ArcTunnelRenewals> renewalsProvider) {
    // Only the provider is stored; the renewals object itself is fetched later, when get runs.
    this.renewalsProvider = renewalsProvider;
  }

  @Override
  public ArcTunnelRenewalViewModel get() {
    return newInstance(renewalsProvider.get());
  }

  public static ArcTunnelRenewalViewModel_Factory create(
      Provider<ArcTunnelRenewals> renewalsProvider) {
    return new ArcTunnelRenewalViewModel_Factory(renewalsProvider);
  }

  // Builds the view model directly, without a provider, when a renewals object is already at hand.
  public static ArcTunnelRenewalViewModel newInstance(ArcTunnelRenewals renewals) {
    return new ArcTunnelRenewalViewModel(renewals);
  }
}
