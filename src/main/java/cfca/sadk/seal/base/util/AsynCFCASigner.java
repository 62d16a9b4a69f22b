/*
 * Builds the PDF signature's PKCS#7 from a signature made outside this class, in one of two modes
 * picked by the constructor. With a config and a PKCS#1 value, sign() timestamps the value and
 * checks the timestamp time against the signer certificate. In second-hash mode it also recomputes
 * the PDF hash and matches it against the original hash. It then packages a new PKCS#7. With a
 * complete PKCS#7 blob, sign() loads it and checks its signer certificate, and checks that its
 * attached or detached form fits isSecondHash. It then either rebuilds the blob with a timestamp
 * or returns it unchanged. modifySigningDictionary picks the filter and subfilter from the
 * mechanism and isSecondHash.
 */
package cfca.sadk.seal.base.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKCS7SignedData;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.algorithm.sm2.SM2PublicKey;
import cfca.sadk.asn1.parser.ASN1Parser;
import cfca.sadk.com.itextpdf.io.source.RASInputStream;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;
import cfca.sadk.com.itextpdf.signatures.ITSAClient;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.seal.base.bean.sign.SignInfoConfig;
import cfca.sadk.seal.base.config.SysEnv;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.seal.base.external.AbstractExternalP7Signer;
import cfca.sadk.system.Mechanisms;
import cfca.sadk.x509.certificate.X509Cert;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;

/**
 * 外部签名
 */
public class AsynCFCASigner extends AbstractExternalP7Signer {

    private static Logger businessLog = LoggerFactory.getLogger(AsynCFCASigner.class);

    // p1签名服务返回值
    private byte[] p1Sig = null;

    // 预留大小
    private int estimatedSize = 8192;

    private Session session = null;

    protected Mechanism mechanism = null;

    protected X509Cert[] signCerts;
    protected X509Cert signCert = null;
    protected boolean isContainChain = false;

    private ITSAClient tsaClient = null;

    // 外部签名传入的值
    private byte[] pkcs7Data = null;

    /**
     * When true, the content is treated as attached: sign() checks the PDF hash against originHash
     * or requires source data in a loaded PKCS#7, and the dictionary gets an attach subfilter.
     */
    private boolean isSecondHash = false;

    /**
     * Hash the external signature covers; packagePKCS7 receives it, and the second-hash check
     * compares against it.
     */
    private byte[] originHash = null;

    /**
     * 外部签名类 供签名时调用
     *
     * @param signatureConfig SignatureConfig
     * @param p1Sig           p1签名服务返回值
     * @throws SealException 封装信息
     */
    public AsynCFCASigner(SignInfoConfig signatureConfig, byte[] p1Sig) throws SealException {
        if (null == p1Sig || p1Sig.length == 0) {
            throw new SealException("AsynCFCASigner externalPKCS1 is null");
        }

        this.mechanism = signatureConfig.getSignAlg();

        this.signInfoConfig = signatureConfig;

        estimatedSize = signatureConfig.getPKCS7SigEstimatedSize();
        this.session = getSession(signatureConfig.getSession());

        tsaClient = signatureConfig.getTsaClient();

        signCerts = signatureConfig.getCerts();
        ParamsCheckUtil.checkCertValidity(signCerts[0]);
        signCert = signatureConfig.getSignCert();

        isContainChain = signatureConfig.isP7ContainChain();

        // For SM2WithSM3 the incoming value passes through GetP1SignatureValue before it is
        // stored; other mechanisms store it as given.
        if (Mechanisms.isSM2WithSM3(mechanism)) {
            this.p1Sig = GetP1SignatureValue(p1Sig);
        } else {
            this.p1Sig = p1Sig;
        }
        isSecondHash = signatureConfig.isSecondHash();
        originHash = signatureConfig.getOriginHash();
    }

    /**
     * 外部签名类 供签名验证时调用
     *
     * @param p7Sig     P7原文
     * @param mechanism
     * @throws SealException
     */

