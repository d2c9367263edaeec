/*
 * Creates NotificationActionHandler objects for Dagger from a single NotificationProvider
 * supplier. create stores it, and each get() resolves it once and passes the result to
 * newInstance, which constructs the handler.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.notifications.NotificationProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationActionHandler_Factory implements Factory<NotificationActionHandler> {
  /**
   * Holds the Dagger Provider for the NotificationProvider service, not the service itself; get()
   * unwraps it.
   */
  private final Provider<NotificationProvider> notificationProvider;

  private NotificationActionHandler_Factory(Provider<NotificationProvider> notificationProvider) {
    this.notificationProvider = notificationProvider;
  }

  @Override
  public NotificationActionHandler get() {
    return newInstance(notificationProvider.get());
  }

  public static NotificationActionHandler_Factory create(
      Provider<NotificationProvider> notificationProvider) {
    return new NotificationActionHandler_Factory(notificationProvider);
  }

  public static NotificationActionHandler newInstance(NotificationProvider notificationProvider) {
    return new NotificationActionHandler(notificationProvider);
  }
}
