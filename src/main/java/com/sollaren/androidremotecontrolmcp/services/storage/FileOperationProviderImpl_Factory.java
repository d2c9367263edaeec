/*
 * Builds FileOperationProviderImpl from six dependencies: an Android Context, a storage location
 * provider, the settings repository, MediaStore file operations, a download HTTP client and an I/O
 * coroutine dispatcher. Each is held as a Provider set by create, which is the only way in because
 * the constructor is private. get resolves all six in that fixed order and passes them to
 * newInstance, which calls the constructor directly, so every get yields a new provider object.
 */
package com.sollaren.androidremotecontrolmcp.services.storage;

import android.content.Context;

import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class FileOperationProviderImpl_Factory implements Factory<FileOperationProviderImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<StorageLocationProvider> storageLocationProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<MediaStoreFileOperations> mediaStoreFileOperationsProvider;

  private final Provider<DownloadHttpClient> downloadHttpClientProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  /**
   * Private so construction goes through create; the six Providers are stored as given.
   */
  private FileOperationProviderImpl_Factory(Provider<Context> contextProvider,
      Provider<StorageLocationProvider> storageLocationProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<MediaStoreFileOperations> mediaStoreFileOperationsProvider,
      Provider<DownloadHttpClient> downloadHttpClientProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.contextProvider = contextProvider;
    this.storageLocationProvider = storageLocationProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.mediaStoreFileOperationsProvider = mediaStoreFileOperationsProvider;
    this.downloadHttpClientProvider = downloadHttpClientProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public FileOperationProviderImpl get() {
    // Resolution follows the field order; an exception from any Provider stops the call before
    // later ones run, and no object is built.
    return newInstance(contextProvider.get(), storageLocationProvider.get(), settingsRepositoryProvider.get(), mediaStoreFileOperationsProvider.get(), downloadHttpClientProvider.get(), ioDispatcherProvider.get());
  }

  public static FileOperationProviderImpl_Factory create(Provider<Context> contextProvider,
      Provider<StorageLocationProvider> storageLocationProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<MediaStoreFileOperations> mediaStoreFileOperationsProvider,
      Provider<DownloadHttpClient> downloadHttpClientProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new FileOperationProviderImpl_Factory(contextProvider, storageLocationProvider, settingsRepositoryProvider, mediaStoreFileOperationsProvider, downloadHttpClientProvider, ioDispatcherProvider);
  }

  /**
   * Lets code that already holds resolved dependencies build the provider without Providers; the
   * argument order must stay aligned with the FileOperationProviderImpl constructor.
   */
  public static FileOperationProviderImpl newInstance(Context context,
      StorageLocationProvider storageLocationProvider, SettingsRepository settingsRepository,
      MediaStoreFileOperations mediaStoreFileOperations,
      DownloadHttpClient downloadHttpClient, CoroutineDispatcher ioDispatcher) {
    return new FileOperationProviderImpl(context, storageLocationProvider, settingsRepository, mediaStoreFileOperations, downloadHttpClient, ioDispatcher);
  }
}
