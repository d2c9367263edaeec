/*
 * Lets Dagger build AppManagerImpl objects: create stores a Context provider, and each get call
 * takes a Context from it and passes it to newInstance, which calls the AppManagerImpl constructor
 * directly.
 */
package com.sollaren.androidremotecontrolmcp.services.apps;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppManagerImpl_Factory implements Factory<AppManagerImpl> {
  private final Provider<Context> contextProvider;

  private AppManagerImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppManagerImpl get() {
    // Nothing is cached here, so two get calls give two separate AppManagerImpl objects.
    return newInstance(contextProvider.get());
  }

  public static AppManagerImpl_Factory create(Provider<Context> contextProvider) {
    return new AppManagerImpl_Factory(contextProvider);
  }

  public static AppManagerImpl newInstance(Context context) {
    return new AppManagerImpl(context);
  }
}
