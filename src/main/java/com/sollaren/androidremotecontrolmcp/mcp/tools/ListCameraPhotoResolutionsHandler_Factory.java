/*
 * Creates ListCameraPhotoResolutionsHandler objects for Dagger, holding a single CameraProvider
 * supplier that is queried once per get() and handed to newInstance, which runs the handler's
 * constructor.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.camera.CameraProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ListCameraPhotoResolutionsHandler_Factory implements Factory<ListCameraPhotoResolutionsHandler> {
  private final Provider<CameraProvider> cameraProvider;

  private ListCameraPhotoResolutionsHandler_Factory(Provider<CameraProvider> cameraProvider) {
    this.cameraProvider = cameraProvider;
  }

  @Override
  public ListCameraPhotoResolutionsHandler get() {
    // The field is a Dagger Provider wrapping the CameraProvider service, so the extra get() here
    // unwraps it before construction.
    return newInstance(cameraProvider.get());
  }

  public static ListCameraPhotoResolutionsHandler_Factory create(
      Provider<CameraProvider> cameraProvider) {
    return new ListCameraPhotoResolutionsHandler_Factory(cameraProvider);
  }

  public static ListCameraPhotoResolutionsHandler newInstance(CameraProvider cameraProvider) {
    return new ListCameraPhotoResolutionsHandler(cameraProvider);
  }
}
