/*
 * Keeps the seal SDK's settings in static fields that are shared by every caller in the JVM. When
 * the class first loads, they are filled from a SealSADK7.ini resource on the classpath.
 * loadConfigFile can later overwrite them from any file path. Both routes pass a Properties object
 * to parseProperties, which rewrites every parsed field, falling back to built-in defaults for
 * absent keys. Getters and setters allow changes at runtime, and loadCRL and loadTrustCerts pass
 * revocation data and trusted root certificates to CrlManager and X509CertVerifier, recording
 * success in two status flags.
 */
package cfca.sadk.seal.base.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.seal.base.util.CrlManager;
import cfca.sadk.x509.certificate.X509Cert;
import cfca.sadk.x509.certificate.X509CertVerifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 系统环境类，提供对SealSADK7.ini文件的加载
 */
public final class SysEnv {

    private static final Logger sysLog = LoggerFactory.getLogger(SysEnv.class);
    /**
     * Resource name looked up only through the class loader by the static initializer;
     * loadConfigFile takes a file system path instead.
     */
    private static final String sealSADKConfigFile = "SealSADK7.ini";

    // --以下是SysEnv 的变量------------------------------------------------------------------

    // crl是否已加载
    private static boolean crlLoaded = false;

    /**
     * Becomes true only inside loadTrustCerts once a certificate has been registered; nothing in
     * this class sets it back to false.
     */
    private static boolean trustCertLoaded = false;
    // 是否使用JNI计算哈希，默认为true
    public static boolean isUseJNIForHash = true;
    //是否支持SVG 默认为false
    public static boolean supportSVG = false;

    //是否改变SVG 默认为false
    public static boolean changeSVG = false;

    //是否检查字号溢出，默认为false
    public static boolean checkFontSizeOverflow = false;

    //是否检查时间戳，默认为true
    private static boolean checkTSA = true;

    /**
     * Default false; parseProperties turns it on only when key checkTSATrustCert is exactly
     * "true".
     */
    private static boolean checkTSATrustCert = false;

    //是否生成acrobat6层印章数据,默认为false
    private static boolean acro6Layers = false;

    //是否根据DPI变化图片大小，默认为true
    private static boolean useDPIChangeSize = true;

    //是否检查超出页面范围，默认为false
    private static boolean checkOutOfPage = false;

    //是否使用CFCA的PDF子过滤器
    private static boolean useCFCASubFilter = true;

    /**
     * Default false; parseProperties turns it on only when key ignoreTextFieldBolder is exactly
     * "true".
     */
    private static boolean ignoreTextFieldBolder = false;

    //默认DPI 为96
    public static int defaultDPI = 96;

    //最大pdf文件大小，默认100M
    private static long MAX_PDF_FILE_LENGTH = 104857600;
    //RSA时间戳的长度
    public static int RSAP7TSALength = 3072;
    //SM2时间戳的长度
    public static int SM2P7TSALength = 3072;
    //盖章缓存至磁盘的文件大小
    public static int diskPdfFileLength = 2097152; //2M
    //最大CRL的记录数
    private static int maxCRLRecode = 500000; //50w
    //最窄的矩形宽度
    private static float minRectWidth = 0.0f;

    /**
     * Default 61440, read from key RESERVE_GB_SIG_LENGTH with Integer.parseInt, so a non-numeric
     * value aborts parsing.
     */
    private static int RESERVE_GB_SIG_LENGTH = 61440;

    //--------------以上是SysEnv 的变量---------------------------


    //  类加载时从classpath读取SealSADK7.ini初始化系统配置
    static {

        // If the resource is absent, getResourceAsStream yields null and Properties.load throws
        // NullPointerException; the catch below then leaves every field at its declared
        // initializer.
        try {
            Properties properties = new Properties();
            properties.load(SysEnv.class.getClassLoader().getResourceAsStream(sealSADKConfigFile));
            parseProperties(properties);
        } catch (Exception e) {
            // Logged at info and swallowed, so a missing or malformed bundled file never makes
            // class initialization fail.
            sysLog.info("init SealSADK7.ini from jar failed", e);
        }
    }

    /**
     * The field of the same name is public, so code can also read or write it directly without
     * this accessor.
     */
    public static boolean isUseJNIForHash() {
        return isUseJNIForHash;
    }

