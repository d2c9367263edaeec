package com.sollaren.androidremotecontrolmcp.privacy.model

/** Progress of [PrivacyModelDownloader], shown by the privacy settings while the model is fetched. */
sealed interface DownloadState {
    data object Idle : DownloadState

    data class Downloading(val percent: Int, val fileName: String) : DownloadState

    /** The bytes are in; the SHA-256 of the asset is being compared. */
    data object Verifying : DownloadState

    data object Completed : DownloadState

    data class Failed(val message: String) : DownloadState
}
