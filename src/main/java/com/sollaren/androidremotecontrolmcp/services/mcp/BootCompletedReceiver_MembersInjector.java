/*
 * Fills the one dependency field of a BootCompletedReceiver, its SettingsRepository. create stores
 * the provider, and injectMembers takes a repository from it and writes it into the receiver's
 * field through the static setter.
 */
package com.sollaren.androidremotecontrolmcp.services.mcp;

import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class BootCompletedReceiver_MembersInjector implements MembersInjector<BootCompletedReceiver> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private BootCompletedReceiver_MembersInjector(
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public void injectMembers(BootCompletedReceiver instance) {
    // The provider is queried on each injection; whether the same repository comes back each time
    // is up to the provider.
    injectSettingsRepository(instance, settingsRepositoryProvider.get());
  }

  public static MembersInjector<BootCompletedReceiver> create(
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new BootCompletedReceiver_MembersInjector(settingsRepositoryProvider);
  }

  public static void injectSettingsRepository(BootCompletedReceiver instance,
      SettingsRepository settingsRepository) {
    instance.settingsRepository = settingsRepository;
  }
}