    public static void setUseJNIForHash(boolean useJNIForHash) {
        SysEnv.isUseJNIForHash = useJNIForHash;
    }


    public static int getDefaultDPI() {
        return defaultDPI;
    }

    /**
     * No range check: zero or negative values are stored as given.
     */
    public static void setDefaultDPI(int defaultDPI) {
        SysEnv.defaultDPI = defaultDPI;
    }

    public static boolean isCheckFontSizeOverflow() {
        return checkFontSizeOverflow;
    }

    public static void setCheckFontSizeOverflow(boolean checkFontSizeOverflow) {
        SysEnv.checkFontSizeOverflow = checkFontSizeOverflow;
    }

    public static boolean isSupportSVG() {
        return supportSVG;
    }

    public static void setSupportSVG(boolean supportSVG) {
        SysEnv.supportSVG = supportSVG;
    }

    public static int getDiskPdfFileLength() {
        return diskPdfFileLength;
    }

    /**
     * Default 2097152 is 2 × 1024 × 1024, matching the "2M" note on the field.
     */
    public static void setDiskPdfFileLength(int diskPdfFileLength) {
        SysEnv.diskPdfFileLength = diskPdfFileLength;
    }

    public static int getMaxCRLRecode() {
        return maxCRLRecode;
    }

    public static void setMaxCRLRecode(int maxCRLRecode) {
        SysEnv.maxCRLRecode = maxCRLRecode;
    }

    /**
     * True only after CrlManager.init returned without throwing in loadCRL.
     */
    public static boolean isCrlLoaded() {
        return crlLoaded;
    }

    public static boolean isTrustCertLoaded() {
        return trustCertLoaded;
    }

    public static float getMinRectWidth() {
        return minRectWidth;
    }

    public static void setMinRectWidth(float minRectWidth) {
        SysEnv.minRectWidth = minRectWidth;
    }

    public static boolean isAcro6Layers() {
        return acro6Layers;
    }

    public static void setAcro6Layers(boolean acro6Layers) {
        SysEnv.acro6Layers = acro6Layers;
    }

    public static boolean isChangeSVG() {
        return changeSVG;
    }

    public static void setChangeSVG(boolean changeSVG) {
        SysEnv.changeSVG = changeSVG;
    }

    public static boolean isUseDPIChangeSize() {
        return useDPIChangeSize;
    }

    public static void setUseDPIChangeSize(boolean useDPIChangeSize) {
        SysEnv.useDPIChangeSize = useDPIChangeSize;
    }

    public static boolean isCheckOutOfPage() {
        return checkOutOfPage;
    }

    public static void setCheckOutOfPage(boolean checkOutOfPage) {
        SysEnv.checkOutOfPage = checkOutOfPage;
    }

    // 加载CRL文件
    public static void loadCRL(String crlFilePath) throws PKIException, SealException, IOException {
        //加载crl文件
        CrlManager.init(crlFilePath);
        // 修改状态
        crlLoaded = true;
        // 日志记录
        sysLog.info("CRL File is loaded,filePath is " + crlFilePath);
    }

