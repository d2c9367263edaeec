/*
 * Creates ListCameraVideoResolutionsHandler objects for Dagger: create stores a single supplier of
 * CameraProvider, and each get() takes one CameraProvider from it and builds a new handler through
 * newInstance.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.camera.CameraProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ListCameraVideoResolutionsHandler_Factory implements Factory<ListCameraVideoResolutionsHandler> {
  /**
   * Despite its name, this field is the Dagger Provider around the CameraProvider, not the
   * CameraProvider itself; newInstance receives the unwrapped value.
   */
  private final Provider<CameraProvider> cameraProvider;

  private ListCameraVideoResolutionsHandler_Factory(Provider<CameraProvider> cameraProvider) {
    this.cameraProvider = cameraProvider;
  }

  @Override
  public ListCameraVideoResolutionsHandler get() {
    return newInstance(cameraProvider.get());
  }

  public static ListCameraVideoResolutionsHandler_Factory create(
      Provider<CameraProvider> cameraProvider) {
    return new ListCameraVideoResolutionsHandler_Factory(cameraProvider);
  }

  public static ListCameraVideoResolutionsHandler newInstance(CameraProvider cameraProvider) {
    return new ListCameraVideoResolutionsHandler(cameraProvider);
  }
}
