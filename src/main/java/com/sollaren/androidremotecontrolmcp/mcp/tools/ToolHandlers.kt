package com.sollaren.androidremotecontrolmcp.mcp.tools

import com.sollaren.androidremotecontrolmcp.data.model.ServerLogEntry
import com.sollaren.androidremotecontrolmcp.data.repository.ServerLogRepository
import com.sollaren.androidremotecontrolmcp.mcp.InFlightToolCalls
import com.sollaren.androidremotecontrolmcp.mcp.McpCaller
import io.modelcontextprotocol.kotlin.sdk.types.CallToolRequest
import io.modelcontextprotocol.kotlin.sdk.types.CallToolResult
import io.modelcontextprotocol.kotlin.sdk.types.RequestId
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope

/**
 * Wraps [handler] so the tool-call indicator shows while it runs and each call lands in the
 * server log with its outcome and duration. Failures are logged and rethrown: the SDK turns them
 * into an error result.
 */
fun loggedToolHandler(
    serverLog: ServerLogRepository,
    toolName: String,
    toolCallIndicator: ToolCallIndicator,
    handler: suspend (CallToolRequest) -> CallToolResult,
): suspend (CallToolRequest) -> CallToolResult =
    { request ->
        toolCallIndicator.onToolCallStarted(toolName)
        val started = System.currentTimeMillis()
        fun log(message: String) =
            serverLog.log(ServerLogEntry.Type.TOOL_CALL, message, toolName, System.currentTimeMillis() - started)
        try {
            handler(request).also { log(if (it.isError == true) "$toolName returned an error" else "$toolName succeeded") }
        } catch (e: CancellationException) {
            log("$toolName cancelled")
            throw e
        } catch (e: Exception) {
            log("$toolName failed: ${e.message}")
            throw e
        } finally {
            toolCallIndicator.onToolCallFinished(toolName)
        }
    }

/**
 * Wraps [delegate] so the client's `notifications/cancelled` for this request, routed by
 * [InFlightToolCalls] under the caller and request id, cancels the running call. Without a
 * caller in the context or a request id there is nothing to route by, and [delegate] just runs.
 */
fun cancellableToolHandler(
    inFlightToolCalls: InFlightToolCalls,
    currentRequestId: suspend () -> RequestId?,
    delegate: suspend (CallToolRequest) -> CallToolResult,
): suspend (CallToolRequest) -> CallToolResult =
    { request ->
        val caller = coroutineContext[McpCaller]
        val requestId = currentRequestId()
        if (caller == null || requestId == null) {
            delegate(request)
        } else {
            coroutineScope {
                val call = async { delegate(request) }
                val untrack =
                    inFlightToolCalls.track(caller.id, requestId) { reason ->
                        call.cancel(reason ?: "Cancelled by the client")
                        true
                    }
                try {
                    call.await()
                } finally {
                    untrack()
                }
            }
        }
    }
