/*
 * Assembles SelfUpdateManager for Dagger from three providers: an Android Context, a
 * GithubReleaseChecker and an I/O coroutine dispatcher. The factory holds only these providers.
 * Each get call resolves all three and hands the values to newInstance, which calls the
 * constructor, so any sharing comes from the dependencies' own bindings, not from this class.
 */
package com.sollaren.androidremotecontrolmcp.services.update;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SelfUpdateManager_Factory implements Factory<SelfUpdateManager> {
  private final Provider<Context> contextProvider;

  private final Provider<GithubReleaseChecker> checkerProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private SelfUpdateManager_Factory(Provider<Context> contextProvider,
      Provider<GithubReleaseChecker> checkerProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.contextProvider = contextProvider;
    this.checkerProvider = checkerProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public SelfUpdateManager get() {
    // The order is context, checker, then dispatcher, matching the constructor, and each call
    // yields a new manager.
    return newInstance(contextProvider.get(), checkerProvider.get(), ioDispatcherProvider.get());
  }

  public static SelfUpdateManager_Factory create(Provider<Context> contextProvider,
      Provider<GithubReleaseChecker> checkerProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new SelfUpdateManager_Factory(contextProvider, checkerProvider, ioDispatcherProvider);
  }

  // Lets code that already holds the three values build a manager without going through providers.
  public static SelfUpdateManager newInstance(Context context, GithubReleaseChecker checker,
      CoroutineDispatcher ioDispatcher) {
    return new SelfUpdateManager(context, checker, ioDispatcher);
  }
}
