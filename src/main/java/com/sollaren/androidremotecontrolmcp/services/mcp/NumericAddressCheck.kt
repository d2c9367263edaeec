package com.sollaren.androidremotecontrolmcp.services.mcp

import android.net.InetAddresses

/**
 * Default numeric-address check — delegates to [InetAddresses.isNumericAddress].
 */
internal val defaultNumericAddressCheck: (String) -> Boolean = InetAddresses::isNumericAddress
