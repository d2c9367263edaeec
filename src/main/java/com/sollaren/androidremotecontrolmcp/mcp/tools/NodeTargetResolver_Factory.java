/*
 * Creates NodeTargetResolver objects for Dagger from three suppliers: an ElementFinder, a
 * PrivacyToolGate and a PlaceholderSubstitutor. create stores them without resolving, and get()
 * resolves each once per call in that order. newInstance then hands the three values to the
 * resolver's constructor.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.privacy.PlaceholderSubstitutor;
import com.sollaren.androidremotecontrolmcp.privacy.PrivacyToolGate;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ElementFinder;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NodeTargetResolver_Factory implements Factory<NodeTargetResolver> {
  private final Provider<ElementFinder> elementFinderProvider;

  private final Provider<PrivacyToolGate> privacyToolGateProvider;

  /**
   * The substitutor comes from the privacy package alongside the gate, and this factory passes
   * both to the resolver unchanged.
   */
  private final Provider<PlaceholderSubstitutor> substitutorProvider;

  private NodeTargetResolver_Factory(Provider<ElementFinder> elementFinderProvider,
      Provider<PrivacyToolGate> privacyToolGateProvider,
      Provider<PlaceholderSubstitutor> substitutorProvider) {
    this.elementFinderProvider = elementFinderProvider;
    this.privacyToolGateProvider = privacyToolGateProvider;
    this.substitutorProvider = substitutorProvider;
  }

  @Override
  public NodeTargetResolver get() {
    // Every get() produces a new NodeTargetResolver; any sharing across callers depends on the
    // suppliers' own behaviour.
    return newInstance(elementFinderProvider.get(), privacyToolGateProvider.get(), substitutorProvider.get());
  }

  public static NodeTargetResolver_Factory create(
      Provider<ElementFinder> elementFinderProvider,
      Provider<PrivacyToolGate> privacyToolGateProvider,
      Provider<PlaceholderSubstitutor> substitutorProvider) {
    return new NodeTargetResolver_Factory(elementFinderProvider, privacyToolGateProvider, substitutorProvider);
  }

  public static NodeTargetResolver newInstance(ElementFinder elementFinder,
      PrivacyToolGate privacyToolGate, PlaceholderSubstitutor substitutor) {
    return new NodeTargetResolver(elementFinder, privacyToolGate, substitutor);
  }
}
