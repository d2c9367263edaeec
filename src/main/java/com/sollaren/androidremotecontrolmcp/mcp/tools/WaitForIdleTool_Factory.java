/*
 * Builds WaitForIdleTool objects from one AccessibilityServiceProvider dependency. create stores
 * the Provider; each get() takes one value from it and hands it to newInstance, which constructs a
 * new tool.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WaitForIdleTool_Factory implements Factory<WaitForIdleTool> {
  private final Provider<AccessibilityServiceProvider> accessibilityServiceProvider;

  private WaitForIdleTool_Factory(Provider<AccessibilityServiceProvider> accessibilityServiceProvider) {
    this.accessibilityServiceProvider = accessibilityServiceProvider;
  }

  @Override
  public WaitForIdleTool get() {
    return newInstance(accessibilityServiceProvider.get());
  }

  public static WaitForIdleTool_Factory create(
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider) {
    return new WaitForIdleTool_Factory(accessibilityServiceProvider);
  }

  public static WaitForIdleTool newInstance(
      AccessibilityServiceProvider accessibilityServiceProvider) {
    return new WaitForIdleTool(accessibilityServiceProvider);
  }
}
