/*
 * Holds the signing certificate of a verified signature, set once at construction and returned as
 * is.
 */
package cfca.sadk.seal.cert;

import cfca.sadk.x509.certificate.X509Cert;

/**
 * 验签结果中的签名证书（VerifyInfo.getPdfX509Certificate 返回）
 */
public class PdfX509Certificate {

    private final X509Cert x509Cert;

    public PdfX509Certificate(X509Cert x509Cert) {
        this.x509Cert = x509Cert;
    }

    public X509Cert getX509Cert() {
        return x509Cert;
    }
}
