/*
 * Supplies ReadFileHandler objects to Dagger from one FileOperationProvider source captured by
 * create(). Each get() reads that source and passes the value to newInstance, which constructs a
 * new handler per call.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.storage.FileOperationProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ReadFileHandler_Factory implements Factory<ReadFileHandler> {
  private final Provider<FileOperationProvider> fileOperationProvider;

  private ReadFileHandler_Factory(Provider<FileOperationProvider> fileOperationProvider) {
    this.fileOperationProvider = fileOperationProvider;
  }

  @Override
  public ReadFileHandler get() {
    return newInstance(fileOperationProvider.get());
  }

  public static ReadFileHandler_Factory create(
      Provider<FileOperationProvider> fileOperationProvider) {
    return new ReadFileHandler_Factory(fileOperationProvider);
  }

  public static ReadFileHandler newInstance(FileOperationProvider fileOperationProvider) {
    // Builds a handler from a FileOperationProvider the caller already holds.
    return new ReadFileHandler(fileOperationProvider);
  }
}
