package com.sollaren.androidremotecontrolmcp.services.storage

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress

/** Mask turning a signed byte into its unsigned octet value. */
private const val BYTE_MASK = 0xFF

/** First octet of the IPv4 loopback network `127.0.0.0/8`. */
private const val LOOPBACK_FIRST_OCTET = 127

/** First octet of the IPv4 link-local network `169.254.0.0/16`. */
private const val LINK_LOCAL_FIRST_OCTET = 169

/** Second octet of the IPv4 link-local network `169.254.0.0/16`. */
private const val LINK_LOCAL_SECOND_OCTET = 254

/** First octet of the shared address space (CGNAT) `100.64.0.0/10`. */
private const val CGNAT_FIRST_OCTET = 100

/** First octet of the private network `172.16.0.0/12`. */
private const val PRIVATE_172_FIRST_OCTET = 172

/** First octet of the private network `10.0.0.0/8`. */
private const val PRIVATE_10_FIRST_OCTET = 10

/** First octet of the private network `192.168.0.0/16`. */
private const val PRIVATE_192_FIRST_OCTET = 192

/** Second octet of the private network `192.168.0.0/16`. */
private const val PRIVATE_192_SECOND_OCTET = 168

/** Second-octet range `16..31` of the private network `172.16.0.0/12`. */
private val PRIVATE_172_SECOND_OCTETS = 16..31

/** Second-octet range `64..127` of the shared address space `100.64.0.0/10`. */
private val CGNAT_SECOND_OCTETS = 64..127

/** Length in octets of an IPv6 address. */
private const val IPV6_LENGTH = 16

/** Offset where an IPv6 IPv4-mapped address starts embedding its IPv4 part. */
private const val IPV4_EMBEDDED_START = 12

/** Offset of the two `0xff` marker octets inside an IPv4-mapped IPv6 address. */
private const val IPV4_MAPPED_PREFIX_END = 10

/**
 * Marker octet (two consecutive `0xff` bytes at bytes 10..11). Stored as a signed
 * [Byte], so `0xff` is `-1`.
 */
private const val MAPPED_MARKER: Byte = -1

/** Mask selecting the IPv6 unique-local prefix (highest seven bits). */
private const val IPV6_ULA_MASK = 0xfe

/** Value of the IPv6 unique-local prefix once masked (`fc00::/7`). */
private const val IPV6_ULA_BITS = 0xfc

/** Value of the first octet of the IPv6 link-local network `fe80::/10`. */
private const val IPV6_LINK_LOCAL_FIRST_BYTE = 0xfe

/** Mask selecting the second-octet bits that identify `fe80::/10`. */
private const val IPV6_LINK_LOCAL_SECOND_MASK = 0xc0

/** Value of the second octet that identifies `fe80::/10`. */
private const val IPV6_LINK_LOCAL_SECOND_BITS = 0x80

/**
 * Returns `true` when [address] lies on a local (non-globally-routable) network and
 * must therefore be blocked by the "Block Local Network Downloads" setting.
 *
 * Blocked networks are `0.0.0.0/8`, loopback, link-local (incl. the cloud metadata address
 * `169.254.169.254`), the RFC1918 private ranges, the shared address space used by
 * carrier-grade NAT, the IPv6 link-local and unique-local ranges, and IPv6 IPv4-mapped or
 * IPv4-compatible addresses whose embedded IPv4 is itself local. An address that is neither
 * IPv4 nor IPv6 is reported as local, so the check fails closed.
 */
fun isLocalNetworkAddress(address: InetAddress): Boolean =
    when (address) {
        is Inet4Address -> isLocalIpv4(address.address)
        is Inet6Address -> isLocalIpv6(address.address)
        else -> true
    }

/**
 * Expects at least two octets, and only the first two are read, since every range below is decided
 * by them. Inet4Address gives four, and the IPv6 callers pass the four embedded octets.
 */
private fun isLocalIpv4(octets: ByteArray): Boolean {
    // Masking undoes Java's signed bytes. For example, octet 192 arrives as -64, and -64 and 0xFF
    // gives 192. Without the mask, high octets would never match.
    val first = octets[0].toInt() and BYTE_MASK
    val second = octets[1].toInt() and BYTE_MASK
    return when (first) {
        0, LOOPBACK_FIRST_OCTET, PRIVATE_10_FIRST_OCTET -> true
        LINK_LOCAL_FIRST_OCTET -> second == LINK_LOCAL_SECOND_OCTET
        // The /12 prefix fixes the top four bits of the second octet. So 172.16.x.x through
        // 172.31.x.x are blocked, while 172.32.x.x is not.
        PRIVATE_172_FIRST_OCTET -> second in PRIVATE_172_SECOND_OCTETS
        PRIVATE_192_FIRST_OCTET -> second == PRIVATE_192_SECOND_OCTET
        CGNAT_FIRST_OCTET -> second in CGNAT_SECOND_OCTETS
        else -> false
    }
}

private fun isLocalIpv6(bytes: ByteArray): Boolean {
    val first = bytes[0].toInt() and BYTE_MASK
    // Any second byte in 0x80..0xbf masks to 0x80, so fe80:: through febf:: are all link-local.
    val second = bytes[1].toInt() and BYTE_MASK
    return when {
        // fe80::/10 link-local.
        first == IPV6_LINK_LOCAL_FIRST_BYTE && (second and IPV6_LINK_LOCAL_SECOND_MASK) == IPV6_LINK_LOCAL_SECOND_BITS -> true
        // fc00::/7 unique-local.
        (first and IPV6_ULA_MASK) == IPV6_ULA_BITS -> true
        // IPv4-mapped ::ffff:a.b.c.d — classify the embedded IPv4.
        bytes.isZero(0, IPV4_MAPPED_PREFIX_END) && bytes.isMappedMarker() ->
            isLocalIpv4(bytes.copyOfRange(IPV4_EMBEDDED_START, IPV6_LENGTH))
        // IPv4-compatible ::a.b.c.d (deprecated) — also classify the embedded IPv4.
        // This also covers ::1 loopback and :: unspecified.
        bytes.isZero(0, IPV4_EMBEDDED_START) ->
            isLocalIpv4(bytes.copyOfRange(IPV4_EMBEDDED_START, IPV6_LENGTH))
        else -> false
    }
}

/**
 * The range is half-open, [from, until). An empty range yields true.
 */
private fun ByteArray.isZero(
    from: Int,
    until: Int,
): Boolean = (from until until).all { this[it].toInt() == 0 }

/**
 * Compares against -1 because the bytes are signed, and 0xff read as a Byte is -1.
 */
private fun ByteArray.isMappedMarker(): Boolean =
    this[IPV4_MAPPED_PREFIX_END] == MAPPED_MARKER && this[IPV4_MAPPED_PREFIX_END + 1] == MAPPED_MARKER
