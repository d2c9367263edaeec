/*
 * Supplies ScrollNodeTool objects to Dagger from five dependency sources: an
 * AccessibilityTreeParser, an ActionExecutor, an AccessibilityServiceProvider, an
 * AccessibilityNodeCache and a NodeTargetResolver. create() stores one Provider for each in final
 * fields. Each get() reads all five and forwards them to newInstance, which calls the tool
 * constructor. No tool is cached, so every get() returns a new ScrollNodeTool. NodeTargetResolver
 * is not imported and so comes from this package, while the other four come from the accessibility
 * services package.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityNodeCache;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityTreeParser;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ScrollNodeTool_Factory implements Factory<ScrollNodeTool> {
  private final Provider<AccessibilityTreeParser> treeParserProvider;

  private final Provider<ActionExecutor> actionExecutorProvider;

  private final Provider<AccessibilityServiceProvider> accessibilityServiceProvider;

  private final Provider<AccessibilityNodeCache> nodeCacheProvider;

  private final Provider<NodeTargetResolver> targetResolverProvider;

  private ScrollNodeTool_Factory(Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<NodeTargetResolver> targetResolverProvider) {
    this.treeParserProvider = treeParserProvider;
    this.actionExecutorProvider = actionExecutorProvider;
    this.accessibilityServiceProvider = accessibilityServiceProvider;
    this.nodeCacheProvider = nodeCacheProvider;
    this.targetResolverProvider = targetResolverProvider;
  }

  @Override
  public ScrollNodeTool get() {
    // Java evaluates the five arguments left to right, so the sources are asked in constructor
    // order: parser, executor, accessibility provider, node cache, then resolver.
    return newInstance(treeParserProvider.get(), actionExecutorProvider.get(), accessibilityServiceProvider.get(), nodeCacheProvider.get(), targetResolverProvider.get());
  }

  public static ScrollNodeTool_Factory create(
      Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<NodeTargetResolver> targetResolverProvider) {
    // The constructor is private, so this static method is the only way to obtain the factory.
    return new ScrollNodeTool_Factory(treeParserProvider, actionExecutorProvider, accessibilityServiceProvider, nodeCacheProvider, targetResolverProvider);
  }

  public static ScrollNodeTool newInstance(AccessibilityTreeParser treeParser,
      ActionExecutor actionExecutor, AccessibilityServiceProvider accessibilityServiceProvider,
      AccessibilityNodeCache nodeCache, NodeTargetResolver targetResolver) {
    // Callers holding all five dependencies can build the tool here directly, without going
    // through Providers.
    return new ScrollNodeTool(treeParser, actionExecutor, accessibilityServiceProvider, nodeCache, targetResolver);
  }
}
