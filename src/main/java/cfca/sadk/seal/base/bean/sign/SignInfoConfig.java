/*
 * Collects the parameters for producing a PDF signature: the signing key or crypto session, the
 * algorithm, the certificate chain, a timestamp client, an optional external PKCS#7 signer and,
 * for external signing, the digest values. The chain is held both as an X509Cert array and as a
 * java.security Certificate array. Setting either form takes the first element as the signing
 * certificate and recomputes the estimated PKCS#7 size, while getChain lazily fills the
 * Certificate form from the X509Cert form. Default RSA and SM2 keys are generated once per class
 * load and supply the private key when asynchronous mode is enabled without one. setSignAlg must
 * be called before setAsyn and setSecondHash, since both check the algorithm.
 */
package cfca.sadk.seal.base.bean.sign;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.com.itextpdf.signatures.ITSAClient;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.lib.crypto.bcsoft.BCSoftLib;
import cfca.sadk.seal.base.config.SysEnv;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.seal.base.external.AbstractExternalP7Signer;
import cfca.sadk.seal.base.util.PDFUtil;
import cfca.sadk.system.Mechanisms;
import cfca.sadk.system.SADKDebugger;
import cfca.sadk.util.KeyUtil;
import cfca.sadk.x509.certificate.X509Cert;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * 签名初始化参数类
 *
 */
public class SignInfoConfig {

    private static Logger businessLog = LoggerFactory.getLogger(SignInfoConfig.class);

    private Session session;

    private Mechanism signAlg;

    // 签名私钥
    private PrivateKey privateKey;

    // 签名证书
    private X509Cert signCert = null;

    // 外部签名证书链，用于外部签名，包括签名证书
    private X509Cert[] certs = null;

    /**
     * Holds the same chain as certs in java.security form; it is filled either by
     * setChain(Certificate[]) or lazily by getChain.
     */
    private Certificate[] chain = null;

    private boolean isP7ContainChain = true;

    private ITSAClient tsaClient = null;

    // 外部签名原文hash
    private byte[] hash = null;

    // 外部签名原始数据
    private byte[] originHash = null;

    private AbstractExternalP7Signer p7Signer = null;

    // 是否异步调用
    private boolean isAsyn = false;

    // 异步调用且未设置私钥时使用的默认私钥
    private static PrivateKey sm2Private = null;

    /**
     * Default 1024-bit RSA key created in the static block; both default keys stay null if
     * generation failed.
     */
    private static PrivateKey rsaPrivate = null;

    // pdf盖章次数
    private int signatureCount = 0;

    // 打开pdf 时的密码
    private byte[] openPassword = null;

    public int getSignatureCount() {
        return signatureCount;
    }

    public void setSignatureCount(int signatureCount) {
        this.signatureCount = signatureCount;
    }

    public void setSignatureOrder(int signatureOrder) {
        this.signatureOrder = signatureOrder;
    }

    public int getSignatureOrder() {
        return signatureOrder;
    }

    /**
     * 表示是几次签章
     */
    private int signatureOrder = 0;

    /**
     * 获取签章顺序
     *
     * @return signingOrder
     */
    public int getSigningOrder() {
        return signingOrder;
    }

    /**
     * 设置签章顺序
     *
     * @param signingOrder 签章顺序，不能小于0
     */
    public void setSigningOrder(int signingOrder) throws SealException {
        // Zero is allowed and is the default; only negative orders are rejected.
        if (signingOrder < 0) {
            throw new SealException("signingOrder must be larger or equal than zero!");
        }
        this.signingOrder = signingOrder;
    }

    private int signingOrder = 0;

    // PKCS7签名预估长度
    private int pkcs7SigEstimatedSize = 8192;

    // 计算摘要是否需要二次hash计算
    private boolean isSecondHash = false;

    private boolean signLock = false;

    /**
     * Holds one of the SignatureVersion codes, but nothing here checks that a value passed to the
     * setter is one of them.
     */
    private int signatureVersion = SignatureVersion.VERSION_0;

    /**
     * The default script submits the document as PDF to a fixed verification address;
     * setJavaScript replaces it, and null is accepted.
     */
    private String javaScript = "this.submitForm({ cURL: \"http://verify.example/PaperlessVerify/Pdf\", cSubmitAs: \"PDF\" });";

    public void setSignatureVersion(int version) {
        this.signatureVersion = version;
    }

    public int getSignatureVersion() {
        return this.signatureVersion;
    }

