/*
 * Supplies DownloadSettingsImpl instances by pairing a preferences DataStore provider with a
 * SettingsChangeLogger provider. Callers reach the factory through create because the constructor
 * is private. The stored providers are fixed after construction, and each get() pulls one value
 * from each and forwards them to newInstance.
 */
package com.sollaren.androidremotecontrolmcp.data.repository;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DownloadSettingsImpl_Factory implements Factory<DownloadSettingsImpl> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private final Provider<SettingsChangeLogger> settingsChangeLoggerProvider;

  private DownloadSettingsImpl_Factory(Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<SettingsChangeLogger> settingsChangeLoggerProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.settingsChangeLoggerProvider = settingsChangeLoggerProvider;
  }

  @Override
  public DownloadSettingsImpl get() {
    // Nothing is cached here: each call asks both providers again, store before logger.
    // newInstance then runs the constructor, so two calls give two distinct objects.
    return newInstance(dataStoreProvider.get(), settingsChangeLoggerProvider.get());
  }

  public static DownloadSettingsImpl_Factory create(
      Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<SettingsChangeLogger> settingsChangeLoggerProvider) {
    return new DownloadSettingsImpl_Factory(dataStoreProvider, settingsChangeLoggerProvider);
  }

  /**
   * This method is static and takes no providers, so code that already holds a DataStore and a
   * logger can build the settings object without a factory.
   */
  public static DownloadSettingsImpl newInstance(DataStore<Preferences> dataStore,
      SettingsChangeLogger settingsChangeLogger) {
    return new DownloadSettingsImpl(dataStore, settingsChangeLogger);
  }
}
