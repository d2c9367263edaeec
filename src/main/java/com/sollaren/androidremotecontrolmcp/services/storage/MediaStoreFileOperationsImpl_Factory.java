/*
 * Builds MediaStoreFileOperationsImpl from six dependencies: a Context, a storage location
 * provider, the settings repository, a permission checker, a download HTTP client and an I/O
 * coroutine dispatcher. create wraps the six Providers, get resolves them in declaration order,
 * and newInstance calls the constructor with the values. It shares five input types with
 * FileOperationProviderImpl_Factory in the same package, and takes a PermissionChecker where that
 * factory takes MediaStoreFileOperations.
 */
package com.sollaren.androidremotecontrolmcp.services.storage;

import android.content.Context;

import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class MediaStoreFileOperationsImpl_Factory implements Factory<MediaStoreFileOperationsImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<StorageLocationProvider> storageLocationProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  /**
   * This is the one input that FileOperationProviderImpl_Factory does not take;
   * StorageLocationProviderImpl_Factory takes it as well.
   */
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<DownloadHttpClient> downloadHttpClientProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  /**
   * Private; create is the entry point.
   */
  private MediaStoreFileOperationsImpl_Factory(Provider<Context> contextProvider,
      Provider<StorageLocationProvider> storageLocationProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<DownloadHttpClient> downloadHttpClientProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.contextProvider = contextProvider;
    this.storageLocationProvider = storageLocationProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.downloadHttpClientProvider = downloadHttpClientProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public MediaStoreFileOperationsImpl get() {
    // Builds a fresh object per call, and each Provider is asked once per call, in field order.
    return newInstance(contextProvider.get(), storageLocationProvider.get(), settingsRepositoryProvider.get(), permissionCheckerProvider.get(), downloadHttpClientProvider.get(), ioDispatcherProvider.get());
  }

  public static MediaStoreFileOperationsImpl_Factory create(Provider<Context> contextProvider,
      Provider<StorageLocationProvider> storageLocationProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<DownloadHttpClient> downloadHttpClientProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new MediaStoreFileOperationsImpl_Factory(contextProvider, storageLocationProvider, settingsRepositoryProvider, permissionCheckerProvider, downloadHttpClientProvider, ioDispatcherProvider);
  }

  /**
   * Arguments pass through unchanged, in the same order as the MediaStoreFileOperationsImpl
   * constructor.
   */
  public static MediaStoreFileOperationsImpl newInstance(Context context,
      StorageLocationProvider storageLocationProvider, SettingsRepository settingsRepository,
      PermissionChecker permissionChecker, DownloadHttpClient downloadHttpClient,
      CoroutineDispatcher ioDispatcher) {
    return new MediaStoreFileOperationsImpl(context, storageLocationProvider, settingsRepository, permissionChecker, downloadHttpClient, ioDispatcher);
  }
}
