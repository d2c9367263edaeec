/*
 * Supplies SwipeTool instances from one ActionExecutor provider. create builds the factory, and
 * get fetches the executor and passes it through newInstance.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SwipeTool_Factory implements Factory<SwipeTool> {
  private final Provider<ActionExecutor> actionExecutorProvider;

  private SwipeTool_Factory(Provider<ActionExecutor> actionExecutorProvider) {
    this.actionExecutorProvider = actionExecutorProvider;
  }

  @Override
  public SwipeTool get() {
    // The provider is queried on every call, and each call produces a new SwipeTool.
    return newInstance(actionExecutorProvider.get());
  }

  public static SwipeTool_Factory create(Provider<ActionExecutor> actionExecutorProvider) {
    return new SwipeTool_Factory(actionExecutorProvider);
  }

  public static SwipeTool newInstance(ActionExecutor actionExecutor) {
    return new SwipeTool(actionExecutor);
  }
}
