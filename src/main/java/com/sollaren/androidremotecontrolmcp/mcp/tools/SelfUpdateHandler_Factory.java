/*
 * Supplies SelfUpdateHandler instances from a SelfUpdateManager provider. create builds the
 * factory, and get fetches the manager and passes it through newInstance.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.update.SelfUpdateManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SelfUpdateHandler_Factory implements Factory<SelfUpdateHandler> {
  private final Provider<SelfUpdateManager> selfUpdateManagerProvider;

  private SelfUpdateHandler_Factory(Provider<SelfUpdateManager> selfUpdateManagerProvider) {
    this.selfUpdateManagerProvider = selfUpdateManagerProvider;
  }

  @Override
  public SelfUpdateHandler get() {
    // A fresh handler is built on every call. Whether the manager is shared between handlers
    // depends on how its provider is bound.
    return newInstance(selfUpdateManagerProvider.get());
  }

  public static SelfUpdateHandler_Factory create(
      Provider<SelfUpdateManager> selfUpdateManagerProvider) {
    return new SelfUpdateHandler_Factory(selfUpdateManagerProvider);
  }

  /**
   * Lets callers build a handler from an existing manager without going through a provider.
   */
  public static SelfUpdateHandler newInstance(SelfUpdateManager selfUpdateManager) {
    return new SelfUpdateHandler(selfUpdateManager);
  }
}
