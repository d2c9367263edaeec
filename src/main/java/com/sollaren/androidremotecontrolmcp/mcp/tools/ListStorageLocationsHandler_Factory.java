/*
 * Creates ListStorageLocationsHandler objects for Dagger from a single StorageLocationProvider
 * supplier, which create stores and each get() call resolves once before passing the result to
 * newInstance for construction.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.storage.StorageLocationProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ListStorageLocationsHandler_Factory implements Factory<ListStorageLocationsHandler> {
  private final Provider<StorageLocationProvider> storageLocationProvider;

  private ListStorageLocationsHandler_Factory(
      Provider<StorageLocationProvider> storageLocationProvider) {
    this.storageLocationProvider = storageLocationProvider;
  }

  @Override
  public ListStorageLocationsHandler get() {
    // Each call yields a new handler; whether handlers share one StorageLocationProvider depends
    // on what the supplied Provider returns.
    return newInstance(storageLocationProvider.get());
  }

  public static ListStorageLocationsHandler_Factory create(
      Provider<StorageLocationProvider> storageLocationProvider) {
    return new ListStorageLocationsHandler_Factory(storageLocationProvider);
  }

  public static ListStorageLocationsHandler newInstance(
      StorageLocationProvider storageLocationProvider) {
    return new ListStorageLocationsHandler(storageLocationProvider);
  }
}
