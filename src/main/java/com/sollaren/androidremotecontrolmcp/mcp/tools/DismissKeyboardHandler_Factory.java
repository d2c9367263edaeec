/*
 * Assembles DismissKeyboardHandler objects from an ActionExecutor and an
 * AccessibilityServiceProvider. create() records one Dagger provider for each. Every get()
 * resolves both, executor first, and passes them to newInstance, which calls the handler
 * constructor with the same two arguments in the same order.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DismissKeyboardHandler_Factory implements Factory<DismissKeyboardHandler> {
  private final Provider<ActionExecutor> actionExecutorProvider;

  /**
   * Dagger Provider whose value is the AccessibilityServiceProvider, so reaching the service
   * object takes one get() call on it.
   */
  private final Provider<AccessibilityServiceProvider> accessibilityServiceProvider;

  private DismissKeyboardHandler_Factory(Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider) {
    this.actionExecutorProvider = actionExecutorProvider;
    this.accessibilityServiceProvider = accessibilityServiceProvider;
  }

  @Override
  public DismissKeyboardHandler get() {
    return newInstance(actionExecutorProvider.get(), accessibilityServiceProvider.get());
  }

  public static DismissKeyboardHandler_Factory create(
      Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider) {
    return new DismissKeyboardHandler_Factory(actionExecutorProvider, accessibilityServiceProvider);
  }

  public static DismissKeyboardHandler newInstance(ActionExecutor actionExecutor,
      AccessibilityServiceProvider accessibilityServiceProvider) {
    return new DismissKeyboardHandler(actionExecutor, accessibilityServiceProvider);
  }
}
