/*
 * Supplies TypeReplaceTextTool instances to the dependency-injection container from the same eight
 * kinds of dependency that the insert tool uses. create wraps the given providers in a factory.
 * get() resolves each provider once per call and forwards the results to newInstance. newInstance
 * is the single place where the tool's constructor is invoked, with its arguments in a fixed
 * order.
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
 * The container holds this object as a Factory and calls get() whenever a TypeReplaceTextTool is
 * needed.
 */
public final class TypeReplaceTextTool_Factory implements Factory<TypeReplaceTextTool> {
  /**
   * All eight provider fields are assigned only in the constructor and never reassigned, so one
   * factory always draws from the same providers.
   */
  private final Provider<AccessibilityTreeParser> treeParserProvider;

  private final Provider<ActionExecutor> actionExecutorProvider;

  /**
   * The field is a Provider of AccessibilityServiceProvider. The value handed to the tool is
   * whatever its get() returns at the moment the tool is built.
   */
  private final Provider<AccessibilityServiceProvider> accessibilityServiceProvider;

  private final Provider<TypeInputController> typeInputControllerProvider;

  private final Provider<AccessibilityNodeCache> nodeCacheProvider;

  private final Provider<PrivacyToolGate> privacyToolGateProvider;

  private final Provider<PlaceholderSubstitutor> substitutorProvider;

  private final Provider<NodeTargetResolver> targetResolverProvider;

  /**
   * Only reachable through create; it stores each provider without calling it, so no dependency is
   * resolved until get() runs.
   */
  private TypeReplaceTextTool_Factory(Provider<AccessibilityTreeParser> treeParserProvider,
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
  public TypeReplaceTextTool get() {
    return newInstance(treeParserProvider.get(), actionExecutorProvider.get(), accessibilityServiceProvider.get(), typeInputControllerProvider.get(), nodeCacheProvider.get(), privacyToolGateProvider.get(), substitutorProvider.get(), targetResolverProvider.get());
  }

  /**
   * Static entry point that the container uses to obtain this factory. It performs no checks on
   * the providers it receives.
   */
  public static TypeReplaceTextTool_Factory create(
      Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<ActionExecutor> actionExecutorProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider,
      Provider<TypeInputController> typeInputControllerProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<PrivacyToolGate> privacyToolGateProvider,
      Provider<PlaceholderSubstitutor> substitutorProvider,
      Provider<NodeTargetResolver> targetResolverProvider) {
    return new TypeReplaceTextTool_Factory(treeParserProvider, actionExecutorProvider, accessibilityServiceProvider, typeInputControllerProvider, nodeCacheProvider, privacyToolGateProvider, substitutorProvider, targetResolverProvider);
  }

  /**
   * Direct construction path that bypasses the providers. Its parameter list must follow the
   * TypeReplaceTextTool constructor exactly, because values are passed straight through in the
   * same order.
   */
  public static TypeReplaceTextTool newInstance(AccessibilityTreeParser treeParser,
      ActionExecutor actionExecutor, AccessibilityServiceProvider accessibilityServiceProvider,
      TypeInputController typeInputController, AccessibilityNodeCache nodeCache,
      PrivacyToolGate privacyToolGate, PlaceholderSubstitutor substitutor,
      NodeTargetResolver targetResolver) {
    return new TypeReplaceTextTool(treeParser, actionExecutor, accessibilityServiceProvider, typeInputController, nodeCache, privacyToolGate, substitutor, targetResolver);
  }
}
