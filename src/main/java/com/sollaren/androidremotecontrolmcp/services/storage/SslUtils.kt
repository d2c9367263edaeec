/*
 * Makes an OkHttp client builder accept any server certificate chain and any host name, through a
 * trust manager whose checks do nothing and a host name verifier that always returns true.
 */
package com.sollaren.androidremotecontrolmcp.services.storage

import android.annotation.SuppressLint
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

/** TLS relaxation for downloads when the user turned on "Allow unverified HTTPS certificates". */
internal object SslUtils {
    @SuppressLint("CustomX509TrustManager", "TrustAllX509TrustManager")
    fun trustAllCertificates(builder: OkHttpClient.Builder) {
        val trustAll =
            object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) = Unit

                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) = Unit

                override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
            }
        // The same trustAll object initialises the SSLContext and goes to sslSocketFactory, which
        // OkHttp takes paired with its trust manager.
        val context = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustAll), SecureRandom()) }
        builder.sslSocketFactory(context.socketFactory, trustAll).hostnameVerifier { _, _ -> true }
    }
}
