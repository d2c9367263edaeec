/*
 * Creates ListCamerasHandler objects for Dagger from one CameraProvider supplier: create stores
 * it, and get() asks it for a CameraProvider on every call and passes that to newInstance, which
 * constructs a new handler.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.camera.CameraProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ListCamerasHandler_Factory implements Factory<ListCamerasHandler> {
  private final Provider<CameraProvider> cameraProvider;

  private ListCamerasHandler_Factory(Provider<CameraProvider> cameraProvider) {
    this.cameraProvider = cameraProvider;
  }

  @Override
  public ListCamerasHandler get() {
    return newInstance(cameraProvider.get());
  }

  public static ListCamerasHandler_Factory create(Provider<CameraProvider> cameraProvider) {
    return new ListCamerasHandler_Factory(cameraProvider);
  }

  /**
   * Usable without the factory when a CameraProvider is already available.
   */
  public static ListCamerasHandler newInstance(CameraProvider cameraProvider) {
    return new ListCamerasHandler(cameraProvider);
  }
}
