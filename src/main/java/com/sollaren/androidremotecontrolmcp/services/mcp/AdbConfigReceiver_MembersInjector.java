/*
 * Fills the four dependency fields of an AdbConfigReceiver that already exists: settings, storage
 * location, server log and tunnel enrollment. create collects one provider per dependency.
 * injectMembers asks each provider for a value and hands it to a matching public static setter,
 * which writes the receiver's field directly. Those fields must therefore be reachable from this
 * package.
 */
package com.sollaren.androidremotecontrolmcp.services.mcp;

import com.sollaren.androidremotecontrolmcp.data.repository.ServerLogRepository;
import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository;
import com.sollaren.androidremotecontrolmcp.services.storage.StorageLocationProvider;
import com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel.ArcTunnelEnrollment;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class AdbConfigReceiver_MembersInjector implements MembersInjector<AdbConfigReceiver> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  /**
   * This field holds a Provider for StorageLocationProvider, while the receiver's field of the
   * same name holds a StorageLocationProvider value.
   */
  private final Provider<StorageLocationProvider> storageLocationProvider;

  private final Provider<ServerLogRepository> serverLogRepositoryProvider;

  private final Provider<ArcTunnelEnrollment> arcTunnelEnrollmentProvider;

  /**
   * Private; create takes the four providers in the same order and is the only way in.
   */
  private AdbConfigReceiver_MembersInjector(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<StorageLocationProvider> storageLocationProvider,
      Provider<ServerLogRepository> serverLogRepositoryProvider,
      Provider<ArcTunnelEnrollment> arcTunnelEnrollmentProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.storageLocationProvider = storageLocationProvider;
    this.serverLogRepositoryProvider = serverLogRepositoryProvider;
    this.arcTunnelEnrollmentProvider = arcTunnelEnrollmentProvider;
  }

  @Override
  public void injectMembers(AdbConfigReceiver instance) {
    // Fields are set in order: settings, storage location, server log, tunnel enrollment. Each
    // provider is asked for a value once per call.
    injectSettingsRepository(instance, settingsRepositoryProvider.get());
    injectStorageLocationProvider(instance, storageLocationProvider.get());
    injectServerLogRepository(instance, serverLogRepositoryProvider.get());
    injectArcTunnelEnrollment(instance, arcTunnelEnrollmentProvider.get());
  }

  public static MembersInjector<AdbConfigReceiver> create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<StorageLocationProvider> storageLocationProvider,
      Provider<ServerLogRepository> serverLogRepositoryProvider,
      Provider<ArcTunnelEnrollment> arcTunnelEnrollmentProvider) {
    return new AdbConfigReceiver_MembersInjector(settingsRepositoryProvider, storageLocationProvider, serverLogRepositoryProvider, arcTunnelEnrollmentProvider);
  }

  /**
   * Like the other setters, this stores the argument without checks, so a null value is kept as
   * given.
   */
  public static void injectSettingsRepository(AdbConfigReceiver instance,
      SettingsRepository settingsRepository) {
    instance.settingsRepository = settingsRepository;
  }

  public static void injectStorageLocationProvider(AdbConfigReceiver instance,
      StorageLocationProvider storageLocationProvider) {
    instance.storageLocationProvider = storageLocationProvider;
  }

  public static void injectServerLogRepository(AdbConfigReceiver instance,
      ServerLogRepository serverLogRepository) {
    instance.serverLogRepository = serverLogRepository;
  }

  /**
   * The tunnel enrollment is the last field injectMembers fills.
   */
  public static void injectArcTunnelEnrollment(AdbConfigReceiver instance,
      ArcTunnelEnrollment arcTunnelEnrollment) {
    instance.arcTunnelEnrollment = arcTunnelEnrollment;
  }
}
