/*
 * Fills in the five dependency fields of an EventChannelService that already exists, instead of
 * passing them to its constructor. create collects one provider per dependency. injectMembers asks
 * each provider for a value and hands it to a matching static setter, which assigns the field on
 * the instance directly. Those fields therefore have to be visible from this package. The setters
 * are public, so one field can also be set alone without going through injectMembers.
 */
package com.sollaren.androidremotecontrolmcp.services.channel;

import com.sollaren.androidremotecontrolmcp.data.repository.ServerLogRepository;
import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository;
import com.sollaren.androidremotecontrolmcp.privacy.PrivacyToolGate;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class EventChannelService_MembersInjector implements MembersInjector<EventChannelService> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<EventDispatcher> eventDispatcherProvider;

  private final Provider<GeofenceChannelController> geofenceControllerProvider;

  private final Provider<ServerLogRepository> serverLogRepositoryProvider;

  private final Provider<PrivacyToolGate> privacyToolGateProvider;

  /**
   * Private; callers go through create, which takes the five providers in the same order.
   */
  private EventChannelService_MembersInjector(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<EventDispatcher> eventDispatcherProvider,
      Provider<GeofenceChannelController> geofenceControllerProvider,
      Provider<ServerLogRepository> serverLogRepositoryProvider,
      Provider<PrivacyToolGate> privacyToolGateProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.eventDispatcherProvider = eventDispatcherProvider;
    this.geofenceControllerProvider = geofenceControllerProvider;
    this.serverLogRepositoryProvider = serverLogRepositoryProvider;
    this.privacyToolGateProvider = privacyToolGateProvider;
  }

  /**
   * Until this runs, the five fields of the service hold whatever the service itself put there.
   */
  @Override
  public void injectMembers(EventChannelService instance) {
    // Fields are written in a fixed order: settings, event dispatcher, geofence controller, server
    // log, privacy gate. Each provider's get is called once per injectMembers call.
    injectSettingsRepository(instance, settingsRepositoryProvider.get());
    injectEventDispatcher(instance, eventDispatcherProvider.get());
    injectGeofenceController(instance, geofenceControllerProvider.get());
    injectServerLogRepository(instance, serverLogRepositoryProvider.get());
    injectPrivacyToolGate(instance, privacyToolGateProvider.get());
  }

  public static MembersInjector<EventChannelService> create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<EventDispatcher> eventDispatcherProvider,
      Provider<GeofenceChannelController> geofenceControllerProvider,
      Provider<ServerLogRepository> serverLogRepositoryProvider,
      Provider<PrivacyToolGate> privacyToolGateProvider) {
    return new EventChannelService_MembersInjector(settingsRepositoryProvider, eventDispatcherProvider, geofenceControllerProvider, serverLogRepositoryProvider, privacyToolGateProvider);
  }

  /**
   * Each static setter stores its argument with no check, so a null value ends up in the field as
   * is.
   */
  public static void injectSettingsRepository(EventChannelService instance,
      SettingsRepository settingsRepository) {
    instance.settingsRepository = settingsRepository;
  }

  public static void injectEventDispatcher(EventChannelService instance,
      EventDispatcher eventDispatcher) {
    instance.eventDispatcher = eventDispatcher;
  }

  /**
   * The parameter type is GeofenceChannelController; which implementation arrives depends on the
   * provider passed to create.
   */
  public static void injectGeofenceController(EventChannelService instance,
      GeofenceChannelController geofenceController) {
    instance.geofenceController = geofenceController;
  }

  public static void injectServerLogRepository(EventChannelService instance,
      ServerLogRepository serverLogRepository) {
    instance.serverLogRepository = serverLogRepository;
  }

  /**
   * The last setter run by injectMembers; the privacy gate is assigned only after the other four
   * fields are in place.
   */
  public static void injectPrivacyToolGate(EventChannelService instance,
      PrivacyToolGate privacyToolGate) {
    instance.privacyToolGate = privacyToolGate;
  }
}
