package com.sollaren.androidremotecontrolmcp

import android.content.Intent
import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig
import com.sollaren.androidremotecontrolmcp.privacy.model.PrivacyModelAssets
import com.sollaren.androidremotecontrolmcp.privacy.model.tinyModelDir
import com.sollaren.androidremotecontrolmcp.services.mcp.AdbConfigReceiver
import com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel.ArcTunnelTest
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.nio.file.Files
import java.security.KeyStore
import java.util.Base64
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBroadcastPendingResult
import stubs.AndroidKeyStoreStandIn
import stubs.ArcTunnelService
import stubs.HubRegistrar
import stubs.PrivacyModelHost
import stubs.UpdateHost
import stubs.tls

/**
 * The host side's part of a start for the outside services that the app's jobs call: each
 * stand-in of stubs/ at the address the app's code names, which stubs/hosts maps to this machine,
 * with a key that the JVM trusts (the build's trust store, plus the CA the ARC tunnel stand-in
 * makes). And the phone's: its key store, cloudflared in the native-library folder as an install
 * puts it there, and the settings that a computer sends over adb. All of it ends with the JVM.
 */
class StartStandIns(private val app: McpApplication) : AutoCloseable {
    private val dir = Files.createTempDirectory("start").toFile()
    private val open = mutableListOf<AutoCloseable>()
    private val hub = HubRegistrar().also(open::add)

    init {
        Runtime.getRuntime().addShutdownHook(thread(start = false) { close() })
        AndroidKeyStoreStandIn.install()
        val tls = tls(File(System.getProperty("javax.net.ssl.trustStore")).resolveSibling("hosts.p12"))

        val apk = File("target/resources.ap_").copyTo(File(dir, "app.apk")) // the app's own package
        val manifest = File(dir, "version.json")
        val update = UpdateHost(manifest, apk, 443, tls, "app.updates.example").also(open::add)
        manifest.writeText("""{"versionCode":${BuildConfig.VERSION_CODE + 1},"versionName":"1.12.1","url":"${update.apkUrl}","notes":"stand-in"}""")
        say("update host", "app.updates.example", "serves /version.json (1.12.1, above this build) and /app.apk")

        val models = File(dir, "models")
        PrivacyModelAssets.ALL.forEach { File(tinyModelDir, it.fileName).copyTo(File(models, URI(it.url).path)) }
        open += PrivacyModelHost(models, "huggingface.co", 443, tls)
        say("privacy model host", "huggingface.co", "serves the tiny test model at the model's paths")

        say("hub", "hub.example", "records registrations at /pcreg/reg; paired with this start's bearer token")

        val base = ServerConfig.DEFAULT_ARC_TUNNEL_BASE_ADDRESS
        val arc = ArcTunnelService(base, "enroll.$base", ctAddress = InetSocketAddress("api.certspotter.com", 443), ctTls = tls).also(open::add)
        val caPem = File(dir, "arc-ca.pem").apply { writeText("-----BEGIN CERTIFICATE-----\n${Base64.getMimeEncoder().encodeToString(arc.caCert.encoded)}\n-----END CERTIFICATE-----\n") }
        val trust = KeyStore.getInstance("PKCS12").apply { File(System.getProperty("javax.net.ssl.trustStore")).inputStream().use { load(it, PASSWORD) } }
        trust.setCertificateEntry("arc", arc.caCert)
        File(dir, "trust.p12").also { file -> file.outputStream().use { trust.store(it, PASSWORD) } }.let { System.setProperty("javax.net.ssl.trustStore", it.path) }
        say("ARC tunnel service", "enroll.$base", "and connect.$base; its CA, for curl: ${caPem.path}")
        say("CT search API", "api.certspotter.com", "lists what the ARC tunnel stand-in signed, at /v1/issuances")
        arc.enrolled = { name ->
            println("ARC tunnel stand-in: https://$name.d.$base/mcp is served at 127.0.0.1:${arc.publicPort(name)}")
        }
        runCatching { ArcTunnelTest.NetnsHost(arc.dialSocket, seconds = 7 * 24 * 3600) }
            .onSuccess { open += it; arc.dialAddr = it.addr; println("ARC dial-back test host: ${it.addr} (network namespace)") }
            .onFailure { println("ARC dial-back test host: not made (${it.message}; needs root and ip netns), so no ARC public address reaches the app") }

        val lib = File(dir, "lib").apply { mkdirs() }
        Files.createSymbolicLink(File(lib, "libcloudflared.so").toPath(), File("stubs/cloudflared/cloudflared").absoluteFile.toPath())
        app.applicationInfo.nativeLibraryDir = lib.path
        println("Stand-in cloudflared: ${lib.path}/libcloudflared.so; a quick tunnel listens on 127.0.0.1")
        println("Stand-in ngrok: its native session on the class path; an endpoint listens on 127.0.0.1")

        thread(isDaemon = true) {
            var seen = 0
            while (true) {
                hub.registrations.drop(seen).forEach { println("Hub stand-in: registered ${it.url}"); seen++ }
                Thread.sleep(500)
            }
        }
    }

    /**
     * Sends the settings of `-Dadb.config=key=value,…` to the app's AdbConfigReceiver, as
     * `adb shell am broadcast -a …ADB_CONFIG --es key value …` would, and waits until it has
     * applied them; then pairs the hub with the bearer token.
     */
    fun sendAdbConfig(host: AppHost) {
        val settings = System.getProperty("adb.config").orEmpty().split(',').filter { '=' in it }
        if (settings.isNotEmpty()) {
            val intent = Intent(AdbConfigReceiver.ACTION).setPackage(app.packageName)
            settings.forEach { intent.putExtra(it.substringBefore('=').trim(), it.substringAfter('=').trim()) }
            val receiver = shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.single { it is AdbConfigReceiver }
            app.sendBroadcast(intent)
            host.turnUntil(BROADCAST_MS) {
                val pending = shadowOf(receiver).originalPendingResult
                shadowOf(receiver).wentAsync() && Shadow.extract<ShadowBroadcastPendingResult>(pending).future.isDone
            }
            println("Settings sent to AdbConfigReceiver: ${intent.extras!!.keySet().joinToString()}")
        }
        hub.pair(runBlocking { app.settingsRepository.getServerConfig().bearerToken })
    }

    override fun close() {
        open.reversed().forEach { runCatching { it.close() } }
        open.clear()
        ProcessHandle.current().descendants().forEach { it.destroy() } // cloudflared stand-ins the app started
        dir.deleteRecursively()
    }

    private fun say(what: String, name: String, serves: String) =
        println("Stand-in $what: https://$name (${InetAddress.getByName(name).hostAddress}:443) $serves")

    private companion object {
        val PASSWORD = "changeit".toCharArray()
        const val BROADCAST_MS = 30_000L
    }
}
