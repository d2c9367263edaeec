/*
 * Builds DownloadHttpClientImpl objects from a coroutine dispatcher supplied through a Provider;
 * create captures the Provider, and get resolves it and hands the dispatcher to newInstance.
 */
package com.sollaren.androidremotecontrolmcp.services.storage;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class DownloadHttpClientImpl_Factory implements Factory<DownloadHttpClientImpl> {
  /**
   * Supplies the dispatcher the client is given; it is resolved on each get call, not once when
   * the factory is made.
   */
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private DownloadHttpClientImpl_Factory(Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public DownloadHttpClientImpl get() {
    return newInstance(ioDispatcherProvider.get());
  }

  public static DownloadHttpClientImpl_Factory create(
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new DownloadHttpClientImpl_Factory(ioDispatcherProvider);
  }

  public static DownloadHttpClientImpl newInstance(CoroutineDispatcher ioDispatcher) {
    return new DownloadHttpClientImpl(ioDispatcher);
  }
}
