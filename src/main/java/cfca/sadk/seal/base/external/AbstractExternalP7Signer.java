/*
 * Shared building blocks for external PKCS#7 signature containers used in PDF signing: opening a
 * crypto session, requesting a timestamp, building signed attributes, signing a hash, packaging or
 * rebuilding the PKCS#7 structure, and converting SM2 signature values between raw and ASN.1
 * forms. The outputs chain together. A P1 value normalised by GetP1SignatureValue or SM2RStoASN1
 * can be timestamped with getTimeStamp. The token, plus an attribute set from
 * getAuthenticatedAttributeSet, then feeds rebuildPKCS7 or packagePKCS7. Subclasses supply
 * getEstimatedSize. signingTime, signInfoConfig and openPassword are mutable per-instance fields
 * set through setters, so concurrent use of one instance shares them.
 */
package cfca.sadk.seal.base.external;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.algorithm.util.BigIntegerUtil;
import cfca.sadk.asn1.parser.ASN1Parser;
import cfca.sadk.com.itextpdf.kernel.PdfException;
import cfca.sadk.com.itextpdf.signatures.IExternalSignatureContainer;
import cfca.sadk.com.itextpdf.signatures.ITSAClient;
import cfca.sadk.com.itextpdf.signatures.PdfSigner;
import cfca.sadk.lib.crypto.JCrypto;
import cfca.sadk.lib.crypto.Session;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.util.BigIntegers;
import cfca.sadk.seal.base.bean.sign.SignInfoConfig;
import cfca.sadk.seal.base.util.MethodCostTimeUtil;
import cfca.sadk.seal.base.util.pkcs7.PKCS7PackageFacade;
import cfca.sadk.seal.org.bouncycastle.asn1.pkcs.PKCS7SignedData;
import cfca.sadk.seal.org.bouncycastle.asn1.pkcs.SignerInfo;
import cfca.sadk.system.Mechanisms;
import cfca.sadk.system.SADKDebugger;
import cfca.sadk.util.Base64;
import cfca.sadk.x509.certificate.X509Cert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

public abstract class AbstractExternalP7Signer implements IExternalSignatureContainer {

    private static Logger businessLog = LoggerFactory.getLogger(AbstractExternalP7Signer.class);

    /**
     * Null until setSigningTime is called; held as a Calendar so it can go straight to the
     * signing-time overload of getAuthenticatedAttributeSet, which omits that attribute for null.
     */
    protected Calendar signingTime = null;

    protected SignInfoConfig signInfoConfig = null;

    /**
     * Holds the caller's array reference rather than a copy, and getOpenPassword returns that same
     * reference, so a change made through either side is visible to the other.
     */
    private byte[] openPassword = null; // 解密pdf文档，所需的密码


    /**
     * 获取该包签名时间
     */
    public Calendar getSigningTime() {
        return signingTime;
    }

    public void setSigningTime(Calendar signingTime) {
        this.signingTime = signingTime;
    }

    /**
     * 设置印章信息
     */
    public void setSignInfoConfig(SignInfoConfig signInfoConfig) {
        this.signInfoConfig = signInfoConfig;
    }

    public SignInfoConfig getSignInfoConfig() {
        return signInfoConfig;
    }


    public abstract int getEstimatedSize();

    /**
     * 获取Session <br>
     * 如果传入的session不为空，则直接使用传入的session <br>
     *
     * @param session
     * @return
     */
    public Session getSession(Session session) {
        // Only a null argument triggers creation; a session that is passed in is returned
        // untouched and is not closed here.
        if (session == null) {

            String deviceName = "JSOFT_LIB";
            // The software device is initialised before openSession under the same name on every
            // null call; if either step throws PKIException, the error is logged and null is
            // returned, so callers must check the result.
            try {
                /**
                 * 软件类型
                 */
                JCrypto.getInstance().initialize(deviceName, null);

                session = JCrypto.getInstance().openSession(deviceName);
            } catch (PKIException e) {
                businessLog.error("getSession failed", e);
            }
        }
        return session;
    }

