package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Supplies TapTool instances from one ActionExecutor provider. create builds the factory, and get
 * fetches the executor and passes it through newInstance.
 */
public final class TapTool_Factory implements Factory<TapTool> {
  private final Provider<ActionExecutor> actionExecutorProvider;

  private TapTool_Factory(Provider<ActionExecutor> actionExecutorProvider) {
    this.actionExecutorProvider = actionExecutorProvider;
  }

  @Override
  public TapTool get() {
    // The provider is asked anew on each call, and a distinct TapTool is built every time.
    return newInstance(actionExecutorProvider.get());
  }

  public static TapTool_Factory create(Provider<ActionExecutor> actionExecutorProvider) {
    return new TapTool_Factory(actionExecutorProvider);
  }

  public static TapTool newInstance(ActionExecutor actionExecutor) {
    return new TapTool(actionExecutor);
  }
}
