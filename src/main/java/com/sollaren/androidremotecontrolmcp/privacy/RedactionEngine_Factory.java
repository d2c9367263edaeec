/*
 * Assembles RedactionEngine objects for Dagger from four collaborators: a DeterministicEngine, a
 * NerEngine, a ContextExtractor and a Redactor. create records a provider for each, and get
 * resolves them in that order before calling newInstance, which invokes the engine's constructor.
 * Because DeterministicEngine and Redactor have their own factories, one get here can trigger
 * resolution of the detectors and the pseudonym store beneath them.
 */
package com.sollaren.androidremotecontrolmcp.privacy;

import com.sollaren.androidremotecontrolmcp.privacy.ner.NerEngine;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RedactionEngine_Factory implements Factory<RedactionEngine> {
  private final Provider<DeterministicEngine> deterministicEngineProvider;

  private final Provider<NerEngine> nerEngineProvider;

  private final Provider<ContextExtractor> contextExtractorProvider;

  private final Provider<Redactor> redactorProvider;

  private RedactionEngine_Factory(Provider<DeterministicEngine> deterministicEngineProvider,
      Provider<NerEngine> nerEngineProvider, Provider<ContextExtractor> contextExtractorProvider,
      Provider<Redactor> redactorProvider) {
    this.deterministicEngineProvider = deterministicEngineProvider;
    this.nerEngineProvider = nerEngineProvider;
    this.contextExtractorProvider = contextExtractorProvider;
    this.redactorProvider = redactorProvider;
  }

  @Override
  public RedactionEngine get() {
    // Each call yields a new RedactionEngine; its collaborators are new or shared as their
    // providers dictate.
    return newInstance(deterministicEngineProvider.get(), nerEngineProvider.get(), contextExtractorProvider.get(), redactorProvider.get());
  }

  public static RedactionEngine_Factory create(
      Provider<DeterministicEngine> deterministicEngineProvider,
      Provider<NerEngine> nerEngineProvider, Provider<ContextExtractor> contextExtractorProvider,
      Provider<Redactor> redactorProvider) {
    return new RedactionEngine_Factory(deterministicEngineProvider, nerEngineProvider, contextExtractorProvider, redactorProvider);
  }

  public static RedactionEngine newInstance(DeterministicEngine deterministicEngine,
      NerEngine nerEngine, ContextExtractor contextExtractor, Redactor redactor) {
    return new RedactionEngine(deterministicEngine, nerEngine, contextExtractor, redactor);
  }
}
