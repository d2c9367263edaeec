/*
 * Supplies PrivacyToolGate objects for Dagger, each wrapping the PrivacyPipeline its provider
 * returns when get runs.
 */
package com.sollaren.androidremotecontrolmcp.privacy;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PrivacyToolGate_Factory implements Factory<PrivacyToolGate> {
  /**
   * Typed by PrivacyPipeline rather than a concrete class, so the implementation the gate receives
   * is fixed by the graph's binding.
   */
  private final Provider<PrivacyPipeline> pipelineProvider;

  private PrivacyToolGate_Factory(Provider<PrivacyPipeline> pipelineProvider) {
    this.pipelineProvider = pipelineProvider;
  }

  @Override
  public PrivacyToolGate get() {
    return newInstance(pipelineProvider.get());
  }

  public static PrivacyToolGate_Factory create(Provider<PrivacyPipeline> pipelineProvider) {
    return new PrivacyToolGate_Factory(pipelineProvider);
  }

  public static PrivacyToolGate newInstance(PrivacyPipeline pipeline) {
    return new PrivacyToolGate(pipeline);
  }
}
