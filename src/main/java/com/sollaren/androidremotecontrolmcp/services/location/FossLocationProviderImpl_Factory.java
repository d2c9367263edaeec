/*
 * Lets Dagger build FossLocationProviderImpl objects: create stores a Context provider, and each
 * get call takes one Context from it and hands it to newInstance, which calls the
 * FossLocationProviderImpl constructor.
 */
package com.sollaren.androidremotecontrolmcp.services.location;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FossLocationProviderImpl_Factory implements Factory<FossLocationProviderImpl> {
  private final Provider<Context> contextProvider;

  private FossLocationProviderImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FossLocationProviderImpl get() {
    // Nothing is kept between calls, so each get call yields a separate object.
    return newInstance(contextProvider.get());
  }

  public static FossLocationProviderImpl_Factory create(Provider<Context> contextProvider) {
    return new FossLocationProviderImpl_Factory(contextProvider);
  }

  public static FossLocationProviderImpl newInstance(Context context) {
    return new FossLocationProviderImpl(context);
  }
}
