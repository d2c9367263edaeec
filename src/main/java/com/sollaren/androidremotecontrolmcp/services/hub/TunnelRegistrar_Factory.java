/*
 * Lets Dagger build TunnelRegistrar objects from three dependencies: a Context, a
 * SettingsRepository and a kotlinx CoroutineDispatcher. create stores one provider for each. Each
 * get call takes a value from all three in that order and passes them to newInstance, which
 * constructs the registrar. This factory holds no registrar, so every get call produces a new one.
 */
package com.sollaren.androidremotecontrolmcp.services.hub;

import android.content.Context;

import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class TunnelRegistrar_Factory implements Factory<TunnelRegistrar> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  /**
   * Supplies the CoroutineDispatcher that the registrar receives as its ioDispatcher argument.
   */
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private TunnelRegistrar_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.contextProvider = contextProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public TunnelRegistrar get() {
    // All three providers are queried on each call, in the same order as the TunnelRegistrar
    // constructor's parameters.
    return newInstance(contextProvider.get(), settingsRepositoryProvider.get(), ioDispatcherProvider.get());
  }

  public static TunnelRegistrar_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new TunnelRegistrar_Factory(contextProvider, settingsRepositoryProvider, ioDispatcherProvider);
  }

  /**
   * Static, so a caller that already holds all three values can build a registrar without any
   * providers.
   */
  public static TunnelRegistrar newInstance(Context context, SettingsRepository settingsRepository,
      CoroutineDispatcher ioDispatcher) {
    return new TunnelRegistrar(context, settingsRepository, ioDispatcher);
  }
}
