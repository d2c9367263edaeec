/*
 * Supplies PressKeyTool objects to Dagger from an ActionExecutor source and an
 * AccessibilityServiceProvider source. create() fixes the two sources in final fields. Each get()
 * reads both and hands them to newInstance, which runs the tool constructor, so every call yields
 * a new PressKeyTool.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PressKeyTool_Factory implements Factory<PressKeyTool> {
  private final Provider<ActionExecutor> actionExecutorProvider;

  private final Provider<AccessibilityServiceProvider> accessibilityServiceProvider;

  private PressKeyTool_Factory(Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider) {
    this.actionExecutorProvider = actionExecutorProvider;
    this.accessibilityServiceProvider = accessibilityServiceProvider;
  }

  @Override
  public PressKeyTool get() {
    // Each source is consulted afresh on every call rather than once when the factory is built.
    return newInstance(actionExecutorProvider.get(), accessibilityServiceProvider.get());
  }

  public static PressKeyTool_Factory create(Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider) {
    return new PressKeyTool_Factory(actionExecutorProvider, accessibilityServiceProvider);
  }

  public static PressKeyTool newInstance(ActionExecutor actionExecutor,
      AccessibilityServiceProvider accessibilityServiceProvider) {
    // Argument order here follows the tool constructor, with the executor first.
    return new PressKeyTool(actionExecutor, accessibilityServiceProvider);
  }
}
