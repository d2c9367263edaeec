package com.sollaren.androidremotecontrolmcp.mcp.oauth

import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put

/**
 * HS256 JWTs. A `typ` claim keeps an access token from passing as a refresh token and back.
 */
@Singleton
class JwtTokenServiceImpl
    @Inject
    constructor(
        private val settingsRepository: SettingsRepository,
    ) : JwtTokenService {
        override suspend fun issueAccessToken(
            clientId: String,
            audience: String,
            scope: String,
        ): String = sign(clientId, audience, scope, ACCESS, JwtTokenService.ACCESS_TOKEN_LIFETIME_SECONDS)

        override suspend fun issueRefreshToken(
            clientId: String,
            audience: String,
            scope: String,
        ): String = sign(clientId, audience, scope, REFRESH, REFRESH_TOKEN_LIFETIME_SECONDS)

        override suspend fun verifyAccessToken(
            token: String,
            audience: String,
        ): String? =
            verify(token, ACCESS)?.takeIf { it.string("aud") == audience }?.string("client_id")

        override suspend fun verifyRefreshToken(token: String): RefreshTokenClaims? =
            verify(token, REFRESH)?.let { claims ->
                RefreshTokenClaims(claims.string("client_id") ?: return null, claims.string("jti") ?: return null)
            }

        private suspend fun sign(
            clientId: String,
            audience: String,
            scope: String,
            type: String,
            lifetimeSeconds: Long,
        ): String {
            val now = System.currentTimeMillis() / 1_000
            val claims =
                buildJsonObject {
                    put("sub", clientId)
                    put("client_id", clientId)
                    put("aud", audience)
                    put("scope", scope)
                    put("typ", type)
                    put("jti", UUID.randomUUID().toString())
                    put("iat", now)
                    put("exp", now + lifetimeSeconds)
                }
            val signingInput = "$HEADER.${encode(claims.toString().toByteArray())}"
            return "$signingInput.${encode(mac(signingInput))}"
        }

        private suspend fun verify(
            token: String,
            type: String,
        ): JsonObject? {
            val parts = token.split('.')
            if (parts.size != 3 || parts[0] != HEADER) return null
            val signature = runCatching { Base64.getUrlDecoder().decode(parts[2]) }.getOrNull() ?: return null
            if (!MessageDigest.isEqual(signature, mac("${parts[0]}.${parts[1]}"))) return null
            val claims =
                runCatching { Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))) as JsonObject }
                    .getOrNull() ?: return null
            val expiry = runCatching { claims["exp"]?.jsonPrimitive?.long }.getOrNull() ?: return null
            return claims.takeIf { it.string("typ") == type && expiry > System.currentTimeMillis() / 1_000 }
        }

        private suspend fun mac(input: String): ByteArray {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(settingsRepository.getOrCreateJwtSigningSecret().toByteArray(), "HmacSHA256"))
            return mac.doFinal(input.toByteArray())
        }

        private fun JsonObject.string(name: String): String? = runCatching { get(name)?.jsonPrimitive?.content }.getOrNull()

        private fun encode(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

        private companion object {
            const val ACCESS = "access"
            const val REFRESH = "refresh"
            const val REFRESH_TOKEN_LIFETIME_SECONDS = 30L * 24 * 3_600

            // {"alg":"HS256","typ":"JWT"}
            val HEADER: String =
                Base64.getUrlEncoder().withoutPadding().encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        }
    }
