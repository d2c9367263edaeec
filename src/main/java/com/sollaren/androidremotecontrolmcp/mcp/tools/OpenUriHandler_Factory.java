/*
 * Supplies OpenUriHandler objects to Dagger from one IntentDispatcher source set by create(). Each
 * get() reads that source and passes the value to newInstance, which builds a new handler on every
 * call.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.intents.IntentDispatcher;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OpenUriHandler_Factory implements Factory<OpenUriHandler> {
  private final Provider<IntentDispatcher> intentDispatcherProvider;

  private OpenUriHandler_Factory(Provider<IntentDispatcher> intentDispatcherProvider) {
    this.intentDispatcherProvider = intentDispatcherProvider;
  }

  @Override
  public OpenUriHandler get() {
    return newInstance(intentDispatcherProvider.get());
  }

  public static OpenUriHandler_Factory create(
      Provider<IntentDispatcher> intentDispatcherProvider) {
    return new OpenUriHandler_Factory(intentDispatcherProvider);
  }

  public static OpenUriHandler newInstance(IntentDispatcher intentDispatcher) {
    // Usable without the factory when an IntentDispatcher is already at hand.
    return new OpenUriHandler(intentDispatcher);
  }
}
