/*
 * Creates ListFilesHandler objects for Dagger from one FileOperationProvider supplier; get()
 * resolves the supplier on every call and passes the result to newInstance, which runs the
 * handler's constructor.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.storage.FileOperationProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ListFilesHandler_Factory implements Factory<ListFilesHandler> {
  private final Provider<FileOperationProvider> fileOperationProvider;

  /**
   * Private so instances come only from create; the supplier is stored unresolved until get() is
   * called.
   */
  private ListFilesHandler_Factory(Provider<FileOperationProvider> fileOperationProvider) {
    this.fileOperationProvider = fileOperationProvider;
  }

  @Override
  public ListFilesHandler get() {
    return newInstance(fileOperationProvider.get());
  }

  public static ListFilesHandler_Factory create(
      Provider<FileOperationProvider> fileOperationProvider) {
    return new ListFilesHandler_Factory(fileOperationProvider);
  }

  public static ListFilesHandler newInstance(FileOperationProvider fileOperationProvider) {
    return new ListFilesHandler(fileOperationProvider);
  }
}
