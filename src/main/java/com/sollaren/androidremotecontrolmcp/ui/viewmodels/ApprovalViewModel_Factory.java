/*
 * Builds ApprovalViewModel for Hilt from an OAuthApprovalCoordinator and an I/O coroutine
 * dispatcher. create keeps both providers. Each get call resolves them in constructor order and
 * passes them to newInstance, so every request yields a new view model that shares whatever
 * coordinator the binding supplies.
 */
package com.sollaren.androidremotecontrolmcp.ui.viewmodels;

import com.sollaren.androidremotecontrolmcp.mcp.oauth.OAuthApprovalCoordinator;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ApprovalViewModel_Factory implements Factory<ApprovalViewModel> {
  private final Provider<OAuthApprovalCoordinator> coordinatorProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private ApprovalViewModel_Factory(Provider<OAuthApprovalCoordinator> coordinatorProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.coordinatorProvider = coordinatorProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public ApprovalViewModel get() {
    // The coordinator is resolved before the dispatcher, matching the constructor's parameter
    // order.
    return newInstance(coordinatorProvider.get(), ioDispatcherProvider.get());
  }

  public static ApprovalViewModel_Factory create(
      Provider<OAuthApprovalCoordinator> coordinatorProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new ApprovalViewModel_Factory(coordinatorProvider, ioDispatcherProvider);
  }

  public static ApprovalViewModel newInstance(OAuthApprovalCoordinator coordinator,
      CoroutineDispatcher ioDispatcher) {
    // A static wrapper that builds the view model directly when both values are already at hand.
    return new ApprovalViewModel(coordinator, ioDispatcher);
  }
}