    /**
     * 获取时间戳串
     *
     * @param tsaClient 时间戳客户端
     * @return
     * @throws GeneralSecurityException
     */
    public byte[] getTimeStamp(ITSAClient tsaClient, byte[] binarySignValue) throws GeneralSecurityException {

        byte[] timeStampPKCS7 = null;
        // If either argument is null, no request is made and null is returned, so a missing TSA
        // client yields no timestamp rather than an error.
        if (tsaClient != null && binarySignValue != null) {
            String tsaMethod = MethodCostTimeUtil.recordStartTime("getTimeStampToken");
            // Any failure, checked or not, is rethrown as GeneralSecurityException, while the
            // finally block still records the elapsed time for the failed call.
            try {
                timeStampPKCS7 = tsaClient.getTimeStampToken(binarySignValue);
            } catch (Exception e1) {
                businessLog.error("request timestamp service failed", e1);
                throw new GeneralSecurityException("request timestamp service failed", e1);
            } finally {
                MethodCostTimeUtil.recordEndTime(tsaMethod);
            }
        }
        return timeStampPKCS7;
    }

    /**
     * Builds the signed attributes from a content-type attribute set to id-data and a
     * message-digest attribute holding secondDigest; any exception during construction is wrapped
     * in an unchecked PdfException.
     */
    protected DERSet getAuthenticatedAttributeSet(byte[] secondDigest, byte[] ocsp, Collection<byte[]> crlBytes,
            PdfSigner.CryptoStandard sigtype) {
        try {
            ASN1EncodableVector attribute = new ASN1EncodableVector();
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(new ASN1ObjectIdentifier("1.2.840.113549.1.9.3"));
            v.add(new DERSet(new ASN1ObjectIdentifier("1.2.840.113549.1.7.1")));
            attribute.add(new DERSequence(v));
            // Add the digest
            v = new ASN1EncodableVector();
            // secondDigest is embedded exactly as given, with no length or algorithm check.
            v.add(new ASN1ObjectIdentifier("1.2.840.113549.1.9.4"));
            v.add(new DERSet(new DEROctetString(secondDigest)));
            attribute.add(new DERSequence(v));
            boolean haveCrl = false;
            if (crlBytes != null) {
                Iterator i = crlBytes.iterator();
                while (i.hasNext()) {
                    byte[] bCrl = (byte[]) i.next();
                    if (bCrl == null) {
                        continue;
                    }
                    haveCrl = true;
                    break;
                }
            }
            return new DERSet(attribute);
        } catch (Exception e) {
            throw new PdfException(e);
        }
    }

    /**
     * Same as the form above, plus a signing-time attribute when a time is given. The order is
     * content type, then signing time, then digest.
     */
    protected DERSet getAuthenticatedAttributeSet(byte[] secondDigest, Calendar signingTime, byte[] ocsp,
            Collection<byte[]> crlBytes, PdfSigner.CryptoStandard sigtype) {
        try {
            ASN1EncodableVector attribute = new ASN1EncodableVector();
            ASN1EncodableVector v = new ASN1EncodableVector();
            // content type: id-data
            v.add(new ASN1ObjectIdentifier("1.2.840.113549.1.9.3"));
            v.add(new DERSet(new ASN1ObjectIdentifier("1.2.840.113549.1.7.1")));
            attribute.add(new DERSequence(v));
            // Add signing time
            v = new ASN1EncodableVector();
            // The signing-time OID enters v before the null check, but v only joins the attribute
            // list when a time exists; otherwise the reassignment below discards it. With null the
            // result holds two attributes, like the overload above; with a time it holds three.
            v.add(new ASN1ObjectIdentifier("1.2.840.113549.1.9.5"));
            if (null != signingTime) {
                // getTime gives an absolute instant, and UTCTime records it in UTC with a
                // two-digit year, whatever the Calendar's time zone.
                v.add(new DERSet(new DERUTCTime(signingTime.getTime())));
                attribute.add(new DERSequence(v));
            }

            // Add the digest
            v = new ASN1EncodableVector();
            v.add(new ASN1ObjectIdentifier("1.2.840.113549.1.9.4"));
            v.add(new DERSet(new DEROctetString(secondDigest)));
            attribute.add(new DERSequence(v));
            boolean haveCrl = false;
            if (crlBytes != null) {
                Iterator i = crlBytes.iterator();
                while (i.hasNext()) {
                    byte[] bCrl = (byte[]) i.next();
                    if (bCrl == null) {
                        continue;
                    }
                    haveCrl = true;
                    break;
                }
            }
            return new DERSet(attribute);
        } catch (Exception e) {
            throw new PdfException(e);
        }
    }

