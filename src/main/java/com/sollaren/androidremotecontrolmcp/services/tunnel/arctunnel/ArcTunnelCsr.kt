package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import java.security.PrivateKey
import java.security.PublicKey
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.Extensions
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.GeneralNames
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder

/**
 * PKCS#10 requests for the tunnel's keys, as PEM. The signer gets no provider: keystore keys can't
 * leave their provider, so the JCA picks the one that holds the key.
 */
internal object ArcTunnelCsr {
    private const val SIGNATURE = "SHA256withECDSA"

    /** The identity key's request; the service names the identity, so the subject is generic. */
    fun identityCsr(privateKey: PrivateKey, publicKey: PublicKey): String =
        pem(JcaPKCS10CertificationRequestBuilder(X500Name("CN=arc-tunnel-identity"), publicKey), privateKey)

    /** The TLS key's request for [fqdn], as subject CN and as the dNSName a TLS client checks. */
    fun tlsCsr(privateKey: PrivateKey, publicKey: PublicKey, fqdn: String): String {
        val san = GeneralNames(GeneralName(GeneralName.dNSName, fqdn))
        val builder = JcaPKCS10CertificationRequestBuilder(X500Name("CN=$fqdn"), publicKey)
            .addAttribute(
                PKCSObjectIdentifiers.pkcs_9_at_extensionRequest,
                Extensions(Extension(Extension.subjectAlternativeName, false, san.encoded)),
            )
        return pem(builder, privateKey)
    }

    private fun pem(builder: PKCS10CertificationRequestBuilder, key: PrivateKey): String =
        ArcTunnelPem.encode("CERTIFICATE REQUEST", builder.build(JcaContentSignerBuilder(SIGNATURE).build(key)).encoded)
}
