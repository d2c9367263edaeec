/*
 * Supplies TakeCameraPhotoHandler instances from a CameraProvider provider. create builds the
 * factory, and get fetches the camera provider and passes it to newInstance.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.camera.CameraProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TakeCameraPhotoHandler_Factory implements Factory<TakeCameraPhotoHandler> {
  private final Provider<CameraProvider> cameraProvider;

  private TakeCameraPhotoHandler_Factory(Provider<CameraProvider> cameraProvider) {
    this.cameraProvider = cameraProvider;
  }

  @Override
  public TakeCameraPhotoHandler get() {
    // Each call builds a new handler around whatever CameraProvider the provider returns at that
    // moment.
    return newInstance(cameraProvider.get());
  }

  public static TakeCameraPhotoHandler_Factory create(Provider<CameraProvider> cameraProvider) {
    return new TakeCameraPhotoHandler_Factory(cameraProvider);
  }

  public static TakeCameraPhotoHandler newInstance(CameraProvider cameraProvider) {
    return new TakeCameraPhotoHandler(cameraProvider);
  }
}
