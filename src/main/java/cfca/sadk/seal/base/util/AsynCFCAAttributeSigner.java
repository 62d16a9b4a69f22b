/*
 * Produces the PKCS#7 bytes placed in a PDF signature from a signature made outside this class.
 * The constructor you call picks one of two modes. The config constructor stores a raw PKCS#1
 * value along with certificates, session, TSA client and original hash; sign() then builds
 * authenticated attributes from that hash and the config P7 signer's signing time, timestamps the
 * value and packages a new PKCS#7. The second constructor stores a whole PKCS#7 blob; sign() loads
 * it, timestamps its signature value and rebuilds it. Both constructors reject SM2WithSM3, and
 * sign() records the output length for getEstimatedSize.
 */
package cfca.sadk.seal.base.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKCS7SignedData;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.asn1.parser.ASN1Parser;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;
import cfca.sadk.com.itextpdf.signatures.ITSAClient;
import cfca.sadk.com.itextpdf.signatures.PdfSigner;
import cfca.sadk.lib.crypto.Session;
import org.bouncycastle.asn1.DERSet;
import cfca.sadk.seal.base.bean.sign.SignInfoConfig;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.seal.base.external.AbstractExternalP7Signer;
import cfca.sadk.system.Mechanisms;
import cfca.sadk.x509.certificate.X509Cert;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Calendar;

/**
 * 外部签名
 */
public class AsynCFCAAttributeSigner extends AbstractExternalP7Signer {

    private static Logger businessLog = LoggerFactory.getLogger(AsynCFCAAttributeSigner.class);

    // p1签名服务返回值
    private byte[] p1Sig = null;
    // sm2旧格式
    private boolean isSM2 = false;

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
     * Hash of the original content; sign() builds the authenticated attribute set from it only
     * when p1Sig is also present.
     */
    private byte[] originHash = null;

    /**
     * 外部签名类 供签名时调用
     *
     * @param signatureConfig SignatureConfig
     * @param p1Sig           p1签名服务返回值
     * @throws SealException 封装信息
     */
    public AsynCFCAAttributeSigner(SignInfoConfig signatureConfig, byte[] p1Sig) throws SealException {
        // An empty or missing signature value is rejected before anything is read from the config.
        if (null == p1Sig || p1Sig.length == 0) {
            throw new SealException("AsynCFCASigner externalPKCS1 is null");
        }

        this.mechanism = signatureConfig.getSignAlg();
        // SM2WithSM3 is refused by both constructors of this class.
        if (Mechanisms.isSM2WithSM3(mechanism)) {
            throw new SealException("SM2WithSM3 Mechanism is not support!");
        }

        this.signInfoConfig = signatureConfig;

        // Starting reserve taken from the config; sign() later overwrites it with the real length
        // of the built signature.
        estimatedSize = signatureConfig.getPKCS7SigEstimatedSize();
        this.session = getSession(signatureConfig.getSession());

        tsaClient = signatureConfig.getTsaClient();

        signCerts = signatureConfig.getCerts();
        // Only the first certificate, the one used as signer, is validity-checked; an empty array
        // would throw ArrayIndexOutOfBoundsException here.
        ParamsCheckUtil.checkCertValidity(signCerts[0]);
        signCert = signatureConfig.getSignCert();

        isContainChain = signatureConfig.isP7ContainChain();

        this.p1Sig = p1Sig;
        this.originHash = signatureConfig.getOriginHash();

    }

    /**
     * 获取签名时间
     *
     * @return 签名时间
     */
    @Override
    public Calendar getSigningTime() {
        // Inherited field that sign() fills from the config's P7 signer when it builds the
        // attributes.
        return this.signingTime;
    }

