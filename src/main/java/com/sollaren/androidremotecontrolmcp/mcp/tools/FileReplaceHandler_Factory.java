/*
 * Creates FileReplaceHandler objects around a FileOperationProvider. The factory stores only the
 * Dagger provider for it, resolves the dependency inside get() and builds a new handler per call.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.storage.FileOperationProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FileReplaceHandler_Factory implements Factory<FileReplaceHandler> {
  private final Provider<FileOperationProvider> fileOperationProvider;

  private FileReplaceHandler_Factory(Provider<FileOperationProvider> fileOperationProvider) {
    this.fileOperationProvider = fileOperationProvider;
  }

  @Override
  public FileReplaceHandler get() {
    return newInstance(fileOperationProvider.get());
  }

  /**
   * Wraps the given provider without resolving it, so building the factory obtains no file
   * service.
   */
  public static FileReplaceHandler_Factory create(
      Provider<FileOperationProvider> fileOperationProvider) {
    return new FileReplaceHandler_Factory(fileOperationProvider);
  }

  public static FileReplaceHandler newInstance(FileOperationProvider fileOperationProvider) {
    return new FileReplaceHandler(fileOperationProvider);
  }
}
