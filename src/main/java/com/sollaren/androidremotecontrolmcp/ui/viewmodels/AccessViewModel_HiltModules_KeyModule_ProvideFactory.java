/*
 * Exposes KeyModule.provide to Dagger as a Factory of Boolean. create returns one shared instance
 * that is built lazily, and get boxes the true value returned by the module method.
 */
package com.sollaren.androidremotecontrolmcp.ui.viewmodels;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AccessViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AccessViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder class builds the single instance the first time this method is called.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AccessViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final AccessViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AccessViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
