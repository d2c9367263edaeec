package com.sollaren.androidremotecontrolmcp.privacy

import com.sollaren.androidremotecontrolmcp.mcp.McpToolException
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException

/**
 * The one door through which tools hand on-device text to the client. With privacy mode off the
 * texts come back unchanged. When privacy mode is on but can't check them, the call fails
 * ([McpToolException.PrivacyModeUnavailable]) instead of letting them through unredacted.
 */
class PrivacyToolGate
    @Inject
    constructor(
        private val pipeline: PrivacyPipeline,
    ) {
        /**
         * [items] pairs each text with a label of the field it came from ("node text"), which
         * names the fields in the error. The result keeps the order and length of [items].
         */
        @Suppress("TooGenericExceptionCaught")
        suspend fun texts(items: List<Pair<String?, String>>): List<String?> =
            try {
                pipeline.process(items.map { it.first })
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val fields = items.map { it.second }.distinct().joinToString()
                throw McpToolException.PrivacyModeUnavailable("Privacy mode could not check $fields: ${e.message}", e)
            }
    }