    // 加载根证书文件夹 
    public static void loadTrustCerts(String trustCertPath) throws PKIException {
        // A null or empty path is rejected before the file system is touched.
        if (null == trustCertPath || trustCertPath.isEmpty()) {
            throw new IllegalArgumentException("trustCertPath is null!");
        } else {
            File trustCertDir = new File(trustCertPath);
            List<X509Cert> trustCertList = new ArrayList<>();
            // A path that is missing or names a plain file leaves the list empty, which then
            // triggers the exception below.
            if (trustCertDir.isDirectory()) {
                File[] files = trustCertDir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    // Case-insensitive suffix match: "Root.CER" is taken, "root.crt" or "root.pem"
                    // is skipped, and subdirectories are not searched. All files are parsed before
                    // any is registered, so a PKIException from one bad file leaves the verifier
                    // and the flag untouched.
                    if (files[i].getName().toLowerCase().endsWith(".cer")) {
                        String filePath = files[i].getAbsolutePath();
                        trustCertList.add(new X509Cert(filePath));
                    }
                }
            }

            // Also reached when the directory holds files but none ends in ".cer".
            if (trustCertList.size() == 0) {
                throw new IllegalArgumentException(trustCertPath + " is empty,trustCert File is not loaded");
            }
            // Registration follows the order returned by listFiles, which the platform does not
            // guarantee to be sorted.
            for (int j = 0; j < trustCertList.size(); j++) {
                //将受信证书写入到内存中
                X509CertVerifier.updateTrustCertsMap(trustCertList.get(j));
                // Set on each pass; if updateTrustCertsMap throws on a later certificate, the
                // earlier ones stay registered and the flag is already true.
                trustCertLoaded = true;
            }

            sysLog.info("trustCert File is loaded,filePath is " + trustCertPath);
        }

    }

    public static boolean isUseCFCASubFilter() {
        return useCFCASubFilter;
    }

    public static void setUseCFCASubFilter(boolean useCFCASubFilter) {
        SysEnv.useCFCASubFilter = useCFCASubFilter;
    }

    public static boolean isCheckTSA() {
        return checkTSA;
    }

    public static void setCheckTSA(boolean checkTSA) {
        SysEnv.checkTSA = checkTSA;
    }

    public static long getMaxPdfFileLength() {
        return MAX_PDF_FILE_LENGTH;
    }

    /**
     * Replaces the 104857600 default (100 × 1024 × 1024) until the next parseProperties call
     * resets it.
     */
    public static void setMaxPdfFileLength(long maxPdfFileLength) {
        MAX_PDF_FILE_LENGTH = maxPdfFileLength;
    }

    public static int getRESERVE_GB_SIG_LENGTH() {
        return RESERVE_GB_SIG_LENGTH;
    }

    public static void setRESERVE_GB_SIG_LENGTH(int rESERVE_GB_SIG_LENGTH) {
        RESERVE_GB_SIG_LENGTH = rESERVE_GB_SIG_LENGTH;
    }

    public static boolean isCheckTSATrustCert() {
        return checkTSATrustCert;
    }

    public static void setCheckTSATrustCert(boolean checkTSATrustCert) {
        SysEnv.checkTSATrustCert = checkTSATrustCert;
    }

    public static boolean isIgnoreTextFieldBolder() {
        return ignoreTextFieldBolder;
    }

    public static void setIgnoreTextFieldBolder(boolean ignoreTextFieldBolder) {
        SysEnv.ignoreTextFieldBolder = ignoreTextFieldBolder;
    }

    /**
     * 加载配置文件
     *
     * @param filePath 配置文件路径名称
     */
    public static void loadConfigFile(String filePath) {
        // Every exception is caught and logged. A bad number in parseProperties stops it partway,
        // so fields parsed before that key change while later ones keep their previous values.
        try {
            sysLog.info("config file path is:" + filePath);
            // A null path is only logged; the current settings stay as they are.
            if (null != filePath) {
                File configFile = new File(filePath);

                // exists() is also true for a directory; FileInputStream then throws
                // FileNotFoundException, which the outer catch logs.
                if (null != configFile && configFile.exists()) {
                    Properties properties = new Properties();
                    // try-with-resources closes the stream before parsing starts, even if load
                    // fails.
                    try (FileInputStream configStream = new FileInputStream(configFile)) {
                        properties.load(configStream);
                    }
                    parseProperties(properties);

                } else {
                    sysLog.info(filePath + " is not found!");
                }
            }

        } catch (Exception e) {
            sysLog.info("SysEnv init failed", e);
        }

    }

    /**
     * Boolean keys are compared case-sensitively with the exact string. Flags that default to true
     * switch off only on "false", and flags that default to false switch on only on "true". For
     * example, supportSVG=TRUE gives false and checkTSA=no gives true. Absent keys reset fields to
     * the defaults, undoing earlier setter calls.
     */
    private static void parseProperties(Properties properties) {
        String p_isUseJNIForHash = properties.getProperty("isUseJNIForHash", "true");

        if (p_isUseJNIForHash != null && "false".equals(p_isUseJNIForHash)) {
            SysEnv.isUseJNIForHash = false;
        } else {
            SysEnv.isUseJNIForHash = true;
        }

        String p_supportSVG = properties.getProperty("supportSVG", "false");
        if (p_supportSVG != null && "true".equals(p_supportSVG)) {
            supportSVG = true;
        } else {
            supportSVG = false;
        }

        String p_changeSVG = properties.getProperty("changeSVG", "false");
        if (p_changeSVG != null && "true".equals(p_changeSVG)) {
            changeSVG = true;
        } else {
            changeSVG = false;
        }

        String p_checkFontSizeOverflow = properties.getProperty("checkFontSizeOverflow", "false");
        if (p_checkFontSizeOverflow != null && "true".equals(p_checkFontSizeOverflow)) {
            checkFontSizeOverflow = true;
        } else {
            checkFontSizeOverflow = false;
        }

        String p_ignoreTextFieldBolder = properties.getProperty("ignoreTextFieldBolder", "false");
        if (p_ignoreTextFieldBolder != null && "true".equals(p_ignoreTextFieldBolder)) {
            ignoreTextFieldBolder = true;
        } else {
            ignoreTextFieldBolder = false;
        }

        String p_useDPIChangeSize = properties.getProperty("useDPIChangeSize", "true");
        if (p_useDPIChangeSize != null && "false".equals(p_useDPIChangeSize)) {
            useDPIChangeSize = false;
        } else {
            useDPIChangeSize = true;
        }

        String p_checkOutOfPage = properties.getProperty("checkOutOfPage", "false");
        if (p_checkOutOfPage != null && "true".equals(p_checkOutOfPage)) {
            checkOutOfPage = true;
        } else {
            checkOutOfPage = false;
        }

        String p_acro6Layers = properties.getProperty("acro6Layers", "false");
        if (p_acro6Layers != null && "true".equals(p_acro6Layers)) {
            acro6Layers = true;
        } else {
            acro6Layers = false;
        }

        String p_useCFCASubFilter = properties.getProperty("useCFCASubFilter", "true");
        if (p_useCFCASubFilter != null && "false".equals(p_useCFCASubFilter)) {
            useCFCASubFilter = false;
        } else {
            useCFCASubFilter = true;
        }

        String p_checkTSA = properties.getProperty("checkTSA", "true");
        if (p_checkTSA != null && "false".equals(p_checkTSA)) {
            checkTSA = false;
        } else {
            checkTSA = true;
        }

        String p_checkTSATrustCert = properties.getProperty("checkTSATrustCert", "false");
        if (p_checkTSATrustCert != null && "true".equals(p_checkTSATrustCert)) {
            checkTSATrustCert = true;
        } else {
            checkTSATrustCert = false;
        }

        // Numeric keys are parsed after all boolean flags, so a bad number here leaves the
        // booleans already applied. Properties.load strips leading but not trailing whitespace, so
        // "96 " throws NumberFormatException.
        String p_defaultDPI = properties.getProperty("defaultDPI", "96");
        if (p_defaultDPI != null) {
            defaultDPI = Integer.parseInt(p_defaultDPI);
        }

        // Parsed as long; a value beyond the long range throws NumberFormatException.
        String p_MAX_PDF_FILE_LENGTH = properties.getProperty("MAX_PDF_FILE_LENGTH", "104857600");
        if (p_MAX_PDF_FILE_LENGTH != null) {
            MAX_PDF_FILE_LENGTH = Long.parseLong(p_MAX_PDF_FILE_LENGTH);
        }

        // RSAP7TSALength and SM2P7TSALength have no accessors here and are reached only through
        // their public fields.
        String p_RSAP7TSALength = properties.getProperty("RSAP7TSALength", "3072");
        if (p_RSAP7TSALength != null) {
            RSAP7TSALength = Integer.parseInt(p_RSAP7TSALength);
        }

        String p_SM2P7TSALength = properties.getProperty("SM2P7TSALength", "3072");
        if (p_SM2P7TSALength != null) {
            SM2P7TSALength = Integer.parseInt(p_SM2P7TSALength);
        }

        String p_maxCRLRecode = properties.getProperty("maxCRLRecode", "500000");
        if (p_maxCRLRecode != null) {
            maxCRLRecode = Integer.parseInt(p_maxCRLRecode);
        }

        String p_RESERVE_GB_SIG_LENGTH = properties.getProperty("RESERVE_GB_SIG_LENGTH", "61440");
        if (p_RESERVE_GB_SIG_LENGTH != null) {
            RESERVE_GB_SIG_LENGTH = Integer.parseInt(p_RESERVE_GB_SIG_LENGTH);
        }

        // Logs every loaded key and value through Properties.toString, for example {defaultDPI=96,
        // checkTSA=true}.
        sysLog.info("SysEnv init:" + properties);
    }

}