    /**
     * 对HASH值签名并打包为P7<br>
     * 
     * @param signAlg    签名算法
     * @param hashValue  HASH值 内容
     * @param privateKey 私钥
     * @param certs      业务证书链
     * @param session    会话
     * @return
     * @throws PKIException
     */
    protected byte[] p7SignByHash(Mechanism signAlg, byte[] hashValue, PrivateKey privateKey, X509Cert[] certs,
            Session session) throws PKIException {

        PKCS7SignedData p7 = new PKCS7SignedData(session);

        // The hash is signed first and the raw signature is then wrapped with the certificate
        // chain; no original content is passed, so hashValue must already be the digest a verifier
        // will recompute.
        byte[] binarySignValue = session.signByHash(signAlg, privateKey, hashValue);
        byte[] binaryP7SignedBytes = p7.packageSignedData(false, null, null, binarySignValue, signAlg, certs);
        return binaryP7SignedBytes;
    }

    /**
     * 使用p1签名值打包P7
     * 
     * @param signAlg
     * @param p1SignValue
     * @param certs
     * @param session
     * @return
     * @throws PKIException
     */
    protected byte[] p7SignByHash(Mechanism signAlg, byte[] p1SignValue, X509Cert[] certs, Session session)
            throws PKIException {

        // Same packaging as the overload above, but the signature value arrives ready-made, so no
        // private key is used and no signing happens here.
        PKCS7SignedData p7 = new PKCS7SignedData(session);
        byte[] binaryP7SignedBytes = p7.packageSignedData(false, null, null, p1SignValue, signAlg, certs);
        return binaryP7SignedBytes;
    }

    /**
     * 使用占位签名值打包P7（SM2为64字节全零，否则为空）
     * 
     * @param signAlg
     * @param certs
     * @param session
     * @return
     * @throws PKIException
     */
    protected byte[] p7SignByHash(Mechanism signAlg, X509Cert[] certs, Session session) throws PKIException {

        PKCS7SignedData p7 = new PKCS7SignedData(session);
        byte[] signBytes = new byte[0];
        // SM2-with-SM3 gets a 64-byte value, the length of a raw R and S pair; every other
        // mechanism gets an empty value.
        if (Mechanisms.isSM2WithSM3(signAlg)) {
            signBytes = new byte[64];
        }
        byte[] binaryP7SignedBytes = p7.packageSignedData(false, null, null, signBytes, signAlg, certs);
        return binaryP7SignedBytes;
    }

