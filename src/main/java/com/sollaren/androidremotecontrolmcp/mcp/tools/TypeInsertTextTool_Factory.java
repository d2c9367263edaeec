/*
 * Builds TypeInsertTextTool objects from eight dependencies for the dependency-injection
 * container. The container calls create once with one Provider per dependency, and the factory
 * keeps those providers. Each later get() pulls one value from every provider and passes all eight
 * to newInstance, which calls the tool's constructor. The stored providers are the only state, so
 * the one order required is create before get.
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

/**
 * Implements Factory so the container can ask for a TypeInsertTextTool through get() without
 * knowing where its constructor arguments come from.
 */
public final class TypeInsertTextTool_Factory implements Factory<TypeInsertTextTool> {
  /**
   * Each provider field is final and set once. Whether repeated get() calls on a provider return
   * the same object is decided by that provider, not by this class.
   */
  private final Provider<AccessibilityTreeParser> treeParserProvider;

  private final Provider<ActionExecutor> actionExecutorProvider;

  /**
   * Despite its name, this field holds a Provider wrapping an AccessibilityServiceProvider, not
   * the service provider itself; get() unwraps it.
   */
  private final Provider<AccessibilityServiceProvider> accessibilityServiceProvider;

  private final Provider<TypeInputController> typeInputControllerProvider;

  private final Provider<AccessibilityNodeCache> nodeCacheProvider;

  private final Provider<PrivacyToolGate> privacyToolGateProvider;

  private final Provider<PlaceholderSubstitutor> substitutorProvider;

  private final Provider<NodeTargetResolver> targetResolverProvider;

  /**
   * Private, so the only way to build this factory is through create.
   */
  private TypeInsertTextTool_Factory(Provider<AccessibilityTreeParser> treeParserProvider,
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
  public TypeInsertTextTool get() {
    return newInstance(treeParserProvider.get(), actionExecutorProvider.get(), accessibilityServiceProvider.get(), typeInputControllerProvider.get(), nodeCacheProvider.get(), privacyToolGateProvider.get(), substitutorProvider.get(), targetResolverProvider.get());
  }

  public static TypeInsertTextTool_Factory create(Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider,
      Provider<TypeInputController> typeInputControllerProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<PrivacyToolGate> privacyToolGateProvider,
      Provider<PlaceholderSubstitutor> substitutorProvider,
      Provider<NodeTargetResolver> targetResolverProvider) {
    return new TypeInsertTextTool_Factory(treeParserProvider, actionExecutorProvider, accessibilityServiceProvider, typeInputControllerProvider, nodeCacheProvider, privacyToolGateProvider, substitutorProvider, targetResolverProvider);
  }

  /**
   * Lets callers that already hold all eight dependencies build the tool directly. Arguments reach
   * the constructor unchanged and in the same order, so a change to the tool's constructor must be
   * matched here and in get().
   */
  public static TypeInsertTextTool newInstance(AccessibilityTreeParser treeParser,
      ActionExecutor actionExecutor, AccessibilityServiceProvider accessibilityServiceProvider,
      TypeInputController typeInputController, AccessibilityNodeCache nodeCache,
      PrivacyToolGate privacyToolGate, PlaceholderSubstitutor substitutor,
      NodeTargetResolver targetResolver) {
    return new TypeInsertTextTool(treeParser, actionExecutor, accessibilityServiceProvider, typeInputController, nodeCache, privacyToolGate, substitutor, targetResolver);
  }
}
