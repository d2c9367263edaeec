package com.sollaren.androidremotecontrolmcp.services.update

/**
 * Fetches the latest release manifest.
 */
interface GithubReleaseChecker {
    /**
     * Fetch the latest `version.json` manifest of the company-hosted update endpoint.
     *
     * Deliberately NON-throwing — any failure (network, HTTP error, malformed body)
     * resolves to null.
     *
     * @return the parsed latest-version manifest, or null on any failure.
     */
    suspend fun fetchLatestRelease(): RemoteAppManifest?
}
