/*
 * Builds GetClipboardTool objects from an AccessibilityServiceProvider and a PrivacyToolGate.
 * create() stores a Dagger provider for each, and get() resolves both before calling newInstance,
 * so every request yields a new tool.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.privacy.PrivacyToolGate;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GetClipboardTool_Factory implements Factory<GetClipboardTool> {
  private final Provider<AccessibilityServiceProvider> serviceProvider;

  private final Provider<PrivacyToolGate> gateProvider;

  private GetClipboardTool_Factory(Provider<AccessibilityServiceProvider> serviceProvider,
      Provider<PrivacyToolGate> gateProvider) {
    this.serviceProvider = serviceProvider;
    this.gateProvider = gateProvider;
  }

  @Override
  public GetClipboardTool get() {
    // The service provider is resolved before the gate, matching the parameter order of
    // newInstance and the tool constructor.
    return newInstance(serviceProvider.get(), gateProvider.get());
  }

  public static GetClipboardTool_Factory create(
      Provider<AccessibilityServiceProvider> serviceProvider,
      Provider<PrivacyToolGate> gateProvider) {
    return new GetClipboardTool_Factory(serviceProvider, gateProvider);
  }

  public static GetClipboardTool newInstance(AccessibilityServiceProvider serviceProvider,
      PrivacyToolGate gate) {
    return new GetClipboardTool(serviceProvider, gate);
  }
}
