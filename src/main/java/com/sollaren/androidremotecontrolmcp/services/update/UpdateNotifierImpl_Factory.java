/*
 * Builds UpdateNotifierImpl for Dagger from a Context provider. Each get call resolves the Context
 * and passes it to newInstance, which calls the constructor and returns a new notifier.
 */
package com.sollaren.androidremotecontrolmcp.services.update;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class UpdateNotifierImpl_Factory implements Factory<UpdateNotifierImpl> {
  private final Provider<Context> contextProvider;

  private UpdateNotifierImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UpdateNotifierImpl get() {
    return newInstance(contextProvider.get());
  }

  // Factories can be obtained only here, because the constructor is private; no instance is
  // cached.
  public static UpdateNotifierImpl_Factory create(Provider<Context> contextProvider) {
    return new UpdateNotifierImpl_Factory(contextProvider);
  }

  public static UpdateNotifierImpl newInstance(Context context) {
    return new UpdateNotifierImpl(context);
  }
}