    /**
     * P7重新打包<br>
     *
     * @param session                 会话<br>
     * @param pkcs7SignedData         入参：原始P7（P1签名时生成的pkcs7SignedData），为null时由p1Sig打包<br>
     * @param p1Sig                   P1签值<br>
     * @param mechanism               使用的签名算法<br>
     * @param timeStampPKCS7          外部时间戳P7，可为null<br>
     * @param derSet                  已填充的签名属性，可为null<br>
     * @param signerCerts             签名使用的证书，不可为空<br>
     * @return pkcs#7 字节数组<br>
     * @throws PKIException
     */
    protected byte[] rebuildPKCS7(Session session, byte[] pkcs7SignedData, byte[] p1Sig, Mechanism mechanism,
            byte[] timeStampPKCS7, DERSet derSet, X509Cert[] signerCerts) throws PKIException {

        ASN1Set unauthenticatedAttributes = null;

        // A timestamp token becomes the only unsigned attribute, of type signatureTimeStampToken,
        // holding the token's parsed top-level sequence. A top-level object that is not a sequence
        // fails with a ClassCastException, and an I/O error is logged and rethrown as
        // PKIException.
        if (null != timeStampPKCS7) {
            ASN1InputStream tempstream = new ASN1InputStream(new ByteArrayInputStream(timeStampPKCS7));
            ASN1EncodableVector unauthAttributes = new ASN1EncodableVector();
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
            ASN1Sequence seq = null;
            try {
                seq = (ASN1Sequence) tempstream.readObject();
            } catch (IOException e) {
                businessLog.error("parsePKCS7 failed", e);
                throw new PKIException("parsePKCS7 failed", e);
            }
            v.add(new DERSet(seq));
            unauthAttributes.add(new DERSequence(v));
            unauthenticatedAttributes = new DERSet(unauthAttributes);
        }

        /**
         * 加载P1生成的P7数据
         */
        PKCS7SignedData p7Data = new PKCS7SignedData(session);
        // When no existing P7 is given, one is packaged from p1Sig and the certificates and then
        // loaded back, so both paths edit the same parsed structure.
        if (pkcs7SignedData == null) {
            pkcs7SignedData = p7Data.packageSignedData(false, null, null, p1Sig, mechanism, signerCerts);
        }
        p7Data.loadDERData(pkcs7SignedData);

        ASN1Set signerInfos = p7Data.getSignedData().getSignerInfos();
        Enumeration signerEnumer = signerInfos.getObjects();
        ASN1EncodableVector signinfoDerV = new ASN1EncodableVector();
        // Every signer info is rebuilt. A non-null derSet replaces its authenticated attributes
        // and a timestamp replaces its unauthenticated ones, while the signature value is kept;
        // p1Sig must therefore already have been computed over derSet's encoding for the result to
        // verify.
        while (signerEnumer.hasMoreElements()) {
            SignerInfo signerInfo = SignerInfo.getInstance(signerEnumer.nextElement());
            if (null != derSet) {
                signerInfo.setAuthenticatedAttributes(derSet);
            }
            if (null != unauthenticatedAttributes) {
                signerInfo.setUnauthenticatedAttributes(unauthenticatedAttributes);
            }
            signinfoDerV.add(signerInfo);

        }
        ASN1Set newSignerInfos = new DERSet(signinfoDerV);
        // The rebuilt set must be written back before the ContentInfo wrapper is built; otherwise
        // the original signer infos would be encoded.
        p7Data.getSignedData().setSignerInfos(newSignerInfos);
        /**
         * SM2算法使用sm2SignedData的OID。
         */
        ASN1ObjectIdentifier signDataOID = cfca.sadk.algorithm.common.PKCSObjectIdentifiers.signedData;
        // The outer content type follows the mechanism: SM2-with-SM3 uses the sm2SignedData OID
        // and any other mechanism uses the standard signedData OID.
        if (Mechanisms.isSM2WithSM3(mechanism)) {
            signDataOID = cfca.sadk.algorithm.common.PKCSObjectIdentifiers.sm2SignedData;
        } else {
            signDataOID = cfca.sadk.algorithm.common.PKCSObjectIdentifiers.signedData;
        }
        ContentInfo contentInfoTemp = new ContentInfo(signDataOID, p7Data.getSignedData());
        return ASN1Parser.parseDERObj2Bytes(contentInfoTemp);
    }