    public void setJavaScript(String jsScript) {
        this.javaScript = jsScript;
    }

    public String getJavaScript() {
        return this.javaScript;
    }

    static {
        // Runs once when the class loads. A PKIException is logged rather than thrown, so class
        // loading still succeeds and both defaults remain null.
        try {
            rsaPrivate = KeyUtil.generateKeyPair(Mechanisms.K_RSA, 1024, BCSoftLib.INSTANCE()).getPrivate();
            sm2Private = KeyUtil.generateKeyPair(Mechanisms.K_SM2, 256, BCSoftLib.INSTANCE()).getPrivate();
        } catch (PKIException e) {
            businessLog.error("generate default privateKey failed", e);
        }
    }

    public SignInfoConfig() {
    }

    public SignInfoConfig(AbstractExternalP7Signer p7Signer) {
        this.p7Signer = p7Signer;
    }

    /**
     * Integer codes for the signature format; VERSION_0 is the default held in signatureVersion.
     */
    public interface SignatureVersion {
        /**
         * PDF盖章1.0版本
         */
        int VERSION_0 = 0;

        /**
         * PDF盖章2.0版本
         */
        int VERSION_1 = 1;

        /**
         * 交行PDF盖章换签1.0版本
         */
        int VERSION_0_CUSTOM_COMMBANK = 2;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public Mechanism getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(Mechanism signAlg) {
        this.signAlg = signAlg;
    }

    public boolean isP7ContainChain() {
        return isP7ContainChain;
    }

    public void setP7ContainChain(boolean isP7ContainChain) {
        this.isP7ContainChain = isP7ContainChain;
    }

    public ITSAClient getTsaClient() {
        return tsaClient;
    }

    public void setTsaClient(ITSAClient tsaClient) {
        this.tsaClient = tsaClient;
    }

    public Certificate[] getChain() throws SealException {
        // Conversion runs only while chain is null and certs exist, re-parsing each certificate
        // from its encoding. The filled array is kept, so later calls return it without
        // rebuilding. If neither form was set, null is returned.
        if (chain == null && certs != null) {
            chain = new Certificate[certs.length];
            try {
                for (int i = 0; i < certs.length; i++) {
                    chain[i] = PDFUtil.certFrom(certs[i].getEncoding());
                }
            } catch (PKIException e) {
                businessLog.error("parse chain failed:", e);
                // A parse failure is logged and also raised as SealException, whereas setChain
                // only logs.
                throw new SealException("parse chain failed:", e);
            }

        }
        return chain;
    }

    public void setChain(Certificate[] chain) {
        this.chain = chain;
        // A null chain clears only this field; certs, signCert and the size estimate keep their
        // earlier values.
        if (null != chain) {
            try {
                this.certs = new X509Cert[chain.length];
                for (int i = 0; i < chain.length; i++) {
                    this.certs[i] = new X509Cert(chain[i].getEncoded());
                }
                // The first certificate is taken as the signing certificate, so the chain must be
                // ordered with the signer first.
                this.signCert = certs[0];
                setEstimatedSize(this.certs);
            } catch (Exception e) {
                businessLog.error("parse chain failed:", e);
            }
        }
    }

    /**
     * 设置签名证书链
     *
     * @param chain 证书
     */
    public void setChain(X509Cert[] chain) {
        this.certs = chain;
        // An empty array is logged and stored without touching signCert or the size estimate.
        if (certs.length < 1) {
            businessLog.error("certs can not be null.");
            return;
        }
        // The signer comes first, as in the other overload.
        this.signCert = certs[0];
        setEstimatedSize(this.certs);
    }

    public X509Cert getSignCert() {
        return signCert;
    }

    public X509Cert[] getCerts() {
        return certs;
    }

    @Override
    public String toString() {
        // Builds a multi-line dump of the main fields; the signature counters, hashes and password
        // are not included.
        StringBuilder buffer = new StringBuilder();
        buffer.append("SignInfoConfig>>>>>>Running");
        buffer.append("\n signAlg: ");
        buffer.append(SADKDebugger.dump(signAlg));
        buffer.append("\n PrivateKey: ");
        buffer.append(SADKDebugger.dump(privateKey));
        buffer.append("\n signCert: ");
        buffer.append(SADKDebugger.dump(signCert));
        buffer.append("\n signCerts: ");
        buffer.append(SADKDebugger.dump(certs));
        buffer.append("\n p7Signer: ");
        buffer.append(p7Signer);
        buffer.append("\n session: ");
        buffer.append(SADKDebugger.dump(session));
        buffer.append("\n isP7ContainChain: ");
        buffer.append(isP7ContainChain);
        buffer.append("\n ITSAClient: ");
        buffer.append(tsaClient);
        return buffer.toString();
    }

