/*
 * Supplies TapNodeTool instances to the dependency graph from six providers: tree parser, element
 * finder, action executor, accessibility service provider, node cache and node target resolver.
 * create wraps them in a factory, and each get call pulls one value per provider and passes the
 * set to newInstance, which invokes the tool's constructor. The dependency types and their order
 * are the same as those ScrollToNodeTool receives.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityNodeCache;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityTreeParser;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ElementFinder;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TapNodeTool_Factory implements Factory<TapNodeTool> {
  /**
   * The providers are final and are only dereferenced inside get. A null entry is not rejected at
   * creation and only fails when the first tool is requested.
   */
  private final Provider<AccessibilityTreeParser> treeParserProvider;

  private final Provider<ElementFinder> elementFinderProvider;

  private final Provider<ActionExecutor> actionExecutorProvider;

  private final Provider<AccessibilityServiceProvider> accessibilityServiceProvider;

  private final Provider<AccessibilityNodeCache> nodeCacheProvider;

  private final Provider<NodeTargetResolver> targetResolverProvider;

  /**
   * The constructor is private, so factories come only from create, which forwards its arguments
   * unchanged and in the same order.
   */
  private TapNodeTool_Factory(Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<ElementFinder> elementFinderProvider,
      Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<NodeTargetResolver> targetResolverProvider) {
    this.treeParserProvider = treeParserProvider;
    this.elementFinderProvider = elementFinderProvider;
    this.actionExecutorProvider = actionExecutorProvider;
    this.accessibilityServiceProvider = accessibilityServiceProvider;
    this.nodeCacheProvider = nodeCacheProvider;
    this.targetResolverProvider = targetResolverProvider;
  }

  @Override
  public TapNodeTool get() {
    // The providers are queried in left-to-right argument order, so a provider that fails stops
    // construction before any later provider is asked. Each successful call returns a new
    // TapNodeTool.
    return newInstance(treeParserProvider.get(), elementFinderProvider.get(), actionExecutorProvider.get(), accessibilityServiceProvider.get(), nodeCacheProvider.get(), targetResolverProvider.get());
  }

  public static TapNodeTool_Factory create(Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<ElementFinder> elementFinderProvider,
      Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<NodeTargetResolver> targetResolverProvider) {
    return new TapNodeTool_Factory(treeParserProvider, elementFinderProvider, actionExecutorProvider, accessibilityServiceProvider, nodeCacheProvider, targetResolverProvider);
  }

  /**
   * Takes the same parameter order as the TapNodeTool constructor. Because every type differs, any
   * misordering is a compile error. Useful when the dependencies already exist.
   */
  public static TapNodeTool newInstance(AccessibilityTreeParser treeParser,
      ElementFinder elementFinder, ActionExecutor actionExecutor,
      AccessibilityServiceProvider serviceProvider, AccessibilityNodeCache cache,
      NodeTargetResolver targetResolver) {
    // The cache and the resolver are forwarded as-is. Any sharing between tools depends on the
    // scope their providers are bound with.
    return new TapNodeTool(treeParser, elementFinder, actionExecutor, serviceProvider, cache, targetResolver);
  }
}
