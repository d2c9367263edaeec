package com.sollaren.androidremotecontrolmcp.services.camera

import android.net.Uri
import android.util.Size
import com.sollaren.androidremotecontrolmcp.data.model.ScreenshotData

/** A camera of the device, as list_cameras reports it. */
data class CameraDescription(
    val cameraId: String,
    val facing: String,
    val sensorOrientation: Int?,
)

/**
 * The device cameras. A missing camera (or, for audio, microphone) permission fails with a
 * [SecurityException]; an unknown camera id with an [IllegalArgumentException].
 */
interface CameraProvider {
    suspend fun listCameras(): List<CameraDescription>

    /** JPEG output sizes of [cameraId], largest first. */
    suspend fun listPhotoResolutions(cameraId: String): List<Size>

    /** Video recording sizes of [cameraId], largest first. */
    suspend fun listVideoResolutions(cameraId: String): List<Size>

    /**
     * Takes a photo near [resolution] (the camera's default when null), scaled to fit
     * [maxWidth] x [maxHeight], encoded as JPEG at [quality] for returning inline.
     */
    suspend fun takePhoto(
        cameraId: String,
        resolution: Size?,
        quality: Int,
        maxWidth: Int?,
        maxHeight: Int?,
    ): ScreenshotData

    /** Takes a full-quality photo near [resolution] and writes the JPEG to [outputUri]. */
    suspend fun savePhoto(
        cameraId: String,
        outputUri: Uri,
        resolution: Size?,
    )

    /** Records [durationMs] of video (with sound if [audio]) near [resolution] into [outputUri]. */
    suspend fun saveVideo(
        cameraId: String,
        outputUri: Uri,
        durationMs: Long,
        audio: Boolean,
        resolution: Size?,
    ): VideoRecordingResult
}
