// Stand-in for the update host (app.updates.example, GithubReleaseCheckerImpl's UPDATE_MANIFEST_URL):
// serves the manifest file it is given as /version.json and the APK file it is given under its own
// name, on 127.0.0.1 (or [host]), and answers 404 for anything else or for a file that is missing.
// Both files are read on each request, so a caller may rewrite them while it runs. With an
// SSLContext it speaks HTTPS, for runs where the host side maps the name to this machine
// (-Djdk.net.hosts.file).
package stubs

import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import javax.net.ssl.SSLContext

class UpdateHost(
    private val manifest: File,
    private val apk: File,
    port: Int = 0,
    tls: SSLContext? = null,
    private val host: String = "127.0.0.1",
) : AutoCloseable {
    private val server: HttpServer =
        InetSocketAddress(host, port).let { address ->
            if (tls == null) HttpServer.create(address, 0) else HttpsServer.create(address, 0).apply { httpsConfigurator = HttpsConfigurator(tls) }
        }.apply {
            createContext("/") { exchange ->
                val (file, type) =
                    when (exchange.requestURI.path) {
                        "/version.json" -> manifest to "application/json"
                        "/${apk.name}" -> apk to "application/vnd.android.package-archive"
                        else -> null to "text/plain"
                    }
                val found = file != null && file.isFile
                val body = if (found) file!!.readBytes() else "not found".toByteArray()
                exchange.responseHeaders.add("Content-Type", type)
                exchange.sendResponseHeaders(if (found) 200 else 404, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }

    val port: Int get() = server.address.port

    /** The address of the APK on this host, for the manifest's `url`. */
    val apkUrl: String get() = "${if (server is HttpsServer) "https" else "http"}://$host:$port/${apk.name}"

    override fun close() = server.stop(0)
}
