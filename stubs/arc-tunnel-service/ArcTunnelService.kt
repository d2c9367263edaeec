// Stand-in for the ARC tunnel service (enroll.<base>, connect.<base> and the public names
// <name>.d.<base>) and for the certificate-transparency search API (api.certspotter.com).
// - REST over HTTP/2 + TLS on [apiAddress]:443 (the app's fixed port; the JVM maps the two host
//   names there with -Djdk.net.hosts.file): a nonce, enrolment (checks the CSR's signature and that
//   the stand-in attestation chain binds the CSR's key to the nonce, signs an identity certificate
//   with its own CA, assigns a name), issue (mutual TLS with that identity; signs a new identity
//   CSR and the TLS CSR for <name>.d.<base>, and logs the TLS certificate for the CT API).
// - The control stream (POST /api/v1/control, mutual TLS): PING every 15 s, OPEN for each public
//   connection, RENEW_NUDGE on demand, in the app's framing (type byte, 4-byte length, payload).
// - Dial-back: a TLS listener (mutual TLS) that answers the upgrade for a known token with 101
//   and splices the connection to the waiting public one. It listens on loopback, which the app
//   refuses as a dial-back target, and is also reached through a Unix socket ([dialSocket]): a test
//   host in a network namespace relays its own address there, and [dialAddr] names that address.
// - One public address per name on 127.0.0.1, carrying raw bytes (the phone terminates TLS).
// - CT: GET /v1/issuances?domain=&after= over plain HTTP on 127.0.0.1 (or HTTPS on [ctAddress]
//   with [ctTls], where the JVM maps api.certspotter.com), listing what it signed for the name
//   plus what a test adds.
package stubs

import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import io.netty.bootstrap.ServerBootstrap
import io.netty.buffer.ByteBufUtil
import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInboundHandlerAdapter
import io.netty.channel.ChannelInitializer
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioServerSocketChannel
import io.netty.handler.codec.http2.DefaultHttp2DataFrame
import io.netty.handler.codec.http2.DefaultHttp2Headers
import io.netty.handler.codec.http2.DefaultHttp2HeadersFrame
import io.netty.handler.codec.http2.Http2DataFrame
import io.netty.handler.codec.http2.Http2FrameCodecBuilder
import io.netty.handler.codec.http2.Http2HeadersFrame
import io.netty.handler.codec.http2.Http2MultiplexHandler
import io.netty.handler.codec.http2.Http2SecurityUtil
import io.netty.handler.ssl.ClientAuth
import io.netty.handler.ssl.SslContextBuilder
import io.netty.handler.ssl.SslHandler
import io.netty.handler.ssl.SslProvider
import io.netty.handler.ssl.SupportedCipherSuiteFilter
import io.netty.util.ReferenceCountUtil
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.ServerSocket
import java.net.Socket
import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.ByteChannel
import java.nio.channels.ServerSocketChannel
import java.nio.file.Files
import java.nio.file.Path
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PublicKey
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLServerSocket
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManagerFactory
import kotlin.concurrent.thread
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.bouncycastle.asn1.ASN1OctetString
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest

