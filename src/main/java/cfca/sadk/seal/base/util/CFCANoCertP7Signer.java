/*
 * Reserves room in a PDF signature whose value is filled in elsewhere, and computes the hash that
 * the outside signer must sign. sign() hashes the PDF byte ranges from the stream and keeps the
 * result for getHashValue. It returns an 8192-byte all-zero placeholder, which also sets the
 * estimated size. modifySigningDictionary picks the filter and subfilter from the mechanism and
 * isSecondHash, using the same rules as AsynCFCASigner.
 */
package cfca.sadk.seal.base.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.sm2.SM2PublicKey;
import cfca.sadk.com.itextpdf.io.source.RASInputStream;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;
import cfca.sadk.seal.base.bean.sign.SignInfoConfig;
import cfca.sadk.seal.base.config.SysEnv;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.seal.base.external.AbstractExternalP7Signer;
import cfca.sadk.system.Mechanisms;
import cfca.sadk.x509.certificate.X509Cert;

import java.io.InputStream;
import java.security.GeneralSecurityException;

/**
 * 外部签名
 */
public class CFCANoCertP7Signer extends AbstractExternalP7Signer {

    private static Logger businessLog = LoggerFactory.getLogger(CFCANoCertP7Signer.class);


    protected Mechanism mechanism = null;

    protected X509Cert signCert = null;

    // 预留大小
    private int estimatedSize = 8192;


    /**
     * Set by sign() and null until then, so getHashValue has to be called after sign().
     */
    private byte[] hashValue = null;


    /**
     * Decides whether an SM2 public key goes into the hash and which subfilter is written.
     */
    private boolean isSecondHash = false;

    public CFCANoCertP7Signer(SignInfoConfig signatureConfig) throws SealException {

        this.signInfoConfig = signatureConfig;

        this.mechanism = signatureConfig.getSignAlg();

        this.signCert = signatureConfig.getSignCert();
        this.isSecondHash = signatureConfig.isSecondHash();

    }


    @Override
    public void modifySigningDictionary(PdfDictionary signDic) {
        // The filter defaults to Adobe.PPKLite and is overwritten only for SM2WithSM3.
        signDic.put(PdfName.Filter, PdfName.Adobe_PPKLite);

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


    @Override
    public byte[] sign(InputStream message) throws GeneralSecurityException {
        byte[] signedData = null;
        byte[] hash = null;
        String methodid = MethodCostTimeUtil.recordStartTime("----CFCANoCertP7Signer.sign");
        try {

            if (Mechanisms.isSM2WithSM3(mechanism)) {
                SM2PublicKey sm2PublicKey = null;
                // Only detached SM2 signing passes the signer's SM2 public key into the hash, and
                // a missing key aborts; second-hash mode passes null.
                if (!isSecondHash) {
                    sm2PublicKey = (SM2PublicKey) this.signCert.getPublicKey();
                    if (null == sm2PublicKey) {
                        throw new GeneralSecurityException("sm2PublicKey is null");
                    }
                }
                // The message must be a RASInputStream; if the cast fails, the generic catch wraps
                // the error.
                hash = PdfHashUtil.calculateHashOfSourceData((RASInputStream) message, mechanism, sm2PublicKey);
            } else {
                hash = PdfHashUtil.calculateHashOfSourceData((RASInputStream) message, mechanism, null);
            }
            hashValue = hash;

            String packageMethodId = MethodCostTimeUtil
                    .recordStartTime("----CFCANoCertP7Signer.sign.packagePKCS7");
            // 仅预留签名空间，签名值由外部填充
            signedData = new byte[8192];
            MethodCostTimeUtil.recordEndTime(packageMethodId);

            // Sets the reserve to 8192, its starting value, so getEstimatedSize returns 8192 with
            // no 64-byte margin, unlike the Asyn signers.
            estimatedSize = signedData.length;
        } catch (GeneralSecurityException e) {
            businessLog.error("CFCANoCertP7Signer sign failed", e);
            throw e;
        } catch (Exception e) {
            businessLog.error("CFCANoCertP7Signer sign failed", e);
            throw new GeneralSecurityException("CFCANoCertP7Signer sign failed", e);
        } finally {
            // The timing record is closed whether signing succeeds or fails.
            MethodCostTimeUtil.recordEndTime(methodid);
        }

        return signedData;
    }

    /**
     * Returns the space reserved for the signature.
     *
     * @return the estimated size
     */
    @Override
    public int getEstimatedSize() {
        return estimatedSize;
    }


    @Override
    public byte[] getHashValue() {
        return this.hashValue;
    }
}
