/*
 * Creates AppendFileHandler objects around a FileOperationProvider. Each get() resolves that
 * dependency through the stored Dagger provider and passes it to newInstance.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.storage.FileOperationProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppendFileHandler_Factory implements Factory<AppendFileHandler> {
  /**
   * Holds a Dagger Provider that wraps the FileOperationProvider, so the two are distinct: get()
   * must call get() on it to reach the service.
   */
  private final Provider<FileOperationProvider> fileOperationProvider;

  private AppendFileHandler_Factory(Provider<FileOperationProvider> fileOperationProvider) {
    this.fileOperationProvider = fileOperationProvider;
  }

  @Override
  public AppendFileHandler get() {
    return newInstance(fileOperationProvider.get());
  }

  public static AppendFileHandler_Factory create(
      Provider<FileOperationProvider> fileOperationProvider) {
    return new AppendFileHandler_Factory(fileOperationProvider);
  }

  public static AppendFileHandler newInstance(FileOperationProvider fileOperationProvider) {
    return new AppendFileHandler(fileOperationProvider);
  }
}
