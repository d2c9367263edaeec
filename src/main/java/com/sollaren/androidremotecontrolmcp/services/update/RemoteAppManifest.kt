package com.sollaren.androidremotecontrolmcp.services.update

/**
 * The update endpoint's latest-version manifest, validated by [GithubReleaseCheckerImpl].
 *
 * The checker builds it from the manifest's `url` field, while the installer reads the same value
 * as [apkUrl], the APK it downloads: one class serves both names.
 */
data class RemoteAppManifest(
    val versionCode: Int,
    val versionName: String,
    val url: String,
    val notes: String = "",
) {
    /** The APK to download: the manifest's `url`. */
    val apkUrl: String get() = url
}
