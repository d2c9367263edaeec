package com.sollaren.androidremotecontrolmcp.mcp.tools

import com.sollaren.androidremotecontrolmcp.data.repository.ServerLogRepository
import com.sollaren.androidremotecontrolmcp.mcp.InFlightToolCalls
import io.modelcontextprotocol.kotlin.sdk.server.Server
import io.modelcontextprotocol.kotlin.sdk.shared.currentRequestHandlerExtra
import io.modelcontextprotocol.kotlin.sdk.types.CallToolRequest
import io.modelcontextprotocol.kotlin.sdk.types.CallToolResult
import io.modelcontextprotocol.kotlin.sdk.types.RequestId
import io.modelcontextprotocol.kotlin.sdk.types.ToolSchema
import kotlinx.coroutines.withContext

/**
 * Registers MCP tools on [Server], wrapping each tool handler with logging to
 * [ServerLogRepository] and with cooperative cancellation tracked by [InFlightToolCalls].
 *
 * When the calling client session has a caller context, the handler runs inside it.
 */
class LoggedToolRegistrar(
    private val server: Server,
    private val serverLog: ServerLogRepository,
    private val toolCallIndicator: ToolCallIndicator,
    private val inFlightToolCalls: InFlightToolCalls,
    private val currentRequestId: suspend () -> RequestId?,
) {
    /**
     * Reads the request id from the SDK's current request handler extra; the primary constructor
     * lets a different lookup be supplied.
     */
    constructor(
        server: Server,
        serverLog: ServerLogRepository,
        toolCallIndicator: ToolCallIndicator = ToolCallIndicator.NONE,
        inFlightToolCalls: InFlightToolCalls,
    ) : this(
        server,
        serverLog,
        toolCallIndicator,
        inFlightToolCalls,
        { currentRequestHandlerExtra()?.requestId },
    )

    fun addTool(
        toolName: String,
        name: String,
        description: String,
        inputSchema: ToolSchema,
        handler: suspend (CallToolRequest) -> CallToolResult,
    ) {
        // Built once per tool and shared by every call to it, unlike the logged wrapper below.
        val cancellableHandler =
            cancellableToolHandler(
                inFlightToolCalls = inFlightToolCalls,
                currentRequestId = currentRequestId,
                delegate = handler,
            )
        server.addTool(
            name = name,
            description = description,
            inputSchema = inputSchema,
        ) { request ->
            // Resolve the caller for this client session (the handler's receiver).
            val caller = inFlightToolCalls.callerOf(sessionId)
            val logged =
                loggedToolHandler(
                    serverLog = serverLog,
                    toolName = toolName,
                    toolCallIndicator = toolCallIndicator,
                ) { req ->
                    // Runs inside the logged wrapper, switching to the
                    // caller's context when there is one.
                    if (caller == null) {
                        cancellableHandler(req)
                    } else {
                        // The cancellable handler runs inside the logged wrapper, so logging
                        // covers calls whether or not the context switch happens.
                        withContext(caller) {
                            cancellableHandler(req)
                        }
                    }
                }
            // The logged wrapper is rebuilt per request because it captures caller, which
            // depends on this request's session.
            logged(request)
        }
    }
}
