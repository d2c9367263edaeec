/*
 * Supplies the single SettingsRepository field of a PackageReplacedReceiver: create stores the
 * provider, and each injectMembers call fetches one value and writes it through the static setter.
 */
package com.sollaren.androidremotecontrolmcp.services.mcp;

import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class PackageReplacedReceiver_MembersInjector implements MembersInjector<PackageReplacedReceiver> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private PackageReplacedReceiver_MembersInjector(
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public void injectMembers(PackageReplacedReceiver instance) {
    injectSettingsRepository(instance, settingsRepositoryProvider.get());
  }

  public static MembersInjector<PackageReplacedReceiver> create(
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new PackageReplacedReceiver_MembersInjector(settingsRepositoryProvider);
  }

  /**
   * Assigns directly, so the receiver's field must be visible to this package; the value is stored
   * as given, null included, and can be set without an injector.
   */
  public static void injectSettingsRepository(PackageReplacedReceiver instance,
      SettingsRepository settingsRepository) {
    instance.settingsRepository = settingsRepository;
  }
}
