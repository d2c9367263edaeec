/*
 * Wraps a PseudonymStore provider so Dagger can build PlaceholderSubstitutor objects; each get
 * call resolves the store anew and hands it to newInstance.
 */
package com.sollaren.androidremotecontrolmcp.privacy;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlaceholderSubstitutor_Factory implements Factory<PlaceholderSubstitutor> {
  private final Provider<PseudonymStore> pseudonymStoreProvider;

  private PlaceholderSubstitutor_Factory(Provider<PseudonymStore> pseudonymStoreProvider) {
    this.pseudonymStoreProvider = pseudonymStoreProvider;
  }

  @Override
  public PlaceholderSubstitutor get() {
    // The substitutor receives whatever store the provider yields at call time, so two
    // substitutors see the same store only if the provider returns the same instance.
    return newInstance(pseudonymStoreProvider.get());
  }

  public static PlaceholderSubstitutor_Factory create(
      Provider<PseudonymStore> pseudonymStoreProvider) {
    return new PlaceholderSubstitutor_Factory(pseudonymStoreProvider);
  }

  public static PlaceholderSubstitutor newInstance(PseudonymStore pseudonymStore) {
    return new PlaceholderSubstitutor(pseudonymStore);
  }
}
