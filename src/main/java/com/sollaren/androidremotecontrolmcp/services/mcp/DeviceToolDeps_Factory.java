/*
 * Builds DeviceToolDeps, which groups six device-level services: storage locations, file
 * operations, app management, camera, intent dispatch and location. create stores one provider for
 * each. Each get call takes a value from every provider and passes the six to newInstance, which
 * calls the DeviceToolDeps constructor. The static newInstance can also be used directly when the
 * six values are already at hand.
 */
package com.sollaren.androidremotecontrolmcp.services.mcp;

import com.sollaren.androidremotecontrolmcp.services.apps.AppManager;
import com.sollaren.androidremotecontrolmcp.services.camera.CameraProvider;
import com.sollaren.androidremotecontrolmcp.services.intents.IntentDispatcher;
import com.sollaren.androidremotecontrolmcp.services.location.LocationProvider;
import com.sollaren.androidremotecontrolmcp.services.storage.FileOperationProvider;
import com.sollaren.androidremotecontrolmcp.services.storage.StorageLocationProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DeviceToolDeps_Factory implements Factory<DeviceToolDeps> {
  /**
   * Here storageLocationProvider, fileOperationProvider, cameraProvider and locationProvider are
   * Providers that yield service objects whose type names also end in Provider. In newInstance the
   * same names refer to the service objects themselves.
   */
  private final Provider<StorageLocationProvider> storageLocationProvider;

  private final Provider<FileOperationProvider> fileOperationProvider;

  private final Provider<AppManager> appManagerProvider;

  private final Provider<CameraProvider> cameraProvider;

  private final Provider<IntentDispatcher> intentDispatcherProvider;

  private final Provider<LocationProvider> locationProvider;

  /**
   * Private; create passes the six providers through in the same order.
   */
  private DeviceToolDeps_Factory(Provider<StorageLocationProvider> storageLocationProvider,
      Provider<FileOperationProvider> fileOperationProvider,
      Provider<AppManager> appManagerProvider, Provider<CameraProvider> cameraProvider,
      Provider<IntentDispatcher> intentDispatcherProvider,
      Provider<LocationProvider> locationProvider) {
    this.storageLocationProvider = storageLocationProvider;
    this.fileOperationProvider = fileOperationProvider;
    this.appManagerProvider = appManagerProvider;
    this.cameraProvider = cameraProvider;
    this.intentDispatcherProvider = intentDispatcherProvider;
    this.locationProvider = locationProvider;
  }

  @Override
  public DeviceToolDeps get() {
    // Fetch order follows the constructor: storage, file operations, app manager, camera, intent
    // dispatcher, location. Every provider is called on each get.
    return newInstance(storageLocationProvider.get(), fileOperationProvider.get(), appManagerProvider.get(), cameraProvider.get(), intentDispatcherProvider.get(), locationProvider.get());
  }

  public static DeviceToolDeps_Factory create(
      Provider<StorageLocationProvider> storageLocationProvider,
      Provider<FileOperationProvider> fileOperationProvider,
      Provider<AppManager> appManagerProvider, Provider<CameraProvider> cameraProvider,
      Provider<IntentDispatcher> intentDispatcherProvider,
      Provider<LocationProvider> locationProvider) {
    return new DeviceToolDeps_Factory(storageLocationProvider, fileOperationProvider, appManagerProvider, cameraProvider, intentDispatcherProvider, locationProvider);
  }

  /**
   * Arguments must keep this order to line up with the DeviceToolDeps constructor.
   */
  public static DeviceToolDeps newInstance(StorageLocationProvider storageLocationProvider,
      FileOperationProvider fileOperationProvider, AppManager appManager,
      CameraProvider cameraProvider, IntentDispatcher intentDispatcher,
      LocationProvider locationProvider) {
    return new DeviceToolDeps(storageLocationProvider, fileOperationProvider, appManager, cameraProvider, intentDispatcher, locationProvider);
  }
}
