/*
 * Builds McpToolRegistration objects from nine providers. A caller makes the factory once with
 * create. Each get call reads every provider and passes the results to newInstance, which calls
 * the McpToolRegistration constructor. Because newInstance always uses new, each get returns a
 * fresh registration, and sharing one instance is left to whatever holds this factory.
 */
package com.sollaren.androidremotecontrolmcp.services.mcp;

import android.content.Context;

import com.sollaren.androidremotecontrolmcp.data.repository.ServerLogRepository;
import com.sollaren.androidremotecontrolmcp.mcp.InFlightToolCalls;
import com.sollaren.androidremotecontrolmcp.services.update.SelfUpdateManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Five of the nine providers supply bundles rather than single services: AccessibilityToolDeps,
 * ScreenToolDeps, PrivacyToolDeps, DeviceToolDeps and InboxToolDeps. ScreenToolDeps and
 * PrivacyToolDeps are assembled by ScreenToolDeps_Factory and PrivacyToolDeps_Factory.
 */
public final class McpToolRegistration_Factory implements Factory<McpToolRegistration> {
  private final Provider<ServerLogRepository> serverLogRepositoryProvider;

  private final Provider<InFlightToolCalls> inFlightToolCallsProvider;

  private final Provider<AccessibilityToolDeps> accessibilityProvider;

  private final Provider<ScreenToolDeps> screenProvider;

  private final Provider<PrivacyToolDeps> privacyProvider;

  private final Provider<DeviceToolDeps> deviceProvider;

  private final Provider<InboxToolDeps> inboxProvider;

  private final Provider<SelfUpdateManager> selfUpdateManagerProvider;

  private final Provider<Context> appContextProvider;

  private McpToolRegistration_Factory(Provider<ServerLogRepository> serverLogRepositoryProvider,
      Provider<InFlightToolCalls> inFlightToolCallsProvider,
      Provider<AccessibilityToolDeps> accessibilityProvider,
      Provider<ScreenToolDeps> screenProvider, Provider<PrivacyToolDeps> privacyProvider,
      Provider<DeviceToolDeps> deviceProvider, Provider<InboxToolDeps> inboxProvider,
      Provider<SelfUpdateManager> selfUpdateManagerProvider,
      Provider<Context> appContextProvider) {
    this.serverLogRepositoryProvider = serverLogRepositoryProvider;
    this.inFlightToolCallsProvider = inFlightToolCallsProvider;
    this.accessibilityProvider = accessibilityProvider;
    this.screenProvider = screenProvider;
    this.privacyProvider = privacyProvider;
    this.deviceProvider = deviceProvider;
    this.inboxProvider = inboxProvider;
    this.selfUpdateManagerProvider = selfUpdateManagerProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public McpToolRegistration get() {
    // Calls all nine get methods, left to right, before the constructor runs; if one throws, no
    // registration is built, although values may already have been fetched from the earlier
    // providers.
    return newInstance(serverLogRepositoryProvider.get(), inFlightToolCallsProvider.get(), accessibilityProvider.get(), screenProvider.get(), privacyProvider.get(), deviceProvider.get(), inboxProvider.get(), selfUpdateManagerProvider.get(), appContextProvider.get());
  }

  public static McpToolRegistration_Factory create(
      Provider<ServerLogRepository> serverLogRepositoryProvider,
      Provider<InFlightToolCalls> inFlightToolCallsProvider,
      Provider<AccessibilityToolDeps> accessibilityProvider,
      Provider<ScreenToolDeps> screenProvider, Provider<PrivacyToolDeps> privacyProvider,
      Provider<DeviceToolDeps> deviceProvider, Provider<InboxToolDeps> inboxProvider,
      Provider<SelfUpdateManager> selfUpdateManagerProvider,
      Provider<Context> appContextProvider) {
    return new McpToolRegistration_Factory(serverLogRepositoryProvider, inFlightToolCallsProvider, accessibilityProvider, screenProvider, privacyProvider, deviceProvider, inboxProvider, selfUpdateManagerProvider, appContextProvider);
  }

  /**
   * Argument order must match the McpToolRegistration constructor; the nine types all differ, so a
   * misordered call fails to compile. No null checks are made here.
   */
  public static McpToolRegistration newInstance(ServerLogRepository serverLogRepository,
      InFlightToolCalls inFlightToolCalls, AccessibilityToolDeps accessibilityToolDeps,
      ScreenToolDeps screenToolDeps, PrivacyToolDeps privacyToolDeps, DeviceToolDeps deviceToolDeps,
      InboxToolDeps inboxToolDeps, SelfUpdateManager selfUpdateManager, Context appContext) {
    return new McpToolRegistration(serverLogRepository, inFlightToolCalls, accessibilityToolDeps, screenToolDeps, privacyToolDeps, deviceToolDeps, inboxToolDeps, selfUpdateManager, appContext);
  }
}
