/*
 * Fills the enrollment and settingsRepository fields of an already constructed
 * ArcTunnelEnrollService. injectMembers resolves both providers and writes the values through the
 * two static setters. Those setters assign the fields directly from another class, so the fields
 * cannot be private.
 */
package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel;

import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ArcTunnelEnrollService_MembersInjector implements MembersInjector<ArcTunnelEnrollService> {
  private final Provider<ArcTunnelEnrollment> enrollmentProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private ArcTunnelEnrollService_MembersInjector(Provider<ArcTunnelEnrollment> enrollmentProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.enrollmentProvider = enrollmentProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  public static MembersInjector<ArcTunnelEnrollService> create(
      Provider<ArcTunnelEnrollment> enrollmentProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new ArcTunnelEnrollService_MembersInjector(enrollmentProvider, settingsRepositoryProvider);
  }

  @Override
  public void injectMembers(ArcTunnelEnrollService instance) {
    // Enrollment is set before the settings repository. Each call fetches values from the
    // providers again, so injecting the same service twice replaces both fields.
    injectEnrollment(instance, enrollmentProvider.get());
    injectSettingsRepository(instance, settingsRepositoryProvider.get());
  }

  /**
   * Static so code that already holds an ArcTunnelEnrollment can set the field without going
   * through a provider.
   */
  public static void injectEnrollment(ArcTunnelEnrollService instance,
      ArcTunnelEnrollment enrollment) {
    instance.enrollment = enrollment;
  }

  public static void injectSettingsRepository(ArcTunnelEnrollService instance,
      SettingsRepository settingsRepository) {
    instance.settingsRepository = settingsRepository;
  }
}
