package com.sollaren.androidremotecontrolmcp.services.mcp

import com.sollaren.androidremotecontrolmcp.privacy.PlaceholderSubstitutor
import com.sollaren.androidremotecontrolmcp.privacy.PrivacyToolGate
import com.sollaren.androidremotecontrolmcp.services.screencapture.ScreenshotRedactor

import javax.inject.Inject

/**
 * Dagger grouping for the privacy-protection collaborators used by the tools.
 *
 * Bundles the [PrivacyToolGate], [PlaceholderSubstitutor], and [ScreenshotRedactor] so
 * consumers take one constructor dep instead of three.
 */
class PrivacyToolDeps @Inject constructor(
    val privacyToolGate: PrivacyToolGate,
    val placeholderSubstitutor: PlaceholderSubstitutor,
    val screenshotRedactor: ScreenshotRedactor,
)
