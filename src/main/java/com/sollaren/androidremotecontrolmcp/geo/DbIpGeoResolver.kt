package com.sollaren.androidremotecontrolmcp.geo

import android.content.Context
import com.maxmind.db.Reader
import com.sollaren.androidremotecontrolmcp.services.mcp.defaultNumericAddressCheck
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.InetAddress
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Looks addresses up in DB-IP's country database, shipped in the app's assets (IP Geolocation by
 * DB-IP, CC BY 4.0; the About page links it). The database is read on the first lookup, not at
 * start-up, and nothing is fetched at run time.
 */
@Singleton
class DbIpGeoResolver
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
    ) : GeoIpResolver {
        private val reader: Reader? by lazy {
            runCatching { context.assets.open(DATABASE).use { Reader(it) } }.getOrNull()
        }

        override fun countryCode(ip: String): String? {
            // Only numeric addresses are looked up: a host name would be resolved over the network.
            if (!defaultNumericAddressCheck(ip)) return null
            val address = InetAddress.getByName(ip)
            if (address.isLoopbackAddress || address.isSiteLocalAddress || address.isLinkLocalAddress) return null
            val record = runCatching { reader?.get(address, Map::class.java) }.getOrNull()
            return record?.get("country_code") as? String
        }

        private companion object {
            const val DATABASE = "dbip-country.mmdb"
        }
    }
