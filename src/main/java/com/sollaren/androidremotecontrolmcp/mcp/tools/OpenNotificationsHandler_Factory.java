/*
 * Supplies OpenNotificationsHandler objects to Dagger from two sources, one of ActionExecutor and
 * one of AccessibilityServiceProvider, both fixed when create() builds the factory. Each get()
 * asks both sources for a value and passes them to newInstance, which calls the handler
 * constructor, so every call makes a new handler. The second field holds a Provider of an
 * AccessibilityServiceProvider, not the service itself.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OpenNotificationsHandler_Factory implements Factory<OpenNotificationsHandler> {
  private final Provider<ActionExecutor> actionExecutorProvider;

  private final Provider<AccessibilityServiceProvider> accessibilityServiceProvider;

  private OpenNotificationsHandler_Factory(Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider) {
    this.actionExecutorProvider = actionExecutorProvider;
    this.accessibilityServiceProvider = accessibilityServiceProvider;
  }

  @Override
  public OpenNotificationsHandler get() {
    // Values are fetched left to right, the executor before the accessibility provider.
    return newInstance(actionExecutorProvider.get(), accessibilityServiceProvider.get());
  }

  public static OpenNotificationsHandler_Factory create(
      Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider) {
    return new OpenNotificationsHandler_Factory(actionExecutorProvider, accessibilityServiceProvider);
  }

  public static OpenNotificationsHandler newInstance(ActionExecutor actionExecutor,
      AccessibilityServiceProvider accessibilityServiceProvider) {
    return new OpenNotificationsHandler(actionExecutor, accessibilityServiceProvider);
  }
}
