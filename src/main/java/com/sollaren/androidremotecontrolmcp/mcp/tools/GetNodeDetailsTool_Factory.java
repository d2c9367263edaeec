/*
 * Supplies GetNodeDetailsTool instances through Dagger's Factory interface, holding one Provider
 * for each of the five constructor dependencies: tree parser, element finder, accessibility
 * service provider, node cache and privacy tool gate. A caller obtains the factory only through
 * create, which stores the providers without calling them. Each later get() pulls one value from
 * every provider and hands them to newInstance, which runs the tool's constructor. newInstance can
 * also be called directly with dependencies already in hand, skipping the providers.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.privacy.PrivacyToolGate;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityNodeCache;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityTreeParser;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ElementFinder;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GetNodeDetailsTool_Factory implements Factory<GetNodeDetailsTool> {
  /**
   * Providers are resolved only inside get(), so a provider that fails or is null surfaces there,
   * not in create.
   */
  private final Provider<AccessibilityTreeParser> treeParserProvider;

  private final Provider<ElementFinder> elementFinderProvider;

  private final Provider<AccessibilityServiceProvider> accessibilityServiceProvider;

  private final Provider<AccessibilityNodeCache> nodeCacheProvider;

  private final Provider<PrivacyToolGate> privacyToolGateProvider;

  private GetNodeDetailsTool_Factory(Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<ElementFinder> elementFinderProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<PrivacyToolGate> privacyToolGateProvider) {
    this.treeParserProvider = treeParserProvider;
    this.elementFinderProvider = elementFinderProvider;
    this.accessibilityServiceProvider = accessibilityServiceProvider;
    this.nodeCacheProvider = nodeCacheProvider;
    this.privacyToolGateProvider = privacyToolGateProvider;
  }

  @Override
  public GetNodeDetailsTool get() {
    // Arguments go in the same order as the GetNodeDetailsTool constructor parameters. Every call
    // to get() builds a fresh tool, while whether the five dependencies are shared between tools
    // depends on what each provider returns.
    return newInstance(treeParserProvider.get(), elementFinderProvider.get(), accessibilityServiceProvider.get(), nodeCacheProvider.get(), privacyToolGateProvider.get());
  }

  public static GetNodeDetailsTool_Factory create(
      Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<ElementFinder> elementFinderProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<PrivacyToolGate> privacyToolGateProvider) {
    return new GetNodeDetailsTool_Factory(treeParserProvider, elementFinderProvider, accessibilityServiceProvider, nodeCacheProvider, privacyToolGateProvider);
  }

  public static GetNodeDetailsTool newInstance(AccessibilityTreeParser treeParser,
      ElementFinder elementFinder, AccessibilityServiceProvider accessibilityServiceProvider,
      AccessibilityNodeCache nodeCache, PrivacyToolGate privacyToolGate) {
    return new GetNodeDetailsTool(treeParser, elementFinder, accessibilityServiceProvider, nodeCache, privacyToolGate);
  }
}
