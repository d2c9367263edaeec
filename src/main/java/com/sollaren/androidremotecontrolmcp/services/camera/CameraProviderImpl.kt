package com.sollaren.androidremotecontrolmcp.services.camera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.net.Uri
import android.util.Size
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.UseCase
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.FileDescriptorOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.concurrent.futures.await
import androidx.core.content.ContextCompat
import com.sollaren.androidremotecontrolmcp.data.model.ScreenshotData
import com.sollaren.androidremotecontrolmcp.services.screencapture.ScreenshotEncoder
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.util.concurrent.TimeoutException
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * [CameraProvider]: listing reads Camera2 characteristics; capture runs on CameraX, bound to a
 * [ServiceLifecycleOwner] of its own for each capture, since the server has no activity whose
 * lifecycle could hold the camera. The camera is released after every capture.
 */
class CameraProviderImpl
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
        private val screenshotEncoder: ScreenshotEncoder,
    ) : CameraProvider {
        private val cameraManager get() = checkNotNull(context.getSystemService(CameraManager::class.java)) { "No camera service" }
        private val mainExecutor get() = ContextCompat.getMainExecutor(context)

        override suspend fun listCameras(): List<CameraDescription> =
            cameraManager.cameraIdList.map { id ->
                val characteristics = cameraManager.getCameraCharacteristics(id)
                val facing =
                    when (characteristics.get(CameraCharacteristics.LENS_FACING)) {
                        CameraCharacteristics.LENS_FACING_FRONT -> "front"
                        CameraCharacteristics.LENS_FACING_BACK -> "back"
                        CameraCharacteristics.LENS_FACING_EXTERNAL -> "external"
                        else -> "unknown"
                    }
                CameraDescription(id, facing, characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION))
            }

        override suspend fun listPhotoResolutions(cameraId: String): List<Size> =
            streamMap(cameraId).getOutputSizes(ImageFormat.JPEG).orEmpty().sortedByDescending { it.width * it.height }

        override suspend fun listVideoResolutions(cameraId: String): List<Size> =
            streamMap(cameraId).getOutputSizes(MediaRecorder::class.java).orEmpty().sortedByDescending { it.width * it.height }

        override suspend fun takePhoto(
            cameraId: String,
            resolution: Size?,
            quality: Int,
            maxWidth: Int?,
            maxHeight: Int?,
        ): ScreenshotData {
            val capture = imageCapture(resolution)
            val image =
                withCamera(cameraId, capture) {
                    suspendCancellableCoroutine<ImageProxy> { continuation ->
                        capture.takePicture(
                            mainExecutor,
                            object : ImageCapture.OnImageCapturedCallback() {
                                override fun onCaptureSuccess(image: ImageProxy) = continuation.resume(image)

                                override fun onError(exception: ImageCaptureException) = continuation.resumeWithException(exception)
                            },
                        )
                    }
                }
            val bitmap = image.use { it.toBitmap().rotated(it.imageInfo.rotationDegrees) }
            return screenshotEncoder.encode(screenshotEncoder.scaleToFit(bitmap, maxWidth, maxHeight), quality)
        }

        override suspend fun savePhoto(
            cameraId: String,
            outputUri: Uri,
            resolution: Size?,
        ) {
            val capture = imageCapture(resolution)
            val output = context.contentResolver.openOutputStream(outputUri) ?: throw IOException("Can't write $outputUri")
            output.use {
                withCamera(cameraId, capture) {
                    suspendCancellableCoroutine { continuation ->
                        capture.takePicture(
                            ImageCapture.OutputFileOptions.Builder(it).build(),
                            mainExecutor,
                            object : ImageCapture.OnImageSavedCallback {
                                override fun onImageSaved(results: ImageCapture.OutputFileResults) = continuation.resume(Unit)

                                override fun onError(exception: ImageCaptureException) = continuation.resumeWithException(exception)
                            },
                        )
                    }
                }
            }
        }

        override suspend fun saveVideo(
            cameraId: String,
            outputUri: Uri,
            durationMs: Long,
            audio: Boolean,
            resolution: Size?,
        ): VideoRecordingResult {
            if (audio) requirePermission(Manifest.permission.RECORD_AUDIO, "Microphone")
            val quality = resolution?.let { qualityFor(it) } ?: Quality.HIGHEST
            val recorder =
                Recorder.Builder()
                    .setQualitySelector(QualitySelector.from(quality, FallbackStrategy.lowerQualityOrHigherThan(quality)))
                    .build()
            val descriptor = context.contentResolver.openFileDescriptor(outputUri, "rw") ?: throw IOException("Can't write $outputUri")
            val finalized =
                descriptor.use {
                    withCamera(cameraId, VideoCapture.withOutput(recorder), durationMs) {
                        val done = CompletableDeferred<VideoRecordEvent.Finalize>()
                        val pending = recorder.prepareRecording(context, FileDescriptorOutputOptions.Builder(it).build())
                        @Suppress("MissingPermission") // checked above
                        val recording =
                            (if (audio) pending.withAudioEnabled() else pending).start(mainExecutor) { event ->
                                if (event is VideoRecordEvent.Finalize) done.complete(event)
                            }
                        try {
                            delay(durationMs)
                        } finally {
                            recording.stop()
                        }
                        withContext(NonCancellable) { done.await() }
                    }
                }
            if (finalized.hasError() && finalized.error != VideoRecordEvent.Finalize.ERROR_DURATION_LIMIT_REACHED) {
                throw IOException("Recording failed (error ${finalized.error})", finalized.cause)
            }
            val thumbnail = thumbnailOf(outputUri)
            return VideoRecordingResult(
                fileSizeBytes = finalized.recordingStats.numBytesRecorded,
                durationMs = finalized.recordingStats.recordedDurationNanos / NANOS_PER_MS,
                thumbnailData = thumbnail?.data.orEmpty(),
                thumbnailWidth = thumbnail?.width ?: 0,
                thumbnailHeight = thumbnail?.height ?: 0,
            )
        }

        /**
         * Binds [useCase] to the camera [cameraId] for the length of [block], on the main thread
         * CameraX asks for, and always unbinds; a camera that never answers ends in a timeout.
         */
        private suspend fun <T : Any> withCamera(
            cameraId: String,
            useCase: UseCase,
            extraMs: Long = 0,
            block: suspend () -> T,
        ): T {
            requirePermission(Manifest.permission.CAMERA, "Camera")
            require(cameraId in cameraManager.cameraIdList) { "Unknown camera '$cameraId'" }
            return withContext(Dispatchers.Main) {
                val cameras = ProcessCameraProvider.getInstance(context).await()
                val selector =
                    CameraSelector.Builder()
                        .addCameraFilter { infos -> infos.filter { Camera2CameraInfo.from(it).cameraId == cameraId } }
                        .build()
                val owner = ServiceLifecycleOwner()
                try {
                    owner.start()
                    cameras.bindToLifecycle(owner, selector, useCase)
                    withTimeoutOrNull(CAPTURE_TIMEOUT_MS + extraMs) { block() }
                        ?: throw TimeoutException("The camera did not answer in time")
                } finally {
                    cameras.unbind(useCase)
                    owner.stop()
                }
            }
        }

        private fun imageCapture(resolution: Size?): ImageCapture =
            ImageCapture.Builder()
                .apply {
                    resolution?.let {
                        setResolutionSelector(
                            ResolutionSelector.Builder()
                                .setResolutionStrategy(
                                    ResolutionStrategy(it, ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER),
                                ).build(),
                        )
                    }
                }.build()

        private fun streamMap(cameraId: String) =
            runCatching { cameraManager.getCameraCharacteristics(cameraId) }
                .getOrElse { throw IllegalArgumentException("Unknown camera '$cameraId'", it) }
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                ?: throw IllegalArgumentException("Camera '$cameraId' reports no output sizes")

        private fun requirePermission(
            permission: String,
            name: String,
        ) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                throw SecurityException("$name permission not granted. Grant it to the app in Android Settings.")
            }
        }

        private fun thumbnailOf(uri: Uri): ScreenshotData? =
            runCatching {
                MediaMetadataRetriever().run {
                    try {
                        setDataSource(context, uri)
                        getFrameAtTime(0)?.let { screenshotEncoder.encode(screenshotEncoder.scaleToFit(it, THUMBNAIL_PX, THUMBNAIL_PX)) }
                    } finally {
                        release()
                    }
                }
            }.getOrNull()

        private fun Bitmap.rotated(degrees: Int): Bitmap =
            if (degrees == 0) this else Bitmap.createBitmap(this, 0, 0, width, height, Matrix().apply { postRotate(degrees.toFloat()) }, true)

        // Recorder records in quality steps rather than exact sizes: the nearest step at or below the height.
        private fun qualityFor(size: Size): Quality {
            val height = minOf(size.width, size.height)
            return when {
                height >= 2160 -> Quality.UHD
                height >= 1080 -> Quality.FHD
                height >= 720 -> Quality.HD
                else -> Quality.SD
            }
        }

        private companion object {
            const val CAPTURE_TIMEOUT_MS = 15_000L
            const val THUMBNAIL_PX = 320
            const val NANOS_PER_MS = 1_000_000L
        }
    }
