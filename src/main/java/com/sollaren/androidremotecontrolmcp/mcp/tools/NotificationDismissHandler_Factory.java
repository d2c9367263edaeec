/*
 * Creates NotificationDismissHandler objects for Dagger from one NotificationProvider supplier,
 * stored by create and resolved once per get() call before newInstance runs the handler's
 * constructor.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.notifications.NotificationProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationDismissHandler_Factory implements Factory<NotificationDismissHandler> {
  private final Provider<NotificationProvider> notificationProvider;

  /**
   * Private so the factory is only obtained through create. The supplier is not checked for null,
   * so a null one fails only once get() calls it.
   */
  private NotificationDismissHandler_Factory(
      Provider<NotificationProvider> notificationProvider) {
    this.notificationProvider = notificationProvider;
  }

  @Override
  public NotificationDismissHandler get() {
    return newInstance(notificationProvider.get());
  }

  public static NotificationDismissHandler_Factory create(
      Provider<NotificationProvider> notificationProvider) {
    return new NotificationDismissHandler_Factory(notificationProvider);
  }

  public static NotificationDismissHandler newInstance(NotificationProvider notificationProvider) {
    return new NotificationDismissHandler(notificationProvider);
  }
}
