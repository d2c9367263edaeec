/*
 * Makes SettingsChangeLogger objects, which need a ServerLogRepository and a CoroutineDispatcher.
 * The factory holds one provider for each, and create is its sole public entry. get() resolves
 * both providers and passes them to newInstance. SettingsChangeLogger is itself a dependency taken
 * by the settings factories in this package.
 */
package com.sollaren.androidremotecontrolmcp.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class SettingsChangeLogger_Factory implements Factory<SettingsChangeLogger> {
  private final Provider<ServerLogRepository> serverLogRepositoryProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  private SettingsChangeLogger_Factory(Provider<ServerLogRepository> serverLogRepositoryProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.serverLogRepositoryProvider = serverLogRepositoryProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public SettingsChangeLogger get() {
    // The repository is resolved before the dispatcher. Each call yields a new logger because
    // newInstance always runs the constructor.
    return newInstance(serverLogRepositoryProvider.get(), dispatcherProvider.get());
  }

  public static SettingsChangeLogger_Factory create(
      Provider<ServerLogRepository> serverLogRepositoryProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new SettingsChangeLogger_Factory(serverLogRepositoryProvider, dispatcherProvider);
  }

  public static SettingsChangeLogger newInstance(ServerLogRepository serverLogRepository,
      CoroutineDispatcher dispatcher) {
    return new SettingsChangeLogger(serverLogRepository, dispatcher);
  }
}
