/*
 * Supplies SetClipboardTool instances from two providers, one for the accessibility service
 * provider and one for the PlaceholderSubstitutor. create stores both providers, and get pulls one
 * value from each and forwards them through newInstance to the tool's constructor.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.privacy.PlaceholderSubstitutor;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SetClipboardTool_Factory implements Factory<SetClipboardTool> {
  private final Provider<AccessibilityServiceProvider> accessibilityServiceProvider;

  private final Provider<PlaceholderSubstitutor> substitutorProvider;

  private SetClipboardTool_Factory(Provider<AccessibilityServiceProvider> accessibilityServiceProvider,
      Provider<PlaceholderSubstitutor> substitutorProvider) {
    this.accessibilityServiceProvider = accessibilityServiceProvider;
    this.substitutorProvider = substitutorProvider;
  }

  @Override
  public SetClipboardTool get() {
    // Arguments are evaluated left to right, so the service provider is queried before the
    // substitutor. Each call constructs a separate SetClipboardTool.
    return newInstance(accessibilityServiceProvider.get(), substitutorProvider.get());
  }

  public static SetClipboardTool_Factory create(
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider,
      Provider<PlaceholderSubstitutor> substitutorProvider) {
    return new SetClipboardTool_Factory(accessibilityServiceProvider, substitutorProvider);
  }

  /**
   * The parameter order must match the SetClipboardTool constructor, service provider first and
   * substitutor second.
   */
  public static SetClipboardTool newInstance(
      AccessibilityServiceProvider accessibilityServiceProvider,
      PlaceholderSubstitutor substitutor) {
    return new SetClipboardTool(accessibilityServiceProvider, substitutor);
  }
}
