/*
 * Produces EventChannelSettingsImpl objects, taking their preferences DataStore and
 * SettingsChangeLogger from providers held in final fields. create wraps the two providers in a
 * factory instance. get() is the step that actually resolves them and hands the results to
 * newInstance.
 */
package com.sollaren.androidremotecontrolmcp.data.repository;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EventChannelSettingsImpl_Factory implements Factory<EventChannelSettingsImpl> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private final Provider<SettingsChangeLogger> settingsChangeLoggerProvider;

  private EventChannelSettingsImpl_Factory(Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<SettingsChangeLogger> settingsChangeLoggerProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.settingsChangeLoggerProvider = settingsChangeLoggerProvider;
  }

  @Override
  public EventChannelSettingsImpl get() {
    // Providers are resolved store first, then logger, matching the constructor's parameter order.
    // Nothing is kept between calls, so each call yields a fresh EventChannelSettingsImpl.
    return newInstance(dataStoreProvider.get(), settingsChangeLoggerProvider.get());
  }

  public static EventChannelSettingsImpl_Factory create(
      Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<SettingsChangeLogger> settingsChangeLoggerProvider) {
    return new EventChannelSettingsImpl_Factory(dataStoreProvider, settingsChangeLoggerProvider);
  }

  /**
   * This can be called without any factory when both dependencies are already at hand.
   */
  public static EventChannelSettingsImpl newInstance(DataStore<Preferences> dataStore,
      SettingsChangeLogger settingsChangeLogger) {
    return new EventChannelSettingsImpl(dataStore, settingsChangeLogger);
  }
}
