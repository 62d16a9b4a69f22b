/*
 * Holds the result of verifying one signature in a PDF. This covers the field name, signer
 * certificate, parsed PKCS#7, signing order, the page and rectangle of the seal, the document
 * bytes preceding that signature, whether an unknown custom signature was found, and a
 * per-signature error message and type. Apart from getPdfX509Certificate, every member is a plain
 * accessor with no validation.
 */
package cfca.sadk.seal.base.bean.sign;

import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.signatures.PdfPKCS7;
import cfca.sadk.seal.cert.PdfX509Certificate;
import cfca.sadk.x509.certificate.X509Cert;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * 验签结果信息类
 *
 */
public class VerifyInfo {
    /**
     * 域名称
     */
    private String signatureName;

    /**
     * 签名证书
     */
    private X509Certificate x509Certificate;

    /**
     * p7b 信息
     */
    private PdfPKCS7 pdfPKCS7;

    /**
     * 签章顺序
     */
    private int signOrder = 0;

    /**
     * 签章的页码
     */
    private int pageNum;

    /**
     * 印章所在矩形区域
     */
    private Rectangle rect;

    /**
     * 这个签章之前的原始文档
     */
    private byte[] originSigData = null;

    /**
     * 是否存在未知的定制签名
     */
    private boolean unknownSignature = false;

    /**
     * 单个签名验证错误信息
     */
    private String singleSigErrorInfo = null;

    /**
     * 单个签名验证错误类型
     */
    private int singleSigErrorType;

    public String getSignatureName() {
        return signatureName;
    }

    public void setSignatureName(String signatureName) {
        this.signatureName = signatureName;
    }

    public PdfPKCS7 getPdfPKCS7() {
        return pdfPKCS7;
    }

    public void setPdfPKCS7(PdfPKCS7 pdfPKCS7) {
        this.pdfPKCS7 = pdfPKCS7;
    }

    public X509Certificate getX509Certificate() {
        return x509Certificate;
    }

    /**
     * Re-parses the stored certificate's DER encoding into an X509Cert on each call and wraps it,
     * so each call returns a new object. Calling it before setX509Certificate fails with a
     * NullPointerException, and encoding or parsing errors propagate to the caller.
     */
    public PdfX509Certificate getPdfX509Certificate() throws CertificateEncodingException, PKIException {
        X509Cert x509Cert = new X509Cert(this.x509Certificate.getEncoded());
        PdfX509Certificate pdfX509Certificate = new PdfX509Certificate(x509Cert);
        return pdfX509Certificate;
    }

    public void setX509Certificate(X509Certificate x509Certificate) {
        this.x509Certificate = x509Certificate;
    }

    public int getSignOrder() {
        return signOrder;
    }

    public void setSignOrder(int signOrder) {
        this.signOrder = signOrder;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public Rectangle getRect() {
        return rect;
    }

    public void setRect(Rectangle rect) {
        this.rect = rect;
    }

    public byte[] getOriginSigData() {
        return originSigData;
    }

    /**
     * The array reference is stored as given, not copied.
     */
    public void setOriginSigData(byte[] originSigData) {
        this.originSigData = originSigData;
    }

    public boolean isUnknownSignature() {
        return unknownSignature;
    }

    public void setUnknownSignature(boolean unknownSignature) {
        this.unknownSignature = unknownSignature;
    }

    public String getSingleSigErrorInfo() {
        return singleSigErrorInfo;
    }

    public void setSingleSigErrorInfo(String singleSigErrorInfo) {
        this.singleSigErrorInfo = singleSigErrorInfo;
    }

    public int getSingleSigErrorType() {
        return singleSigErrorType;
    }

    /**
     * The field starts at 0, a value that no constant in VerifyErrorType uses.
     */
    public void setSingleSigErrorType(int singleSigErrorType) {
        this.singleSigErrorType = singleSigErrorType;
    }
}