    public AsynCFCASigner(byte[] p7Sig, Mechanism mechanism) throws SealException {
        if (null == p7Sig || p7Sig.length == 0) {
            throw new SealException("AsynCFCASigner externalPKCS7 is null");
        }
        // isSequence stays false if parsing throws, so a parse error and a non-sequence both end in the
        // same SealException.
        boolean isSequence = false;
        try {
            isSequence = ASN1Parser.isDERSequence(p7Sig);
        } catch (PKIException e) {
            businessLog.error("AsynCFCASigner construct failed", e);
        } finally {
            if (!isSequence) {
                throw new SealException("p7Sig encoding required DERSequence");
            }
        }

        // Only the blob and the mechanism are set; isSecondHash stays false unless setSecondHash
        // is called, which changes which blobs sign() accepts.
        this.pkcs7Data = p7Sig;

        this.mechanism = mechanism;
    }

    @Override
    public byte[] sign(InputStream message) throws GeneralSecurityException {
        byte[] signedData = null;

        try {
            // A non-null p1Sig selects the packaging path; the blob constructor leaves it null, so
            // that mode takes the else branch.
            if (null != p1Sig) {
                X509Cert[] tmpSignCerts = signCerts;
                if (!isContainChain) {
                    tmpSignCerts = new X509Cert[]{signCerts[0]};
                }

                // The timestamp is requested over the SM2RStoASN1 form of the signature value,
                // before the hash check below.
                byte[] timeStampPKCS7 = getTimeStamp(this.tsaClient, SM2RStoASN1(p1Sig));

                if (tsaClient != null) {
                    // With a TSA client, the timestamp time must be valid for the first
                    // certificate, the same one checked in the constructor.
                    ParamsCheckUtil.checkTimestampValidity(tsaClient.getSignTime(), signCerts[0]);
                }

                // Second-hash mode hashes the PDF byte ranges from the stream and needs a
                // byte-for-byte match with originHash. A mismatch aborts signing. The stream must
                // be a RASInputStream, or the cast fails and is wrapped below.
                if (isSecondHash) {
                    byte[] hash = null;
                    if (Mechanisms.isSM2WithSM3(mechanism)) {
                        // Signing fails with "sm2PublicKey is null" when the signer certificate
                        // carries no SM2 key.
                        SM2PublicKey sm2PublicKey = (SM2PublicKey) this.signCert.getPublicKey();
                        if (null == sm2PublicKey) {
                            throw new GeneralSecurityException("sm2PublicKey is null");
                        }

                        hash = PdfHashUtil.calculateHashOfSourceData((RASInputStream) message, mechanism, null);
                    } else {
                        // Non-SM2 mechanisms always hash with the SHA1-RSA mechanism here,
                        // whatever mechanism is configured.
                        hash = PdfHashUtil.calculateHashOfSourceData((RASInputStream) message, Mechanisms.M_SHA1_RSA,
                                null);
                    }

                    if (!Arrays.equals(hash, this.originHash)) {
                        throw new PKIException("hash value is not equal!");
                    }
                }

                // No attribute set is passed here, and originHash goes straight to packagePKCS7.
                signedData = packagePKCS7(session, null, p1Sig, mechanism, timeStampPKCS7, null, tmpSignCerts,
                        originHash);

            } else {

                PKCS7SignedData p7Data = new PKCS7SignedData(session);
                p7Data.loadBase64(pkcs7Data);
                // The signer certificate inside the loaded PKCS#7 is validity-checked, since this
                // mode has no configured certificates.
                ParamsCheckUtil.checkCertValidity(p7Data.getSignerX509Cert());
                // The blob's form must agree with the flag: second-hash mode needs source data,
                // and detached mode forbids content in ContentInfo.
                if (isSecondHash) {
                    if (null == p7Data.getSourceData()) {
                        throw new SealException("the signature is P7 Attach type,but the sourceData is null!");
                    }
                } else {
                    if (null != p7Data.getSignedData().getContentInfo().getContent()) {
                        throw new SealException(
                                "the signature is P7 Attach type,but the flag is not secondHash!");
                    }
                }

                // Stores the extracted signature value in p1Sig for the timestamp request.
                p1Sig = p7Data.getSignature();

                if (tsaClient != null) {
                    ParamsCheckUtil.checkTimestampValidity(tsaClient.getSignTime(), p7Data.getSignerX509Cert());

                    byte[] timeStampPKCS7 = getTimeStamp(this.tsaClient, SM2RStoASN1(p1Sig));

                    signedData = rebuildPKCS7(session, pkcs7Data, null, mechanism, timeStampPKCS7, null, null);
                } else {
                    // Without a TSA client the loaded blob is returned as given, so its length
                    // becomes the new reserve.
                    signedData = pkcs7Data;
                }
            }

            estimatedSize = signedData.length;
        } catch (SealException e) {
            businessLog.error("sign error:", e);
            throw new GeneralSecurityException(e.getMessage(), e);
        } catch (PKIException e) {
            businessLog.error("sign error:", e);
            throw new GeneralSecurityException(e.getMessage(), e);
        } catch (Exception e) {
            businessLog.error("sign error:", e);
            throw new GeneralSecurityException("AsynCFCASigner sign error:", e);
        }

        return signedData;
    }

