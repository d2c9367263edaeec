/*
 * Supplies PressBackHandler objects to Dagger from an ActionExecutor source and an
 * AccessibilityServiceProvider source, both captured by create(). On each get() the factory reads
 * both sources and passes the values to newInstance, which calls the handler constructor, giving a
 * new handler per call with no caching.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PressBackHandler_Factory implements Factory<PressBackHandler> {
  private final Provider<ActionExecutor> actionExecutorProvider;

  private final Provider<AccessibilityServiceProvider> accessibilityServiceProvider;

  private PressBackHandler_Factory(Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider) {
    // Both fields are final and set only here, so a factory always uses the sources given to
    // create().
    this.actionExecutorProvider = actionExecutorProvider;
    this.accessibilityServiceProvider = accessibilityServiceProvider;
  }

  @Override
  public PressBackHandler get() {
    return newInstance(actionExecutorProvider.get(), accessibilityServiceProvider.get());
  }

  public static PressBackHandler_Factory create(Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider) {
    return new PressBackHandler_Factory(actionExecutorProvider, accessibilityServiceProvider);
  }

  public static PressBackHandler newInstance(ActionExecutor actionExecutor,
      AccessibilityServiceProvider accessibilityServiceProvider) {
    return new PressBackHandler(actionExecutor, accessibilityServiceProvider);
  }
}
