package cfca.sadk.seal.org.bouncycastle.asn1.pkcs;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.seal.base.util.pkcs7.PKCS7PackageFacade;
import cfca.sadk.x509.certificate.X509Cert;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.pkcs.ContentInfo;

/**
 * PKCS#7 SignedData packaged from a signature value computed elsewhere, or loaded from DER so that
 * its signer infos can be replaced (see AbstractExternalP7Signer.rebuildPKCS7).
 */
public class PKCS7SignedData {

    private SignedData signedData = null;

    /**
     * @param session 会话（打包与解析不需要其中的密钥）
     */
    public PKCS7SignedData(Session session) {
    }

    /**
     * 由签名值打包PKCS#7（无签名属性）
     *
     * @param attach     是否带原文
     * @param reserved   未使用（调用者总是传null）
     * @param sourceData 原文，attach为true时写入
     * @param signature  签名值
     * @param mechanism  签名算法
     * @param certs      证书链，certs[0]为签名证书
     * @return DER编码的PKCS#7
     * @throws PKIException
     */
    public byte[] packageSignedData(boolean attach, Object reserved, byte[] sourceData, byte[] signature,
            Mechanism mechanism, X509Cert[] certs) throws PKIException {
        return PKCS7PackageFacade.packageSignedData(attach, reserved, sourceData, signature, mechanism, certs,
                null, null);
    }

    /**
     * 加载DER编码的PKCS#7（ContentInfo，内容为SignedData）
     */
    public void loadDERData(byte[] derData) throws PKIException {
        try {
            // only the first object is read, so zero padding after it (as in /Contents) is ignored
            ContentInfo contentInfo = ContentInfo.getInstance(new ASN1InputStream(derData).readObject());
            signedData = SignedData.getInstance(contentInfo.getContent());
        } catch (Exception e) {
            throw new PKIException("load PKCS7 DER data failed", e);
        }
    }

    /**
     * The SignedData last loaded, or null before.
     */
    public SignedData getSignedData() {
        return signedData;
    }
}
