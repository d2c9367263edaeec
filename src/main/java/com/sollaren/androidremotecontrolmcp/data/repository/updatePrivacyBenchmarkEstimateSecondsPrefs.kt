/*
 * Stores the estimate as Double.toString text, e.g. 2.5 becomes "2.5", not as a numeric
 * preference.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.MutablePreferences

fun updatePrivacyBenchmarkEstimateSecondsPrefs(
    preferences: MutablePreferences,
    seconds: Double,
) {
    preferences[PRIVACY_BENCHMARK_SECONDS_KEY] = seconds.toString()
}
