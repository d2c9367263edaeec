/*
 * Declares setters for three download security toggles, each switched on or off by a Boolean flag.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

/**
 * Segregated interface for download security settings.
 */
interface DownloadSettings {
    suspend fun updateAllowHttpDownloads(enabled: Boolean)
    suspend fun updateAllowUnverifiedHttpsCerts(enabled: Boolean)
    suspend fun updateBlockLocalNetworkDownloads(enabled: Boolean)
}
