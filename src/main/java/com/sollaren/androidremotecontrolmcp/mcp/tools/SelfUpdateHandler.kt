/*
 * Exposes a self-update operation as an MCP tool. register adds a tool with an empty input schema
 * whose callback runs execute, which asks SelfUpdateManager.selfUpdate(false) for an outcome and
 * turns each outcome case into a plain text result.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools

import com.sollaren.androidremotecontrolmcp.services.update.SelfUpdateManager
import io.modelcontextprotocol.kotlin.sdk.types.CallToolResult
import io.modelcontextprotocol.kotlin.sdk.types.ToolSchema
import javax.inject.Inject
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject

/**
 * Checks for and installs a newer build from the update endpoint, in place.
 */
class SelfUpdateHandler
    @Inject
    constructor(
        private val selfUpdateManager: SelfUpdateManager,
    ) {
        // The arguments are not read, and because this when is an expression with no else branch,
        // adding a new Outcome case stops it compiling until that case is mapped here.
        suspend fun execute(arguments: JsonObject?): CallToolResult =
            when (val outcome = selfUpdateManager.selfUpdate(false)) {
                SelfUpdateManager.Outcome.UpToDate -> McpToolUtils.textResult("Up to date")
                is SelfUpdateManager.Outcome.Updating ->
                    McpToolUtils.textResult("Updating to ${outcome.versionName}")
                is SelfUpdateManager.Outcome.Failed ->
                    McpToolUtils.textResult("Update failed: ${outcome.reason}")
            }

        // The schema declares no properties and no required fields, so callers invoke the tool
        // with an empty object.
        fun register(
            registrar: LoggedToolRegistrar,
            toolNamePrefix: String,
        ) {
            registrar.addTool(
                TOOL_NAME,
                name = toolNamePrefix + TOOL_NAME,
                description =
                    "Checks the EmAGI update endpoint and, if a newer build is available, " +
                        "downloads and installs it in place (the app restarts). Returns " +
                        "'Up to date', 'Updating to <version>', or an error.",
                inputSchema =
                    ToolSchema(
                        properties = buildJsonObject {},
                        required = emptyList(),
                    ),
            ) { request ->
                execute(request.arguments)
            }
        }

        companion object {
            /**
             * register puts the prefix in front of this name, so the prefix "x_" gives the tool
             * name "x_self_update".
             */
            const val TOOL_NAME = "self_update"
        }
    }
