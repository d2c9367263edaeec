/*
 * Builds ServerLogRepositoryImpl from an Android Context and a CoroutineDispatcher, each taken
 * from a provider. create stores the providers. get() resolves them in constructor order, context
 * then dispatcher, and delegates to newInstance, which calls the constructor.
 */
package com.sollaren.androidremotecontrolmcp.data.repository;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class ServerLogRepositoryImpl_Factory implements Factory<ServerLogRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private ServerLogRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.contextProvider = contextProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public ServerLogRepositoryImpl get() {
    // A new repository object is made on each call, and the factory keeps no reference to earlier
    // results.
    return newInstance(contextProvider.get(), ioDispatcherProvider.get());
  }

  public static ServerLogRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new ServerLogRepositoryImpl_Factory(contextProvider, ioDispatcherProvider);
  }

  /**
   * This is the direct construction path for callers that already have a context and a dispatcher.
   */
  public static ServerLogRepositoryImpl newInstance(Context context,
      CoroutineDispatcher ioDispatcher) {
    return new ServerLogRepositoryImpl(context, ioDispatcher);
  }
}
