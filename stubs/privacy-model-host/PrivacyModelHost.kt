// Stand-in for the privacy model host (huggingface.co, where PrivacyModelAssets points): serves the
// files of a local folder over HTTP on 127.0.0.1, by path, so PrivacyModelDownloader's real
// download, size and SHA-256 checks and OrtPiiModelRunner's loading run against the tiny model.
// With an SSLContext it speaks HTTPS on the given [host] and port, for runs where the host side
// maps the name to this machine (-Djdk.net.hosts.file).
package stubs

import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import javax.net.ssl.SSLContext

class PrivacyModelHost(
    private val root: File,
    host: String = "127.0.0.1",
    port: Int = 0,
    tls: SSLContext? = null,
) : AutoCloseable {
    private val server: HttpServer =
        InetSocketAddress(host, port).let { address ->
            if (tls == null) HttpServer.create(address, 0) else HttpsServer.create(address, 0).apply { httpsConfigurator = HttpsConfigurator(tls) }
        }.apply {
            createContext("/") { exchange ->
                val file = File(root, exchange.requestURI.path.trimStart('/')).canonicalFile
                val found = file.isFile && file.path.startsWith(root.canonicalPath)
                val body = if (found) file.readBytes() else "not found".toByteArray()
                exchange.sendResponseHeaders(if (found) 200 else 404, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }

    /** The address of [path] on this host. */
    fun url(path: String): String = "http://127.0.0.1:${server.address.port}/$path"

    override fun close() = server.stop(0)
}