    /**
     * 外部签名类 供签名验证时调用
     *
     * @param p7Sig     P7原文
     * @param mechanism
     * @throws SealException
     */
    public AsynCFCAAttributeSigner(byte[] p7Sig, Mechanism mechanism) throws SealException {
        if (Mechanisms.isSM2WithSM3(mechanism)) {
            throw new SealException("SM2WithSM3 Mechanism is not support!");
        }
        if (null == p7Sig || p7Sig.length == 0) {
            throw new SealException("AsynCFCASigner externalPKCS7 is null");
        }
        // isSequence stays false if parsing throws. The finally block then turns either a parse failure or
        // a non-sequence into the same SealException, and the PKIException is only logged.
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

        // In this mode no certificates, config or original hash are stored; sign() takes the
        // signature value from this blob instead.
        this.pkcs7Data = p7Sig;
        this.mechanism = mechanism;

    }

    @Override
    public byte[] sign(InputStream message) throws GeneralSecurityException {
        byte[] signedData = null;

        try {
            DERSet derSet = null;

            X509Cert[] tmpSignCerts = signCerts;
            // Attributes are built only when both an original hash and a PKCS#1 value exist;
            // otherwise derSet stays null and goes to packaging or rebuilding as null.
            if (null != originHash && null != p1Sig) {
                signingTime = signInfoConfig.getP7Signer().getSigningTime();
                derSet = getAuthenticatedAttributeSet(originHash, signingTime, null, null, PdfSigner.CryptoStandard.CMS);
            }
            if (null != p1Sig) {
                // Without the chain flag only the signer certificate is embedded, so a
                // three-certificate chain becomes a one-element array.
                if (!isContainChain) {
                    tmpSignCerts = new X509Cert[]{signCerts[0]};
                }

                // The timestamp covers the signature value after SM2RStoASN1 conversion, and
                // packagePKCS7 embeds the token with the value and the attributes.
                byte[] timeStampPKCS7 = getTimeStamp(this.tsaClient, SM2RStoASN1(p1Sig));
                signedData = packagePKCS7(session, null, p1Sig, mechanism, timeStampPKCS7, derSet, tmpSignCerts);
            } else {
                PKCS7SignedData p7SignedData = new PKCS7SignedData(session);
                p7SignedData.loadBase64(pkcs7Data);

                // Writes the extracted signature into the p1Sig field so that the timestamp
                // request below can read it.
                p1Sig = p7SignedData.getSignature();

                byte[] timeStampPKCS7 = getTimeStamp(this.tsaClient, SM2RStoASN1(p1Sig));

                signedData = rebuildPKCS7(session, pkcs7Data, null, mechanism, timeStampPKCS7, derSet, null);

            }

            // Records the real output length, so getEstimatedSize then returns it plus 64.
            estimatedSize = signedData.length;
        } catch (PKIException e) {
            businessLog.error("AsynCFCAAttributeSigner sign failed", e);
            throw new GeneralSecurityException("AsynCFCAAttributeSigner sign failed", e);
        }

        return signedData;
    }

    @Override
    public void modifySigningDictionary(PdfDictionary signDic) {
        if (isSM2) {
            signDic.put(PdfName.Filter, Constants.OLD_SM2_FILTER);
            signDic.put(PdfName.SubFilter, Constants.CFCA_SM2_FILTER);
        } else {

            // Standard Adobe filter with the detached PKCS#7 subfilter; this branch is taken
            // whenever isSM2 is false.
            signDic.put(PdfName.Filter, PdfName.Adobe_PPKLite);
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
        // Adds a 64-byte margin: after a 6000-byte signature this returns 6064; before sign() it
        // is the config estimate (first constructor) or 8192 (second) plus 64.
        return estimatedSize + 64;
    }

    @Override
    public void setTsaClient(ITSAClient tsaClient) {
        // Replaces the client taken from the config; it takes effect on the next sign() call.
        this.tsaClient = tsaClient;
    }

    public byte[] getOriginHash() {
        return originHash;
    }

    @Override
    public void setOriginHash(byte[] originHash) {
        // Has to be called before sign() to matter, and only counts when p1Sig is also set.
        this.originHash = originHash;
    }

}
