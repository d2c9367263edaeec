/*
 * Builds PrivacyPipelineImpl objects for Dagger from a PrivacyModeManager and a RedactionEngine,
 * resolving both providers on each get call and passing them to newInstance.
 */
package com.sollaren.androidremotecontrolmcp.privacy;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PrivacyPipelineImpl_Factory implements Factory<PrivacyPipelineImpl> {
  private final Provider<PrivacyModeManager> managerProvider;

  private final Provider<RedactionEngine> engineProvider;

  private PrivacyPipelineImpl_Factory(Provider<PrivacyModeManager> managerProvider,
      Provider<RedactionEngine> engineProvider) {
    this.managerProvider = managerProvider;
    this.engineProvider = engineProvider;
  }

  @Override
  public PrivacyPipelineImpl get() {
    // The manager is resolved before the engine; each get builds a new pipeline even when both
    // dependencies are shared instances.
    return newInstance(managerProvider.get(), engineProvider.get());
  }

  public static PrivacyPipelineImpl_Factory create(Provider<PrivacyModeManager> managerProvider,
      Provider<RedactionEngine> engineProvider) {
    return new PrivacyPipelineImpl_Factory(managerProvider, engineProvider);
  }

  public static PrivacyPipelineImpl newInstance(PrivacyModeManager manager,
      RedactionEngine engine) {
    return new PrivacyPipelineImpl(manager, engine);
  }
}