    @Override
    public void modifySigningDictionary(PdfDictionary signDic) {

        // The filter defaults to Adobe.PPKLite and is overwritten only for SM2WithSM3.
        signDic.put(PdfName.Filter, PdfName.Adobe_PPKLite);

        // SM2WithSM3 with isSecondHash and the CFCA flag on gives CFCA_SM2_ATTACH_FILTER. SHA1-RSA
        // with isSecondHash gives adbe.pkcs7.sha1. Every other combination outside SM2 gives
        // adbe.pkcs7.detached.
        if (Mechanisms.isSM2WithSM3(mechanism)) {
            signDic.put(PdfName.Filter, Constants.OLD_SM2_FILTER);
            if (isSecondHash) {
                signDic.put(PdfName.SubFilter,
                        (SysEnv.isUseCFCASubFilter()) ? Constants.CFCA_SM2_ATTACH_FILTER : Constants.SM2_ATTACH_FILTER);
            } else {
                signDic.put(PdfName.SubFilter, (SysEnv.isUseCFCASubFilter()) ? Constants.CFCA_SM2_FILTER : Constants.SM2_FILTER);
            }
        } else if (isSecondHash && Mechanisms.M_SHA1_RSA.equals(mechanism)) {
            signDic.put(PdfName.SubFilter, PdfName.Adbe_pkcs7_sha1);
        } else {
            signDic.put(PdfName.SubFilter, PdfName.Adbe_pkcs7_detached);
        }
    }

    /**
     * Returns the space reserved for the signature.
     *
     * @return the estimated size
     */
    @Override
    public int getEstimatedSize() {
        // Returns the stored size plus a 64-byte margin, for example 6064 after a 6000-byte
        // signature.
        return estimatedSize + 64;
    }

    @Override
    public void setTsaClient(ITSAClient tsaClient) {
        this.tsaClient = tsaClient;
    }

    /**
     * Changes the dictionary filters and the hash choice in sign(), but p1Sig was already
     * converted in the constructor based on the earlier mechanism.
     */
    public void setMechanism(Mechanism mechanism) {
        this.mechanism = mechanism;
    }

    public byte[] getOriginHash() {
        return originHash;
    }

    @Override
    public void setOriginHash(byte[] originHash) {
        this.originHash = originHash;
    }

    /**
     * In blob mode this must match the blob's attached or detached form, or sign() rejects it.
     */
    public void setSecondHash(boolean isSecondHash) {
        this.isSecondHash = isSecondHash;
    }

}
