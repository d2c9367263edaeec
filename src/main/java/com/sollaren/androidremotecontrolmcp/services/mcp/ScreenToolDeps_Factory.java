/*
 * Builds ScreenToolDeps, which bundles six objects: a ScreenCaptureProvider, a
 * CompactTreeFormatter, a ScreenshotAnnotator, a ScreenshotEncoder, a ScreenStateSnapshotCache and
 * a WebViewNodeMerger. create keeps one provider for each. Every get fetches all six in order and
 * hands them to newInstance, which always constructs a new bundle. Only construction happens here;
 * what the bundle does with its parts is outside this code.
 */
package com.sollaren.androidremotecontrolmcp.services.mcp;

import com.sollaren.androidremotecontrolmcp.services.accessibility.CompactTreeFormatter;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ScreenStateSnapshotCache;
import com.sollaren.androidremotecontrolmcp.services.accessibility.WebViewNodeMerger;
import com.sollaren.androidremotecontrolmcp.services.screencapture.ScreenCaptureProvider;
import com.sollaren.androidremotecontrolmcp.services.screencapture.ScreenshotAnnotator;
import com.sollaren.androidremotecontrolmcp.services.screencapture.ScreenshotEncoder;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ScreenToolDeps_Factory implements Factory<ScreenToolDeps> {
  /**
   * Unlike the other fields, this name drops the usual Provider suffix: it holds a Provider of
   * ScreenCaptureProvider, so its get returns the ScreenCaptureProvider itself.
   */
  private final Provider<ScreenCaptureProvider> screenCaptureProvider;

  private final Provider<CompactTreeFormatter> compactTreeFormatterProvider;

  private final Provider<ScreenshotAnnotator> screenshotAnnotatorProvider;

  private final Provider<ScreenshotEncoder> screenshotEncoderProvider;

  /**
   * Whether this cache is the same object McpServerService receives depends on the provider passed
   * to create; nothing here enforces sharing.
   */
  private final Provider<ScreenStateSnapshotCache> screenStateSnapshotCacheProvider;

  private final Provider<WebViewNodeMerger> webViewNodeMergerProvider;

  private ScreenToolDeps_Factory(Provider<ScreenCaptureProvider> screenCaptureProvider,
      Provider<CompactTreeFormatter> compactTreeFormatterProvider,
      Provider<ScreenshotAnnotator> screenshotAnnotatorProvider,
      Provider<ScreenshotEncoder> screenshotEncoderProvider,
      Provider<ScreenStateSnapshotCache> screenStateSnapshotCacheProvider,
      Provider<WebViewNodeMerger> webViewNodeMergerProvider) {
    this.screenCaptureProvider = screenCaptureProvider;
    this.compactTreeFormatterProvider = compactTreeFormatterProvider;
    this.screenshotAnnotatorProvider = screenshotAnnotatorProvider;
    this.screenshotEncoderProvider = screenshotEncoderProvider;
    this.screenStateSnapshotCacheProvider = screenStateSnapshotCacheProvider;
    this.webViewNodeMergerProvider = webViewNodeMergerProvider;
  }

  @Override
  public ScreenToolDeps get() {
    // Six get calls, left to right, then one constructor call; a null result from any provider is
    // passed on unchecked.
    return newInstance(screenCaptureProvider.get(), compactTreeFormatterProvider.get(), screenshotAnnotatorProvider.get(), screenshotEncoderProvider.get(), screenStateSnapshotCacheProvider.get(), webViewNodeMergerProvider.get());
  }

  public static ScreenToolDeps_Factory create(
      Provider<ScreenCaptureProvider> screenCaptureProvider,
      Provider<CompactTreeFormatter> compactTreeFormatterProvider,
      Provider<ScreenshotAnnotator> screenshotAnnotatorProvider,
      Provider<ScreenshotEncoder> screenshotEncoderProvider,
      Provider<ScreenStateSnapshotCache> screenStateSnapshotCacheProvider,
      Provider<WebViewNodeMerger> webViewNodeMergerProvider) {
    return new ScreenToolDeps_Factory(screenCaptureProvider, compactTreeFormatterProvider, screenshotAnnotatorProvider, screenshotEncoderProvider, screenStateSnapshotCacheProvider, webViewNodeMergerProvider);
  }

  /**
   * Parameter order must match the ScreenToolDeps constructor; all six types differ, so a
   * misordered call will not compile.
   */
  public static ScreenToolDeps newInstance(ScreenCaptureProvider screenCaptureProvider,
      CompactTreeFormatter compactTreeFormatter, ScreenshotAnnotator screenshotAnnotator,
      ScreenshotEncoder screenshotEncoder, ScreenStateSnapshotCache screenStateSnapshotCache,
      WebViewNodeMerger webViewNodeMerger) {
    return new ScreenToolDeps(screenCaptureProvider, compactTreeFormatter, screenshotAnnotator, screenshotEncoder, screenStateSnapshotCache, webViewNodeMerger);
  }
}
