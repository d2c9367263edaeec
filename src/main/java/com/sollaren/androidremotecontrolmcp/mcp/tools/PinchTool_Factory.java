/*
 * Supplies PinchTool objects to Dagger from a single ActionExecutor source. get() reads the source
 * and forwards the value to newInstance, so each call constructs a new tool.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PinchTool_Factory implements Factory<PinchTool> {
  private final Provider<ActionExecutor> actionExecutorProvider;

  private PinchTool_Factory(Provider<ActionExecutor> actionExecutorProvider) {
    this.actionExecutorProvider = actionExecutorProvider;
  }

  @Override
  public PinchTool get() {
    return newInstance(actionExecutorProvider.get());
  }

  public static PinchTool_Factory create(Provider<ActionExecutor> actionExecutorProvider) {
    // The constructor is private, so this is the only way to make the factory.
    return new PinchTool_Factory(actionExecutorProvider);
  }

  public static PinchTool newInstance(ActionExecutor actionExecutor) {
    return new PinchTool(actionExecutor);
  }
}
