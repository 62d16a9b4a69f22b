// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.x509.certificate;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.util.encoders.Base64;

import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.algorithm.sm2.SM2PublicKey;
import cfca.sadk.lib.crypto.bcsoft.BCSoftLib;

/**
 * An X.509 certificate. Issuer and subject print as X500Name text (the same as X509CRLFile's
 * issuer); the serial prints as upper-case hex.
 */
public class X509Cert {

    private final X509CertificateHolder holder;

    public X509Cert(byte[] encoding) throws PKIException {
        this.holder = parse(encoding);
    }

    /**
     * Reads a certificate file: DER, Base64 or PEM.
     */
    public X509Cert(String path) throws PKIException {
        try {
            this.holder = parse(Files.readAllBytes(Paths.get(path)));
        } catch (IOException e) {
            throw new PKIException("read certificate file failed: " + path, e);
        }
    }

    private static X509CertificateHolder parse(byte[] encoding) throws PKIException {
        try {
            return new X509CertificateHolder(derOf(encoding));
        } catch (Exception e) {
            throw new PKIException("certificate parse failed", e);
        }
    }

    /**
     * DER bytes as they are; Base64 text (optionally PEM-armoured) decoded.
     */
    static byte[] derOf(byte[] encoding) {
        if ((encoding[0] & 0xff) == 0x30) {
            return encoding;
        }
        String text = new String(encoding, StandardCharsets.US_ASCII);
        text = text.replaceAll("-----[A-Z0-9 ]+-----", "").replaceAll("\\s", "");
        return Base64.decode(text);
    }

    public byte[] getEncoding() {
        try {
            return holder.getEncoded();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] getEncoded() throws PKIException {
        try {
            return holder.getEncoded();
        } catch (IOException e) {
            throw new PKIException("certificate encoding failed", e);
        }
    }

    public boolean isRSACert() throws PKIException {
        return PKCSObjectIdentifiers.rsaEncryption.equals(
                holder.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm());
    }

    /**
     * The subject public key; an SM2PublicKey for keys on curve sm2p256v1.
     */
    public PublicKey getPublicKey() throws PKIException {
        SubjectPublicKeyInfo info = holder.getSubjectPublicKeyInfo();
        AlgorithmIdentifier algorithm = info.getAlgorithm();
        boolean sm2 = GMObjectIdentifiers.sm2p256v1.equals(algorithm.getAlgorithm())
                || GMObjectIdentifiers.sm2p256v1.equals(algorithm.getParameters());
        if (GMObjectIdentifiers.sm2p256v1.equals(algorithm.getAlgorithm())) {
            info = new SubjectPublicKeyInfo(
                    new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, GMObjectIdentifiers.sm2p256v1),
                    info.getPublicKeyData());
        }
        try {
            PublicKey key = new JcaPEMKeyConverter().setProvider(BCSoftLib.provider()).getPublicKey(info);
            return sm2 ? new SM2PublicKey((ECPublicKey) key) : key;
        } catch (Exception e) {
            throw new PKIException("certificate public key failed", e);
        }
    }

    public Date getNotBefore() {
        return holder.getNotBefore();
    }

    public Date getNotAfter() {
        return holder.getNotAfter();
    }

    public String getSubject() {
        return holder.getSubject().toString();
    }

    public String getIssuer() {
        return holder.getIssuer().toString();
    }

    public BigInteger getSerialNumber() {
        return holder.getSerialNumber();
    }

    public String getStringSerialNumber() {
        return holder.getSerialNumber().toString(16).toUpperCase();
    }

    /**
     * The contents of an extension's extnValue OCTET STRING, or null when the extension is absent.
     */
    public byte[] getExtensionByteData(ASN1ObjectIdentifier oid) {
        Extension extension = holder.getExtension(oid);
        return extension == null ? null : extension.getExtnValue().getOctets();
    }

    X509CertificateHolder getHolder() {
        return holder;
    }
}
