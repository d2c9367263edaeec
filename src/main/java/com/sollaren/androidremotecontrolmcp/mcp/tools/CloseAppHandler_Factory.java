/*
 * Builds CloseAppHandler objects around an AppManager. create() wraps the AppManager provider and
 * get() resolves it on every call, so each handler is new, while whether handlers share one
 * AppManager depends on that binding's scope.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.apps.AppManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CloseAppHandler_Factory implements Factory<CloseAppHandler> {
  private final Provider<AppManager> appManagerProvider;

  private CloseAppHandler_Factory(Provider<AppManager> appManagerProvider) {
    this.appManagerProvider = appManagerProvider;
  }

  @Override
  public CloseAppHandler get() {
    return newInstance(appManagerProvider.get());
  }

  public static CloseAppHandler_Factory create(Provider<AppManager> appManagerProvider) {
    return new CloseAppHandler_Factory(appManagerProvider);
  }

  public static CloseAppHandler newInstance(AppManager appManager) {
    return new CloseAppHandler(appManager);
  }
}
