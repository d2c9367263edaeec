package com.sollaren.androidremotecontrolmcp.services.mcp

import com.sollaren.androidremotecontrolmcp.services.accessibility.CompactTreeFormatter
import com.sollaren.androidremotecontrolmcp.services.accessibility.ScreenStateSnapshotCache
import com.sollaren.androidremotecontrolmcp.services.accessibility.WebViewNodeMerger
import com.sollaren.androidremotecontrolmcp.services.screencapture.ScreenCaptureProvider
import com.sollaren.androidremotecontrolmcp.services.screencapture.ScreenshotAnnotator
import com.sollaren.androidremotecontrolmcp.services.screencapture.ScreenshotEncoder

import javax.inject.Inject

/**
 * Dagger grouping for the screen-capture collaborators used by the screen tools.
 *
 * Bundles the [ScreenCaptureProvider], [CompactTreeFormatter], [ScreenshotAnnotator],
 * [ScreenshotEncoder], [ScreenStateSnapshotCache] and [WebViewNodeMerger], so consumers take one
 * constructor dep instead of six.
 */
class ScreenToolDeps @Inject constructor(
    val screenCaptureProvider: ScreenCaptureProvider,
    val compactTreeFormatter: CompactTreeFormatter,
    val screenshotAnnotator: ScreenshotAnnotator,
    val screenshotEncoder: ScreenshotEncoder,
    val screenStateSnapshotCache: ScreenStateSnapshotCache,
    val webViewNodeMerger: WebViewNodeMerger,
)
