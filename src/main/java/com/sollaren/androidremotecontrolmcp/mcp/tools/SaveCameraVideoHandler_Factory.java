/*
 * Supplies SaveCameraVideoHandler objects to Dagger from a CameraProvider source and a
 * FileOperationProvider source. create() stores the two Providers, and each get() draws a value
 * from each, camera first. It hands them to newInstance, which builds a new handler with nothing
 * cached between calls.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.camera.CameraProvider;
import com.sollaren.androidremotecontrolmcp.services.storage.FileOperationProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SaveCameraVideoHandler_Factory implements Factory<SaveCameraVideoHandler> {
  private final Provider<CameraProvider> cameraProvider;

  private final Provider<FileOperationProvider> fileOperationProvider;

  private SaveCameraVideoHandler_Factory(Provider<CameraProvider> cameraProvider,
      Provider<FileOperationProvider> fileOperationProvider) {
    this.cameraProvider = cameraProvider;
    this.fileOperationProvider = fileOperationProvider;
  }

  @Override
  public SaveCameraVideoHandler get() {
    // Both sources are asked again on every call, so the handler gets whatever each Provider
    // returns at that moment.
    return newInstance(cameraProvider.get(), fileOperationProvider.get());
  }

  public static SaveCameraVideoHandler_Factory create(Provider<CameraProvider> cameraProvider,
      Provider<FileOperationProvider> fileOperationProvider) {
    return new SaveCameraVideoHandler_Factory(cameraProvider, fileOperationProvider);
  }

  public static SaveCameraVideoHandler newInstance(CameraProvider cameraProvider,
      FileOperationProvider fileOperationProvider) {
    // Argument order follows the constructor, with the camera source first and then file
    // operations.
    return new SaveCameraVideoHandler(cameraProvider, fileOperationProvider);
  }
}
