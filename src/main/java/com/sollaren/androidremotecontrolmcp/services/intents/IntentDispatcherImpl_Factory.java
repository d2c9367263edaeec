/*
 * Lets Dagger build IntentDispatcherImpl objects: create stores a Context provider, and each get
 * call takes a Context from it and passes it to newInstance, which constructs the dispatcher.
 */
package com.sollaren.androidremotecontrolmcp.services.intents;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class IntentDispatcherImpl_Factory implements Factory<IntentDispatcherImpl> {
  private final Provider<Context> contextProvider;

  private IntentDispatcherImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public IntentDispatcherImpl get() {
    // A new IntentDispatcherImpl is made on every call.
    return newInstance(contextProvider.get());
  }

  public static IntentDispatcherImpl_Factory create(Provider<Context> contextProvider) {
    return new IntentDispatcherImpl_Factory(contextProvider);
  }

  public static IntentDispatcherImpl newInstance(Context context) {
    return new IntentDispatcherImpl(context);
  }
}
