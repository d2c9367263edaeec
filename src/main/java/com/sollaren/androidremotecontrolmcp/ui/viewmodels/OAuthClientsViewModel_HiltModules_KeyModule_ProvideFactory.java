/*
 * A Dagger factory for the Boolean key-set entry of OAuthClientsViewModel, where get and the
 * static provide both call the key module's provide, and create returns one shared instance.
 */
package com.sollaren.androidremotecontrolmcp.ui.viewmodels;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class OAuthClientsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static OAuthClientsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OAuthClientsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class builds the instance the first time create is called, and JVM class
     * initialization lets this happen only once.
     */
    static final OAuthClientsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OAuthClientsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
