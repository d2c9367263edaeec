/*
 * Persists the Free E2E tunnel settings in a Preferences DataStore under the four keys declared
 * below. Each update runs as one edit transaction. The base-address and certificate-check updates
 * first read the stored value, falling back to a default when it is unset, and pass the old and
 * new strings to SettingsChangeLogger. The override update writes its two values without logging.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig
import javax.inject.Inject

/**
 * Changing these key names leaves values already saved under the old names unread.
 */
internal val ARC_TUNNEL_BASE_ADDRESS_KEY = stringPreferencesKey("arc_tunnel_base_address")
internal val ARC_TUNNEL_CT_CHECK_ENABLED_KEY = booleanPreferencesKey("arc_tunnel_ct_check_enabled")
internal val ARC_TUNNEL_EDGE_OVERRIDE_KEY = stringPreferencesKey("arc_tunnel_edge_override")
internal val ARC_TUNNEL_TRUSTED_CA_PEM_KEY = stringPreferencesKey("arc_tunnel_trusted_ca_pem")

/**
 * Segregated implementation of [ArcTunnelSettings].
 * Only interacts with arc-tunnel preference keys.
 */
class ArcTunnelSettingsImpl @Inject constructor(
    private val dataStore: DataStore<Preferences>,
    private val settingsChangeLogger: SettingsChangeLogger,
) : ArcTunnelSettings {
    override suspend fun updateArcTunnelBaseAddress(baseAddress: String) {
        // The old value is read inside the edit block, so it is the value current in this
        // transaction, and the logged old value matches what is replaced.
        dataStore.edit { prefs ->
            val oldValue = prefs[ARC_TUNNEL_BASE_ADDRESS_KEY] ?: ServerConfig.DEFAULT_ARC_TUNNEL_BASE_ADDRESS
            prefs[ARC_TUNNEL_BASE_ADDRESS_KEY] = baseAddress
            settingsChangeLogger.submit(
                key = "arc_tunnel_base_address",
                oldValue = oldValue,
                newValue = baseAddress,
                formatter = { old, new -> "Free E2E tunnel base address changed $old \u2192 $new" },
            )
        }
    }

    override suspend fun updateArcTunnelCtCheckEnabled(enabled: Boolean) {
        // An unset key counts as true, so the first disable logs a change from true to false.
        dataStore.edit { prefs ->
            val oldValue = prefs[ARC_TUNNEL_CT_CHECK_ENABLED_KEY] ?: true
            prefs[ARC_TUNNEL_CT_CHECK_ENABLED_KEY] = enabled
            // The formatter ignores the old value: a new value of "false" gives "Free E2E tunnel
            // certificate check disabled".
            settingsChangeLogger.submit(
                key = "arc_tunnel_ct_check_enabled",
                oldValue = oldValue.toString(),
                newValue = enabled.toString(),
                formatter = { _, new ->
                    val state = if (new.toBoolean()) "enabled" else "disabled"
                    "Free E2E tunnel certificate check $state"
                },
            )
        }
    }

    override suspend fun updateArcTunnelE2EOverride(
        edgeOverride: String,
        trustedCaPem: String,
    ) {
        // Both values are written in a single edit so they are always stored as a pair.
        dataStore.edit { prefs ->
            prefs[ARC_TUNNEL_EDGE_OVERRIDE_KEY] = edgeOverride
            prefs[ARC_TUNNEL_TRUSTED_CA_PEM_KEY] = trustedCaPem
        }
    }
}
