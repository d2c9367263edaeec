/*
 * Supplies SendIntentHandler instances from an IntentDispatcher provider. create builds the
 * factory, and get fetches the dispatcher and hands it to newInstance.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.intents.IntentDispatcher;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SendIntentHandler_Factory implements Factory<SendIntentHandler> {
  private final Provider<IntentDispatcher> intentDispatcherProvider;

  private SendIntentHandler_Factory(Provider<IntentDispatcher> intentDispatcherProvider) {
    this.intentDispatcherProvider = intentDispatcherProvider;
  }

  @Override
  public SendIntentHandler get() {
    // A new handler is built on each call. A null provider passed to create only surfaces here, as
    // a NullPointerException.
    return newInstance(intentDispatcherProvider.get());
  }

  public static SendIntentHandler_Factory create(
      Provider<IntentDispatcher> intentDispatcherProvider) {
    return new SendIntentHandler_Factory(intentDispatcherProvider);
  }

  /**
   * Builds a handler directly from a dispatcher, bypassing the provider.
   */
  public static SendIntentHandler newInstance(IntentDispatcher intentDispatcher) {
    return new SendIntentHandler(intentDispatcher);
  }
}
