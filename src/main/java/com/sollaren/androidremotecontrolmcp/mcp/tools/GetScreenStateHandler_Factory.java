/*
 * Builds GetScreenStateHandler instances for Dagger from eleven providers covering accessibility
 * tree parsing, screen capture, screenshot annotation, encoding and redaction, node and snapshot
 * caches, WebView node merging and the privacy tool gate. create wraps the providers in a factory
 * without touching them, get() asks each provider for one value and passes all eleven to
 * newInstance, and newInstance calls the handler's constructor. Keeping the parameter lists of the
 * constructor, create and newInstance in the same order is what lets each value reach the matching
 * handler parameter.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.privacy.PrivacyToolGate;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityNodeCache;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityServiceProvider;
import com.sollaren.androidremotecontrolmcp.services.accessibility.AccessibilityTreeParser;
import com.sollaren.androidremotecontrolmcp.services.accessibility.CompactTreeFormatter;
import com.sollaren.androidremotecontrolmcp.services.accessibility.ScreenStateSnapshotCache;
import com.sollaren.androidremotecontrolmcp.services.accessibility.WebViewNodeMerger;
import com.sollaren.androidremotecontrolmcp.services.screencapture.ScreenCaptureProvider;
import com.sollaren.androidremotecontrolmcp.services.screencapture.ScreenshotAnnotator;
import com.sollaren.androidremotecontrolmcp.services.screencapture.ScreenshotEncoder;
import com.sollaren.androidremotecontrolmcp.services.screencapture.ScreenshotRedactor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GetScreenStateHandler_Factory implements Factory<GetScreenStateHandler> {
  /**
   * Every field is final and set once in the private constructor, and the factory keeps no other
   * state, so one factory can serve repeated get() calls.
   */
  private final Provider<AccessibilityTreeParser> treeParserProvider;

  private final Provider<AccessibilityServiceProvider> accessibilityServiceProvider;

  private final Provider<ScreenCaptureProvider> screenCaptureProvider;

  private final Provider<CompactTreeFormatter> compactTreeFormatterProvider;

  private final Provider<ScreenshotAnnotator> screenshotAnnotatorProvider;

  private final Provider<ScreenshotEncoder> screenshotEncoderProvider;

  private final Provider<AccessibilityNodeCache> nodeCacheProvider;

  private final Provider<ScreenStateSnapshotCache> screenStateSnapshotCacheProvider;

  private final Provider<WebViewNodeMerger> webViewNodeMergerProvider;

  private final Provider<PrivacyToolGate> privacyToolGateProvider;

  private final Provider<ScreenshotRedactor> screenshotRedactorProvider;

  /**
   * Private so that create is the only entry point; no argument is checked for null here, so a
   * missing provider is only noticed when get() dereferences it.
   */
  private GetScreenStateHandler_Factory(Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider,
      Provider<ScreenCaptureProvider> screenCaptureProvider,
      Provider<CompactTreeFormatter> compactTreeFormatterProvider,
      Provider<ScreenshotAnnotator> screenshotAnnotatorProvider,
      Provider<ScreenshotEncoder> screenshotEncoderProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<ScreenStateSnapshotCache> screenStateSnapshotCacheProvider,
      Provider<WebViewNodeMerger> webViewNodeMergerProvider,
      Provider<PrivacyToolGate> privacyToolGateProvider,
      Provider<ScreenshotRedactor> screenshotRedactorProvider) {
    this.treeParserProvider = treeParserProvider;
    this.accessibilityServiceProvider = accessibilityServiceProvider;
    this.screenCaptureProvider = screenCaptureProvider;
    this.compactTreeFormatterProvider = compactTreeFormatterProvider;
    this.screenshotAnnotatorProvider = screenshotAnnotatorProvider;
    this.screenshotEncoderProvider = screenshotEncoderProvider;
    this.nodeCacheProvider = nodeCacheProvider;
    this.screenStateSnapshotCacheProvider = screenStateSnapshotCacheProvider;
    this.webViewNodeMergerProvider = webViewNodeMergerProvider;
    this.privacyToolGateProvider = privacyToolGateProvider;
    this.screenshotRedactorProvider = screenshotRedactorProvider;
  }

  @Override
  public GetScreenStateHandler get() {
    // Calls the providers left to right in constructor order, each exactly once per get(). A
    // provider that throws stops the call before the handler is constructed, and providers later
    // in the list are not asked.
    return newInstance(treeParserProvider.get(), accessibilityServiceProvider.get(), screenCaptureProvider.get(), compactTreeFormatterProvider.get(), screenshotAnnotatorProvider.get(), screenshotEncoderProvider.get(), nodeCacheProvider.get(), screenStateSnapshotCacheProvider.get(), webViewNodeMergerProvider.get(), privacyToolGateProvider.get(), screenshotRedactorProvider.get());
  }

  /**
   * Static entry point used to obtain the factory; it only records the eleven providers and does
   * no dependency work.
   */
  public static GetScreenStateHandler_Factory create(
      Provider<AccessibilityTreeParser> treeParserProvider,
      Provider<AccessibilityServiceProvider> accessibilityServiceProvider,
      Provider<ScreenCaptureProvider> screenCaptureProvider,
      Provider<CompactTreeFormatter> compactTreeFormatterProvider,
      Provider<ScreenshotAnnotator> screenshotAnnotatorProvider,
      Provider<ScreenshotEncoder> screenshotEncoderProvider,
      Provider<AccessibilityNodeCache> nodeCacheProvider,
      Provider<ScreenStateSnapshotCache> screenStateSnapshotCacheProvider,
      Provider<WebViewNodeMerger> webViewNodeMergerProvider,
      Provider<PrivacyToolGate> privacyToolGateProvider,
      Provider<ScreenshotRedactor> screenshotRedactorProvider) {
    return new GetScreenStateHandler_Factory(treeParserProvider, accessibilityServiceProvider, screenCaptureProvider, compactTreeFormatterProvider, screenshotAnnotatorProvider, screenshotEncoderProvider, nodeCacheProvider, screenStateSnapshotCacheProvider, webViewNodeMergerProvider, privacyToolGateProvider, screenshotRedactorProvider);
  }

  /**
   * Lets a caller that already holds the eleven dependencies build a handler without any Provider.
   * All eleven parameter types differ, so placing an argument in the wrong slot fails to compile
   * rather than passing the wrong object.
   */
  public static GetScreenStateHandler newInstance(AccessibilityTreeParser treeParser,
      AccessibilityServiceProvider accessibilityServiceProvider,
      ScreenCaptureProvider screenCaptureProvider, CompactTreeFormatter compactTreeFormatter,
      ScreenshotAnnotator screenshotAnnotator, ScreenshotEncoder screenshotEncoder,
      AccessibilityNodeCache nodeCache, ScreenStateSnapshotCache screenStateSnapshotCache,
      WebViewNodeMerger webViewNodeMerger, PrivacyToolGate privacyToolGate,
      ScreenshotRedactor screenshotRedactor) {
    // Returns a new handler on each call; this method keeps no reference to it.
    return new GetScreenStateHandler(treeParser, accessibilityServiceProvider, screenCaptureProvider, compactTreeFormatter, screenshotAnnotator, screenshotEncoder, nodeCache, screenStateSnapshotCache, webViewNodeMerger, privacyToolGate, screenshotRedactor);
  }
}
