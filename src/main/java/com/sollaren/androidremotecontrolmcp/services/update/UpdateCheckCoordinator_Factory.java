/*
 * Creates UpdateCheckCoordinator for Dagger from a release checker, the settings repository and an
 * update notifier, each taken from its own provider. create only stores the providers. Every get
 * call resolves all three at that moment and delegates construction to newInstance, so the
 * coordinator sees whatever instances those bindings supply at the time.
 */
package com.sollaren.androidremotecontrolmcp.services.update;

import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class UpdateCheckCoordinator_Factory implements Factory<UpdateCheckCoordinator> {
  private final Provider<GithubReleaseChecker> checkerProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<UpdateNotifier> notifierProvider;

  private UpdateCheckCoordinator_Factory(Provider<GithubReleaseChecker> checkerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<UpdateNotifier> notifierProvider) {
    this.checkerProvider = checkerProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.notifierProvider = notifierProvider;
  }

  @Override
  public UpdateCheckCoordinator get() {
    // A new coordinator comes back on each call; nothing here caches one between calls.
    return newInstance(checkerProvider.get(), settingsRepositoryProvider.get(), notifierProvider.get());
  }

  public static UpdateCheckCoordinator_Factory create(Provider<GithubReleaseChecker> checkerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<UpdateNotifier> notifierProvider) {
    // The constructor is private, so a factory can be obtained only through this method.
    return new UpdateCheckCoordinator_Factory(checkerProvider, settingsRepositoryProvider, notifierProvider);
  }

  public static UpdateCheckCoordinator newInstance(GithubReleaseChecker checker,
      SettingsRepository settingsRepository, UpdateNotifier notifier) {
    // The arguments go to the constructor in the same order as the providers are resolved in get.
    return new UpdateCheckCoordinator(checker, settingsRepository, notifier);
  }
}
