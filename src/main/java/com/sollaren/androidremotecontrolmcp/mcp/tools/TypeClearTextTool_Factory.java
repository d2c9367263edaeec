/*
 * Supplies TypeClearTextTool instances from seven providers: tree parser, action executor,
 * accessibility service provider, typing input controller, node cache, privacy gate and node
 * target resolver. create stores the providers in a factory, and each get call draws one value
 * from each and forwards them through newInstance to the tool's constructor. Its dependency set
 * matches the append-text factory's, without the PlaceholderSubstitutor.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.privacy.PrivacyToolGate;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityNodeCache;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityTreeParser;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor;
import com.sollaren.androidremotecontrolmcp.services.accessibility.TypeInputController;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TypeClearTextTool_Factory implements Factory<TypeClearTextTool> {
  /**
   * Each provider field is final and read only in get. A null provider handed to create is not
   * detected until a tool is first requested.
   */
  private final Provider<AccessibilityTreeParser> treeParserProvider;

  private final Provider<ActionExecutor> actionExecutorProvider;

  private final Provider<AccessibilityServiceProvider> accessibilityServiceProvider;

  private final Provider<TypeInputController> typeInputControllerProvider;

  private final Provider<AccessibilityNodeCache> nodeCacheProvider;

  private final Provider<PrivacyToolGate> privacyToolGateProvider;

  private final Provider<NodeTargetResolver> targetResolverProvider;

  /**
   * The constructor is private so that factories are built only through create. The parameter
   * order here must stay aligned with create, newInstance and the tool's constructor.
   */
  private TypeClearTextTool_Factory(Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider,
      Provider<TypeInputController> typeInputControllerProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<PrivacyToolGate> privacyToolGateProvider,
      Provider<NodeTargetResolver> targetResolverProvider) {
    this.treeParserProvider = treeParserProvider;
    this.actionExecutorProvider = actionExecutorProvider;
    this.accessibilityServiceProvider = accessibilityServiceProvider;
    this.typeInputControllerProvider = typeInputControllerProvider;
    this.nodeCacheProvider = nodeCacheProvider;
    this.privacyToolGateProvider = privacyToolGateProvider;
    this.targetResolverProvider = targetResolverProvider;
  }

  @Override
  public TypeClearTextTool get() {
    // The providers are queried left to right in argument order, from the tree parser to the node
    // target resolver. An exception from any provider stops construction before the later ones are
    // asked. Every successful call returns a new TypeClearTextTool.
    return newInstance(treeParserProvider.get(), actionExecutorProvider.get(), accessibilityServiceProvider.get(), typeInputControllerProvider.get(), nodeCacheProvider.get(), privacyToolGateProvider.get(), targetResolverProvider.get());
  }

  public static TypeClearTextTool_Factory create(
      Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider,
      Provider<TypeInputController> typeInputControllerProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<PrivacyToolGate> privacyToolGateProvider,
      Provider<NodeTargetResolver> targetResolverProvider) {
    // Passes the providers straight through, in the order the private constructor declares them.
    return new TypeClearTextTool_Factory(treeParserProvider, actionExecutorProvider, accessibilityServiceProvider, typeInputControllerProvider, nodeCacheProvider, privacyToolGateProvider, targetResolverProvider);
  }

  /**
   * Builds the tool directly from existing objects. Since the seven types are all distinct, a
   * misordered argument list fails to compile.
   */
  public static TypeClearTextTool newInstance(AccessibilityTreeParser treeParser,
      ActionExecutor actionExecutor, AccessibilityServiceProvider accessibilityServiceProvider,
      TypeInputController typeInputController, AccessibilityNodeCache nodeCache,
      PrivacyToolGate privacyToolGate, NodeTargetResolver targetResolver) {
    // The privacy gate and the node cache are forwarded unchanged. Any sharing of them between
    // tools depends on how their providers are bound.
    return new TypeClearTextTool(treeParser, actionExecutor, accessibilityServiceProvider, typeInputController, nodeCache, privacyToolGate, targetResolver);
  }
}
