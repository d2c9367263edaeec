/*
 * Builds NotificationListHandler objects on demand for Dagger, holding one Provider per
 * constructor argument. create() captures a NotificationProvider source and a PrivacyToolGate
 * source. Each get() asks both sources for a value and passes them to newInstance, which calls the
 * handler constructor. No handler is cached, so every get() yields a new handler.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.privacy.PrivacyToolGate;
import com.sollaren.androidremotecontrolmcp.services.notifications.NotificationProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationListHandler_Factory implements Factory<NotificationListHandler> {
  private final Provider<NotificationProvider> notificationProvider;

  private final Provider<PrivacyToolGate> privacyToolGateProvider;

  private NotificationListHandler_Factory(Provider<NotificationProvider> notificationProvider,
      Provider<PrivacyToolGate> privacyToolGateProvider) {
    this.notificationProvider = notificationProvider;
    this.privacyToolGateProvider = privacyToolGateProvider;
  }

  @Override
  public NotificationListHandler get() {
    // Arguments are fetched in constructor order, the notification source first and then the
    // privacy gate.
    return newInstance(notificationProvider.get(), privacyToolGateProvider.get());
  }

  public static NotificationListHandler_Factory create(
      Provider<NotificationProvider> notificationProvider,
      Provider<PrivacyToolGate> privacyToolGateProvider) {
    return new NotificationListHandler_Factory(notificationProvider, privacyToolGateProvider);
  }

  public static NotificationListHandler newInstance(NotificationProvider notificationProvider,
      PrivacyToolGate privacyToolGate) {
    return new NotificationListHandler(notificationProvider, privacyToolGate);
  }
}
