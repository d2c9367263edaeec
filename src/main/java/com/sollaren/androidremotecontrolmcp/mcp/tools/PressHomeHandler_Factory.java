/*
 * Supplies PressHomeHandler objects to Dagger, taking an ActionExecutor and an
 * AccessibilityServiceProvider from Providers stored when create() runs. get() pulls one value
 * from each Provider and forwards them to newInstance, which builds a new handler on every call.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PressHomeHandler_Factory implements Factory<PressHomeHandler> {
  private final Provider<ActionExecutor> actionExecutorProvider;

  private final Provider<AccessibilityServiceProvider> accessibilityServiceProvider;

  private PressHomeHandler_Factory(Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider) {
    this.actionExecutorProvider = actionExecutorProvider;
    this.accessibilityServiceProvider = accessibilityServiceProvider;
  }

  @Override
  public PressHomeHandler get() {
    // The executor is requested before the accessibility provider, matching the constructor's
    // parameter order.
    return newInstance(actionExecutorProvider.get(), accessibilityServiceProvider.get());
  }

  public static PressHomeHandler_Factory create(Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider) {
    return new PressHomeHandler_Factory(actionExecutorProvider, accessibilityServiceProvider);
  }

  public static PressHomeHandler newInstance(ActionExecutor actionExecutor,
      AccessibilityServiceProvider accessibilityServiceProvider) {
    // Callers that already hold both dependencies can build the handler here without a factory.
    return new PressHomeHandler(actionExecutor, accessibilityServiceProvider);
  }
}
