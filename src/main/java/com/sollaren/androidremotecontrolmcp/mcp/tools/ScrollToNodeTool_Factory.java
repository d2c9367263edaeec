/*
 * Supplies ScrollToNodeTool instances to the Dagger dependency graph from six providers. The
 * static create method wraps the providers in a factory. Each get call then pulls one value from
 * every provider and passes them to newInstance, which runs the tool's constructor. newInstance
 * can also be called directly with ready-made objects, which skips the providers entirely. The
 * factory holds no state other than the six providers fixed at construction.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityNodeCache;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityTreeParser;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ElementFinder;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ScrollToNodeTool_Factory implements Factory<ScrollToNodeTool> {
  /**
   * Each provider field is final, set once in the constructor and read only in get. A null
   * provider passed to create therefore fails with a NullPointerException on the first get, not
   * when the factory is built.
   */
  private final Provider<AccessibilityTreeParser> treeParserProvider;

  private final Provider<ElementFinder> elementFinderProvider;

  private final Provider<ActionExecutor> actionExecutorProvider;

  private final Provider<AccessibilityServiceProvider> accessibilityServiceProvider;

  private final Provider<AccessibilityNodeCache> nodeCacheProvider;

  private final Provider<NodeTargetResolver> targetResolverProvider;

  /**
   * The constructor is private, so create is the only way to obtain a factory. The stored provider
   * order matches both create's parameter list and the tool's constructor.
   */
  private ScrollToNodeTool_Factory(Provider<AccessibilityTreeParser> treeParserProvider,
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
  public ScrollToNodeTool get() {
    // Java evaluates arguments left to right, so the providers are queried in declaration order,
    // from the tree parser to the node target resolver. Every call returns a distinct
    // ScrollToNodeTool because newInstance uses new.
    return newInstance(treeParserProvider.get(), elementFinderProvider.get(), actionExecutorProvider.get(), accessibilityServiceProvider.get(), nodeCacheProvider.get(), targetResolverProvider.get());
  }

  public static ScrollToNodeTool_Factory create(
      Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<ElementFinder> elementFinderProvider,
      Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<NodeTargetResolver> targetResolverProvider) {
    return new ScrollToNodeTool_Factory(treeParserProvider, elementFinderProvider, actionExecutorProvider, accessibilityServiceProvider, nodeCacheProvider, targetResolverProvider);
  }

  /**
   * The parameter order mirrors the ScrollToNodeTool constructor. All six types are distinct, so a
   * mismatched order fails to compile rather than wiring the wrong dependency.
   */
  public static ScrollToNodeTool newInstance(AccessibilityTreeParser treeParser,
      ElementFinder elementFinder, ActionExecutor actionExecutor,
      AccessibilityServiceProvider serviceProvider, AccessibilityNodeCache cache,
      NodeTargetResolver targetResolver) {
    return new ScrollToNodeTool(treeParser, elementFinder, actionExecutor, serviceProvider, cache, targetResolver);
  }
}
