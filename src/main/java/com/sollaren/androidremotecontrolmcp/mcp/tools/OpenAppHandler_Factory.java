/*
 * Supplies OpenAppHandler objects to Dagger from one AppManager source. get() reads the source and
 * forwards the value to newInstance, which constructs a new handler on each call.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.apps.AppManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OpenAppHandler_Factory implements Factory<OpenAppHandler> {
  private final Provider<AppManager> appManagerProvider;

  private OpenAppHandler_Factory(Provider<AppManager> appManagerProvider) {
    this.appManagerProvider = appManagerProvider;
  }

  @Override
  public OpenAppHandler get() {
    return newInstance(appManagerProvider.get());
  }

  public static OpenAppHandler_Factory create(Provider<AppManager> appManagerProvider) {
    return new OpenAppHandler_Factory(appManagerProvider);
  }

  /**
   * Builds a handler directly from an AppManager the caller already has.
   */
  public static OpenAppHandler newInstance(AppManager appManager) {
    return new OpenAppHandler(appManager);
  }
}
