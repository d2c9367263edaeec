/*
 * Constructs AccessViewModel for Hilt's view model map from the settings repository and an I/O
 * coroutine dispatcher. create stores both providers. get resolves them in constructor order and
 * passes them to newInstance, so each call produces a separate view model instance.
 */
package com.sollaren.androidremotecontrolmcp.ui.viewmodels;

import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AccessViewModel_Factory implements Factory<AccessViewModel> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private AccessViewModel_Factory(Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public AccessViewModel get() {
    // Both dependencies are resolved again for each view model; any sharing comes from their own
    // bindings.
    return newInstance(settingsRepositoryProvider.get(), ioDispatcherProvider.get());
  }

  public static AccessViewModel_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new AccessViewModel_Factory(settingsRepositoryProvider, ioDispatcherProvider);
  }

  // Lets code that already holds the repository and dispatcher build the view model without
  // providers.
  public static AccessViewModel newInstance(SettingsRepository settingsRepository,
      CoroutineDispatcher ioDispatcher) {
    return new AccessViewModel(settingsRepository, ioDispatcher);
  }
}
