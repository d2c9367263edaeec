/*
 * Builds ActionExecutorImpl objects for Dagger from a node-cache provider and a tree-parser
 * provider. Each get() asks both providers, cache first and parser second, and passes the results
 * to the constructor without keeping them.
 */
package com.sollaren.androidremotecontrolmcp.services.accessibility;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ActionExecutorImpl_Factory implements Factory<ActionExecutorImpl> {
  /**
   * Typed by the AccessibilityNodeCache interface, so whatever Dagger binds to that type is what
   * the executor receives.
   */
  private final Provider<AccessibilityNodeCache> nodeCacheProvider;

  private final Provider<AccessibilityTreeParser> treeParserProvider;

  /**
   * The constructor is private; create() is the only way to obtain this factory, and it makes a
   * new one on each call.
   */
  private ActionExecutorImpl_Factory(Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<AccessibilityTreeParser> treeParserProvider) {
    this.nodeCacheProvider = nodeCacheProvider;
    this.treeParserProvider = treeParserProvider;
  }

  @Override
  public ActionExecutorImpl get() {
    return newInstance(nodeCacheProvider.get(), treeParserProvider.get());
  }

  public static ActionExecutorImpl_Factory create(
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<AccessibilityTreeParser> treeParserProvider) {
    return new ActionExecutorImpl_Factory(nodeCacheProvider, treeParserProvider);
  }

  public static ActionExecutorImpl newInstance(AccessibilityNodeCache nodeCache,
      AccessibilityTreeParser treeParser) {
    return new ActionExecutorImpl(nodeCache, treeParser);
  }
}
