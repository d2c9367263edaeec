/*
 * Builds DoubleTapTool objects from an ActionExecutor. create() keeps the executor's provider, and
 * each get() asks that provider for an executor and constructs a new tool with it.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DoubleTapTool_Factory implements Factory<DoubleTapTool> {
  private final Provider<ActionExecutor> actionExecutorProvider;

  private DoubleTapTool_Factory(Provider<ActionExecutor> actionExecutorProvider) {
    this.actionExecutorProvider = actionExecutorProvider;
  }

  @Override
  public DoubleTapTool get() {
    return newInstance(actionExecutorProvider.get());
  }

  public static DoubleTapTool_Factory create(Provider<ActionExecutor> actionExecutorProvider) {
    return new DoubleTapTool_Factory(actionExecutorProvider);
  }

  /**
   * Static path that builds the tool from an executor the caller already holds.
   */
  public static DoubleTapTool newInstance(ActionExecutor actionExecutor) {
    return new DoubleTapTool(actionExecutor);
  }
}
