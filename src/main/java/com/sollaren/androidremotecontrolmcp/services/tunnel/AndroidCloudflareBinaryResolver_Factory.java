/*
 * Builds AndroidCloudflareBinaryResolver objects for the dependency graph. get() pulls a Context
 * from the stored provider at call time and passes it to newInstance, so each get() call
 * constructs a new resolver.
 */
package com.sollaren.androidremotecontrolmcp.services.tunnel;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidCloudflareBinaryResolver_Factory implements Factory<AndroidCloudflareBinaryResolver> {
  private final Provider<Context> contextProvider;

  private AndroidCloudflareBinaryResolver_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AndroidCloudflareBinaryResolver get() {
    return newInstance(contextProvider.get());
  }

  /**
   * Only wraps the provider without calling it, so the Context is first resolved inside get().
   */
  public static AndroidCloudflareBinaryResolver_Factory create(Provider<Context> contextProvider) {
    return new AndroidCloudflareBinaryResolver_Factory(contextProvider);
  }

  public static AndroidCloudflareBinaryResolver newInstance(Context context) {
    return new AndroidCloudflareBinaryResolver(context);
  }
}
