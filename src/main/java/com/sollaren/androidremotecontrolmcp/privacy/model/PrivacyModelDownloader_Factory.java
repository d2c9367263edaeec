/*
 * Builds PrivacyModelDownloader objects for Dagger from two providers, one for a PrivacyModelStore
 * and one for a CoroutineDispatcher. Each get() asks both providers again and passes the results
 * to the constructor, so this factory keeps nothing between calls.
 */
package com.sollaren.androidremotecontrolmcp.privacy.model;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class PrivacyModelDownloader_Factory implements Factory<PrivacyModelDownloader> {
  private final Provider<PrivacyModelStore> storeProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  /**
   * The constructor is private, so create() is the only way to obtain this factory, and each
   * create() call makes a new one around the given providers.
   */
  private PrivacyModelDownloader_Factory(Provider<PrivacyModelStore> storeProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.storeProvider = storeProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public PrivacyModelDownloader get() {
    return newInstance(storeProvider.get(), ioDispatcherProvider.get());
  }

  public static PrivacyModelDownloader_Factory create(
      Provider<PrivacyModelStore> storeProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new PrivacyModelDownloader_Factory(storeProvider, ioDispatcherProvider);
  }

  public static PrivacyModelDownloader newInstance(PrivacyModelStore store,
      CoroutineDispatcher ioDispatcher) {
    return new PrivacyModelDownloader(store, ioDispatcher);
  }
}
