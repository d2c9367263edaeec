/*
 * Creates LockScreenHandler objects for Dagger from two suppliers, an ActionExecutor and an
 * AccessibilityServiceProvider. create stores them, and get() resolves the ActionExecutor first
 * and then the AccessibilityServiceProvider. newInstance then passes both to the handler's
 * constructor in that order.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LockScreenHandler_Factory implements Factory<LockScreenHandler> {
  private final Provider<ActionExecutor> actionExecutorProvider;

  /**
   * Named like a service, but holds the Dagger Provider that yields the
   * AccessibilityServiceProvider; get() unwraps it.
   */
  private final Provider<AccessibilityServiceProvider> accessibilityServiceProvider;

  private LockScreenHandler_Factory(Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider) {
    this.actionExecutorProvider = actionExecutorProvider;
    this.accessibilityServiceProvider = accessibilityServiceProvider;
  }

  @Override
  public LockScreenHandler get() {
    return newInstance(actionExecutorProvider.get(), accessibilityServiceProvider.get());
  }

  public static LockScreenHandler_Factory create(Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider) {
    return new LockScreenHandler_Factory(actionExecutorProvider, accessibilityServiceProvider);
  }

  /**
   * Direct construction path for callers that already hold both dependencies, bypassing the stored
   * suppliers.
   */
  public static LockScreenHandler newInstance(ActionExecutor actionExecutor,
      AccessibilityServiceProvider accessibilityServiceProvider) {
    return new LockScreenHandler(actionExecutor, accessibilityServiceProvider);
  }
}
