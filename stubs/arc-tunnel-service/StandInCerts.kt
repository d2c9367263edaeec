// Certificates of the stand-ins (ARC tunnel service, Android key attestation), signed with
// BouncyCastle as the app's CertificateManager signs its own.
package stubs

import java.math.BigInteger
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.Date
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.BasicConstraints
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.GeneralNames
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder

/** A certificate for [publicKey] named [subject], valid from an hour ago for a day. */
fun standInCert(
    subject: X500Name,
    publicKey: PublicKey,
    issuer: X500Name,
    issuerKey: PrivateKey,
    ca: Boolean = false,
    dns: List<String> = emptyList(),
    extra: Extension? = null,
): X509Certificate {
    val now = System.currentTimeMillis()
    val builder = JcaX509v3CertificateBuilder(
        issuer, BigInteger(64, SecureRandom()), Date(now - 3_600_000), Date(now + 86_400_000), subject, publicKey,
    ).addExtension(Extension.basicConstraints, true, BasicConstraints(ca))
    if (dns.isNotEmpty()) {
        builder.addExtension(Extension.subjectAlternativeName, false, GeneralNames(dns.map { GeneralName(GeneralName.dNSName, it) }.toTypedArray()))
    }
    extra?.let(builder::addExtension)
    return JcaX509CertificateConverter().getCertificate(builder.build(JcaContentSignerBuilder("SHA256withECDSA").build(issuerKey)))
}
