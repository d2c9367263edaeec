package com.sollaren.androidremotecontrolmcp.mcp.oauth

import com.sollaren.androidremotecontrolmcp.data.repository.OAuthClientRepository
import com.sollaren.androidremotecontrolmcp.mcp.RequestBaseUrlElement
import com.sollaren.androidremotecontrolmcp.mcp.effectiveBaseUrl
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.URLBuilder
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveParameters
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondRedirect
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import kotlin.coroutines.coroutineContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

private const val APPROVAL_WAIT_MS = 5 * 60_000L
private const val CODE_LIFETIME_MS = 60_000L

/**
 * The OAuth authorization server the MCP authorization rules ask for: discovery metadata,
 * dynamic client registration, `/authorize` (held open until the user decides on the phone) and
 * `/token` (authorization code with PKCE S256, and refresh). Public clients only: PKCE, not a
 * client secret, binds the code to the client that asked for it.
 */
fun Application.installOAuthRoutes(
    clients: OAuthClientRepository,
    codes: AuthorizationCodeStore,
    tokens: JwtTokenService,
    approvals: OAuthApprovalCoordinator,
    pending: PendingAuthorizeStore = PendingAuthorizeStore(),
) {
    routing {
        get("/.well-known/oauth-protected-resource{path...}") {
            val base = baseUrl(call)
            call.respondJson(
                buildJsonObject {
                    put("resource", "$base/mcp")
                    putJsonArray("authorization_servers") { add(JsonPrimitive(base)) }
                    putJsonArray("bearer_methods_supported") { add(JsonPrimitive("header")) }
                },
            )
        }
        get("/.well-known/oauth-authorization-server{path...}") {
            val base = baseUrl(call)
            call.respondJson(
                buildJsonObject {
                    put("issuer", base)
                    put("authorization_endpoint", "$base/authorize")
                    put("token_endpoint", "$base/token")
                    put("registration_endpoint", "$base/register")
                    putJsonArray("response_types_supported") { add(JsonPrimitive("code")) }
                    putJsonArray("grant_types_supported") {
                        add(JsonPrimitive("authorization_code"))
                        add(JsonPrimitive("refresh_token"))
                    }
                    putJsonArray("code_challenge_methods_supported") { add(JsonPrimitive("S256")) }
                    putJsonArray("token_endpoint_auth_methods_supported") { add(JsonPrimitive("none")) }
                },
            )
        }
        post("/register") {
            val body = runCatching { Json.parseToJsonElement(call.receiveText()).jsonObject }.getOrNull()
            val redirectUris =
                runCatching { body?.get("redirect_uris")?.jsonArray?.map { it.jsonPrimitive.content } }.getOrNull().orEmpty()
            if (body == null || redirectUris.isEmpty()) {
                return@post call.respondError(HttpStatusCode.BadRequest, "invalid_redirect_uri")
            }
            val client =
                OAuthClient(
                    clientId = UUID.randomUUID().toString(),
                    clientName = body["client_name"]?.jsonPrimitive?.content,
                    redirectUris = redirectUris,
                    createdAtMs = System.currentTimeMillis(),
                    logoUri = body["logo_uri"]?.jsonPrimitive?.content,
                )
            clients.register(client)
            call.respondJson(
                buildJsonObject {
                    put("client_id", client.clientId)
                    client.clientName?.let { put("client_name", it) }
                    putJsonArray("redirect_uris") { redirectUris.forEach { add(JsonPrimitive(it)) } }
                    put("client_id_issued_at", client.createdAtMs / 1_000)
                    put("token_endpoint_auth_method", "none")
                },
                HttpStatusCode.Created,
            )
        }
        get("/authorize") {
            val params = call.request.queryParameters
            val client = params["client_id"]?.let { clients.findClient(it) }
            val redirectUri = params["redirect_uri"]
            // Without a known client and one of its redirect URIs there is nowhere safe to send an
            // error, so it is shown here.
            if (client == null || redirectUri == null || redirectUri !in client.redirectUris) {
                return@get call.respondText("Unknown client or redirect URI", status = HttpStatusCode.BadRequest)
            }
            val state = params["state"].orEmpty()
            val challenge = params["code_challenge"].orEmpty()
            if (params["response_type"] != "code" || challenge.isEmpty() || params["code_challenge_method"] != "S256") {
                return@get call.respondRedirect(redirect(redirectUri, state, "error" to "invalid_request"))
            }
            val now = System.currentTimeMillis()
            val id = randomToken()
            val request =
                PendingAuthorizeRequest(
                    clientId = client.clientId,
                    redirectUri = redirectUri,
                    codeChallenge = challenge,
                    resource = params["resource"] ?: "${baseUrl(call)}/mcp",
                    scope = params["scope"].orEmpty(),
                    state = state,
                    expiresAtMs = now + APPROVAL_WAIT_MS,
                )
            pending.put(id, request, now)
            val approved =
                approvals.awaitDecision(
                    PendingApproval(
                        id,
                        client.clientId,
                        client.clientName ?: client.clientId,
                        redirectUri,
                        request.expiresAtMs,
                        client.logoUri,
                    ),
                )
            val granted = pending.consume(id, System.currentTimeMillis())
            if (!approved || granted == null) {
                return@get call.respondRedirect(redirect(redirectUri, state, "error" to "access_denied"))
            }
            val code = randomToken()
            val issuedAt = System.currentTimeMillis()
            codes.put(code, granted.copy(expiresAtMs = issuedAt + CODE_LIFETIME_MS), issuedAt)
            call.respondRedirect(redirect(redirectUri, state, "code" to code))
        }
        post("/token") {
            val params = call.receiveParameters()
            val clientId = params["client_id"].orEmpty()
            val issued: Triple<String, String, String>? =
                when (params["grant_type"]) {
                    "authorization_code" -> {
                        val grant = codes.consume(params["code"].orEmpty(), System.currentTimeMillis())
                        grant?.takeIf {
                            it.clientId == clientId && it.redirectUri == params["redirect_uri"] &&
                                Pkce.verifyS256(params["code_verifier"].orEmpty(), it.codeChallenge)
                        }?.let { Triple(it.clientId, it.resource, it.scope) }
                    }
                    "refresh_token" ->
                        tokens.verifyRefreshToken(params["refresh_token"].orEmpty())
                            ?.takeIf { it.clientId == clientId }
                            ?.let { Triple(it.clientId, "${baseUrl(call)}/mcp", params["scope"].orEmpty()) }
                    else -> return@post call.respondError(HttpStatusCode.BadRequest, "unsupported_grant_type")
                }
            // A revoked client's codes and refresh tokens are refused with everything else.
            if (issued == null || clients.findClient(issued.first) == null) {
                return@post call.respondError(HttpStatusCode.BadRequest, "invalid_grant")
            }
            val (grantedClient, audience, scope) = issued
            clients.recordUse(grantedClient, System.currentTimeMillis())
            call.respondJson(
                buildJsonObject {
                    put("access_token", tokens.issueAccessToken(grantedClient, audience, scope))
                    put("token_type", "Bearer")
                    put("expires_in", JwtTokenService.ACCESS_TOKEN_LIFETIME_SECONDS)
                    put("refresh_token", tokens.issueRefreshToken(grantedClient, audience, scope))
                    if (scope.isNotEmpty()) put("scope", scope)
                },
            )
        }
    }
}

private suspend fun baseUrl(call: ApplicationCall): String =
    coroutineContext[RequestBaseUrlElement]?.baseUrl ?: effectiveBaseUrl(call, "")

private fun redirect(
    redirectUri: String,
    state: String,
    result: Pair<String, String>,
): String =
    URLBuilder(redirectUri).apply {
        parameters.append(result.first, result.second)
        if (state.isNotEmpty()) parameters.append("state", state)
    }.buildString()

private fun randomToken(): String =
    ByteArray(32).also { SecureRandom().nextBytes(it) }.let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }

private suspend fun ApplicationCall.respondJson(
    body: JsonObject,
    status: HttpStatusCode = HttpStatusCode.OK,
) = respondText(body.toString(), ContentType.Application.Json, status)

private suspend fun ApplicationCall.respondError(
    status: HttpStatusCode,
    error: String,
) = respondJson(buildJsonObject { put("error", error) }, status)
