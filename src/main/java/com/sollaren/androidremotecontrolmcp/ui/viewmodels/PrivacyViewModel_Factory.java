/*
 * A Dagger factory that builds a PrivacyViewModel from a settings repository and a privacy mode
 * manager. create stores the two providers. Each get asks both providers for a value and passes
 * the pair to newInstance, which calls the constructor directly.
 */
package com.sollaren.androidremotecontrolmcp.ui.viewmodels;

import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository;
import com.sollaren.androidremotecontrolmcp.privacy.PrivacyModeManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PrivacyViewModel_Factory implements Factory<PrivacyViewModel> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<PrivacyModeManager> privacyModeManagerProvider;

  // The constructor is private, so instances come only from create.
  private PrivacyViewModel_Factory(Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PrivacyModeManager> privacyModeManagerProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.privacyModeManagerProvider = privacyModeManagerProvider;
  }

  @Override
  public PrivacyViewModel get() {
    // On every call both providers are queried, settings first, and a fresh PrivacyViewModel is
    // built, so no instance is cached here.
    return newInstance(settingsRepositoryProvider.get(), privacyModeManagerProvider.get());
  }

  public static PrivacyViewModel_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PrivacyModeManager> privacyModeManagerProvider) {
    return new PrivacyViewModel_Factory(settingsRepositoryProvider, privacyModeManagerProvider);
  }

  public static PrivacyViewModel newInstance(SettingsRepository settingsRepository,
      PrivacyModeManager privacyModeManager) {
    // Lets callers that already hold both dependencies build the view model without providers.
    return new PrivacyViewModel(settingsRepository, privacyModeManager);
  }
}
