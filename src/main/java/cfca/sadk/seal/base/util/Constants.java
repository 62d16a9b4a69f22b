package cfca.sadk.seal.base.util;

import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;

/**
 * SM2签名使用的 /Filter 与 /SubFilter 名称（签名时写入，验签时比较）
 */
public class Constants {

    /**
     * SM2签名的 /Filter（同时作为可接受的 /SubFilter）
     */
    public static final PdfName OLD_SM2_FILTER = new PdfName("SM2.PPKLite");

    /**
     * SM2不带原文签名的 /SubFilter（SysEnv.useCFCASubFilter 为 true 时使用）
     */
    public static final PdfName CFCA_SM2_FILTER = new PdfName("SM2.sm3.detached.ext");

    /**
     * SM2不带原文签名的 /SubFilter
     */
    public static final PdfName SM2_FILTER = new PdfName("SM2.sm3.detached");

    /**
     * SM2带原文（二次hash）签名的 /SubFilter（SysEnv.useCFCASubFilter 为 true 时使用）
     */
    public static final PdfName CFCA_SM2_ATTACH_FILTER = new PdfName("SM2.sm3.attached.ext");

    /**
     * SM2带原文（二次hash）签名的 /SubFilter
     */
    public static final PdfName SM2_ATTACH_FILTER = new PdfName("SM2.sm3.attached");

}
