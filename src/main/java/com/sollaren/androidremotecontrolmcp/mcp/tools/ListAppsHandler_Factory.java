/*
 * Creates ListAppsHandler objects for Dagger from two providers, one for the AppManager and one
 * for the PrivacyToolGate. get() resolves both providers in that order on each call and passes the
 * results to newInstance, which constructs the handler. create is the only way to obtain the
 * factory, since its constructor is private.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.privacy.PrivacyToolGate;
import com.sollaren.androidremotecontrolmcp.services.apps.AppManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ListAppsHandler_Factory implements Factory<ListAppsHandler> {
  private final Provider<AppManager> appManagerProvider;

  private final Provider<PrivacyToolGate> privacyToolGateProvider;

  private ListAppsHandler_Factory(Provider<AppManager> appManagerProvider,
      Provider<PrivacyToolGate> privacyToolGateProvider) {
    this.appManagerProvider = appManagerProvider;
    this.privacyToolGateProvider = privacyToolGateProvider;
  }

  @Override
  public ListAppsHandler get() {
    return newInstance(appManagerProvider.get(), privacyToolGateProvider.get());
  }

  public static ListAppsHandler_Factory create(Provider<AppManager> appManagerProvider,
      Provider<PrivacyToolGate> privacyToolGateProvider) {
    return new ListAppsHandler_Factory(appManagerProvider, privacyToolGateProvider);
  }

  public static ListAppsHandler newInstance(AppManager appManager,
      PrivacyToolGate privacyToolGate) {
    return new ListAppsHandler(appManager, privacyToolGate);
  }
}