    /**
     * P7打包<br>
     *
     * @param session                 会话<br>
     * @param pkcs7SignedData         原始P7（未使用）<br>
     * @param p1Sig                   P1签值<br>
     * @param mechanism               使用的签名算法<br>
     * @param timeStampPKCS7          外部时间戳P7，可为null<br>
     * @param derSet                  已填充的签名属性<br>
     * @param signerCerts             签名使用的证书，不可为空<br>
     * @param sourceData              原文，不为null时打包为带原文的P7<br>
     * @return pkcs#7 字节数组<br>
     * @throws PKIException
     */
    protected byte[] packagePKCS7(Session session, byte[] pkcs7SignedData, byte[] p1Sig, Mechanism mechanism,
            byte[] timeStampPKCS7, DERSet derSet, X509Cert[] signerCerts, byte[] sourceData) throws PKIException {

        ASN1Set unauthenticatedAttributes = null;

        // Timestamp handling matches rebuildPKCS7: a non-null token becomes a
        // signatureTimeStampToken unsigned attribute, and null leaves no unsigned attributes.
        if (null != timeStampPKCS7) {
            ASN1InputStream tempstream = new ASN1InputStream(new ByteArrayInputStream(timeStampPKCS7));
            ASN1EncodableVector unauthAttributes = new ASN1EncodableVector();
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
            ASN1Sequence seq = null;
            try {
                seq = (ASN1Sequence) tempstream.readObject();
            } catch (IOException e) {
                businessLog.error("parsePKCS7 failed", e);
                throw new PKIException("parsePKCS7 failed", e);
            }
            v.add(new DERSet(seq));
            unauthAttributes.add(new DERSequence(v));
            unauthenticatedAttributes = new DERSet(unauthAttributes);
        }

        // A non-null sourceData makes the result carry the original content; null produces a P7
        // without it.
        boolean ifAttach = (null != sourceData);
        // Unlike rebuildPKCS7, no existing P7 is loaded: the structure is assembled in one call
        // from the signature, certificates and both attribute sets.
        return PKCS7PackageFacade.packageSignedData(ifAttach, null, sourceData, p1Sig, mechanism, signerCerts, derSet, unauthenticatedAttributes);
    }

    /**
     * P7打包（不带原文）<br>
     *
     * @param session                 会话<br>
     * @param pkcs7SignedData         原始P7（未使用）<br>
     * @param p1Sig                   P1签值<br>
     * @param mechanism               使用的签名算法<br>
     * @param timeStampPKCS7          外部时间戳P7，可为null<br>
     * @param derSet                  已填充的签名属性<br>
     * @param signerCerts             签名使用的证书，不可为空<br>
     * @return pkcs#7 字节数组<br>
     * @throws PKIException
     */
    protected byte[] packagePKCS7(Session session, byte[] pkcs7SignedData, byte[] p1Sig, Mechanism mechanism,
            byte[] timeStampPKCS7, DERSet derSet, X509Cert[] signerCerts) throws PKIException {
        // Passes null source data, so ifAttach is false in the full overload.
        return packagePKCS7(session, pkcs7SignedData, p1Sig, mechanism, timeStampPKCS7, derSet, signerCerts, null);
    }

    /**
     * Sets the Timestamp client.
     *
     * @param tsaClient A Timestamp client
     */
    public void setTsaClient(ITSAClient tsaClient) {
        // do nothing
    }

    /**
     * 设置原文件的hash值
     * 
     * @param originHash
     */
    public void setOriginHash(byte[] originHash) {
        // do nothing
    }

    /**
     * 获取解锁PDF所需要提供的密码。
     * 
     * @return byte[]
     */
    public byte[] getOpenPassword() {
        return openPassword;
    }

    /**
     * 设置解锁PDF所需要提供的密码。
     * 
     * @param openPassword
     */
    public void setOpenPassword(byte[] openPassword) {
        this.openPassword = openPassword;
    }

    /**
     * The base returns null; callers must treat null as meaning no hash value is available.
     */
    public byte[] getHashValue() {
        return null;
    }

    /**
     * 将外部SM2的签名值RS 转换到R.S的ASN1格式，此时将没有SM3WithSM2的OID<br>
     * 
     * @param signData
     * @return
     * @throws PKIException
     */
    protected final byte[] SM2RStoASN1(byte[] signData) throws PKIException {
        byte[] outBytes = null;
        // Null input, or input of any length other than 64 bytes, is returned unchanged, so an
        // already ASN.1-encoded value passes through.
        if ((null == signData) || (signData.length != 64)) {
            outBytes = signData;
        } else {
            try {
                byte[] R32Bytes = new byte[32];
                byte[] S32Bytes = new byte[32];
                // The first 32 bytes are taken as R and the last 32 as S, each read as an unsigned
                // big-endian integer.
                System.arraycopy(signData, 0, R32Bytes, 0, 32);
                System.arraycopy(signData, 32, S32Bytes, 0, 32);
                ASN1EncodableVector rsV = new ASN1EncodableVector();
                rsV.add(new ASN1Integer(BigIntegers.fromUnsignedByteArray(R32Bytes)));
                rsV.add(new ASN1Integer(BigIntegers.fromUnsignedByteArray(S32Bytes)));
                // DER integers drop leading zero bytes and add one when the top bit is set, so the
                // encoding varies in length up to 72 bytes: 2 for the sequence header, plus 2
                // header bytes and up to 33 content bytes for each integer.
                DERSequence rsSequence = new DERSequence(rsV);
                outBytes = rsSequence.getEncoded();
            } catch (Exception e) {
                throw new PKIException("SM2Signature Encoded Failure", e);
            }
        }
        return outBytes;
    }

