package com.sollaren.androidremotecontrolmcp.utils

import android.content.Context
import android.net.ConnectivityManager
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface

/** Addresses of this device, for the listener checks and the address shown to the user. */
object NetworkUtils {
    /** Every address of every interface that is up, loopback included. */
    fun deviceAddresses(): Collection<InetAddress> =
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .filter { it.isUp }
            .flatMap { it.inetAddresses.toList() }

    /**
     * The IPv4 address of the active network (Wi-Fi or LAN), falling back to any non-loopback IPv4
     * address; null when the device has none.
     */
    fun getDeviceIpAddress(context: Context): String? {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val active =
            connectivity?.getLinkProperties(connectivity.activeNetwork)?.linkAddresses.orEmpty().map { it.address }
        return (active + deviceAddresses())
            .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }
            ?.hostAddress
    }
}
