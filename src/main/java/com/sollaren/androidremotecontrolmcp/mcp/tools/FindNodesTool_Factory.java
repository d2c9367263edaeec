/*
 * Assembles FindNodesTool objects from six dependencies: an accessibility tree parser, an
 * ElementFinder, the accessibility service provider, a node cache, a PrivacyToolGate and a
 * PlaceholderSubstitutor. create() captures a Dagger provider for each. get() resolves all six on
 * every call, in the order the tool's constructor takes them, then builds a new tool through
 * newInstance. No dependency is resolved until get() runs, and the factory keeps no tool between
 * calls.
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

public final class FindNodesTool_Factory implements Factory<FindNodesTool> {
  private final Provider<AccessibilityTreeParser> treeParserProvider;

  private final Provider<ElementFinder> elementFinderProvider;

  private final Provider<AccessibilityServiceProvider> serviceProvider;

  private final Provider<AccessibilityNodeCache> nodeCacheProvider;

  /**
   * Provider for the PrivacyToolGate, which reaches the tool as its gate argument.
   */
  private final Provider<PrivacyToolGate> gateProvider;

  /**
   * Provider for the PlaceholderSubstitutor, passed as the last constructor argument.
   */
  private final Provider<PlaceholderSubstitutor> substitutorProvider;

  private FindNodesTool_Factory(Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<ElementFinder> elementFinderProvider,
      Provider<AccessibilityServiceProvider> serviceProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<PrivacyToolGate> gateProvider,
      Provider<PlaceholderSubstitutor> substitutorProvider) {
    this.treeParserProvider = treeParserProvider;
    this.elementFinderProvider = elementFinderProvider;
    this.serviceProvider = serviceProvider;
    this.nodeCacheProvider = nodeCacheProvider;
    this.gateProvider = gateProvider;
    this.substitutorProvider = substitutorProvider;
  }

  @Override
  public FindNodesTool get() {
    // All six providers are resolved here, left to right in parameter order. Their types all
    // differ, so any reordering would fail to compile rather than send a dependency to the wrong
    // parameter.
    return newInstance(treeParserProvider.get(), elementFinderProvider.get(), serviceProvider.get(), nodeCacheProvider.get(), gateProvider.get(), substitutorProvider.get());
  }

  public static FindNodesTool_Factory create(Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<ElementFinder> elementFinderProvider,
      Provider<AccessibilityServiceProvider> serviceProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<PrivacyToolGate> gateProvider,
      Provider<PlaceholderSubstitutor> substitutorProvider) {
    return new FindNodesTool_Factory(treeParserProvider, elementFinderProvider, serviceProvider, nodeCacheProvider, gateProvider, substitutorProvider);
  }

  public static FindNodesTool newInstance(AccessibilityTreeParser treeParser,
      ElementFinder elementFinder, AccessibilityServiceProvider serviceProvider,
      AccessibilityNodeCache nodeCache, PrivacyToolGate gate,
      PlaceholderSubstitutor substitutor) {
    // Direct construction path that takes dependencies already resolved; get() uses it, and
    // callers can also call it without providers.
    return new FindNodesTool(treeParser, elementFinder, serviceProvider, nodeCache, gate, substitutor);
  }
}
