/*
 * Lets Dagger build CameraProviderImpl objects from two dependencies, a Context and a
 * ScreenshotEncoder. create stores one provider for each. Each get call asks both providers for a
 * value and passes the pair to newInstance, which calls the CameraProviderImpl constructor.
 */
package com.sollaren.androidremotecontrolmcp.services.camera;

import android.content.Context;

import com.sollaren.androidremotecontrolmcp.services.screencapture.ScreenshotEncoder;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CameraProviderImpl_Factory implements Factory<CameraProviderImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<ScreenshotEncoder> screenshotEncoderProvider;

  /**
   * Private, so create is the only way to obtain this factory.
   */
  private CameraProviderImpl_Factory(Provider<Context> contextProvider,
      Provider<ScreenshotEncoder> screenshotEncoderProvider) {
    this.contextProvider = contextProvider;
    this.screenshotEncoderProvider = screenshotEncoderProvider;
  }

  @Override
  public CameraProviderImpl get() {
    // Context is fetched before the encoder, matching the constructor's parameter order; both
    // providers are queried again on every call.
    return newInstance(contextProvider.get(), screenshotEncoderProvider.get());
  }

  public static CameraProviderImpl_Factory create(Provider<Context> contextProvider,
      Provider<ScreenshotEncoder> screenshotEncoderProvider) {
    return new CameraProviderImpl_Factory(contextProvider, screenshotEncoderProvider);
  }

  public static CameraProviderImpl newInstance(Context context,
      ScreenshotEncoder screenshotEncoder) {
    return new CameraProviderImpl(context, screenshotEncoder);
  }
}
