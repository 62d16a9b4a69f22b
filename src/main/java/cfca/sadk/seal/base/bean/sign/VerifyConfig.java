/*
 * Holds verification options: a per-instance flag for checking unknown custom signatures, true by
 * default, and a class-wide set of signature subfilters that isSupportSubfilter looks up by exact
 * name.
 */
package cfca.sadk.seal.base.bean.sign;

import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.seal.base.util.Constants;

import java.util.HashSet;

/**
 * 验签配置类
 *
 */
public class VerifyConfig {

    /**
     * 是否验证未知的定制签名
     */
    private boolean checkUnknownSig = true;

    public boolean isCheckUnknownSig() {
        return checkUnknownSig;
    }

    /**
     * 是否验证未知的定制签名
     */
    public void setCheckUnknownSig(boolean checkUnknowSig) {
        checkUnknownSig = checkUnknowSig;
    }

    /**
     * Static and shared by every caller in the JVM. It is seeded with three standard PDF
     * subfilters and five subfilters from Constants.
     */
    private static HashSet<PdfName> subFilterSet = new HashSet<PdfName>();

    static {
        subFilterSet.add(PdfName.Adbe_x509_rsa_sha1);
        subFilterSet.add(PdfName.Adbe_pkcs7_sha1);
        subFilterSet.add(PdfName.Adbe_pkcs7_detached);
        subFilterSet.add(Constants.CFCA_SM2_FILTER);
        subFilterSet.add(Constants.CFCA_SM2_ATTACH_FILTER);
        subFilterSet.add(Constants.SM2_FILTER);
        subFilterSet.add(Constants.SM2_ATTACH_FILTER);
        subFilterSet.add(Constants.OLD_SM2_FILTER);
    }

    public static boolean isSupportSubfilter(PdfName subFilter) {
        return subFilterSet.contains(subFilter);
    }

    /**
     * Rejects null or empty names. Adding a name already present has no effect, and nothing here
     * removes entries, so additions last for the life of the class.
     */
    public static void addSubFilter(String subFilter) throws SealException {
        if (subFilter == null || subFilter.isEmpty()) {
            throw new SealException("subFilter is null");
        }
        subFilterSet.add(new PdfName(subFilter));
    }

}
