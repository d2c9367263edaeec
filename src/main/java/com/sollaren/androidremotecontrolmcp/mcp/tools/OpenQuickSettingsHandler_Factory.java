/*
 * Supplies OpenQuickSettingsHandler objects to Dagger, built from an ActionExecutor and an
 * AccessibilityServiceProvider. create() stores one Provider for each, and get() draws a value
 * from both and hands them to newInstance, which invokes the constructor. Nothing is cached, so
 * repeated get() calls return distinct handlers. The accessibilityServiceProvider field is a
 * Provider wrapping an AccessibilityServiceProvider, not the service itself.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OpenQuickSettingsHandler_Factory implements Factory<OpenQuickSettingsHandler> {
  private final Provider<ActionExecutor> actionExecutorProvider;

  private final Provider<AccessibilityServiceProvider> accessibilityServiceProvider;

  private OpenQuickSettingsHandler_Factory(Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider) {
    this.actionExecutorProvider = actionExecutorProvider;
    this.accessibilityServiceProvider = accessibilityServiceProvider;
  }

  @Override
  public OpenQuickSettingsHandler get() {
    // Java evaluates these arguments in order, so the executor is requested before the
    // accessibility provider.
    return newInstance(actionExecutorProvider.get(), accessibilityServiceProvider.get());
  }

  public static OpenQuickSettingsHandler_Factory create(
      Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider) {
    return new OpenQuickSettingsHandler_Factory(actionExecutorProvider, accessibilityServiceProvider);
  }

  public static OpenQuickSettingsHandler newInstance(ActionExecutor actionExecutor,
      AccessibilityServiceProvider accessibilityServiceProvider) {
    return new OpenQuickSettingsHandler(actionExecutor, accessibilityServiceProvider);
  }
}
