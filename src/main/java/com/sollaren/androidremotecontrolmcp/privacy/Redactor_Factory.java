/*
 * Builds Redactor objects for Dagger from a PseudonymStore provider, resolved on each get call and
 * passed to newInstance.
 */
package com.sollaren.androidremotecontrolmcp.privacy;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class Redactor_Factory implements Factory<Redactor> {
  private final Provider<PseudonymStore> pseudonymStoreProvider;

  private Redactor_Factory(Provider<PseudonymStore> pseudonymStoreProvider) {
    this.pseudonymStoreProvider = pseudonymStoreProvider;
  }

  @Override
  public Redactor get() {
    // Redactor and PlaceholderSubstitutor both take a PseudonymStore provider, so they use one
    // store only if that binding returns a single instance.
    return newInstance(pseudonymStoreProvider.get());
  }

  public static Redactor_Factory create(Provider<PseudonymStore> pseudonymStoreProvider) {
    return new Redactor_Factory(pseudonymStoreProvider);
  }

  public static Redactor newInstance(PseudonymStore pseudonymStore) {
    return new Redactor(pseudonymStore);
  }
}
