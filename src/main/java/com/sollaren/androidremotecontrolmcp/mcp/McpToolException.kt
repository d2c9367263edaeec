package com.sollaren.androidremotecontrolmcp.mcp

/**
 * Sealed class hierarchy for MCP tool execution errors.
 *
 * @property message Human-readable description of the error.
 * @property cause Optional underlying cause.
 */
sealed class McpToolException(message: String, cause: Throwable? = null) : Exception(message, cause) {
    /** A required permission is missing. */
    class PermissionDenied(message: String, cause: Throwable? = null) : McpToolException(message, cause)

    /** An action could not be completed. */
    class ActionFailed(message: String, cause: Throwable? = null) : McpToolException(message, cause)

    /** A requested node was not found. */
    class NodeNotFound(message: String, cause: Throwable? = null) : McpToolException(message, cause)

    /** The tool arguments are invalid. */
    class InvalidParams(message: String, cause: Throwable? = null) : McpToolException(message, cause)

    /** An unexpected internal error occurred. */
    class InternalError(message: String, cause: Throwable? = null) : McpToolException(message, cause)

    /** The operation timed out. */
    class Timeout(message: String, cause: Throwable? = null) : McpToolException(message, cause)

    /** Privacy mode is not available. */
    class PrivacyModeUnavailable(
        message: String,
        cause: Throwable? = null,
    ) : McpToolException(message, cause)
}
