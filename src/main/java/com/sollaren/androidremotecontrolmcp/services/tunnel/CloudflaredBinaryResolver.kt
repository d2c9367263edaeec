package com.sollaren.androidremotecontrolmcp.services.tunnel

import java.io.File

/** Finds the cloudflared executable that [CloudflareTunnelProvider] runs. */
interface CloudflaredBinaryResolver {
    /** The executable, or null when this device has none (no build for its ABI). */
    fun resolve(): File?
}
