/*
 * Supplies GetLocationHandler objects that take a LocationProvider and a PrivacyToolGate. get()
 * resolves both through the Dagger providers captured by create() and constructs a new handler
 * with them.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.privacy.PrivacyToolGate;
import com.sollaren.androidremotecontrolmcp.services.location.LocationProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GetLocationHandler_Factory implements Factory<GetLocationHandler> {
  /**
   * Holds a Dagger Provider of LocationProvider, not a LocationProvider itself, so get() calls it
   * to obtain the service.
   */
  private final Provider<LocationProvider> locationProvider;

  private final Provider<PrivacyToolGate> gateProvider;

  private GetLocationHandler_Factory(Provider<LocationProvider> locationProvider,
      Provider<PrivacyToolGate> gateProvider) {
    this.locationProvider = locationProvider;
    this.gateProvider = gateProvider;
  }

  @Override
  public GetLocationHandler get() {
    return newInstance(locationProvider.get(), gateProvider.get());
  }

  public static GetLocationHandler_Factory create(Provider<LocationProvider> locationProvider,
      Provider<PrivacyToolGate> gateProvider) {
    return new GetLocationHandler_Factory(locationProvider, gateProvider);
  }

  /**
   * Builds a handler from a location provider and gate the caller already holds, bypassing both
   * Dagger providers.
   */
  public static GetLocationHandler newInstance(LocationProvider locationProvider,
      PrivacyToolGate gate) {
    return new GetLocationHandler(locationProvider, gate);
  }
}
