/*
 * Builds GithubReleaseCheckerImpl for Dagger from a provider of the I/O coroutine dispatcher.
 * create wraps that provider, and each get call resolves a dispatcher and passes it to
 * newInstance, which calls the constructor.
 */
package com.sollaren.androidremotecontrolmcp.services.update;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class GithubReleaseCheckerImpl_Factory implements Factory<GithubReleaseCheckerImpl> {
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private GithubReleaseCheckerImpl_Factory(Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public GithubReleaseCheckerImpl get() {
    // The dispatcher is fetched again on every call, so whether checkers share one depends on that
    // binding's own scope.
    return newInstance(ioDispatcherProvider.get());
  }

  public static GithubReleaseCheckerImpl_Factory create(
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new GithubReleaseCheckerImpl_Factory(ioDispatcherProvider);
  }

  public static GithubReleaseCheckerImpl newInstance(CoroutineDispatcher ioDispatcher) {
    return new GithubReleaseCheckerImpl(ioDispatcher);
  }
}
