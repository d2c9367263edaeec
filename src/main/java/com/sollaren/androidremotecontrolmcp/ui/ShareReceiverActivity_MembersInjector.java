/*
 * Fills the inbox field of a ShareReceiverActivity with a SharedContentInbox taken from a
 * provider. injectMembers resolves the provider and delegates to the static injectInbox, which
 * assigns the field directly.
 */
package com.sollaren.androidremotecontrolmcp.ui;

import com.sollaren.androidremotecontrolmcp.services.sharing.SharedContentInbox;

import dagger.MembersInjector;
import dagger.internal.Provider;

@SuppressWarnings({
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class ShareReceiverActivity_MembersInjector implements MembersInjector<ShareReceiverActivity> {
  private final Provider<SharedContentInbox> inboxProvider;

  private ShareReceiverActivity_MembersInjector(Provider<SharedContentInbox> inboxProvider) {
    this.inboxProvider = inboxProvider;
  }

  @Override
  public void injectMembers(ShareReceiverActivity instance) {
    // The inbox is resolved on every injection, so the activity holds whatever instance the
    // binding supplies at that moment.
    injectInbox(instance, inboxProvider.get());
  }

  public static MembersInjector<ShareReceiverActivity> create(
      Provider<SharedContentInbox> inboxProvider) {
    return new ShareReceiverActivity_MembersInjector(inboxProvider);
  }

  public static void injectInbox(ShareReceiverActivity instance, SharedContentInbox inbox) {
    // A direct field write, so the field must stay visible to this package.
    instance.inbox = inbox;
  }
}
