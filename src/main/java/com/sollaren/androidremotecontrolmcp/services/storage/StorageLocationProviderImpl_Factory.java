/*
 * Builds StorageLocationProviderImpl from a Context, the settings repository and a permission
 * checker, each supplied through a Provider. create stores the Providers, and get resolves all
 * three and passes them to newInstance, which calls the constructor. Both file-operation factories
 * in this package take a StorageLocationProvider as one of their inputs.
 */
package com.sollaren.androidremotecontrolmcp.services.storage;

import android.content.Context;

import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StorageLocationProviderImpl_Factory implements Factory<StorageLocationProviderImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<PermissionChecker> permissionCheckerProvider;

  private StorageLocationProviderImpl_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PermissionChecker> permissionCheckerProvider) {
    this.contextProvider = contextProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.permissionCheckerProvider = permissionCheckerProvider;
  }

  @Override
  public StorageLocationProviderImpl get() {
    // Providers are resolved in the order Context, settings, permission checker on every call, so
    // each get builds a new object.
    return newInstance(contextProvider.get(), settingsRepositoryProvider.get(), permissionCheckerProvider.get());
  }

  public static StorageLocationProviderImpl_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PermissionChecker> permissionCheckerProvider) {
    return new StorageLocationProviderImpl_Factory(contextProvider, settingsRepositoryProvider, permissionCheckerProvider);
  }

  /**
   * Direct construction path that get uses.
   */
  public static StorageLocationProviderImpl newInstance(Context context,
      SettingsRepository settingsRepository, PermissionChecker permissionChecker) {
    return new StorageLocationProviderImpl(context, settingsRepository, permissionChecker);
  }
}
