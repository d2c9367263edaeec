/*
 * Builds JwtTokenServiceImpl objects for Dagger from a SettingsRepository. create() stores the
 * repository provider, and get() asks it for a repository each time before constructing the
 * service.
 */
package com.sollaren.androidremotecontrolmcp.mcp.oauth;

import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class JwtTokenServiceImpl_Factory implements Factory<JwtTokenServiceImpl> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private JwtTokenServiceImpl_Factory(Provider<SettingsRepository> settingsRepositoryProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public JwtTokenServiceImpl get() {
    // The provider is asked on every call, so whether two services share one repository depends on
    // how that binding is scoped, not on this factory.
    return newInstance(settingsRepositoryProvider.get());
  }

  public static JwtTokenServiceImpl_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new JwtTokenServiceImpl_Factory(settingsRepositoryProvider);
  }

  public static JwtTokenServiceImpl newInstance(SettingsRepository settingsRepository) {
    return new JwtTokenServiceImpl(settingsRepository);
  }
}
