/*
 * A Dagger factory that builds an UpdateViewModel from three dependencies: a settings repository,
 * an update check coordinator and an app version provider. create stores one provider for each.
 * Each get reads all three providers in that order and passes the values to newInstance, which
 * calls the constructor directly, so every call returns a new view model.
 */
package com.sollaren.androidremotecontrolmcp.ui.viewmodels;

import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository;
import com.sollaren.androidremotecontrolmcp.services.update.AppVersionProvider;
import com.sollaren.androidremotecontrolmcp.services.update.UpdateCheckCoordinator;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class UpdateViewModel_Factory implements Factory<UpdateViewModel> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<UpdateCheckCoordinator> coordinatorProvider;

  private final Provider<AppVersionProvider> versionProvider;

  // The constructor is private, so instances come only from create, and the order of the arguments
  // must match the order of the fields.
  private UpdateViewModel_Factory(Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<UpdateCheckCoordinator> coordinatorProvider,
      Provider<AppVersionProvider> versionProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.coordinatorProvider = coordinatorProvider;
    this.versionProvider = versionProvider;
  }

  @Override
  public UpdateViewModel get() {
    // Each provider's get runs on every call, so a provider that is not scoped may give a
    // different dependency each time.
    return newInstance(settingsRepositoryProvider.get(), coordinatorProvider.get(), versionProvider.get());
  }

  public static UpdateViewModel_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<UpdateCheckCoordinator> coordinatorProvider,
      Provider<AppVersionProvider> versionProvider) {
    return new UpdateViewModel_Factory(settingsRepositoryProvider, coordinatorProvider, versionProvider);
  }

  // The argument order (settings, coordinator, version provider) matches the constructor and must
  // stay in step with it.
  public static UpdateViewModel newInstance(SettingsRepository settingsRepository,
      UpdateCheckCoordinator coordinator, AppVersionProvider versionProvider) {
    return new UpdateViewModel(settingsRepository, coordinator, versionProvider);
  }
}
