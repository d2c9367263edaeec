package com.sollaren.androidremotecontrolmcp.data.model

/** A newer release found by the update check. */
data class AvailableUpdate(val versionName: String, val releaseUrl: String)
