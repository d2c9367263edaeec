/*
 * Builds WaitForNodeTool objects for the dependency-injection container from six dependencies,
 * including an ElementFinder in place of the action and typing dependencies used by the type
 * tools. create stores one Provider per dependency. get() resolves all six and passes them to
 * newInstance, which calls the tool's constructor in a fixed argument order.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.privacy.PlaceholderSubstitutor;
import com.sollaren.androidremotecontrolmcp.privacy.PrivacyToolGate;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityNodeCache;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityTreeParser;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ElementFinder;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Exposed to the container as a Factory, so callers obtain tools only through get() or the static
 * newInstance.
 */
public final class WaitForNodeTool_Factory implements Factory<WaitForNodeTool> {
  /**
   * Each provider field is final and written once in the constructor; the factory itself holds no
   * other state.
   */
  private final Provider<AccessibilityTreeParser> treeParserProvider;

  private final Provider<ElementFinder> elementFinderProvider;

  private final Provider<AccessibilityServiceProvider> accessibilityServiceProvider;

  private final Provider<AccessibilityNodeCache> nodeCacheProvider;

  private final Provider<PrivacyToolGate> privacyToolGateProvider;

  private final Provider<PlaceholderSubstitutor> substitutorProvider;

  /**
   * Private constructor: create is the only way in. It only records the providers and resolves
   * none of them.
   */
  private WaitForNodeTool_Factory(Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<ElementFinder> elementFinderProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<PrivacyToolGate> privacyToolGateProvider,
      Provider<PlaceholderSubstitutor> substitutorProvider) {
    this.treeParserProvider = treeParserProvider;
    this.elementFinderProvider = elementFinderProvider;
    this.accessibilityServiceProvider = accessibilityServiceProvider;
    this.nodeCacheProvider = nodeCacheProvider;
    this.privacyToolGateProvider = privacyToolGateProvider;
    this.substitutorProvider = substitutorProvider;
  }

  @Override
  public WaitForNodeTool get() {
    return newInstance(treeParserProvider.get(), elementFinderProvider.get(), accessibilityServiceProvider.get(), nodeCacheProvider.get(), privacyToolGateProvider.get(), substitutorProvider.get());
  }

  public static WaitForNodeTool_Factory create(Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<ElementFinder> elementFinderProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<PrivacyToolGate> privacyToolGateProvider,
      Provider<PlaceholderSubstitutor> substitutorProvider) {
    return new WaitForNodeTool_Factory(treeParserProvider, elementFinderProvider, accessibilityServiceProvider, nodeCacheProvider, privacyToolGateProvider, substitutorProvider);
  }

  /**
   * Builds the tool from already-resolved dependencies. Keep this parameter order in step with the
   * WaitForNodeTool constructor, since values are forwarded unchanged.
   */
  public static WaitForNodeTool newInstance(AccessibilityTreeParser treeParser,
      ElementFinder elementFinder, AccessibilityServiceProvider accessibilityServiceProvider,
      AccessibilityNodeCache nodeCache, PrivacyToolGate privacyToolGate,
      PlaceholderSubstitutor substitutor) {
    return new WaitForNodeTool(treeParser, elementFinder, accessibilityServiceProvider, nodeCache, privacyToolGate, substitutor);
  }
}
