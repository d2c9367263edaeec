/*
 * Validates listener settings in a ServerConfig and decides whether a separate local port must be
 * opened for the tunnel. check reports two independent errors: one for a SPECIFIC bind host, and
 * one for a tunnel port that clashes with the server port while HTTPS is on. Both check and
 * tunnelListenerPort use forwardsToLocalhost and tunnelPortHeldByMain. When the main listener
 * already holds the tunnel port on loopback, plain HTTP shares it and HTTPS is rejected. Address
 * parsing and device address lookup are injected as functions.
 */
package com.sollaren.androidremotecontrolmcp.mcp

import android.net.InetAddresses
import com.sollaren.androidremotecontrolmcp.data.model.BindingAddress
import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig
import com.sollaren.androidremotecontrolmcp.data.model.TunnelProviderType
import com.sollaren.androidremotecontrolmcp.utils.NetworkUtils
import java.net.Inet6Address
import java.net.InetAddress
import javax.inject.Inject

internal class McpListenerRulesImpl(
    private val parseNumericAddress: (String) -> InetAddress?,
    private val deviceAddresses: () -> Collection<InetAddress>,
) : McpListenerRules {
    /**
     * Wires in numeric-only parsing and this device's own addresses; the primary constructor
     * accepts other functions in their place.
     */
    @Inject
    constructor() : this(Companion::parseNumericAddressOrNull, NetworkUtils::deviceAddresses)

    override fun check(config: ServerConfig): ListenerSettingsCheck =
        ListenerSettingsCheck(
            specificAddressError =
                if (config.bindingAddress == BindingAddress.SPECIFIC) {
                    specificAddressError(config.bindHost)
                } else {
                    null
                },
            tunnelPortError = tunnelPortError(config),
        )

    override fun tunnelListenerPort(config: ServerConfig): Int? =
        when {
            // Disabled tunnels and ARC_TUNNEL tunnels get no local listener.
            !forwardsToLocalhost(config) -> null
            // The main listener already holds this port on loopback, so no separate
            // tunnel listener is opened.
            !config.httpsEnabled && tunnelPortHeldByMain(config) -> null
            else -> config.tunnelLocalPort
        }

    private fun specificAddressError(text: String): String? {
        // Parse the address without its zone index; a zone index is reported separately below.
        val literal = text.takeIf { it.isNotEmpty() }?.substringBefore('%')
        // For "fe80::1%wlan0" only "fe80::1" is parsed, so the address is recognised even though
        // it carries a zone index.
        val parsed = literal?.let(parseNumericAddress)
        return when {
            text.isEmpty() -> "Enter the IP address to bind to"
            parsed == null -> "\"$text\" is not an IPv4 or IPv6 address"
            parsed is Inet6Address && parsed.isLinkLocalAddress ->
                "IPv6 link-local addresses (fe80::/10) cannot be used: binding to one needs an interface name"
            '%' in text ->
                "Remove the zone index (%${text.substringAfter('%')}): this address does not " +
                    "need one"
            // parsed is non-null here because the null case matched earlier; device addresses are
            // fetched on every check.
            !deviceAddresses().any { address ->
                // Compare the raw address bytes.
                address.address.contentEquals(parsed.address)
            } -> "$text is not an address of this device"
            else -> null
        }
    }

    /**
     * Example: HTTPS on, port 8080, tunnelLocalPort 8080 and NETWORK binding yields this error,
     * whereas with HTTPS off tunnelListenerPort returns null instead.
     */
    private fun tunnelPortError(config: ServerConfig): String? =
        if (forwardsToLocalhost(config) && config.httpsEnabled && tunnelPortHeldByMain(config)) {
            "With HTTPS on, the tunnel needs a plain HTTP listener of its own: choose a " +
                "tunnel port other than the server port (${config.port})"
        } else {
            null
        }

    private fun forwardsToLocalhost(config: ServerConfig): Boolean =
        config.tunnelEnabled && config.tunnelProvider != TunnelProviderType.ARC_TUNNEL

    private fun tunnelPortHeldByMain(config: ServerConfig): Boolean =
        config.tunnelLocalPort == config.port && mainHoldsLoopback(config)

    // LOCALHOST and NETWORK always hold loopback; SPECIFIC only when bound to 127.0.0.1.
    private fun mainHoldsLoopback(config: ServerConfig): Boolean =
        when (config.bindingAddress) {
            BindingAddress.LOCALHOST,
            BindingAddress.NETWORK,
            -> true

            BindingAddress.SPECIFIC -> parseNumericAddress(config.bindHost) == IPV4_LOOPBACK
        }

    private companion object {
        val IPV4_LOOPBACK: InetAddress = InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1))

        /**
         * Parses [text] as a numeric IPv4 or IPv6 address, or returns null, without resolving
         * a hostname.
         */
        fun parseNumericAddressOrNull(text: String): InetAddress? =
            if (InetAddresses.isNumericAddress(text)) {
                InetAddresses.parseNumericAddress(text)
            } else {
                null
            }
    }
}
