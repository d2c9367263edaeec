/*
 * Fills the nineteen dependency fields of an McpServerService by writing each field directly. A
 * caller builds the injector once through create, passing one Dagger Provider per dependency, and
 * then calls injectMembers for each service object. That method asks every provider for a value
 * and hands it to the matching static setter. The static setters are the only code here that
 * touches the service, and they can also be called on their own to set a single field. The
 * providers are stored and read again on each injection, so no value is fetched when the injector
 * is built.
 */
package com.sollaren.androidremotecontrolmcp.services.mcp;

import com.sollaren.androidremotecontrolmcp.data.repository.OAuthClientRepository;
import com.sollaren.androidremotecontrolmcp.data.repository.ServerLogRepository;
import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository;
import com.sollaren.androidremotecontrolmcp.geo.GeoIpResolver;
import com.sollaren.androidremotecontrolmcp.mcp.CertificateManager;
import com.sollaren.androidremotecontrolmcp.mcp.InFlightToolCalls;
import com.sollaren.androidremotecontrolmcp.mcp.McpClientPresence;
import com.sollaren.androidremotecontrolmcp.mcp.McpListenerRules;
import com.sollaren.androidremotecontrolmcp.mcp.oauth.AuthorizationCodeStore;
import com.sollaren.androidremotecontrolmcp.mcp.oauth.JwtTokenService;
import com.sollaren.androidremotecontrolmcp.mcp.oauth.OAuthApprovalCoordinator;
import com.sollaren.androidremotecontrolmcp.privacy.PrivacyModeManager;
import com.sollaren.androidremotecontrolmcp.privacy.PseudonymStore;
import com.sollaren.androidremotecontrolmcp.privacy.ner.NerCache;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ScreenStateSnapshotCache;
import com.sollaren.androidremotecontrolmcp.services.hub.TunnelRegistrar;
import com.sollaren.androidremotecontrolmcp.services.sharing.EphemeralFileLinkService;
import com.sollaren.androidremotecontrolmcp.services.tunnel.TunnelManager;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Holds one provider per field of McpServerService; the provider fields are final, so one injector
 * keeps the same providers and can serve any number of service objects.
 */
public final class McpServerService_MembersInjector implements MembersInjector<McpServerService> {
  /**
   * Read once per injectMembers call; whether each call yields the same SettingsRepository or a
   * new one is decided by the provider passed in, not here.
   */
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<CertificateManager> certificateManagerProvider;

  private final Provider<TunnelManager> tunnelManagerProvider;

  private final Provider<McpToolRegistration> toolRegistrationProvider;

  /**
   * InFlightToolCalls and ServerLogRepository are also constructor arguments of
   * McpToolRegistration, so whether the service and its tool registration see the same instances
   * depends on how those two providers are bound.
   */
  private final Provider<InFlightToolCalls> inFlightToolCallsProvider;

  private final Provider<McpClientPresence> mcpClientPresenceProvider;

  private final Provider<TunnelRegistrar> tunnelRegistrarProvider;

  private final Provider<McpListenerRules> listenerRulesProvider;

  /**
   * ScreenStateSnapshotCache is also passed to ScreenToolDeps; the service and those screen tools
   * share one cache only if the providers behind both return a single instance.
   */
  private final Provider<ScreenStateSnapshotCache> screenStateSnapshotCacheProvider;

  private final Provider<EphemeralFileLinkService> ephemeralFileLinkServiceProvider;

  private final Provider<JwtTokenService> jwtTokenServiceProvider;

  private final Provider<OAuthClientRepository> oauthClientRepositoryProvider;

  private final Provider<AuthorizationCodeStore> authorizationCodeStoreProvider;

  private final Provider<OAuthApprovalCoordinator> approvalCoordinatorProvider;

  private final Provider<GeoIpResolver> geoIpResolverProvider;

  private final Provider<ServerLogRepository> serverLogRepositoryProvider;

  private final Provider<PrivacyModeManager> privacyModeManagerProvider;

  private final Provider<PseudonymStore> pseudonymStoreProvider;

  private final Provider<NerCache> nerCacheProvider;

