/*
 * Carries the outcome of one sealing operation: a success flag, a failure reason, the signature
 * field name, the signed PDF bytes and an index. All of these are plain fields with no validation.
 */
package cfca.sadk.seal.base.bean.sign;

/**
 * 签章结果信息类
 * 
 */
public class SealResultInfo {

    /**
     * 印章状态
     */
    private boolean signStatus = false;

    /**
     * 失败原因
     */
    private String failReason;

    /**
     * 签名域名称
     */
    private String signFieldName;

    /**
     * 签章之后的签章数据
     */
    private byte[] signedPDFData;

    /**
     * 签名成功的最后一级印章的下标值
     */
    private int signedNum = 0;

    /**
     * False until set, so a result that is left untouched reads as a failure.
     */
    public boolean getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(boolean signStatus) {
        this.signStatus = signStatus;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public String getSignFieldName() {
        return signFieldName;
    }

    public void setSignFieldName(String signFieldName) {
        this.signFieldName = signFieldName;
    }

    public byte[] getSignedPDFData() {
        return signedPDFData;
    }

    /**
     * The array reference is stored as given, so later changes made by the caller show through.
     */
    public void setSignedPDFData(byte[] signedPDFData) {
        this.signedPDFData = signedPDFData;
    }

    public int getSignedNum() {
        return signedNum;
    }

    public void setSignedNum(int signedNum) {
        this.signedNum = signedNum;
    }

}
