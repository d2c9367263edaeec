/*
 * Creates OAuthClientRepositoryImpl instances. Unlike the settings factories beside it, its second
 * dependency is a ServerLogRepository rather than a SettingsChangeLogger. create captures the two
 * providers, and they are resolved only when get() runs, which passes their values to newInstance
 * and so to the repository constructor.
 */
package com.sollaren.androidremotecontrolmcp.data.repository;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OAuthClientRepositoryImpl_Factory implements Factory<OAuthClientRepositoryImpl> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private final Provider<ServerLogRepository> serverLogProvider;

  private OAuthClientRepositoryImpl_Factory(Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<ServerLogRepository> serverLogProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.serverLogProvider = serverLogProvider;
  }

  @Override
  public OAuthClientRepositoryImpl get() {
    // Every call resolves both providers again and builds a new repository. This factory keeps
    // nothing, so any sharing of the store or the log has to come from the providers themselves.
    return newInstance(dataStoreProvider.get(), serverLogProvider.get());
  }

  public static OAuthClientRepositoryImpl_Factory create(
      Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<ServerLogRepository> serverLogProvider) {
    return new OAuthClientRepositoryImpl_Factory(dataStoreProvider, serverLogProvider);
  }

  public static OAuthClientRepositoryImpl newInstance(DataStore<Preferences> dataStore,
      ServerLogRepository serverLog) {
    return new OAuthClientRepositoryImpl(dataStore, serverLog);
  }
}
