/*
 * Lets Dagger build AppIconCache objects: create wraps a Context provider, and each get call takes
 * one Context from it and hands it to newInstance, which constructs the cache.
 */
package com.sollaren.androidremotecontrolmcp.services.apps;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppIconCache_Factory implements Factory<AppIconCache> {
  private final Provider<Context> contextProvider;

  private AppIconCache_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppIconCache get() {
    // Each call builds a new AppIconCache, because this factory keeps no instance of its own.
    return newInstance(contextProvider.get());
  }

  public static AppIconCache_Factory create(Provider<Context> contextProvider) {
    return new AppIconCache_Factory(contextProvider);
  }

  public static AppIconCache newInstance(Context context) {
    return new AppIconCache(context);
  }
}
