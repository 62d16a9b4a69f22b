/*
 * Produces the PKCS#7 signature for a PDF signature field. The constructor takes the algorithm,
 * key, certificates, session, reserved size, timestamp client and flags from a SignInfoConfig, and
 * rejects a missing algorithm, key or certificate list or a first certificate outside its
 * validity. sign digests the byte-range stream, once or twice, and signs the digest through the
 * session. It then optionally fetches a timestamp over the signature and checks it against the
 * first certificate, and packages the result with packagePKCS7. A result larger than the reserved
 * size is refused. Filter names in the signature dictionary are written by a CFCANoCertP7Signer
 * built from the same config.
 */
package cfca.sadk.seal.base.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.algorithm.sm2.SM2PublicKey;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;
import cfca.sadk.com.itextpdf.signatures.ITSAClient;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.seal.base.bean.sign.SignInfoConfig;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.seal.base.external.AbstractExternalP7Signer;
import cfca.sadk.system.Mechanisms;
import cfca.sadk.x509.certificate.X509Cert;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

/**
 * 默认签名：对签名范围计算摘要，用配置的私钥签名（RSA，或SM2WithSM3），有时间戳客户端时加盖时间戳，打包为PKCS#7
 */
public class CFCAP7Signer extends AbstractExternalP7Signer {

    private static Logger businessLog = LoggerFactory.getLogger(CFCAP7Signer.class);

    // 预留大小
    private int estimatedSize = 8192;

    private Session session = null;

    protected Mechanism mechanism = null;

    private PrivateKey privateKey = null;

    protected X509Cert[] signCerts;
    protected X509Cert signCert = null;
    protected boolean isContainChain = true;

    private ITSAClient tsaClient = null;

    private boolean isSecondHash = false;

    // Writes the same /Filter and /SubFilter as a signer without certificate would.
    private final CFCANoCertP7Signer filterSigner;

    /**
     * 默认签名类 供签名时调用
     *
     * @param signatureConfig SignatureConfig
     * @throws SealException 签名证书为空、不在有效期内等
     */
    public CFCAP7Signer(SignInfoConfig signatureConfig) throws SealException {
        this.signInfoConfig = signatureConfig;

        this.mechanism = signatureConfig.getSignAlg();
        this.privateKey = signatureConfig.getPrivateKey();
        if (null == mechanism) {
            throw new SealException("signAlg is null!");
        }
        if (null == privateKey) {
            throw new SealException("privateKey is null!");
        }

        // signCerts[0] is the certificate checked for validity here and against the timestamp, and
        // is the only one packaged when the chain is omitted, so the config must list it first.
        signCerts = signatureConfig.getCerts();
        if (null == signCerts || signCerts.length == 0) {
            throw new SealException("X509Cert[] certs is null!");
        }
        // An expired or not yet valid signing certificate is refused before anything is signed.
        ParamsCheckUtil.checkCertValidity(signCerts[0]);
        // In this class signCert supplies only the SM2 public key used in sign.
        signCert = signatureConfig.getSignCert();

        // The 8192 initializer is always replaced by the configured size.
        estimatedSize = signatureConfig.getPKCS7SigEstimatedSize();
        this.session = getSession(signatureConfig.getSession());
        tsaClient = signatureConfig.getTsaClient();
        isContainChain = signatureConfig.isP7ContainChain();
        isSecondHash = signatureConfig.isSecondHash();
        filterSigner = new CFCANoCertP7Signer(signatureConfig);
    }

    @Override
    public void modifySigningDictionary(PdfDictionary signDic) {
        filterSigner.modifySigningDictionary(signDic);
    }

