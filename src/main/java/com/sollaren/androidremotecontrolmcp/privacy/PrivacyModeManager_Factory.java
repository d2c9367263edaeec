/*
 * Supplies PrivacyModeManager objects to Dagger by combining five dependencies: the settings
 * repository, the model store, the model downloader, the OrtPiiModelRunner and a coroutine
 * dispatcher. create stores one provider per dependency; get resolves all five and forwards them
 * to newInstance, which calls the manager's constructor. No dependency is resolved before get is
 * called.
 */
package com.sollaren.androidremotecontrolmcp.privacy;

import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository;
import com.sollaren.androidremotecontrolmcp.privacy.model.PrivacyModelDownloader;
import com.sollaren.androidremotecontrolmcp.privacy.model.PrivacyModelStore;
import com.sollaren.androidremotecontrolmcp.privacy.ner.OrtPiiModelRunner;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class PrivacyModeManager_Factory implements Factory<PrivacyModeManager> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<PrivacyModelStore> storeProvider;

  private final Provider<PrivacyModelDownloader> downloaderProvider;

  private final Provider<OrtPiiModelRunner> runnerProvider;

  /**
   * The dispatcher is passed through untouched as the manager's ioDispatcher argument, so which
   * threads it represents comes entirely from this provider's binding.
   */
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private PrivacyModeManager_Factory(Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PrivacyModelStore> storeProvider,
      Provider<PrivacyModelDownloader> downloaderProvider,
      Provider<OrtPiiModelRunner> runnerProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.storeProvider = storeProvider;
    this.downloaderProvider = downloaderProvider;
    this.runnerProvider = runnerProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public PrivacyModeManager get() {
    // Resolution order matches the constructor: settings, store, downloader, runner, dispatcher;
    // an exception from any provider stops construction.
    return newInstance(settingsRepositoryProvider.get(), storeProvider.get(), downloaderProvider.get(), runnerProvider.get(), ioDispatcherProvider.get());
  }

  public static PrivacyModeManager_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PrivacyModelStore> storeProvider,
      Provider<PrivacyModelDownloader> downloaderProvider,
      Provider<OrtPiiModelRunner> runnerProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new PrivacyModeManager_Factory(settingsRepositoryProvider, storeProvider, downloaderProvider, runnerProvider, ioDispatcherProvider);
  }

  /**
   * Builds a manager from already-resolved arguments, bypassing the providers entirely.
   */
  public static PrivacyModeManager newInstance(SettingsRepository settingsRepository,
      PrivacyModelStore store, PrivacyModelDownloader downloader, OrtPiiModelRunner runner,
      CoroutineDispatcher ioDispatcher) {
    return new PrivacyModeManager(settingsRepository, store, downloader, runner, ioDispatcher);
  }
}
