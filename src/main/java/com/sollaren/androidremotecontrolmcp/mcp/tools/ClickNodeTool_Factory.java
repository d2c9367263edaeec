/*
 * Assembles ClickNodeTool objects from five dependencies: a tree parser, an action executor, the
 * accessibility service provider, a node cache and a NodeTargetResolver. create() captures one
 * Dagger provider per dependency. get() resolves all five on each call and passes them to
 * newInstance in constructor order. The factory keeps no ClickNodeTool between calls, and any
 * sharing of the dependencies comes from their own bindings.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityNodeCache;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityTreeParser;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ClickNodeTool_Factory implements Factory<ClickNodeTool> {
  private final Provider<AccessibilityTreeParser> treeParserProvider;

  private final Provider<ActionExecutor> actionExecutorProvider;

  /**
   * Dagger provider that yields the AccessibilityServiceProvider. It is passed as the third
   * constructor argument.
   */
  private final Provider<AccessibilityServiceProvider> serviceProvider;

  private final Provider<AccessibilityNodeCache> nodeCacheProvider;

  private final Provider<NodeTargetResolver> targetResolverProvider;

  private ClickNodeTool_Factory(Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> serviceProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<NodeTargetResolver> targetResolverProvider) {
    this.treeParserProvider = treeParserProvider;
    this.actionExecutorProvider = actionExecutorProvider;
    this.serviceProvider = serviceProvider;
    this.nodeCacheProvider = nodeCacheProvider;
    this.targetResolverProvider = targetResolverProvider;
  }

  @Override
  public ClickNodeTool get() {
    // Each provider is resolved fresh on this call, in the order newInstance declares its
    // parameters. All five types differ, so a mismatch in order fails at compile time instead of
    // routing a dependency to the wrong parameter.
    return newInstance(treeParserProvider.get(), actionExecutorProvider.get(), serviceProvider.get(), nodeCacheProvider.get(), targetResolverProvider.get());
  }

  public static ClickNodeTool_Factory create(Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> serviceProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<NodeTargetResolver> targetResolverProvider) {
    return new ClickNodeTool_Factory(treeParserProvider, actionExecutorProvider, serviceProvider, nodeCacheProvider, targetResolverProvider);
  }

  public static ClickNodeTool newInstance(AccessibilityTreeParser treeParser,
      ActionExecutor actionExecutor, AccessibilityServiceProvider serviceProvider,
      AccessibilityNodeCache nodeCache, NodeTargetResolver targetResolver) {
    return new ClickNodeTool(treeParser, actionExecutor, serviceProvider, nodeCache, targetResolver);
  }
}
