package cfca.sadk.seal.cert;

import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.x509.certificate.X509Cert;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 验签结果中签名证书的视图：同一证书的X509Cert与JDK X509Certificate两种形式
 */
public class PdfX509Certificate {

    private final X509Cert x509Cert;

    private final X509Certificate x509Certificate;

    public PdfX509Certificate(X509Cert x509Cert) throws PKIException {
        if (x509Cert == null) {
            throw new PKIException("x509Cert is null");
        }
        this.x509Cert = x509Cert;
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            this.x509Certificate = (X509Certificate) factory
                    .generateCertificate(new ByteArrayInputStream(x509Cert.getEncoded()));
        } catch (PKIException e) {
            throw e;
        } catch (Exception e) {
            throw new PKIException("parse certificate failed", e);
        }
    }

    public X509Cert getX509Cert() {
        return x509Cert;
    }

    public X509Certificate getX509Certificate() {
        return x509Certificate;
    }
}
