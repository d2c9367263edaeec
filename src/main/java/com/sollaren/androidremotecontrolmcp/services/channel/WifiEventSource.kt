package com.sollaren.androidremotecontrolmcp.services.channel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import com.sollaren.androidremotecontrolmcp.data.model.ChannelEvent
import com.sollaren.androidremotecontrolmcp.data.model.EventChannelConfig
import java.time.Instant
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Wi-Fi events for the monitored networks: one of them showing up in or leaving the scan results
 * (discovered, lost), and the device joining or leaving one (connected, disconnected). Each kind
 * is sent only when its switch is on. The state found when monitoring starts sends nothing.
 */
internal class WifiEventSource(
    private val context: Context,
    private val onEvent: (ChannelEvent) -> Unit,
) {
    private val wifiManager = context.getSystemService(WifiManager::class.java)
    private var config: EventChannelConfig.WifiSource? = null
    private var connected: String? = null
    private var visible: Set<String> = emptySet()

    private val receiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                val wifi = config ?: return
                if (intent.action == WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) {
                    val now = scannedNetworks(wifi)
                    if (wifi.notifyOnDiscovered) (now - visible).forEach { send("wifi_discovered", it) }
                    if (wifi.notifyOnLost) (visible - now).forEach { send("wifi_lost", it) }
                    visible = now
                } else {
                    val now = connectedNetwork(wifi)
                    if (now == connected) return
                    connected?.let { if (wifi.notifyOnDisconnected) send("wifi_disconnected", it) }
                    now?.let { if (wifi.notifyOnConnected) send("wifi_connected", it) }
                    connected = now
                }
            }
        }

    /** Starts, retunes or stops monitoring to match [wifi]. */
    fun configure(wifi: EventChannelConfig.WifiSource) {
        val running = config != null
        config = wifi.takeIf { it.enabled }
        val active = config ?: return stop(running)
        if (!running) {
            context.registerReceiver(
                receiver,
                IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).apply { addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION) },
            )
        }
        connected = connectedNetwork(active)
        visible = scannedNetworks(active)
    }

    fun stop() = stop(config != null).also { config = null }

    private fun stop(running: Boolean) {
        if (running) context.unregisterReceiver(receiver)
    }

    // Without location access the system reports no SSIDs, so nothing matches.
    @Suppress("DEPRECATION")
    private fun connectedNetwork(wifi: EventChannelConfig.WifiSource): String? =
        wifiManager?.connectionInfo?.ssid?.removeSurrounding("\"")?.takeIf { it in wifi.ssids }

    private fun scannedNetworks(wifi: EventChannelConfig.WifiSource): Set<String> =
        runCatching { wifiManager?.scanResults.orEmpty() }.getOrDefault(emptyList())
            .map { @Suppress("DEPRECATION") it.SSID }
            .filter { it in wifi.ssids }
            .toSet()

    private fun send(
        type: String,
        ssid: String,
    ) = onEvent(ChannelEvent(type, Instant.now().toString(), buildJsonObject { put("ssid", ssid) }))
}
