/*
 * Creates LongPressTool objects for Dagger from a single ActionExecutor supplier; each get()
 * resolves it once, and newInstance constructs a new tool around the result.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LongPressTool_Factory implements Factory<LongPressTool> {
  private final Provider<ActionExecutor> actionExecutorProvider;

  private LongPressTool_Factory(Provider<ActionExecutor> actionExecutorProvider) {
    this.actionExecutorProvider = actionExecutorProvider;
  }

  @Override
  public LongPressTool get() {
    return newInstance(actionExecutorProvider.get());
  }

  public static LongPressTool_Factory create(Provider<ActionExecutor> actionExecutorProvider) {
    return new LongPressTool_Factory(actionExecutorProvider);
  }

  /**
   * Builds the tool directly from an ActionExecutor the caller already holds, without going
   * through a Provider.
   */
  public static LongPressTool newInstance(ActionExecutor actionExecutor) {
    return new LongPressTool(actionExecutor);
  }
}