class ArcTunnelService(
    private val base: String,
    apiAddress: String = "127.0.0.44",
    pingMs: Long = 15_000,
    ctAddress: InetSocketAddress = InetSocketAddress("127.0.0.1", 0),
    ctTls: SSLContext? = null,
) : AutoCloseable {
    private val random = SecureRandom()
    private val caName = X500Name("CN=ARC tunnel stand-in CA")
    private val caKey = AndroidKeyStoreStandIn.ecKeyPair()
    val caCert: X509Certificate = standInCert(caName, caKey.public, caName, caKey.private, ca = true)
    private val serverKey = AndroidKeyStoreStandIn.ecKeyPair()
    private val serverCert = standInCert(X500Name("CN=connect.$base"), serverKey.public, caName, caKey.private, dns = listOf("enroll.$base", "connect.$base"))

    private val nonces = ConcurrentHashMap.newKeySet<String>()
    private val controls = ConcurrentHashMap<String, ChannelHandlerContext>()
    private val dials = ConcurrentHashMap<String, Pair<String, Socket>>()
    private val publics = ConcurrentHashMap<String, ServerSocket>()
    private val issuances = CopyOnWriteArrayList<JsonObject>()

    /** Answers (status, JSON body) that the next enrol calls get instead of being served. */
    val enrolRefusals = ConcurrentLinkedQueue<Pair<Int, String>>()
    val enrolCalls = AtomicInteger()
    val issueCalls = AtomicInteger()
    val controlConnects = AtomicInteger()
    val pongs = AtomicInteger()

    /** Called with each name the service gives out. */
    @Volatile var enrolled: (String) -> Unit = {}

    private val group = NioEventLoopGroup(2)
    private val apiTls =
        SslContextBuilder.forServer(serverKey.private, serverCert, caCert).sslProvider(SslProvider.JDK)
            .trustManager(caCert).clientAuth(ClientAuth.OPTIONAL)
            .ciphers(Http2SecurityUtil.CIPHERS, SupportedCipherSuiteFilter.INSTANCE).build()
    private val api: Channel =
        ServerBootstrap().group(group).channel(NioServerSocketChannel::class.java)
            .childHandler(object : ChannelInitializer<SocketChannel>() {
                override fun initChannel(ch: SocketChannel) {
                    ch.pipeline().addLast(
                        // ALPN through the engine's own parameters, which Conscrypt (Robolectric's TLS) honours too.
                        SslHandler(apiTls.newEngine(ch.alloc()).apply { sslParameters = sslParameters.apply { applicationProtocols = arrayOf("h2") } }),
                        Http2FrameCodecBuilder.forServer().build(),
                        Http2MultiplexHandler(object : ChannelInitializer<Channel>() {
                            override fun initChannel(stream: Channel) { stream.pipeline().addLast(ApiStream()) }
                        }),
                    )
                }
            }).bind(apiAddress, 443).sync().channel()

    private val dialTls = SSLContext.getInstance("TLS").apply {
        val keys = KeyStore.getInstance("PKCS12").apply { load(null, null); setKeyEntry("k", serverKey.private, PASSWORD, arrayOf(serverCert, caCert)) }
        init(
            KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, PASSWORD) }.keyManagers,
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trustStore()) }.trustManagers,
            null,
        )
    }
    private val dialHost: InetAddress = InetAddress.getLoopbackAddress()
    private val dialServer = (dialTls.serverSocketFactory.createServerSocket(0, 50, dialHost) as SSLServerSocket).apply { needClientAuth = true }

    /** A Unix socket carried to the dial-back listener, for a relay on a test host of its own. */
    val dialSocket: Path = Files.createTempDirectory("arc-dial").resolve("dial")
    private val dialRelay = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(dialSocket))

    /** host:port the app is told to dial back to; loopback, which it refuses, until a test host relays to [dialSocket]. */
    @Volatile var dialAddr = "${dialHost.hostAddress}:${dialServer.localPort}"

    private val ct = (if (ctTls == null) HttpServer.create(ctAddress, 0) else HttpsServer.create(ctAddress, 0).apply { httpsConfigurator = HttpsConfigurator(ctTls) }).apply {
        createContext("/v1/issuances") { exchange ->
            val query = exchange.requestURI.query.split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
            val after = query["after"]?.toInt() ?: 0
            val body = buildJsonArray {
                issuances.filter { it.str("domain") == query["domain"] && it.str("id").toInt() > after }.forEach { entry ->
                    add(buildJsonObject { entry.filterKeys { it != "domain" }.forEach { (k, v) -> put(k, v) } })
                }
            }.toString().toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    /** Base URL of the CT search API. */
    val ctUrl = "http://127.0.0.1:${ct.address.port}/"

    init {
        thread(isDaemon = true) { while (true) dialBack(runCatching { dialServer.accept() }.getOrNull() ?: break) }
        thread(isDaemon = true) { while (true) relay(runCatching { dialRelay.accept() }.getOrNull() ?: break) }
        group.scheduleAtFixedRate({ controls.keys.forEach { send(it, 2, ByteArray(0)) } }, pingMs, pingMs, TimeUnit.MILLISECONDS)
    }

    /** The public port of [name]'s address; a connection there is carried to the phone. */
    fun publicPort(name: String): Int =
        publics.getOrPut(name) {
            ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")).also { server ->
                thread(isDaemon = true) { while (true) openTunnel(name, runCatching { server.accept() }.getOrNull() ?: break) }
            }
        }.localPort

    /** Sends a renew nudge with a fresh nonce to [name]'s control stream. */
    fun nudge(name: String) = send(name, 4, obj("nonce" to newNonce()).toByteArray())

    /** Writes [bytes] as they are into [name]'s control stream. */
    fun sendRaw(name: String, bytes: ByteArray) = controls[name]?.writeAndFlush(DefaultHttp2DataFrame(Unpooled.wrappedBuffer(bytes)))

    fun ping(name: String) = send(name, 2, ByteArray(0))

    /** Adds a CT log entry for [fqdn] issued to [publicKey]. */
    fun addIssuance(fqdn: String, publicKey: PublicKey) {
        issuances += buildJsonObject {
            put("id", (issuances.size + 1).toString())
            put("domain", fqdn)
            put("pubkey_sha256", sha256(publicKey.encoded))
            put("not_after", "2030-01-01T00:00:00Z")
            put("dns_names", buildJsonArray { add(kotlinx.serialization.json.JsonPrimitive(fqdn)) })
        }
    }

    /** A PKCS12 trust store holding the CA, password "changeit", for the JVM's javax.net.ssl.trustStore. */
    fun writeTrustStore(file: File) = file.outputStream().use { trustStore().store(it, PASSWORD) }

    override fun close() {
        api.close().sync()
        controls.values.forEach { it.close() }
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).sync()
        dialServer.close()
        dialRelay.close()
        dialSocket.parent.toFile().deleteRecursively()
        publics.values.forEach { it.close() }
        ct.stop(0)
    }

    private fun trustStore() = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("ca", caCert) }

    private fun send(name: String, type: Int, payload: ByteArray) =
        sendRaw(name, ByteBuffer.allocate(5 + payload.size).put(type.toByte()).putInt(payload.size).put(payload).array())

    private fun newNonce() = hex(ByteArray(16).also(random::nextBytes)).also { nonces += it }

    private fun route(path: String, body: String, peer: X509Certificate?): Pair<Int, String> =
        when (path) {
            "/api/v1/enroll/nonce" -> 200 to obj("nonce" to newNonce())
            "/api/v1/enroll" -> enrol(Json.parseToJsonElement(body).jsonObject)
            "/api/v1/issue" -> issue(Json.parseToJsonElement(body).jsonObject, peer ?: return refusal(401, "client_certificate_required"))
            else -> refusal(404, "not_found")
        }

    private fun enrol(request: JsonObject): Pair<Int, String> {
        enrolCalls.incrementAndGet()
        enrolRefusals.poll()?.let { return it }
        val nonce = request.str("nonce")
        if (!nonces.remove(nonce)) return refusal(403, "bad_nonce")
        val key = attestedKey(request.str("attestation_chain"), request.str("identity_csr"), nonce)
            ?: return refusal(403, "attestation_rejected")
        val name = "p" + hex(ByteArray(4).also(random::nextBytes))
        enrolled(name)
        return 200 to obj("name" to name, "identity_cert" to pem(identityCert(name, key), caCert), "issue_nonce" to newNonce())
    }

    private fun issue(request: JsonObject, peer: X509Certificate): Pair<Int, String> {
        issueCalls.incrementAndGet()
        val name = peer.subjectX500Principal.name.removePrefix("CN=")
        val nonce = request.str("nonce")
        if (!nonces.remove(nonce)) return refusal(403, "bad_nonce")
        val identityKey = attestedKey(request.str("attestation_chain"), request.str("identity_csr"), nonce)
            ?: return refusal(403, "attestation_rejected")
        val fqdn = "$name.d.$base"
        val tls = signedCsr(request.str("tls_csr"))?.takeIf { it.subject.toString() == "CN=$fqdn" }
            ?: return refusal(400, "bad_tls_csr")
        val publicCert = standInCert(X500Name("CN=$fqdn"), tls.publicKey, caName, caKey.private, dns = listOf(fqdn))
        addIssuance(fqdn, tls.publicKey)
        return 200 to obj("identity_cert" to pem(identityCert(name, identityKey), caCert), "public_cert" to pem(publicCert, caCert), "ca" to "stand-in-ca")
    }

    /** The CSR's key when the CSR is self-signed and the attestation leaf holds that key and [nonce]. */
    private fun attestedKey(chainPem: String, csrPem: String, nonce: String): PublicKey? {
        val csr = signedCsr(csrPem) ?: return null
        val chain = CertificateFactory.getInstance("X.509").generateCertificates(chainPem.byteInputStream()).map { it as X509Certificate }
        val leaf = chain.firstOrNull() ?: return null
        val challenge = leaf.getExtensionValue(AndroidKeyStoreStandIn.ATTESTATION_OID.id)
            ?.let { ASN1OctetString.getInstance(it).octets }
        val rooted = chain.size > 1 && runCatching { leaf.verify(chain[1].publicKey) }.isSuccess
        return csr.publicKey.takeIf { rooted && it.encoded.contentEquals(leaf.publicKey.encoded) && hex(challenge ?: return null) == nonce }
    }

    private fun signedCsr(pem: String): JcaPKCS10CertificationRequest? {
        val der = Base64.getMimeDecoder().decode(pem.lines().filterNot { it.startsWith("-----") }.joinToString(""))
        val csr = JcaPKCS10CertificationRequest(der)
        return csr.takeIf { it.isSignatureValid(JcaContentVerifierProviderBuilder().build(it.subjectPublicKeyInfo)) }
    }

    private fun identityCert(name: String, key: PublicKey) = standInCert(X500Name("CN=$name"), key, caName, caKey.private)

    private fun openTunnel(name: String, public: Socket) {
        val control = controls[name] ?: return public.close()
        val token = hex(ByteArray(16).also(random::nextBytes))
        dials[token] = name to public
        send(name, 1, obj("token" to token, "addr" to dialAddr, "use_https" to true, "use_mtls" to true).toByteArray())
        if (!control.channel().isActive) dials.remove(token)?.second?.close()
    }

    private fun dialBack(socket: Socket) = thread(isDaemon = true) {
        runCatching {
            val input = socket.getInputStream().buffered()
            val head = generateSequence { readLine(input).takeIf(String::isNotEmpty) }.toList()
            val token = head.firstOrNull { it.startsWith("X-Dial-Token:", ignoreCase = true) }?.substringAfter(':')?.trim()
            val peer = ((socket as SSLSocket).session.peerCertificates[0] as X509Certificate).subjectX500Principal.name.removePrefix("CN=")
            val waiting = dials.remove(token)
            val out = socket.getOutputStream()
            if (head.firstOrNull() != "GET /api/v1/data HTTP/1.1" || waiting == null || waiting.first != peer) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".toByteArray())
                return@runCatching socket.close()
            }
            out.write("HTTP/1.1 101 Switching Protocols\r\nConnection: Upgrade\r\nUpgrade: tunneld-dial\r\n\r\n".toByteArray())
            out.flush()
            val public = waiting.second
            thread(isDaemon = true) { pump(public.getInputStream(), out, socket, public) }
            pump(input, public.getOutputStream(), socket, public)
        }.onFailure { socket.close() }
    }

    /** Carries a connection from [dialSocket] to the dial-back listener. */
    private fun relay(from: ByteChannel) {
        val to = runCatching { java.nio.channels.SocketChannel.open(InetSocketAddress(dialHost, dialServer.localPort)) }.getOrElse { return from.close() }
        thread(isDaemon = true) { copy(from, to) }
        thread(isDaemon = true) { copy(to, from) }
    }

    private fun copy(from: ByteChannel, to: ByteChannel) {
        val buffer = ByteBuffer.allocate(16 * 1024)
        runCatching { while (from.read(buffer.clear()) >= 0) { buffer.flip(); while (buffer.hasRemaining()) to.write(buffer) } }
        from.close()
        to.close()
    }

    private fun pump(from: InputStream, to: OutputStream, a: Socket, b: Socket) {
        runCatching { from.copyTo(to, 16 * 1024) }
        a.close()
        b.close()
    }

    private fun readLine(input: InputStream): String =
        generateSequence { input.read().takeIf { it >= 0 && it != '\n'.code } }.map { it.toChar() }.joinToString("").removeSuffix("\r")

    /** One HTTP/2 stream of the API: a REST call, or the control stream. */
    private inner class ApiStream : ChannelInboundHandlerAdapter() {
        private var path = ""
        private var name: String? = null
        private val body = ByteArrayOutputStream()
        private val pongBytes = ByteArrayOutputStream()

        override fun channelRead(ctx: ChannelHandlerContext, msg: Any) {
            try {
                if (msg is Http2HeadersFrame) {
                    path = msg.headers().path().toString()
                    if (path == "/api/v1/control") openControl(ctx) else if (msg.isEndStream) answer(ctx)
                } else if (msg is Http2DataFrame) {
                    val bytes = ByteBufUtil.getBytes(msg.content())
                    if (name != null) countPongs(bytes) else body.write(bytes)
                    if (name == null && msg.isEndStream) answer(ctx)
                }
            } finally {
                ReferenceCountUtil.release(msg)
            }
        }

        override fun channelInactive(ctx: ChannelHandlerContext) {
            name?.let { controls.remove(it, ctx) }
        }

        private fun peer(ctx: ChannelHandlerContext): X509Certificate? =
            runCatching { ctx.channel().parent().pipeline().get(SslHandler::class.java).engine().session.peerCertificates[0] as X509Certificate }.getOrNull()

        private fun openControl(ctx: ChannelHandlerContext) {
            val peer = peer(ctx) ?: return reply(ctx, refusal(401, "client_certificate_required"))
            name = peer.subjectX500Principal.name.removePrefix("CN=")
            ctx.writeAndFlush(DefaultHttp2HeadersFrame(DefaultHttp2Headers().status("200")))
            controls[name!!] = ctx
            controlConnects.incrementAndGet()
        }

        /** PONG frames (type 3, empty) from the phone; anything else closes the stream. */
        private fun countPongs(bytes: ByteArray) {
            pongBytes.write(bytes)
            val buffered = pongBytes.toByteArray()
            var at = 0
            while (buffered.size - at >= 5) {
                check(buffered[at].toInt() == 3 && ByteBuffer.wrap(buffered, at + 1, 4).int == 0) { "not a PONG" }
                pongs.incrementAndGet()
                at += 5
            }
            pongBytes.reset()
            pongBytes.write(buffered, at, buffered.size - at)
        }

        private fun answer(ctx: ChannelHandlerContext) =
            reply(ctx, runCatching { route(path, body.toString(Charsets.UTF_8), peer(ctx)) }.getOrElse { refusal(400, "bad_request: ${it.message}") })

        private fun reply(ctx: ChannelHandlerContext, answer: Pair<Int, String>) {
            ctx.write(DefaultHttp2HeadersFrame(DefaultHttp2Headers().status(answer.first.toString()).set("content-type", "application/json")))
            ctx.writeAndFlush(DefaultHttp2DataFrame(Unpooled.copiedBuffer(answer.second, Charsets.UTF_8), true))
        }
    }

    private companion object {
        val PASSWORD = "changeit".toCharArray()

        fun refusal(status: Int, reason: String) = status to obj("reason" to reason, "retryable" to false)

        fun obj(vararg fields: Pair<String, Any>) = buildJsonObject {
            fields.forEach { (k, v) -> if (v is Boolean) put(k, v) else put(k, v.toString()) }
        }.toString()

        fun JsonObject.str(key: String) = get(key)?.jsonPrimitive?.content.orEmpty()

        fun pem(vararg certs: X509Certificate) = certs.joinToString("") {
            "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(it.encoded) + "\n-----END CERTIFICATE-----\n"
        }

        fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

        fun sha256(bytes: ByteArray) = hex(MessageDigest.getInstance("SHA-256").digest(bytes))
    }
}