    public AbstractExternalP7Signer getP7Signer() {
        return p7Signer;
    }

    public void setP7Signer(AbstractExternalP7Signer p7Signer) {
        this.p7Signer = p7Signer;
    }

    public boolean isAsyn() {
        return isAsyn;
    }

    /**
     * 异步请求privateKey可以为空
     *
     * @param isAsyn in
     */
    public void setAsyn(boolean isAsyn) throws SealException {
        // The flag is stored before the algorithm check, so it stays set even when the exception
        // is thrown. A key set earlier is kept. Otherwise an SM2-with-SM3 algorithm gets the
        // default SM2 key and any other algorithm gets the default RSA key.
        this.isAsyn = isAsyn;

        if (signAlg == null) {
            throw new SealException("you must invoke setSignAlg(Mechanism) method first!");
        }

        if (privateKey == null) {
            if (Mechanisms.isSM2WithSM3(signAlg)) {
                this.privateKey = sm2Private;
            } else {
                this.privateKey = rsaPrivate;
            }
        }

    }

    public int getPKCS7SigEstimatedSize() {
        return pkcs7SigEstimatedSize;
    }

    /**
     * Calling setChain afterwards overwrites this value with the computed estimate, so set it
     * after the chain when a fixed size is needed.
     */
    public void setPKCS7SigEstimatedSize(int pkcs7SigEstimatedSize) {
        this.pkcs7SigEstimatedSize = pkcs7SigEstimatedSize;
    }


    public byte[] getHash() {
        return hash;
    }

    public void setHash(byte[] hash) {
        this.hash = hash;
    }

    public byte[] getOriginHash() {
        return originHash;
    }

    public void setOriginHash(byte[] originHash) {
        this.originHash = originHash;
    }

    public byte[] getOpenPassword() {
        return openPassword;
    }

    public void setOpenPassword(byte[] openPassword) {
        this.openPassword = openPassword;
    }

    public boolean isSecondHash() {
        return isSecondHash;
    }

    public void setSecondHash(boolean isSecondHash) throws SealException {
        // Only SM3-with-SM2 and SHA1-with-RSA pass, and the check applies even when the option is
        // being turned off.
        if (signAlg == null) {
            throw new SealException(
                    "you must invoke setSignAlg() first,and the Mechanism must be Mechanisms.M_SHA1_RSA");
        }

        if (!(signAlg.equals(Mechanisms.M_SM3_SM2) || signAlg.equals(Mechanisms.M_SHA1_RSA))) {
            throw new SealException("the Mechanism must be Mechanisms.M_SHA1_RSA or Mechanisms.M_SM3_SM2");
        }

        this.isSecondHash = isSecondHash;
    }

    /**
     * The estimate is the sum of the encoded certificate sizes plus a timestamp allowance chosen
     * by the signer certificate's key type. For example, certificates of 1200 and 900 bytes with
     * an RSA signer give 2100 plus SysEnv.RSAP7TSALength; a non-RSA signer adds the SM2 allowance
     * instead. On PKIException the estimate falls back to 8192, and a null array leaves the
     * current value.
     */
    private void setEstimatedSize(X509Cert[] signCerts) {
        if (null != signCerts) {
            try {
                // The estimate is reset before summing, so any previous estimate or the default is
                // discarded.
                this.pkcs7SigEstimatedSize = 0;
                for (int i = 0; i < signCerts.length; i++) {
                    X509Cert oneSignCert = signCerts[i];
                    this.pkcs7SigEstimatedSize += oneSignCert.getEncoded().length;
                }

                if (signCerts[0].isRSACert()) {
                    this.pkcs7SigEstimatedSize += SysEnv.RSAP7TSALength;
                } else {
                    this.pkcs7SigEstimatedSize += SysEnv.SM2P7TSALength;
                }
            } catch (PKIException e) {
                this.pkcs7SigEstimatedSize = 8192;
                businessLog.error("setEstimatedSize failed", e);
            }
        }
    }

    public boolean isSignLock() {
        return signLock;
    }

    public void setSignLock(boolean signLock) {
        this.signLock = signLock;
    }

}
