package com.sollaren.androidremotecontrolmcp.services.intents

import android.content.Context
import android.content.Intent
import android.net.Uri
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** [IntentDispatcher] on the application context. */
class IntentDispatcherImpl
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
    ) : IntentDispatcher {
        override fun send(
            intent: Intent,
            target: IntentTarget,
        ): Result<Unit> =
            runCatching {
                when (target) {
                    // The application context has no task of its own to start an activity in.
                    IntentTarget.ACTIVITY -> context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    IntentTarget.BROADCAST -> context.sendBroadcast(intent)
                    IntentTarget.SERVICE ->
                        context.startService(intent) ?: throw IllegalArgumentException("No service handles this intent")
                }
            }

        override fun openUri(uri: String): Result<Unit> =
            runCatching {
                val parsed = Uri.parse(uri)
                require(!parsed.scheme.isNullOrEmpty()) { "URI '$uri' has no scheme" }
                context.startActivity(Intent(Intent.ACTION_VIEW, parsed).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
    }
