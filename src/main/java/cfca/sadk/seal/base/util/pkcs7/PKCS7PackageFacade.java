/*
 * Wraps a signature computed elsewhere into a DER ContentInfo holding a PKCS#7 SignedData, in one
 * static call with no shared state. The mechanism decides the signature algorithm identifier, the
 * outer content type and whether the signature value is re-encoded. The certificate array supplies
 * both the certificate set and, from its first entry, the signer's issuer and serial number.
 * Optional signed and unsigned attribute sets are carried into the single SignerInfo as given.
 */
package cfca.sadk.seal.base.util.pkcs7;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKCSObjectIdentifiers;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.org.bouncycastle.asn1.sm2.ASN1SM2Signature;
import cfca.sadk.seal.org.bouncycastle.asn1.pkcs.SignedData;
import cfca.sadk.seal.org.bouncycastle.asn1.pkcs.SignerInfo;
import cfca.sadk.system.Mechanisms;
import cfca.sadk.x509.certificate.X509Cert;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;

/**
 * 由外部计算好的签名值打包PKCS#7 SignedData（RSA使用PKCS#7的OID，SM2使用GM/T 0010的OID）
 */
public class PKCS7PackageFacade {

    /**
     * PKCS#7 data content type, 1.2.840.113549.1.7.1 (also used inside SM2 SignedData, so that a
     * content-type attribute of id-data matches it).
     */
    private static final ASN1ObjectIdentifier DATA = org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.data;

    /**
     * 打包PKCS#7 SignedData
     *
     * @param attach        是否带原文
     * @param reserved      未使用（调用者总是传null）
     * @param sourceData    原文，attach为true时写入
     * @param signature     签名值；SM2可为64字节R||S或DER编码，统一以DER编码写入
     * @param mechanism     签名算法
     * @param certs         证书链，certs[0]为签名证书
     * @param signedAttrs   签名属性，可为null
     * @param unsignedAttrs 非签名属性（如时间戳），可为null
     * @return DER编码的ContentInfo
     * @throws PKIException
     */
    public static byte[] packageSignedData(boolean attach, Object reserved, byte[] sourceData, byte[] signature,
            Mechanism mechanism, X509Cert[] certs, DERSet signedAttrs, ASN1Set unsignedAttrs) throws PKIException {
        try {
            // SM2 with SM3 switches three things below: the signature algorithm OID, the DER
            // re-encoding of the value, and the outer content type OID.
            boolean isSM2 = Mechanisms.isSM2WithSM3(mechanism);
            // The same digest identifier goes into the SignerInfo and, as the only member, into
            // the SignedData's digestAlgorithms set.
            AlgorithmIdentifier digestAlg = Mechanisms.getDigestAlgIdentifier(mechanism);
            AlgorithmIdentifier signAlg;
            byte[] signValue = signature;
            if (isSM2) {
                // For SM2 the identifier carries no parameters field, unlike the RSA branch, which
                // appends an explicit NULL.
                signAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sm2Encryption);
                // a raw 64-byte R||S becomes SEQUENCE { INTEGER r, INTEGER s }; DER is kept
                signValue = signature.length == 64 ? new ASN1SM2Signature(signature).getEncoded() : signature;
            } else {
                // The signature OID is looked up from the mechanism type, and DERNull is written
                // as its parameters.
                signAlg = new AlgorithmIdentifier(
                        Mechanism.getAlgorithmIdentifier(mechanism.getMechanismType()).getAlgorithm(),
                        DERNull.INSTANCE);
            }

            // Every certificate goes into the certificate set in array order, the signer's
            // included; an empty or null array fails at this loop or at certs[0] and comes out as
            // a PKIException.
            ASN1EncodableVector certVector = new ASN1EncodableVector();
            for (X509Cert cert : certs) {
                certVector.add(Certificate.getInstance(cert.getEncoded()));
            }
            // certs[0] is parsed again to take its issuer name and serial number for the signer
            // identifier.
            Certificate signCert = Certificate.getInstance(certs[0].getEncoded());

            // Version 1 with IssuerAndSerialNumber; null attribute sets make SignerInfo leave its
            // tagged fields out when encoded.
            SignerInfo signerInfo = new SignerInfo(new ASN1Integer(1),
                    new IssuerAndSerialNumber(signCert.getIssuer(), signCert.getSerialNumber().getValue()),
                    digestAlg, signedAttrs, signAlg, new DEROctetString(signValue), unsignedAttrs);

            // Detached mode gives an id-data ContentInfo with no content; attached mode wraps
            // sourceData as an OCTET STRING.
            ContentInfo content = attach ? new ContentInfo(DATA, new DEROctetString(sourceData))
                    : new ContentInfo(DATA, null);

            // No CRLs are included, and the digestAlgorithms set holds just the one digest.
            SignedData signedData = new SignedData(new ASN1Integer(1), new DERSet(digestAlg), content,
                    new DERSet(certVector), null, new DERSet(signerInfo));

            // Only the outer content type depends on the algorithm; the inner id-data is the same
            // for RSA and SM2.
            ASN1ObjectIdentifier signedDataOID = isSM2 ? PKCSObjectIdentifiers.sm2SignedData
                    : PKCSObjectIdentifiers.signedData;
            return new ContentInfo(signedDataOID, signedData).getEncoded(ASN1Encoding.DER);
        } catch (PKIException e) {
            // A PKIException is rethrown as is so that it is not wrapped twice; any other failure
            // is wrapped with this method's message.
            throw e;
        } catch (Exception e) {
            throw new PKIException("package PKCS7 SignedData failed", e);
        }
    }
}
