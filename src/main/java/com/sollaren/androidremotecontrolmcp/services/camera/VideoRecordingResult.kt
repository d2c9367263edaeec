package com.sollaren.androidremotecontrolmcp.services.camera

/**
 * Result of a video recording session.
 *
 * @property fileSizeBytes Size of the recorded video file in bytes.
 * @property durationMs Duration of the recorded video in milliseconds.
 * @property thumbnailData Encoded thumbnail of the video.
 * @property thumbnailWidth Width of the thumbnail in pixels.
 * @property thumbnailHeight Height of the thumbnail in pixels.
 */
data class VideoRecordingResult(
    val fileSizeBytes: Long,
    val durationMs: Long,
    val thumbnailData: String,
    val thumbnailWidth: Int,
    val thumbnailHeight: Int,
)
