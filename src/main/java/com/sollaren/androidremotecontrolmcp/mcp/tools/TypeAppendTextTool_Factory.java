/*
 * Supplies TypeAppendTextTool instances from eight providers covering accessibility parsing,
 * action execution, the service provider, typing input control, the node cache, the privacy gate,
 * placeholder substitution and node target resolution. create wraps the providers in a factory,
 * and each get call draws one value from every provider and hands all eight to newInstance, which
 * calls the tool's constructor. newInstance can also be used directly when the objects already
 * exist. Compared with the clear-text factory, this one adds the PlaceholderSubstitutor
 * dependency.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.privacy.PlaceholderSubstitutor;
import com.sollaren.androidremotecontrolmcp.privacy.PrivacyToolGate;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityNodeCache;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityTreeParser;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ActionExecutor;
import com.sollaren.androidremotecontrolmcp.services.accessibility.TypeInputController;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TypeAppendTextTool_Factory implements Factory<TypeAppendTextTool> {
  /**
   * All eight provider fields are final and are assigned once in the constructor. None are checked
   * for null, so a missing provider shows up as a NullPointerException in get rather than in
   * create.
   */
  private final Provider<AccessibilityTreeParser> treeParserProvider;

  private final Provider<ActionExecutor> actionExecutorProvider;

  private final Provider<AccessibilityServiceProvider> accessibilityServiceProvider;

  private final Provider<TypeInputController> typeInputControllerProvider;

  private final Provider<AccessibilityNodeCache> nodeCacheProvider;

  private final Provider<PrivacyToolGate> privacyToolGateProvider;

  private final Provider<PlaceholderSubstitutor> substitutorProvider;

  private final Provider<NodeTargetResolver> targetResolverProvider;

  /**
   * The constructor is private, so create is the only entry point. The parameter order here, in
   * create and in newInstance must stay aligned with the tool's constructor.
   */
  private TypeAppendTextTool_Factory(Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider,
      Provider<TypeInputController> typeInputControllerProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<PrivacyToolGate> privacyToolGateProvider,
      Provider<PlaceholderSubstitutor> substitutorProvider,
      Provider<NodeTargetResolver> targetResolverProvider) {
    this.treeParserProvider = treeParserProvider;
    this.actionExecutorProvider = actionExecutorProvider;
    this.accessibilityServiceProvider = accessibilityServiceProvider;
    this.typeInputControllerProvider = typeInputControllerProvider;
    this.nodeCacheProvider = nodeCacheProvider;
    this.privacyToolGateProvider = privacyToolGateProvider;
    this.substitutorProvider = substitutorProvider;
    this.targetResolverProvider = targetResolverProvider;
  }

  @Override
  public TypeAppendTextTool get() {
    // Java evaluates these eight arguments left to right, so the tree parser provider is queried
    // first and the node target resolver provider last. If any provider throws, the later ones are
    // not asked and no tool is built. Each successful call returns a new TypeAppendTextTool.
    return newInstance(treeParserProvider.get(), actionExecutorProvider.get(), accessibilityServiceProvider.get(), typeInputControllerProvider.get(), nodeCacheProvider.get(), privacyToolGateProvider.get(), substitutorProvider.get(), targetResolverProvider.get());
  }

  public static TypeAppendTextTool_Factory create(
      Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider,
      Provider<TypeInputController> typeInputControllerProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<PrivacyToolGate> privacyToolGateProvider,
      Provider<PlaceholderSubstitutor> substitutorProvider,
      Provider<NodeTargetResolver> targetResolverProvider) {
    // Forwards the providers unchanged, in the same order the private constructor expects.
    return new TypeAppendTextTool_Factory(treeParserProvider, actionExecutorProvider, accessibilityServiceProvider, typeInputControllerProvider, nodeCacheProvider, privacyToolGateProvider, substitutorProvider, targetResolverProvider);
  }

  /**
   * The parameter types are all distinct, so reordering them without also reordering the
   * constructor call below fails to compile instead of silently swapping dependencies.
   */
  public static TypeAppendTextTool newInstance(AccessibilityTreeParser treeParser,
      ActionExecutor actionExecutor, AccessibilityServiceProvider accessibilityServiceProvider,
      TypeInputController typeInputController, AccessibilityNodeCache nodeCache,
      PrivacyToolGate privacyToolGate, PlaceholderSubstitutor substitutor,
      NodeTargetResolver targetResolver) {
    // The privacy gate and the substitutor are passed in just like the other dependencies. Whether
    // they are shared instances depends on how their providers are bound.
    return new TypeAppendTextTool(treeParser, actionExecutor, accessibilityServiceProvider, typeInputController, nodeCache, privacyToolGate, substitutor, targetResolver);
  }
}
