/*
 * Builds InboxToolDeps from three services: notifications, the shared-content inbox and ephemeral
 * file links. create stores one provider for each. Each get call takes a value from every provider
 * and passes the three to newInstance, which calls the InboxToolDeps constructor.
 */
package com.sollaren.androidremotecontrolmcp.services.mcp;

import com.sollaren.androidremotecontrolmcp.services.notifications.NotificationProvider;
import com.sollaren.androidremotecontrolmcp.services.sharing.EphemeralFileLinkService;
import com.sollaren.androidremotecontrolmcp.services.sharing.SharedContentInbox;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class InboxToolDeps_Factory implements Factory<InboxToolDeps> {
  /**
   * Holds a Provider whose values are NotificationProvider objects; the same name in newInstance
   * refers to the NotificationProvider value itself.
   */
  private final Provider<NotificationProvider> notificationProvider;

  private final Provider<SharedContentInbox> sharedContentInboxProvider;

  private final Provider<EphemeralFileLinkService> ephemeralFileLinkServiceProvider;

  private InboxToolDeps_Factory(Provider<NotificationProvider> notificationProvider,
      Provider<SharedContentInbox> sharedContentInboxProvider,
      Provider<EphemeralFileLinkService> ephemeralFileLinkServiceProvider) {
    this.notificationProvider = notificationProvider;
    this.sharedContentInboxProvider = sharedContentInboxProvider;
    this.ephemeralFileLinkServiceProvider = ephemeralFileLinkServiceProvider;
  }

  @Override
  public InboxToolDeps get() {
    // Queries the notification, inbox and link-service providers in that order, which matches the
    // constructor's parameter order, every time get is called.
    return newInstance(notificationProvider.get(), sharedContentInboxProvider.get(), ephemeralFileLinkServiceProvider.get());
  }

  public static InboxToolDeps_Factory create(
      Provider<NotificationProvider> notificationProvider,
      Provider<SharedContentInbox> sharedContentInboxProvider,
      Provider<EphemeralFileLinkService> ephemeralFileLinkServiceProvider) {
    return new InboxToolDeps_Factory(notificationProvider, sharedContentInboxProvider, ephemeralFileLinkServiceProvider);
  }

  /**
   * Static, so the three services can be combined without going through the providers.
   */
  public static InboxToolDeps newInstance(NotificationProvider notificationProvider,
      SharedContentInbox sharedContentInbox,
      EphemeralFileLinkService ephemeralFileLinkService) {
    return new InboxToolDeps(notificationProvider, sharedContentInbox, ephemeralFileLinkService);
  }
}
