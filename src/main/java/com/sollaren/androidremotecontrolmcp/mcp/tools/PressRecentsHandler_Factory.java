/*
 * Supplies PressRecentsHandler objects to Dagger from two Providers, one for ActionExecutor and
 * one for AccessibilityServiceProvider, fixed when create() builds the factory. Every get() asks
 * both Providers for a value and passes them to newInstance, which calls the handler constructor
 * and returns a new handler each time.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PressRecentsHandler_Factory implements Factory<PressRecentsHandler> {
  private final Provider<ActionExecutor> actionExecutorProvider;

  private final Provider<AccessibilityServiceProvider> accessibilityServiceProvider;

  private PressRecentsHandler_Factory(Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider) {
    this.actionExecutorProvider = actionExecutorProvider;
    this.accessibilityServiceProvider = accessibilityServiceProvider;
  }

  @Override
  public PressRecentsHandler get() {
    // Arguments are read left to right, so the executor is fetched first and the accessibility
    // provider second.
    return newInstance(actionExecutorProvider.get(), accessibilityServiceProvider.get());
  }

  public static PressRecentsHandler_Factory create(
      Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider) {
    return new PressRecentsHandler_Factory(actionExecutorProvider, accessibilityServiceProvider);
  }

  public static PressRecentsHandler newInstance(ActionExecutor actionExecutor,
      AccessibilityServiceProvider accessibilityServiceProvider) {
    // Also callable directly, bypassing the Providers.
    return new PressRecentsHandler(actionExecutor, accessibilityServiceProvider);
  }
}