  /**
   * Private, so create is the only way to obtain an injector. No argument is checked for null; a
   * null provider fails, with a NullPointerException, only when injectMembers reaches its get
   * call.
   */
  private McpServerService_MembersInjector(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<CertificateManager> certificateManagerProvider,
      Provider<TunnelManager> tunnelManagerProvider,
      Provider<McpToolRegistration> toolRegistrationProvider,
      Provider<InFlightToolCalls> inFlightToolCallsProvider,
      Provider<McpClientPresence> mcpClientPresenceProvider,
      Provider<TunnelRegistrar> tunnelRegistrarProvider,
      Provider<McpListenerRules> listenerRulesProvider,
      Provider<ScreenStateSnapshotCache> screenStateSnapshotCacheProvider,
      Provider<EphemeralFileLinkService> ephemeralFileLinkServiceProvider,
      Provider<JwtTokenService> jwtTokenServiceProvider,
      Provider<OAuthClientRepository> oauthClientRepositoryProvider,
      Provider<AuthorizationCodeStore> authorizationCodeStoreProvider,
      Provider<OAuthApprovalCoordinator> approvalCoordinatorProvider,
      Provider<GeoIpResolver> geoIpResolverProvider,
      Provider<ServerLogRepository> serverLogRepositoryProvider,
      Provider<PrivacyModeManager> privacyModeManagerProvider,
      Provider<PseudonymStore> pseudonymStoreProvider,
      Provider<NerCache> nerCacheProvider) {
    // Only stores the providers; no dependency is created or fetched until injectMembers runs.
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.certificateManagerProvider = certificateManagerProvider;
    this.tunnelManagerProvider = tunnelManagerProvider;
    this.toolRegistrationProvider = toolRegistrationProvider;
    this.inFlightToolCallsProvider = inFlightToolCallsProvider;
    this.mcpClientPresenceProvider = mcpClientPresenceProvider;
    this.tunnelRegistrarProvider = tunnelRegistrarProvider;
    this.listenerRulesProvider = listenerRulesProvider;
    this.screenStateSnapshotCacheProvider = screenStateSnapshotCacheProvider;
    this.ephemeralFileLinkServiceProvider = ephemeralFileLinkServiceProvider;
    this.jwtTokenServiceProvider = jwtTokenServiceProvider;
    this.oauthClientRepositoryProvider = oauthClientRepositoryProvider;
    this.authorizationCodeStoreProvider = authorizationCodeStoreProvider;
    this.approvalCoordinatorProvider = approvalCoordinatorProvider;
    this.geoIpResolverProvider = geoIpResolverProvider;
    this.serverLogRepositoryProvider = serverLogRepositoryProvider;
    this.privacyModeManagerProvider = privacyModeManagerProvider;
    this.pseudonymStoreProvider = pseudonymStoreProvider;
    this.nerCacheProvider = nerCacheProvider;
  }

  /**
   * Fetches and writes all nineteen fields in a fixed order, from settingsRepository down to
   * nerCache. Nothing is rolled back: if the fifth provider's get throws, the first four fields
   * are already set and the remaining fifteen stay as they were. Calling it twice on one object
   * fetches nineteen more values and overwrites every field.
   */
  @Override
  public void injectMembers(McpServerService instance) {
    // The provider is read before the setter runs, so with a null instance this first get still
    // happens, and the NullPointerException comes from the field write in
    // injectSettingsRepository.
    injectSettingsRepository(instance, settingsRepositoryProvider.get());
    injectCertificateManager(instance, certificateManagerProvider.get());
    injectTunnelManager(instance, tunnelManagerProvider.get());
    injectToolRegistration(instance, toolRegistrationProvider.get());
    injectInFlightToolCalls(instance, inFlightToolCallsProvider.get());
    injectMcpClientPresence(instance, mcpClientPresenceProvider.get());
    injectTunnelRegistrar(instance, tunnelRegistrarProvider.get());
    injectListenerRules(instance, listenerRulesProvider.get());
    injectScreenStateSnapshotCache(instance, screenStateSnapshotCacheProvider.get());
    injectEphemeralFileLinkService(instance, ephemeralFileLinkServiceProvider.get());
    injectJwtTokenService(instance, jwtTokenServiceProvider.get());
    injectOauthClientRepository(instance, oauthClientRepositoryProvider.get());
    injectAuthorizationCodeStore(instance, authorizationCodeStoreProvider.get());
    injectApprovalCoordinator(instance, approvalCoordinatorProvider.get());
    injectGeoIpResolver(instance, geoIpResolverProvider.get());
    injectServerLogRepository(instance, serverLogRepositoryProvider.get());
    injectPrivacyModeManager(instance, privacyModeManagerProvider.get());
    injectPseudonymStore(instance, pseudonymStoreProvider.get());
    // No value is checked, so a provider that returns null leaves that field null without any
    // error here.
    injectNerCache(instance, nerCacheProvider.get());
  }

