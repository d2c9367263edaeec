package com.sollaren.androidremotecontrolmcp.services.update

/**
 * Provides the running app's version name.
 */
interface AppVersionProvider {
    /** The version name of this build. */
    val versionName: String
}
