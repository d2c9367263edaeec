/*
 * Supplies a PrivacyModelStore by delegating to AppModule's providePrivacyModelStore, using a
 * Context taken from a provider. create captures the context provider. get() resolves it on each
 * call and routes it through the static providePrivacyModelStore.
 */
package com.sollaren.androidremotecontrolmcp.di;

import android.content.Context;

import com.sollaren.androidremotecontrolmcp.privacy.model.PrivacyModelStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvidePrivacyModelStoreFactory implements Factory<PrivacyModelStore> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvidePrivacyModelStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PrivacyModelStore get() {
    return providePrivacyModelStore(contextProvider.get());
  }

  public static AppModule_ProvidePrivacyModelStoreFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvidePrivacyModelStoreFactory(contextProvider);
  }

  public static PrivacyModelStore providePrivacyModelStore(Context context) {
    // A null result from the module method is turned into a NullPointerException here instead of
    // being passed on. Whether repeated calls share one store depends on the module method, since
    // this factory caches nothing.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePrivacyModelStore(context));
  }
}
