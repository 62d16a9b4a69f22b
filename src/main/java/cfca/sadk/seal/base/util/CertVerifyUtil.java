package cfca.sadk.seal.base.util;

import cfca.sadk.x509.certificate.X509Cert;
import cfca.sadk.x509.certificate.X509CertVerifier;

/**
 * 证书验证工具类
 */
public class CertVerifyUtil {

    /**
     * 验证证书是否由已加载的受信CA证书（SysEnv.loadTrustCerts）签发
     *
     * @param x509Cert 待验证证书
     * @return true 由受信CA签发
     * @throws Exception 找不到签发者证书等
     */
    public static boolean verifyCertSign(X509Cert x509Cert) throws Exception {
        return X509CertVerifier.verifyCertSign(x509Cert);
    }
}
