// Stand-in for the hub's registrar at https://hub.example/pcreg/reg: an HTTPS server on the address
// that hub.example maps to on this machine (stubs/hosts), port 443, with the certificate the build
// makes for hub.example (target/stubs/hub.p12, trusted by the test JVM). It knows the phones paired
// with it, checks each registration's id, time and signature, and records the ones that hold.
package stubs

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.math.abs
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

class HubRegistrar(keyStore: File = File("target/stubs/hub.p12")) : AutoCloseable {
    data class Registration(val id: String, val url: String, val notify: Boolean)

    /** Phone id to pairing key, as the user's pairing left them. */
    private val paired = mutableMapOf<String, ByteArray>()
    val registrations = java.util.concurrent.CopyOnWriteArrayList<Registration>()

    private val server =
        HttpsServer.create(InetSocketAddress(InetAddress.getByName("hub.example"), 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls(keyStore))
            createContext("/pcreg/reg") { exchange ->
                val status = register(exchange.requestBody.readBytes().decodeToString())
                exchange.sendResponseHeaders(status, -1)
                exchange.close()
            }
            start()
        }

    /** Pairs the phone whose MCP bearer is [bearer]: the hub keeps its id and pairing key only. */
    fun pair(bearer: String) {
        paired[sha256("phone-id:$bearer").hex().take(32)] = sha256("pairing-key:$bearer")
    }

    private fun register(body: String): Int {
        val json = runCatching { Json.parseToJsonElement(body).jsonObject }.getOrNull() ?: return 400
        val id = json["id"]?.jsonPrimitive?.content ?: return 400
        val url = json["url"]?.jsonPrimitive?.content ?: return 400
        val ts = json["ts"]?.jsonPrimitive?.long ?: return 400
        val key = paired[id] ?: return 404
        val expected = Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(key, "HmacSHA256")); doFinal("$id\n$url\n$ts".toByteArray()).hex() }
        if (json["sig"]?.jsonPrimitive?.content != expected || abs(System.currentTimeMillis() / 1000 - ts) > 300) return 401
        registrations += Registration(id, url, json["notify"]?.jsonPrimitive?.boolean ?: false)
        return 200
    }

    private fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())

    private fun ByteArray.hex() = joinToString("") { "%02x".format(it) }

    override fun close() = server.stop(0)
}

/** A server's TLS from a key store the build makes under target/stubs (password changeit). */
fun tls(file: File): SSLContext {
    val password = "changeit".toCharArray()
    val store = KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, password) } }
    val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, password) }
    return SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
}
