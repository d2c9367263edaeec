/*
 * Supplies CustomGestureTool objects whose only dependency is an ActionExecutor. get() fetches the
 * executor from the provider captured by create() and builds a fresh tool through newInstance.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CustomGestureTool_Factory implements Factory<CustomGestureTool> {
  private final Provider<ActionExecutor> actionExecutorProvider;

  private CustomGestureTool_Factory(Provider<ActionExecutor> actionExecutorProvider) {
    this.actionExecutorProvider = actionExecutorProvider;
  }

  @Override
  public CustomGestureTool get() {
    return newInstance(actionExecutorProvider.get());
  }

  public static CustomGestureTool_Factory create(Provider<ActionExecutor> actionExecutorProvider) {
    return new CustomGestureTool_Factory(actionExecutorProvider);
  }

  /**
   * Builds the tool directly from an executor the caller supplies, skipping the provider.
   */
  public static CustomGestureTool newInstance(ActionExecutor actionExecutor) {
    return new CustomGestureTool(actionExecutor);
  }
}
