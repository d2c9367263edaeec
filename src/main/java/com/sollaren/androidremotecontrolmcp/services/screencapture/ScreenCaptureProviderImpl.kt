package com.sollaren.androidremotecontrolmcp.services.screencapture

import android.accessibilityservice.AccessibilityService
import android.graphics.Bitmap
import android.os.Build
import android.view.Display
import com.sollaren.androidremotecontrolmcp.data.model.ScreenshotData
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProviderImpl
import com.sollaren.androidremotecontrolmcp.services.accessibility.McpAccessibilityService
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * [ScreenCaptureProvider] through the accessibility service's own screenshot (Android 11+), which
 * needs no screen-recording consent.
 */
class ScreenCaptureProviderImpl
    @Inject
    constructor(
        private val screenshotEncoder: ScreenshotEncoder,
        private val apiLevelProvider: ApiLevelProvider,
        private val accessibilityServiceProvider: AccessibilityServiceProvider,
    ) : ScreenCaptureProvider {
        override val isScreenCaptureAvailable: Boolean
            get() = apiLevelProvider.sdkInt >= Build.VERSION_CODES.R && accessibilityServiceProvider.isReady()

        override suspend fun captureScreenshot(
            quality: Int,
            maxWidth: Int?,
            maxHeight: Int?,
        ): Result<ScreenshotData> =
            captureScreenshotBitmap(maxWidth, maxHeight).mapCatching { screenshotEncoder.encode(it, quality) }

        override suspend fun captureScreenshotBitmap(
            maxWidth: Int?,
            maxHeight: Int?,
        ): Result<Bitmap> =
            try {
                check(apiLevelProvider.sdkInt >= Build.VERSION_CODES.R) { "Screenshots need Android 11 or later" }
                val service = McpAccessibilityService.instance ?: error(AccessibilityServiceProviderImpl.NOT_CONNECTED)
                Result.success(screenshotEncoder.scaleToFit(take(service, retry = true), maxWidth, maxHeight))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }

        /**
         * Takes one screenshot as a software bitmap. The system allows about three per second; a
         * call refused for coming too soon waits the interval out and tries once more.
         */
        private suspend fun take(
            service: McpAccessibilityService,
            retry: Boolean,
        ): Bitmap {
            val outcome =
                withTimeoutOrNull(SCREENSHOT_TIMEOUT_MS) {
                    suspendCancellableCoroutine<Result<AccessibilityService.ScreenshotResult>> { cont ->
                        service.takeScreenshot(
                            Display.DEFAULT_DISPLAY,
                            { it.run() },
                            object : AccessibilityService.TakeScreenshotCallback {
                                override fun onSuccess(screenshot: AccessibilityService.ScreenshotResult) {
                                    cont.resume(Result.success(screenshot))
                                }

                                override fun onFailure(errorCode: Int) {
                                    cont.resume(Result.failure(ScreenshotFailure(errorCode)))
                                }
                            },
                        )
                    }
                } ?: error("The screenshot did not arrive within $SCREENSHOT_TIMEOUT_MS ms")
            val shot =
                outcome.getOrElse { failure ->
                    if (retry && (failure as ScreenshotFailure).code == AccessibilityService.ERROR_TAKE_SCREENSHOT_INTERVAL_TIME_SHORT) {
                        delay(SCREENSHOT_INTERVAL_MS)
                        return take(service, retry = false)
                    }
                    throw failure
                }
            val buffer = shot.hardwareBuffer
            try {
                // The screenshot lives in a hardware buffer; encoding and drawing need a software copy.
                val wrapped =
                    Bitmap.wrapHardwareBuffer(buffer, shot.colorSpace)
                        ?: error("The screenshot's pixels could not be read")
                return wrapped.copy(Bitmap.Config.ARGB_8888, false) ?: error("The screenshot could not be copied")
            } finally {
                buffer.close()
            }
        }

        private class ScreenshotFailure(val code: Int) : IllegalStateException("Screenshot failed (error code $code)")

        companion object {
            private const val SCREENSHOT_TIMEOUT_MS = 5_000L
            private const val SCREENSHOT_INTERVAL_MS = 350L
        }
    }
