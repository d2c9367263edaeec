/*
 * Assembles SettingsRepositoryImpl from five dependencies: a preferences DataStore, a
 * SettingsChangeLogger, and EventChannelSettings, ArcTunnelSettings and DownloadSettings. The
 * factory holds one provider per dependency, set once by create through the private constructor.
 * get() resolves all five and passes them to newInstance, which forwards them unchanged to the
 * repository constructor. Which settings objects the repository receives is decided entirely by
 * the providers handed to create; this factory does not choose implementations itself.
 */
package com.sollaren.androidremotecontrolmcp.data.repository;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SettingsRepositoryImpl_Factory implements Factory<SettingsRepositoryImpl> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private final Provider<SettingsChangeLogger> settingsChangeLoggerProvider;

  private final Provider<EventChannelSettings> eventChannelSettingsProvider;

  private final Provider<ArcTunnelSettings> arcTunnelSettingsProvider;

  private final Provider<DownloadSettings> downloadSettingsProvider;

  private SettingsRepositoryImpl_Factory(Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<SettingsChangeLogger> settingsChangeLoggerProvider,
      Provider<EventChannelSettings> eventChannelSettingsProvider,
      Provider<ArcTunnelSettings> arcTunnelSettingsProvider,
      Provider<DownloadSettings> downloadSettingsProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.settingsChangeLoggerProvider = settingsChangeLoggerProvider;
    this.eventChannelSettingsProvider = eventChannelSettingsProvider;
    this.arcTunnelSettingsProvider = arcTunnelSettingsProvider;
    this.downloadSettingsProvider = downloadSettingsProvider;
  }

  @Override
  public SettingsRepositoryImpl get() {
    // Java evaluates these arguments left to right, so the providers are resolved in constructor
    // order on every call. If one provider throws, the later providers are not queried and no
    // repository is built. Nothing is cached, so each successful call returns a distinct
    // SettingsRepositoryImpl.
    return newInstance(dataStoreProvider.get(), settingsChangeLoggerProvider.get(), eventChannelSettingsProvider.get(), arcTunnelSettingsProvider.get(), downloadSettingsProvider.get());
  }

  public static SettingsRepositoryImpl_Factory create(
      Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<SettingsChangeLogger> settingsChangeLoggerProvider,
      Provider<EventChannelSettings> eventChannelSettingsProvider,
      Provider<ArcTunnelSettings> arcTunnelSettingsProvider,
      Provider<DownloadSettings> downloadSettingsProvider) {
    return new SettingsRepositoryImpl_Factory(dataStoreProvider, settingsChangeLoggerProvider, eventChannelSettingsProvider, arcTunnelSettingsProvider, downloadSettingsProvider);
  }

  /**
   * This lets callers build the repository from dependencies they have already resolved, bypassing
   * the providers entirely.
   */
  public static SettingsRepositoryImpl newInstance(DataStore<Preferences> dataStore,
      SettingsChangeLogger settingsChangeLogger, EventChannelSettings eventChannelSettings,
      ArcTunnelSettings arcTunnelSettings, DownloadSettings downloadSettings) {
    return new SettingsRepositoryImpl(dataStore, settingsChangeLogger, eventChannelSettings, arcTunnelSettings, downloadSettings);
  }
}
