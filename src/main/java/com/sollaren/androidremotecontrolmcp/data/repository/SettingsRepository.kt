package com.sollaren.androidremotecontrolmcp.data.repository

import com.sollaren.androidremotecontrolmcp.data.model.AvailableUpdate
import com.sollaren.androidremotecontrolmcp.data.model.BindingAddress
import com.sollaren.androidremotecontrolmcp.data.model.BuiltinPermissions
import com.sollaren.androidremotecontrolmcp.data.model.CertificateSource
import com.sollaren.androidremotecontrolmcp.data.model.CloudflareTunnelMode
import com.sollaren.androidremotecontrolmcp.data.model.PrivacyModeConfig
import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig
import com.sollaren.androidremotecontrolmcp.data.model.ToolPermissionsConfig
import com.sollaren.androidremotecontrolmcp.data.model.TunnelProviderType
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.Serializable

/**
 * The app's settings. The event channel, ARC tunnel and download settings come from their
 * segregated interfaces; everything else is read as a [ServerConfig] snapshot or its own flow.
 */
interface SettingsRepository : EventChannelSettings, ArcTunnelSettings, DownloadSettings {
    val serverConfig: Flow<ServerConfig>

    suspend fun getServerConfig(): ServerConfig

    suspend fun updatePort(port: Int)

    suspend fun updateBindingAddress(bindingAddress: BindingAddress)

    suspend fun updateSpecificBindAddress(address: String)

    suspend fun updateHttpsEnabled(enabled: Boolean)

    suspend fun updateCertificateSource(source: CertificateSource)

    suspend fun updateCertificateHostname(hostname: String)

    suspend fun updateBearerTokenEnabled(enabled: Boolean)

    /** Replaces the bearer token with a fresh one and returns it. */
    suspend fun generateNewBearerToken(): String

    suspend fun updateOauthEnabled(enabled: Boolean)

    /** The per-install secret that signs OAuth tokens, created on first use. */
    suspend fun getOrCreateJwtSigningSecret(): String

    suspend fun updateAutoStartOnBoot(enabled: Boolean)

    suspend fun updateKeepScreenOnWhileRunning(enabled: Boolean)

    suspend fun updateHideFromRecents(enabled: Boolean)

    suspend fun updateToolCallIndicatorEnabled(enabled: Boolean)

    suspend fun updateTunnelEnabled(enabled: Boolean)

    suspend fun updateTunnelProvider(provider: TunnelProviderType)

    suspend fun updateTunnelLocalPort(port: Int)

    suspend fun updateNgrokAuthtoken(authtoken: String)

    suspend fun updateNgrokDomain(domain: String)

    suspend fun updateCloudflareTunnelMode(mode: CloudflareTunnelMode)

    suspend fun updateCloudflareTunnelToken(token: String)

    suspend fun updateCloudflareTunnelExtraArgs(extraArgs: String)

    suspend fun updatePublicUrlOverride(url: String)

    suspend fun updateFileSizeLimit(megabytes: Int)

    suspend fun updateDownloadTimeout(seconds: Int)

    suspend fun updateDeviceSlug(slug: String)

    suspend fun updateToolPermissionsConfig(config: ToolPermissionsConfig)

    suspend fun updateToolEnabled(
        toolName: String,
        enabled: Boolean,
    )

    suspend fun updateParamEnabled(
        toolName: String,
        paramName: String,
        enabled: Boolean,
    )

    val storedLocations: Flow<List<StoredLocation>>

    suspend fun addStoredLocation(location: StoredLocation)

    suspend fun removeStoredLocation(locationId: String)

    suspend fun updateLocationDescription(
        locationId: String,
        description: String,
    )

    suspend fun updateLocationAllowWrite(
        locationId: String,
        allowWrite: Boolean,
    )

    suspend fun updateLocationAllowDelete(
        locationId: String,
        allowDelete: Boolean,
    )

    /** Permissions of the built-in locations, keyed by location id; absent ids have the defaults. */
    val builtinLocationPermissions: Flow<Map<String, BuiltinPermissions>>

    suspend fun updateBuiltinLocationAllowWrite(
        locationId: String,
        allowWrite: Boolean,
    )

    suspend fun updateBuiltinLocationAllowDelete(
        locationId: String,
        allowDelete: Boolean,
    )

    /** Whether the server was running when last stopped or started, for restarts after boot or update. */
    suspend fun isServerRunning(): Boolean

    suspend fun updateServerRunning(running: Boolean)

    val autoUpdateCheckEnabled: Flow<Boolean>

    suspend fun setAutoUpdateCheckEnabled(enabled: Boolean)

    val availableUpdate: Flow<AvailableUpdate?>

    suspend fun setAvailableUpdate(update: AvailableUpdate?)

    /** The last version the user was notified about, so each release is announced once. */
    suspend fun getNotifiedUpdateVersion(): String?

    suspend fun setNotifiedUpdateVersion(version: String)

    val privacyConfig: Flow<PrivacyModeConfig>

    suspend fun updatePrivacyConfig(transform: (PrivacyModeConfig) -> PrivacyModeConfig)

    val privacyBenchmarkEstimateSeconds: Flow<Double?>

    suspend fun updatePrivacyBenchmarkEstimateSeconds(seconds: Double)

    val privacyModeCardDismissed: Flow<Boolean>

    suspend fun updatePrivacyModeCardDismissed(dismissed: Boolean)

    /** A document tree the user granted, with the access the server has to it. */
    @Serializable
    data class StoredLocation(
        val id: String,
        val treeUri: String,
        val description: String,
        val allowWrite: Boolean = false,
        val allowDelete: Boolean = false,
    )
}
