/*
 * Builds WakeUnlockHandler objects from an Android Context. create stores a Provider of Context;
 * each get() resolves it and passes the result to newInstance, which constructs a new handler.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WakeUnlockHandler_Factory implements Factory<WakeUnlockHandler> {
  private final Provider<Context> contextProvider;

  private WakeUnlockHandler_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WakeUnlockHandler get() {
    return newInstance(contextProvider.get());
  }

  public static WakeUnlockHandler_Factory create(Provider<Context> contextProvider) {
    return new WakeUnlockHandler_Factory(contextProvider);
  }

  public static WakeUnlockHandler newInstance(Context context) {
    return new WakeUnlockHandler(context);
  }
}
