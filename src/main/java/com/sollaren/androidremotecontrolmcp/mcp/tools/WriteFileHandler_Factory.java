/*
 * Builds WriteFileHandler objects from one FileOperationProvider dependency. create stores the
 * Provider; every get() resolves it once and calls newInstance, which constructs a new handler.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.storage.FileOperationProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WriteFileHandler_Factory implements Factory<WriteFileHandler> {
  /**
   * Holds a Provider of FileOperationProvider, not the FileOperationProvider itself; get() unwraps
   * it at call time.
   */
  private final Provider<FileOperationProvider> fileOperationProvider;

  private WriteFileHandler_Factory(Provider<FileOperationProvider> fileOperationProvider) {
    this.fileOperationProvider = fileOperationProvider;
  }

  @Override
  public WriteFileHandler get() {
    return newInstance(fileOperationProvider.get());
  }

  public static WriteFileHandler_Factory create(
      Provider<FileOperationProvider> fileOperationProvider) {
    return new WriteFileHandler_Factory(fileOperationProvider);
  }

  public static WriteFileHandler newInstance(FileOperationProvider fileOperationProvider) {
    return new WriteFileHandler(fileOperationProvider);
  }
}
