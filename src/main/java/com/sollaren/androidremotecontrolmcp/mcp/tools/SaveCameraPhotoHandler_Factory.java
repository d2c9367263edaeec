/*
 * Supplies SaveCameraPhotoHandler objects to Dagger, combining a CameraProvider source and a
 * FileOperationProvider source stored by create(). get() reads the camera source, then the file
 * source, and forwards both to newInstance. newInstance calls the handler constructor, so each
 * call makes a new handler.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.camera.CameraProvider;
import com.sollaren.androidremotecontrolmcp.services.storage.FileOperationProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SaveCameraPhotoHandler_Factory implements Factory<SaveCameraPhotoHandler> {
  private final Provider<CameraProvider> cameraProvider;

  private final Provider<FileOperationProvider> fileOperationProvider;

  private SaveCameraPhotoHandler_Factory(Provider<CameraProvider> cameraProvider,
      Provider<FileOperationProvider> fileOperationProvider) {
    // Fields are final, so the factory keeps the sources it was created with for its whole life.
    this.cameraProvider = cameraProvider;
    this.fileOperationProvider = fileOperationProvider;
  }

  @Override
  public SaveCameraPhotoHandler get() {
    return newInstance(cameraProvider.get(), fileOperationProvider.get());
  }

  public static SaveCameraPhotoHandler_Factory create(Provider<CameraProvider> cameraProvider,
      Provider<FileOperationProvider> fileOperationProvider) {
    return new SaveCameraPhotoHandler_Factory(cameraProvider, fileOperationProvider);
  }

  public static SaveCameraPhotoHandler newInstance(CameraProvider cameraProvider,
      FileOperationProvider fileOperationProvider) {
    return new SaveCameraPhotoHandler(cameraProvider, fileOperationProvider);
  }
}
