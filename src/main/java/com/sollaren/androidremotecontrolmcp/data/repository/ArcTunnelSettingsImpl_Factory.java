/*
 * Builds ArcTunnelSettingsImpl objects from two dependency providers: a preferences DataStore and
 * a SettingsChangeLogger. The constructor is private, so the static create method is the only way
 * to obtain the factory. get() then resolves both providers and passes their values to
 * newInstance, which calls the constructor directly.
 */
package com.sollaren.androidremotecontrolmcp.data.repository;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ArcTunnelSettingsImpl_Factory implements Factory<ArcTunnelSettingsImpl> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private final Provider<SettingsChangeLogger> settingsChangeLoggerProvider;

  private ArcTunnelSettingsImpl_Factory(Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<SettingsChangeLogger> settingsChangeLoggerProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.settingsChangeLoggerProvider = settingsChangeLoggerProvider;
  }

  @Override
  public ArcTunnelSettingsImpl get() {
    // Both providers are queried again on each call, the store first and the logger second. Each
    // get() therefore constructs a separate ArcTunnelSettingsImpl.
    return newInstance(dataStoreProvider.get(), settingsChangeLoggerProvider.get());
  }

  public static ArcTunnelSettingsImpl_Factory create(
      Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<SettingsChangeLogger> settingsChangeLoggerProvider) {
    return new ArcTunnelSettingsImpl_Factory(dataStoreProvider, settingsChangeLoggerProvider);
  }

  public static ArcTunnelSettingsImpl newInstance(DataStore<Preferences> dataStore,
      SettingsChangeLogger settingsChangeLogger) {
    return new ArcTunnelSettingsImpl(dataStore, settingsChangeLogger);
  }
}
