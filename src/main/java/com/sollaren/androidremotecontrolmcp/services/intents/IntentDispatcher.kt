package com.sollaren.androidremotecontrolmcp.services.intents

import android.content.Intent

/** How an intent is delivered. */
enum class IntentTarget { ACTIVITY, BROADCAST, SERVICE }

/** Sends intents built by the client to other apps. */
interface IntentDispatcher {
    /** Delivers [intent] as [target]; fails when nothing handles it or the system refuses it. */
    fun send(
        intent: Intent,
        target: IntentTarget,
    ): Result<Unit>

    /** Opens [uri] (web page, deep link, `tel:`, `geo:` ...) in the app that handles it. */
    fun openUri(uri: String): Result<Unit>
}
