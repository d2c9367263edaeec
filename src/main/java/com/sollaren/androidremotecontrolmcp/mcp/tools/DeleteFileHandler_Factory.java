/*
 * Creates DeleteFileHandler objects from a FileOperationProvider obtained through a Dagger
 * provider. The factory holds only that provider, and each get() builds a new handler.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.storage.FileOperationProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DeleteFileHandler_Factory implements Factory<DeleteFileHandler> {
  private final Provider<FileOperationProvider> fileOperationProvider;

  private DeleteFileHandler_Factory(Provider<FileOperationProvider> fileOperationProvider) {
    this.fileOperationProvider = fileOperationProvider;
  }

  @Override
  public DeleteFileHandler get() {
    // The provider is asked here rather than in the constructor, so no file service is obtained
    // until a handler is first requested.
    return newInstance(fileOperationProvider.get());
  }

  public static DeleteFileHandler_Factory create(
      Provider<FileOperationProvider> fileOperationProvider) {
    return new DeleteFileHandler_Factory(fileOperationProvider);
  }

  public static DeleteFileHandler newInstance(FileOperationProvider fileOperationProvider) {
    return new DeleteFileHandler(fileOperationProvider);
  }
}
