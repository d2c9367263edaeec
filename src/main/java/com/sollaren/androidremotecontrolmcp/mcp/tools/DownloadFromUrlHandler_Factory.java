/*
 * Supplies DownloadFromUrlHandler objects that depend on a FileOperationProvider. get() pulls that
 * dependency from the stored provider each time, so this factory never hands out the same handler
 * twice.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.storage.FileOperationProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DownloadFromUrlHandler_Factory implements Factory<DownloadFromUrlHandler> {
  private final Provider<FileOperationProvider> fileOperationProvider;

  private DownloadFromUrlHandler_Factory(Provider<FileOperationProvider> fileOperationProvider) {
    this.fileOperationProvider = fileOperationProvider;
  }

  @Override
  public DownloadFromUrlHandler get() {
    return newInstance(fileOperationProvider.get());
  }

  public static DownloadFromUrlHandler_Factory create(
      Provider<FileOperationProvider> fileOperationProvider) {
    return new DownloadFromUrlHandler_Factory(fileOperationProvider);
  }

  /**
   * Constructs a handler from a FileOperationProvider the caller passes in, with no Dagger
   * provider involved.
   */
  public static DownloadFromUrlHandler newInstance(FileOperationProvider fileOperationProvider) {
    return new DownloadFromUrlHandler(fileOperationProvider);
  }
}
