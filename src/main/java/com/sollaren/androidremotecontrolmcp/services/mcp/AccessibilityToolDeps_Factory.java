/*
 * Builds AccessibilityToolDeps, which groups six accessibility collaborators: an action executor,
 * a service provider, a tree parser, an element finder, a node cache and a type-input controller.
 * create stores one provider for each. Each get call takes one value from every provider and
 * passes all six to newInstance, which calls the AccessibilityToolDeps constructor. The static
 * newInstance can also be called directly with ready-made values.
 */
package com.sollaren.androidremotecontrolmcp.services.mcp;

import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityNodeCache;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityTreeParser;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ElementFinder;
import com.sollaren.androidremotecontrolmcp.services.accessibility.TypeInputController;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AccessibilityToolDeps_Factory implements Factory<AccessibilityToolDeps> {
  private final Provider<ActionExecutor> actionExecutorProvider;

  /**
   * Note the naming: this field is the Provider that yields an AccessibilityServiceProvider, and
   * it is not a service itself. In newInstance the same name refers to the
   * AccessibilityServiceProvider value.
   */
  private final Provider<AccessibilityServiceProvider> accessibilityServiceProvider;

  private final Provider<AccessibilityTreeParser> treeParserProvider;

  private final Provider<ElementFinder> elementFinderProvider;

  private final Provider<AccessibilityNodeCache> nodeCacheProvider;

  private final Provider<TypeInputController> typeInputControllerProvider;

  /**
   * Private, so instances come only from create; the parameter order here must match create's
   * argument order.
   */
  private AccessibilityToolDeps_Factory(Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider,
      Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<ElementFinder> elementFinderProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<TypeInputController> typeInputControllerProvider) {
    this.actionExecutorProvider = actionExecutorProvider;
    this.accessibilityServiceProvider = accessibilityServiceProvider;
    this.treeParserProvider = treeParserProvider;
    this.elementFinderProvider = elementFinderProvider;
    this.nodeCacheProvider = nodeCacheProvider;
    this.typeInputControllerProvider = typeInputControllerProvider;
  }

  @Override
  public AccessibilityToolDeps get() {
    // Values are fetched in constructor order (executor, service provider, parser, finder, cache,
    // input controller). All six providers are queried on each call, so objects that are not
    // shared elsewhere are built anew every time.
    return newInstance(actionExecutorProvider.get(), accessibilityServiceProvider.get(), treeParserProvider.get(), elementFinderProvider.get(), nodeCacheProvider.get(), typeInputControllerProvider.get());
  }

  /**
   * Builds a new factory on every call; the same six providers can be passed to create more than
   * once.
   */
  public static AccessibilityToolDeps_Factory create(
      Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider,
      Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<ElementFinder> elementFinderProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<TypeInputController> typeInputControllerProvider) {
    return new AccessibilityToolDeps_Factory(actionExecutorProvider, accessibilityServiceProvider, treeParserProvider, elementFinderProvider, nodeCacheProvider, typeInputControllerProvider);
  }

  /**
   * The constructor takes its arguments in this order; swapping two of them would put the wrong
   * collaborator in a slot whose type matches, since several of them share no common type check
   * here beyond the signature.
   */
  public static AccessibilityToolDeps newInstance(ActionExecutor actionExecutor,
      AccessibilityServiceProvider accessibilityServiceProvider,
      AccessibilityTreeParser treeParser, ElementFinder elementFinder,
      AccessibilityNodeCache nodeCache, TypeInputController typeInputController) {
    return new AccessibilityToolDeps(actionExecutor, accessibilityServiceProvider, treeParser, elementFinder, nodeCache, typeInputController);
  }
}
