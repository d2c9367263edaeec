// Stand-in for Android's key store and key attestation (the "AndroidKeyStore" JCA provider, which
// only a device has): a provider under that name keeping EC P-256 keys in memory by alias. A key
// generated with an attestation challenge gets a chain (leaf, root) from a stand-in attestation
// root; the leaf carries the raw challenge as the value of the key-attestation extension (a
// device writes a full KeyDescription there).
package stubs

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreSpi
import java.security.PrivateKey
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.security.spec.AlgorithmParameterSpec
import java.security.spec.ECGenParameterSpec
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.DEROctetString
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.Extension

class AndroidKeyStoreStandIn : Provider("AndroidKeyStore", "1.0", "stand-in for Android's key store") {
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyPairGenerator.EC", Generator::class.java.name)
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = entries[alias]?.first
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = entries[alias]?.second?.toTypedArray()
        override fun engineGetCertificate(alias: String): Certificate? = entries[alias]?.second?.first()
        /**
         * Gives the time of each call rather than when the key was made, which is what Android's
         * key store returns.
         */
        override fun engineGetCreationDate(alias: String): Date? = entries[alias]?.let { Date() }
        override fun engineDeleteEntry(alias: String) { entries.remove(alias) }
        override fun engineAliases() = Collections.enumeration(entries.keys.toList())
        override fun engineContainsAlias(alias: String) = entries.containsKey(alias)
        override fun engineSize() = entries.size
        override fun engineIsKeyEntry(alias: String) = entries.containsKey(alias)
        /**
         * Always false in this stub, whereas Android's key store can also hold entries with a
         * certificate only.
         */
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = entries.entries.firstOrNull { it.value.second.first() == cert }?.key
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException()
        /**
         * Throws in this stub, whereas Android's key store imports a private key with its chain
         * under an alias.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
    }

    /** Takes a KeyGenParameterSpec, read by its getters so any class loader's copy fits. */
    class Generator : KeyPairGeneratorSpi() {
        private var spec: AlgorithmParameterSpec? = null

        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) { spec = params }
        override fun initialize(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("give a KeyGenParameterSpec")

        /**
         * Always makes an EC P-256 key, ignoring the spec's key size, curve and purposes, which
         * Android's key store honours.
         */
        override fun generateKeyPair(): KeyPair {
            val params = checkNotNull(spec) { "not initialized" }
            val alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
            val challenge = params.javaClass.getMethod("getAttestationChallenge").invoke(params) as ByteArray?
            val pair = ecKeyPair()
            val extension = challenge?.let { Extension(ATTESTATION_OID, false, DEROctetString(it)) }
            val leaf = standInCert(X500Name("CN=Android Keystore Key"), pair.public, ROOT_NAME, root.first, extra = extension)
            entries[alias] = pair.private to listOf(leaf, root.second)
            return pair
        }
    }

    companion object {
        val ATTESTATION_OID = ASN1ObjectIdentifier("1.3.6.1.4.1.11129.2.1.17")
        private val ROOT_NAME = X500Name("CN=Stand-in attestation root")
        private val entries = ConcurrentHashMap<String, Pair<PrivateKey, List<X509Certificate>>>()
        private val root: Pair<PrivateKey, X509Certificate> by lazy {
            val pair = ecKeyPair()
            pair.private to standInCert(ROOT_NAME, pair.public, ROOT_NAME, pair.private, ca = true)
        }

        /** Puts this provider in place of any other "AndroidKeyStore", with no keys. */
        fun install() {
            entries.clear()
            Security.removeProvider("AndroidKeyStore")
            Security.addProvider(AndroidKeyStoreStandIn())
        }

        fun ecKeyPair(): KeyPair =
            KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
    }
}
