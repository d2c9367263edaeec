/*
 * Adapts KeyModule.provide into a Dagger Factory of Boolean. create returns a single shared
 * instance that the holder class builds on first use, and get boxes the true value returned by the
 * module method.
 */
package com.sollaren.androidremotecontrolmcp.ui.viewmodels;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ArcTunnelRenewalViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ArcTunnelRenewalViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every call returns the same object, because the factory has no per-call state.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ArcTunnelRenewalViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ArcTunnelRenewalViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ArcTunnelRenewalViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
