// Stand-in for the privacy model host (huggingface.co, where PrivacyModelAssets points): serves the
// files of a local folder over HTTP on 127.0.0.1, by path, so PrivacyModelDownloader's real
// download, size and SHA-256 checks and OrtPiiModelRunner's loading run against the tiny model.
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class PrivacyModelHost(private val root: File) : AutoCloseable {
    private val server =
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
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