    @Override
    public byte[] sign(InputStream message) throws GeneralSecurityException {
        byte[] signedData = null;
        String methodid = MethodCostTimeUtil.recordStartTime("----CFCAP7Signer.sign");
        try {
            // The session is checked only when signing, so construction succeeds even when
            // getSession returned null.
            if (null == session) {
                throw new SealException("session is null");
            }
            boolean isSM2 = Mechanisms.isSM2WithSM3(mechanism);
            SM2PublicKey sm2PublicKey = null;
            if (isSM2) {
                // The cast fails with ClassCastException for a non-SM2 certificate; the final
                // catch wraps it as a GeneralSecurityException.
                sm2PublicKey = (SM2PublicKey) this.signCert.getPublicKey();
                if (null == sm2PublicKey) {
                    throw new GeneralSecurityException("sm2PublicKey is null");
                }
            }

            // Without second hash the byte ranges are signed (detached). With it, their digest (SM3
            // for SM2, SHA-1 otherwise) becomes the PKCS#7 content, and that content is signed.
            byte[] sourceData = null;
            InputStream toBeSigned = message;
            // Trace for SHA256-RSA with second hash: the range is SHA-1 digested into 20 bytes,
            // SHA-256 is taken over those 20 bytes and signed, and the 20 bytes are packaged as
            // content. For SM2 the first pass is plain SM3, because no key is passed, and only the
            // second pass includes Z.
            if (isSecondHash) {
                sourceData = PdfHashUtil.calculateHashOfSourceData(message,
                        isSM2 ? mechanism : Mechanisms.M_SHA1_RSA, null);
                toBeSigned = new ByteArrayInputStream(sourceData);
            }
            byte[] hash = PdfHashUtil.calculateHashOfSourceData(toBeSigned, mechanism, sm2PublicKey);

            // The session signs the precomputed digest; no further hashing of the range happens
            // here.
            byte[] p1Sig = session.signByHash(mechanism, privateKey, hash);

            // getTimeStamp is passed the client even when it is null, with the signature value run
            // through SM2RStoASN1.
            byte[] timeStampPKCS7 = getTimeStamp(this.tsaClient, SM2RStoASN1(p1Sig));
            if (tsaClient != null) {
                // Uses the time kept by the client from its last token, so the check runs only
                // after the timestamp request above.
                ParamsCheckUtil.checkTimestampValidity(tsaClient.getSignTime(), signCerts[0]);
            }

            X509Cert[] tmpSignCerts = signCerts;
            if (!isContainChain) {
                tmpSignCerts = new X509Cert[]{signCerts[0]};
            }
            signedData = packagePKCS7(session, null, p1Sig, mechanism, timeStampPKCS7, null, tmpSignCerts,
                    sourceData);

            // Checked after packaging: with a reserved size of 8192, a 9000-byte PKCS#7 is refused
            // with a message giving both numbers.
            if (signedData.length > estimatedSize) {
                throw new SealException("PKCS7 length " + signedData.length + " exceeds the estimated size "
                        + estimatedSize + ", set a larger PKCS7SigEstimatedSize");
            }
        } catch (GeneralSecurityException e) {
            // GeneralSecurityException is rethrown unchanged. SealException and PKIException are
            // wrapped with their message kept, and anything else is wrapped with a fixed message.
            // Each failure is logged once.
            businessLog.error("CFCAP7Signer sign failed", e);
            throw e;
        } catch (SealException | PKIException e) {
            businessLog.error("CFCAP7Signer sign failed", e);
            throw new GeneralSecurityException(e.getMessage(), e);
        } catch (Exception e) {
            businessLog.error("CFCAP7Signer sign failed", e);
            throw new GeneralSecurityException("CFCAP7Signer sign failed", e);
        } finally {
            // Timing is closed on every path, including failures.
            MethodCostTimeUtil.recordEndTime(methodid);
        }
        return signedData;
    }

    /**
     * Returns the space reserved for the signature: the configured PKCS7SigEstimatedSize.
     *
     * @return the estimated size
     */
    @Override
    public int getEstimatedSize() {
        return estimatedSize;
    }

    @Override
    public void setTsaClient(ITSAClient tsaClient) {
        // Replaces the client read from the config; sign reads the field when it runs, so this
        // must be called before sign to take effect.
        this.tsaClient = tsaClient;
    }
}