    /**
     * 获取原始签名，外部返回有可能为Base64.<br>
     * 外部实现者需要考虑返回签名值可能被Base64编码，以及支持原始签名值.<br>
     */
    protected byte[] GetP1SignatureValue(byte[] signedData) {
        byte[] outSignatureBytes = null;
        // Normalises a signature value to the 64-byte raw R and S form. Any exception, including
        // one from a null input or an unrecognised format, is caught and logged, and the original
        // bytes are returned, so no exception reaches the caller.
        try {
            // A 64-byte input counts as raw already; this check runs before any Base64 decoding is
            // tried.
            if (signedData.length == 64) {
                outSignatureBytes = signedData;
            } else if (signedData.length <= 72 && ASN1Parser.isDERSequence(signedData)) {
                outSignatureBytes = SM2ASN1toRS(signedData);
            } else {
                // Anything else is treated as Base64 text. For example, 88 characters decode to 64
                // bytes, which are returned as raw; a decoded DER sequence is converted to raw
                // instead.
                byte[] encoding = Base64.decode(signedData);
                if (encoding.length == 64) {
                    outSignatureBytes = encoding;
                } else if (ASN1Parser.isDERSequence(encoding)) {
                    outSignatureBytes = SM2ASN1toRS(encoding);
                } else {
                    // The surrounding handler catches this exception, so the caller receives its
                    // own input back rather than an error.
                    throw new PKIException(
                            "Invalid signatureValue: required binary or base64, signedData=" + SADKDebugger.dump(signedData));
                }
            }
        } catch (Exception e) {
            businessLog.error("SM2ASN1toRS failed", e);
            return signedData;
        }
        return outSignatureBytes;
    }

    /**
     * asn1 编码的SM2签名值转换到RS值<br>
     * 
     * @param asn1SM2RSValue
     * @return
     * @throws PKIException
     */
    private final byte[] SM2ASN1toRS(byte[] asn1SM2RSValue) throws PKIException {
        try {
            // The first two elements are read as integers; any other element type fails the cast
            // and goes to the catch below.
            ASN1Sequence sequence = ASN1Sequence.getInstance(asn1SM2RSValue);
            ASN1Integer R = (ASN1Integer) sequence.getObjectAt(0);
            ASN1Integer S = (ASN1Integer) sequence.getObjectAt(1);

            // Positive values keep each half unsigned. Exactly 32 bytes of each are copied
            // afterwards, so each conversion must yield at least 32 bytes.
            byte[] R32Bytes = BigIntegerUtil.asUnsigned32ByteArray((R.getPositiveValue()));
            byte[] S32Bytes = BigIntegerUtil.asUnsigned32ByteArray((S.getPositiveValue()));

            byte[] SM2RS64Bytes = new byte[64];
            System.arraycopy(R32Bytes, 0, SM2RS64Bytes, 0, 32);
            System.arraycopy(S32Bytes, 0, SM2RS64Bytes, 32, 32);
            return SM2RS64Bytes;
        } catch (Exception e) {
            // Failures are logged with a dump of the input and rethrown as PKIException, which
            // GetP1SignatureValue catches in turn.
            businessLog.error("SM2ASN1toRS::<<<<<<Failure(SM2Signature Decoded Failure): asn1SM2RSValue="
                    + SADKDebugger.dump(asn1SM2RSValue), e);
            throw new PKIException("SM2Signature Decoded Failure", e);
        }
    }

}
