package cfca.sadk.seal.base.bean.sign;

/**
 * 验签错误类型定义
 *
 */
public interface VerifyErrorType {
    /**
     * 不包含电子签名
     */
    int NO_SIGNATURE = 1;

    /**
     * 验证签名失败
     */
    int VERIFY_SIGNATURE_FAIL = 2;

    /**
     * 文档被篡改
     */
    int CHANGED_AFTER_SIGN = 3;

    /**
     * 验证摘要失败
     */
    int VERIFY_DEGIST_FAIL = 4;

    /**
     * 证书未生效(失败)
     */
    int CERT_NOT_VALID = 5;

    /**
     * 证书已过期(失败)
     */
    int CERT_IS_EXPIRED = 6;

    /**
     * 证书已吊销(失败)
     */
    int CERT_IS_REVOKED = 7;

    /**
     * 证书不受信任(失败)
     */
    int CERT_IS_NOT_TRUSTED = 8;

    /**
     * 验证文件结尾失败
     */
    int END_FLAG_ERROR = 9;

    /**
     * 证书KeyUsage有误
     */
    int KEYUSAGE_ERROR = 10;

    /**
     * 验证tsa时间戳失败
     */
    int TSA_CHECK_ERROR = 11;

    /**
     * 存在未知的定制签名
     */
    int UNKNOW_SIGNATURE_ERROR = 12;
}
