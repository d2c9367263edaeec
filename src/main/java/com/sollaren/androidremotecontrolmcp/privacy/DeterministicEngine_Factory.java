/*
 * Builds a DeterministicEngine from six detectors for Dagger's object graph. create captures one
 * Provider per detector, and each get call asks every provider for its current instance and passes
 * them to newInstance, which calls the engine's constructor. Whether the detectors are shared or
 * made fresh per call depends on how each provider was bound, not on this class.
 */
package com.sollaren.androidremotecontrolmcp.privacy;

import com.sollaren.androidremotecontrolmcp.privacy.detectors.CardDetector;
import com.sollaren.androidremotecontrolmcp.privacy.detectors.CredentialDetector;
import com.sollaren.androidremotecontrolmcp.privacy.detectors.EmailDetector;
import com.sollaren.androidremotecontrolmcp.privacy.detectors.IbanDetector;
import com.sollaren.androidremotecontrolmcp.privacy.detectors.NationalIdDetector;
import com.sollaren.androidremotecontrolmcp.privacy.detectors.PhoneDetector;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DeterministicEngine_Factory implements Factory<DeterministicEngine> {
  /**
   * One provider per constructor argument; they are kept rather than resolved up front, so
   * detectors are only obtained when get runs.
   */
  private final Provider<CredentialDetector> credentialDetectorProvider;

  private final Provider<CardDetector> cardDetectorProvider;

  private final Provider<IbanDetector> ibanDetectorProvider;

  private final Provider<EmailDetector> emailDetectorProvider;

  private final Provider<PhoneDetector> phoneDetectorProvider;

  private final Provider<NationalIdDetector> nationalIdDetectorProvider;

  private DeterministicEngine_Factory(Provider<CredentialDetector> credentialDetectorProvider,
      Provider<CardDetector> cardDetectorProvider, Provider<IbanDetector> ibanDetectorProvider,
      Provider<EmailDetector> emailDetectorProvider, Provider<PhoneDetector> phoneDetectorProvider,
      Provider<NationalIdDetector> nationalIdDetectorProvider) {
    this.credentialDetectorProvider = credentialDetectorProvider;
    this.cardDetectorProvider = cardDetectorProvider;
    this.ibanDetectorProvider = ibanDetectorProvider;
    this.emailDetectorProvider = emailDetectorProvider;
    this.phoneDetectorProvider = phoneDetectorProvider;
    this.nationalIdDetectorProvider = nationalIdDetectorProvider;
  }

  @Override
  public DeterministicEngine get() {
    // Providers are read in constructor order, credential first and national ID last; a provider
    // that throws aborts the whole build and no engine is returned.
    return newInstance(credentialDetectorProvider.get(), cardDetectorProvider.get(), ibanDetectorProvider.get(), emailDetectorProvider.get(), phoneDetectorProvider.get(), nationalIdDetectorProvider.get());
  }

  /**
   * Makes a new factory on every call, unlike the dependency-free factories in this package that
   * share a single holder instance.
   */
  public static DeterministicEngine_Factory create(
      Provider<CredentialDetector> credentialDetectorProvider,
      Provider<CardDetector> cardDetectorProvider, Provider<IbanDetector> ibanDetectorProvider,
      Provider<EmailDetector> emailDetectorProvider, Provider<PhoneDetector> phoneDetectorProvider,
      Provider<NationalIdDetector> nationalIdDetectorProvider) {
    return new DeterministicEngine_Factory(credentialDetectorProvider, cardDetectorProvider, ibanDetectorProvider, emailDetectorProvider, phoneDetectorProvider, nationalIdDetectorProvider);
  }

  /**
   * Direct construction path with already-resolved detectors, usable without providers; get
   * delegates here so both routes share one constructor call.
   */
  public static DeterministicEngine newInstance(CredentialDetector credentialDetector,
      CardDetector cardDetector, IbanDetector ibanDetector, EmailDetector emailDetector,
      PhoneDetector phoneDetector, NationalIdDetector nationalIdDetector) {
    return new DeterministicEngine(credentialDetector, cardDetector, ibanDetector, emailDetector, phoneDetector, nationalIdDetector);
  }
}
