package com.sollaren.androidremotecontrolmcp.data.model

/** A free quick tunnel with a random address, or a named tunnel run with the user's token. */
enum class CloudflareTunnelMode { FREE, TOKEN }
