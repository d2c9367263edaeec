/*
 * Supplies NerEngine objects to Dagger, wiring in a PiiModelInference and a NerCache that it takes
 * from its providers on every get() call.
 */
package com.sollaren.androidremotecontrolmcp.privacy.ner;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NerEngine_Factory implements Factory<NerEngine> {
  private final Provider<PiiModelInference> inferenceProvider;

  private final Provider<NerCache> cacheProvider;

  private NerEngine_Factory(Provider<PiiModelInference> inferenceProvider,
      Provider<NerCache> cacheProvider) {
    this.inferenceProvider = inferenceProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public NerEngine get() {
    // The inference provider is asked before the cache provider; this factory stores neither
    // result, so each call depends only on what the providers return.
    return newInstance(inferenceProvider.get(), cacheProvider.get());
  }

  public static NerEngine_Factory create(Provider<PiiModelInference> inferenceProvider,
      Provider<NerCache> cacheProvider) {
    return new NerEngine_Factory(inferenceProvider, cacheProvider);
  }

  public static NerEngine newInstance(PiiModelInference inference, NerCache cache) {
    return new NerEngine(inference, cache);
  }
}
