/*
 * Supplies ScrollTool instances from one ActionExecutor provider. create builds the factory, and
 * get fetches the executor and passes it through newInstance to the constructor.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ScrollTool_Factory implements Factory<ScrollTool> {
  private final Provider<ActionExecutor> actionExecutorProvider;

  private ScrollTool_Factory(Provider<ActionExecutor> actionExecutorProvider) {
    this.actionExecutorProvider = actionExecutorProvider;
  }

  @Override
  public ScrollTool get() {
    // The provider is asked again on every call, and each call yields a new ScrollTool.
    return newInstance(actionExecutorProvider.get());
  }

  public static ScrollTool_Factory create(Provider<ActionExecutor> actionExecutorProvider) {
    return new ScrollTool_Factory(actionExecutorProvider);
  }

  public static ScrollTool newInstance(ActionExecutor actionExecutor) {
    return new ScrollTool(actionExecutor);
  }
}
