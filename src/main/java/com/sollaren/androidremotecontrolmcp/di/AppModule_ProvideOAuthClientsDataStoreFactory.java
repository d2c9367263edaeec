/*
 * Supplies the DataStore<Preferences> that AppModule's provideOAuthClientsDataStore method builds
 * from a Context. get() resolves the context provider and passes the result to the static
 * provideOAuthClientsDataStore. That method then calls the module method through
 * AppModule.INSTANCE.
 */
package com.sollaren.androidremotecontrolmcp.di;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideOAuthClientsDataStoreFactory implements Factory<DataStore<Preferences>> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideOAuthClientsDataStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DataStore<Preferences> get() {
    return provideOAuthClientsDataStore(contextProvider.get());
  }

  public static AppModule_ProvideOAuthClientsDataStoreFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideOAuthClientsDataStoreFactory(contextProvider);
  }

  public static DataStore<Preferences> provideOAuthClientsDataStore(Context context) {
    // Dagger's checkNotNullFromProvides throws a NullPointerException if the module method returns
    // null, so callers of get() never receive a null store.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOAuthClientsDataStore(context));
  }
}
