/*
 * Assembles ScreenCaptureProviderImpl from a screenshot encoder, an API level source and an
 * accessibility service source, each reached through a Provider. create stores the three
 * Providers, and get resolves them and passes the values to newInstance, which calls the
 * constructor.
 */
package com.sollaren.androidremotecontrolmcp.services.screencapture;

import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ScreenCaptureProviderImpl_Factory implements Factory<ScreenCaptureProviderImpl> {
  private final Provider<ScreenshotEncoder> screenshotEncoderProvider;

  private final Provider<ApiLevelProvider> apiLevelProvider;

  private final Provider<AccessibilityServiceProvider> accessibilityServiceProvider;

  private ScreenCaptureProviderImpl_Factory(
      Provider<ScreenshotEncoder> screenshotEncoderProvider, Provider<ApiLevelProvider> apiLevelProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider) {
    this.screenshotEncoderProvider = screenshotEncoderProvider;
    this.apiLevelProvider = apiLevelProvider;
    this.accessibilityServiceProvider = accessibilityServiceProvider;
  }

  @Override
  public ScreenCaptureProviderImpl get() {
    // Providers are resolved left to right, encoder first; if one throws, the later ones are not
    // asked and nothing is built.
    return newInstance(screenshotEncoderProvider.get(), apiLevelProvider.get(), accessibilityServiceProvider.get());
  }

  public static ScreenCaptureProviderImpl_Factory create(
      Provider<ScreenshotEncoder> screenshotEncoderProvider,
      Provider<ApiLevelProvider> apiLevelProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider) {
    return new ScreenCaptureProviderImpl_Factory(screenshotEncoderProvider, apiLevelProvider, accessibilityServiceProvider);
  }

  /**
   * Parameter order matches the ScreenCaptureProviderImpl constructor, so reordering either side
   * has to be done in both places.
   */
  public static ScreenCaptureProviderImpl newInstance(ScreenshotEncoder screenshotEncoder,
      ApiLevelProvider apiLevelProvider, AccessibilityServiceProvider accessibilityServiceProvider) {
    return new ScreenCaptureProviderImpl(screenshotEncoder, apiLevelProvider, accessibilityServiceProvider);
  }
}
