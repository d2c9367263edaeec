package com.sollaren.androidremotecontrolmcp.mcp

import android.util.Log

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.netty.NettyApplicationCall
import io.ktor.server.response.header
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingCall
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.modelcontextprotocol.kotlin.sdk.server.Server
import io.modelcontextprotocol.kotlin.sdk.server.StreamableHttpServerTransport
import io.modelcontextprotocol.kotlin.sdk.types.CancelledNotification
import io.modelcontextprotocol.kotlin.sdk.types.JSONRPCError
import io.modelcontextprotocol.kotlin.sdk.types.Method
import io.modelcontextprotocol.kotlin.sdk.types.RPCError
import io.modelcontextprotocol.kotlin.sdk.types.McpJson
import io.netty.channel.Channel
import io.netty.channel.ChannelFutureListener

import java.util.concurrent.CancellationException

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext

private const val TAG = "MCP:StatelessTransport"

/**
 * Serves the stateless `/mcp` endpoint directly in Ktor: POST requests are
 * handled by a JSON-response-only [StreamableHttpServerTransport] with session
 * id generation disabled, GET and DELETE are answered with 405.
 *
 * A session is bound only so `notifications/cancelled` can cancel the owning
 * request, keyed by caller and request id. The session is closed when the
 * request completes. [onInitialize] hears the caller of each `initialize`, the
 * start of a new MCP session on the client's side.
 */
@Suppress("FunctionName")
fun Application.installMcpStatelessTransport(
	publicUrlOverride: String = "",
	inFlightToolCalls: InFlightToolCalls,
	presence: McpClientPresence = McpClientPresence(),
	onInitialize: (callerId: String) -> Unit = {},
	block: () -> Server,
) {
	routing {
		route("/mcp") {
			// Keep the base URL in a coroutine context element instead of a
			// ThreadLocal: the MCP transport handles the request across
			// coroutine suspensions. proceed() runs inside the context so the
			// handlers inherit it.
			this@installMcpStatelessTransport.intercept(ApplicationCallPipeline.ApplicationPhase.Plugins) {
				withContext(
					RequestBaseUrlElement(
						effectiveBaseUrl(call = call, publicUrlOverride = publicUrlOverride),
					),
				) {
					proceed()
				}
			}
			post {
				// block() runs per POST, so every request gets its own Server.
				serveStatelessRequest(
					call = call,
					server = block(),
					inFlightToolCalls = inFlightToolCalls,
					presence = presence,
					onInitialize = onInitialize,
				)
			}
			get {
				call.rejectUnsupportedMethod()
			}
			delete {
				call.rejectUnsupportedMethod()
			}
		}
	}
}

/** Serves one stateless POST: fresh session, binding, dispatch, teardown. */
private suspend fun serveStatelessRequest(
	call: RoutingCall,
	server: Server,
	inFlightToolCalls: InFlightToolCalls,
	presence: McpClientPresence,
	onInitialize: (callerId: String) -> Unit,
) {
	val caller = McpCaller.of(call.request.headers["Authorization"])
	// No session id generator, so no Mcp-Session-Id is handed out.
	val transport = StreamableHttpServerTransport(
		StreamableHttpServerTransport.Configuration(enableJsonResponse = true),
	).also { it.setSessionIdGenerator(null) }
	val session = server.createSession(transport)
	// Bound before dispatch so a cancellation arriving during the call can find this session's
	// requests.
	val unbind = inFlightToolCalls.bindSession(
		sessionId = session.sessionId,
		caller = caller,
	)
	presence.onRequestStart(caller.id)
	session.setNotificationHandler<CancelledNotification>(
		Method.Defined.NotificationsCancelled,
	) { notification ->
		val outcome = inFlightToolCalls.cancel(
			caller = caller.id,
			requestId = notification.params.requestId,
			reason = notification.params.reason,
		)
		if (outcome == InFlightToolCalls.Outcome.AMBIGUOUS) {
			// Several of the client's running calls cannot be told apart; a
			// notification has no response to carry an error.
			Log.w(
				TAG,
				"Cancellation ignored: several running calls of this client " +
					"have its request id",
			)
		}
		// Completed at once: there is nothing to wait for, and the outcome is not reported back.
		CompletableDeferred(Unit)
	}
	try {
		val channel = nettyChannelOf(call)
		cancelledOnClientDisconnect(channel) {
			transport.handleRequest(null, call)
		}
		// Read only after the request was handled. Any failure reading the name becomes null
		// instead of failing a request that already succeeded.
		val client = runCatching { session.clientVersion }.getOrNull()
		presence.onClientName(caller.id, client?.name)
		// Only an initialize sets the client's version in this request's session.
		if (client != null) onInitialize(caller.id)
	} finally {
		// The finally also runs when a disconnect cancels the handler, so the binding, presence
		// count and session are still released.
		unbind()
		presence.onRequestEnd(caller.id)
		session.close()
	}
}

/**
 * Runs [block], cancelling it when [channel] closes, so a dropped connection
 * also cancels the running handler. Without a channel [block] simply runs.
 */
suspend fun cancelledOnClientDisconnect(channel: Channel?, block: suspend () -> Unit) {
	// Off Netty a dropped connection is not detected, and the handler runs to completion.
	if (channel == null) {
		block()
		return
	}
	// The job is captured here because the listener runs on a Netty thread, not in this coroutine.
	// Cancelling it cancels the caller's whole coroutine, not only block.
	val job = coroutineContext.job
	val listener = ChannelFutureListener {
		job.cancel(CancellationException("The request's channel closed"))
	}
	channel.closeFuture().addListener(listener)
	try {
		block()
	} finally {
		// A kept-alive channel can outlive this request, so the listener comes off even on
		// failure, and a later close does not reach a finished job.
		channel.closeFuture().removeListener(listener)
	}
}

/** The Netty channel behind the call, or null off the Netty engine. */
private fun nettyChannelOf(call: RoutingCall): Channel? =
	(call.pipelineCall.engineCall as? NettyApplicationCall)?.context?.channel()

/** Answers a non-POST with 405: streams and session close are unsupported. */
private suspend fun ApplicationCall.rejectUnsupportedMethod() {
	// A 405 response carries Allow to name the permitted method.
	response.header(HttpHeaders.Allow, HttpMethod.Post.value)
	// The id is null because no request body was read to take one from.
	val error = JSONRPCError(id = null, error = RPCError(-32000, "Method not allowed."))
	respondText(
		text = McpJson.encodeToString(JSONRPCError.serializer(), error),
		contentType = ContentType.Application.Json,
		status = HttpStatusCode.MethodNotAllowed,
	)
}
