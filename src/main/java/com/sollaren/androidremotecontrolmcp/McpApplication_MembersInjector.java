package com.sollaren.androidremotecontrolmcp;

import androidx.hilt.work.HiltWorkerFactory;

import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository;
import com.sollaren.androidremotecontrolmcp.services.apps.AppIconCache;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Assigns McpApplication's injected fields directly, so those fields must stay visible to this
 * package.
 */
public final class McpApplication_MembersInjector implements MembersInjector<McpApplication> {
  private final Provider<AppIconCache> appIconCacheProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private McpApplication_MembersInjector(Provider<AppIconCache> appIconCacheProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    this.appIconCacheProvider = appIconCacheProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.workerFactoryProvider = workerFactoryProvider;
  }

  @Override
  public void injectMembers(McpApplication instance) {
    // Each get() resolves its dependency at injection time, in this order. A provider that throws
    // leaves the later fields unset.
    injectAppIconCache(instance, appIconCacheProvider.get());
    injectSettingsRepository(instance, settingsRepositoryProvider.get());
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  public static MembersInjector<McpApplication> create(Provider<AppIconCache> appIconCacheProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    return new McpApplication_MembersInjector(appIconCacheProvider, settingsRepositoryProvider, workerFactoryProvider);
  }

  /**
   * These static setters let a component assign a single field without building a full injector.
   */
  public static void injectAppIconCache(McpApplication instance, AppIconCache appIconCache) {
    instance.appIconCache = appIconCache;
  }

  public static void injectSettingsRepository(McpApplication instance,
      SettingsRepository settingsRepository) {
    instance.settingsRepository = settingsRepository;
  }

  public static void injectWorkerFactory(McpApplication instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }
}
