/*
 * Builds FossBatteryOptimizationManagerImpl objects for Dagger from a Context obtained through a
 * Provider; create wraps the Provider, and get resolves it and constructs the manager.
 */
package com.sollaren.androidremotecontrolmcp.services.power;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FossBatteryOptimizationManagerImpl_Factory implements Factory<FossBatteryOptimizationManagerImpl> {
  private final Provider<Context> contextProvider;

  private FossBatteryOptimizationManagerImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FossBatteryOptimizationManagerImpl get() {
    return newInstance(contextProvider.get());
  }

  public static FossBatteryOptimizationManagerImpl_Factory create(
      Provider<Context> contextProvider) {
    return new FossBatteryOptimizationManagerImpl_Factory(contextProvider);
  }

  /**
   * Builds the manager from a ready Context without any Provider, and is what get delegates to.
   */
  public static FossBatteryOptimizationManagerImpl newInstance(Context context) {
    return new FossBatteryOptimizationManagerImpl(context);
  }
}
