/*
 * Builds PrivacyToolDeps, a bundle of a PrivacyToolGate, a PlaceholderSubstitutor and a
 * ScreenshotRedactor. create stores the three providers. Each get fetches one value from each
 * provider and passes them to newInstance, which always constructs a new bundle.
 */
package com.sollaren.androidremotecontrolmcp.services.mcp;

import com.sollaren.androidremotecontrolmcp.privacy.PlaceholderSubstitutor;
import com.sollaren.androidremotecontrolmcp.privacy.PrivacyToolGate;
import com.sollaren.androidremotecontrolmcp.services.screencapture.ScreenshotRedactor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PrivacyToolDeps_Factory implements Factory<PrivacyToolDeps> {
  private final Provider<PrivacyToolGate> privacyToolGateProvider;

  private final Provider<PlaceholderSubstitutor> placeholderSubstitutorProvider;

  private final Provider<ScreenshotRedactor> screenshotRedactorProvider;

  private PrivacyToolDeps_Factory(Provider<PrivacyToolGate> privacyToolGateProvider,
      Provider<PlaceholderSubstitutor> placeholderSubstitutorProvider,
      Provider<ScreenshotRedactor> screenshotRedactorProvider) {
    this.privacyToolGateProvider = privacyToolGateProvider;
    this.placeholderSubstitutorProvider = placeholderSubstitutorProvider;
    this.screenshotRedactorProvider = screenshotRedactorProvider;
  }

  @Override
  public PrivacyToolDeps get() {
    // The three get calls run left to right before the constructor; an exception from any of them
    // means no bundle is built.
    return newInstance(privacyToolGateProvider.get(), placeholderSubstitutorProvider.get(), screenshotRedactorProvider.get());
  }

  public static PrivacyToolDeps_Factory create(
      Provider<PrivacyToolGate> privacyToolGateProvider,
      Provider<PlaceholderSubstitutor> placeholderSubstitutorProvider,
      Provider<ScreenshotRedactor> screenshotRedactorProvider) {
    return new PrivacyToolDeps_Factory(privacyToolGateProvider, placeholderSubstitutorProvider, screenshotRedactorProvider);
  }

  /**
   * Parameter order matches the PrivacyToolDeps constructor; with three distinct types, a swapped
   * argument is a compile error.
   */
  public static PrivacyToolDeps newInstance(PrivacyToolGate privacyToolGate,
      PlaceholderSubstitutor placeholderSubstitutor, ScreenshotRedactor screenshotRedactor) {
    return new PrivacyToolDeps(privacyToolGate, placeholderSubstitutor, screenshotRedactor);
  }
}
