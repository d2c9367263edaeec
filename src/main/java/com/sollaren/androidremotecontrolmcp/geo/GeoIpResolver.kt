package com.sollaren.androidremotecontrolmcp.geo

/** Country of a client address, for the server's log. */
interface GeoIpResolver {
    /** The ISO 3166 alpha-2 code, or null for a private, loopback, unknown or malformed address. */
    fun countryCode(ip: String): String?
}