  /**
   * The only public way to build an injector; it takes the same nineteen providers as the
   * constructor and forwards them unchanged.
   */
  public static MembersInjector<McpServerService> create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<CertificateManager> certificateManagerProvider,
      Provider<TunnelManager> tunnelManagerProvider,
      Provider<McpToolRegistration> toolRegistrationProvider,
      Provider<InFlightToolCalls> inFlightToolCallsProvider,
      Provider<McpClientPresence> mcpClientPresenceProvider,
      Provider<TunnelRegistrar> tunnelRegistrarProvider,
      Provider<McpListenerRules> listenerRulesProvider,
      Provider<ScreenStateSnapshotCache> screenStateSnapshotCacheProvider,
      Provider<EphemeralFileLinkService> ephemeralFileLinkServiceProvider,
      Provider<JwtTokenService> jwtTokenServiceProvider,
      Provider<OAuthClientRepository> oauthClientRepositoryProvider,
      Provider<AuthorizationCodeStore> authorizationCodeStoreProvider,
      Provider<OAuthApprovalCoordinator> approvalCoordinatorProvider,
      Provider<GeoIpResolver> geoIpResolverProvider,
      Provider<ServerLogRepository> serverLogRepositoryProvider,
      Provider<PrivacyModeManager> privacyModeManagerProvider,
      Provider<PseudonymStore> pseudonymStoreProvider, Provider<NerCache> nerCacheProvider) {
    // Each provider type is distinct, so swapping two arguments in this call or in a caller of
    // create is a compile error rather than a silent miswiring.
    return new McpServerService_MembersInjector(settingsRepositoryProvider, certificateManagerProvider, tunnelManagerProvider, toolRegistrationProvider, inFlightToolCallsProvider, mcpClientPresenceProvider, tunnelRegistrarProvider, listenerRulesProvider, screenStateSnapshotCacheProvider, ephemeralFileLinkServiceProvider, jwtTokenServiceProvider, oauthClientRepositoryProvider, authorizationCodeStoreProvider, approvalCoordinatorProvider, geoIpResolverProvider, serverLogRepositoryProvider, privacyModeManagerProvider, pseudonymStoreProvider, nerCacheProvider);
  }

  /**
   * The static setters take the value directly instead of a provider, so a caller can set one
   * field on its own without building the injector.
   */
  public static void injectSettingsRepository(McpServerService instance,
      SettingsRepository settingsRepository) {
    // Writes the field directly, which requires McpServerService to make the field visible to this
    // package rather than keep it private.
    instance.settingsRepository = settingsRepository;
  }

  public static void injectCertificateManager(McpServerService instance,
      CertificateManager certificateManager) {
    instance.certificateManager = certificateManager;
  }

  /**
   * Like every setter here, it stores whatever it receives, null included, and returns nothing.
   */
  public static void injectTunnelManager(McpServerService instance, TunnelManager tunnelManager) {
    instance.tunnelManager = tunnelManager;
  }

  public static void injectToolRegistration(McpServerService instance,
      McpToolRegistration toolRegistration) {
    instance.toolRegistration = toolRegistration;
  }

  public static void injectInFlightToolCalls(McpServerService instance,
      InFlightToolCalls inFlightToolCalls) {
    instance.inFlightToolCalls = inFlightToolCalls;
  }

  public static void injectMcpClientPresence(McpServerService instance,
      McpClientPresence mcpClientPresence) {
    instance.mcpClientPresence = mcpClientPresence;
  }

  public static void injectTunnelRegistrar(McpServerService instance,
      TunnelRegistrar tunnelRegistrar) {
    instance.tunnelRegistrar = tunnelRegistrar;
  }

  /**
   * To add a dependency to the service, add a field, a constructor parameter and a create
   * parameter, a line in injectMembers and a setter like this one, all kept in step.
   */
  public static void injectListenerRules(McpServerService instance, McpListenerRules listenerRules) {
    instance.listenerRules = listenerRules;
  }

  public static void injectScreenStateSnapshotCache(McpServerService instance,
      ScreenStateSnapshotCache screenStateSnapshotCache) {
    instance.screenStateSnapshotCache = screenStateSnapshotCache;
  }

  public static void injectEphemeralFileLinkService(McpServerService instance,
      EphemeralFileLinkService ephemeralFileLinkService) {
    instance.ephemeralFileLinkService = ephemeralFileLinkService;
  }

  public static void injectJwtTokenService(McpServerService instance,
      JwtTokenService jwtTokenService) {
    instance.jwtTokenService = jwtTokenService;
  }

  public static void injectOauthClientRepository(McpServerService instance,
      OAuthClientRepository oauthClientRepository) {
    instance.oauthClientRepository = oauthClientRepository;
  }

  public static void injectAuthorizationCodeStore(McpServerService instance,
      AuthorizationCodeStore authorizationCodeStore) {
    instance.authorizationCodeStore = authorizationCodeStore;
  }

  /**
   * The approval coordinator, authorization code store, client repository and token service are
   * each written independently; this class links them only by their order of injection.
   */
  public static void injectApprovalCoordinator(McpServerService instance,
      OAuthApprovalCoordinator approvalCoordinator) {
    instance.approvalCoordinator = approvalCoordinator;
  }

  public static void injectGeoIpResolver(McpServerService instance, GeoIpResolver geoIpResolver) {
    instance.geoIpResolver = geoIpResolver;
  }

  public static void injectServerLogRepository(McpServerService instance,
      ServerLogRepository serverLogRepository) {
    instance.serverLogRepository = serverLogRepository;
  }

  public static void injectPrivacyModeManager(McpServerService instance,
      PrivacyModeManager privacyModeManager) {
    instance.privacyModeManager = privacyModeManager;
  }

  public static void injectPseudonymStore(McpServerService instance, PseudonymStore pseudonymStore) {
    instance.pseudonymStore = pseudonymStore;
  }

  public static void injectNerCache(McpServerService instance, NerCache nerCache) {
    instance.nerCache = nerCache;
  }
}
