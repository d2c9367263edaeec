/*
 * Builds OrtPiiModelRunner objects for Dagger, feeding each one a PrivacyModelStore and a
 * CoroutineDispatcher. On every get() it asks both providers, store first and dispatcher second,
 * and passes their results straight to the runner's constructor.
 */
package com.sollaren.androidremotecontrolmcp.privacy.ner;

import com.sollaren.androidremotecontrolmcp.privacy.model.PrivacyModelStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class OrtPiiModelRunner_Factory implements Factory<OrtPiiModelRunner> {
  private final Provider<PrivacyModelStore> storeProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  /**
   * The constructor is private; create() is the only way in and makes a new factory on each call,
   * with no shared instance.
   */
  private OrtPiiModelRunner_Factory(Provider<PrivacyModelStore> storeProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.storeProvider = storeProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public OrtPiiModelRunner get() {
    return newInstance(storeProvider.get(), dispatcherProvider.get());
  }

  public static OrtPiiModelRunner_Factory create(Provider<PrivacyModelStore> storeProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new OrtPiiModelRunner_Factory(storeProvider, dispatcherProvider);
  }

  /**
   * Builds a runner directly from dependencies the caller already holds, bypassing the providers;
   * get() also routes through this method.
   */
  public static OrtPiiModelRunner newInstance(PrivacyModelStore store,
      CoroutineDispatcher dispatcher) {
    return new OrtPiiModelRunner(store, dispatcher);
  }
}
