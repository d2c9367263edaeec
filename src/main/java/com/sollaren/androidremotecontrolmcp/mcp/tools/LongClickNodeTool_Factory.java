/*
 * Creates LongClickNodeTool objects for Dagger from five suppliers: tree parser, action executor,
 * accessibility service provider, node cache and NodeTargetResolver. create only records the
 * suppliers. Every get() resolves each of them once, in constructor order, and newInstance runs
 * the tool's constructor with the results.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityNodeCache;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityTreeParser;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LongClickNodeTool_Factory implements Factory<LongClickNodeTool> {
  private final Provider<AccessibilityTreeParser> treeParserProvider;

  private final Provider<ActionExecutor> actionExecutorProvider;

  private final Provider<AccessibilityServiceProvider> accessibilityServiceProvider;

  private final Provider<AccessibilityNodeCache> nodeCacheProvider;

  /**
   * Unlike the other four dependencies, NodeTargetResolver lives in this same tools package, so it
   * needs no import.
   */
  private final Provider<NodeTargetResolver> targetResolverProvider;

  /**
   * Private; the five suppliers are stored unresolved and unchecked, so a null supplier shows up
   * only when get() calls it.
   */
  private LongClickNodeTool_Factory(Provider<AccessibilityTreeParser> treeParserProvider,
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
  public LongClickNodeTool get() {
    // Arguments are evaluated left to right, so if one supplier throws, the suppliers after it are
    // not called and no tool is built.
    return newInstance(treeParserProvider.get(), actionExecutorProvider.get(), accessibilityServiceProvider.get(), nodeCacheProvider.get(), targetResolverProvider.get());
  }

  public static LongClickNodeTool_Factory create(
      Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<NodeTargetResolver> targetResolverProvider) {
    return new LongClickNodeTool_Factory(treeParserProvider, actionExecutorProvider, accessibilityServiceProvider, nodeCacheProvider, targetResolverProvider);
  }

  /**
   * All five parameter types differ, so an argument in the wrong position fails to compile instead
   * of reaching the wrong constructor parameter.
   */
  public static LongClickNodeTool newInstance(AccessibilityTreeParser treeParser,
      ActionExecutor actionExecutor, AccessibilityServiceProvider accessibilityServiceProvider,
      AccessibilityNodeCache nodeCache, NodeTargetResolver targetResolver) {
    return new LongClickNodeTool(treeParser, actionExecutor, accessibilityServiceProvider, nodeCache, targetResolver);
  }
}
