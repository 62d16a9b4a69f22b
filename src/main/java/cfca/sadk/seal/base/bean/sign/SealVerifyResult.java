/*
 * Carries the outcome of verifying a document's signatures: an overall pass flag, a failure reason
 * and type, data not covered by a signature, and per-signature details keyed by field name.
 * Everything is set from outside through the setters. Unset, it reads as failed with type 0.
 */
package cfca.sadk.seal.base.bean.sign;

import java.util.HashMap;

/**
 * 验章结果信息类
 *
 */
public class SealVerifyResult {

    /**
     * 验证结果
     */
    private boolean verifyResult = false;

    /**
     * 失败原因
     */
    private String failReason;

    /**
     * 失败类型，取值见VerifyErrorType
     */
    private int failType;

    /**
     * 未被签名覆盖的数据
     */
    private byte[] unCoverageData;

    /**
     * 各签名的验证信息，以签名域名称为键；创建时即为空表，可直接放入
     */
    private HashMap<String, VerifyInfo> verifyInfos = new HashMap<String, VerifyInfo>();

    /**
     * False until set, so a result that was never filled in reads as failed.
     */
    public boolean isVerifyResult() {
        return verifyResult;
    }

    public void setVerifyResult(boolean verifyResult) {
        this.verifyResult = verifyResult;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public int getFailType() {
        return failType;
    }

    public void setFailType(int failType) {
        this.failType = failType;
    }

    public byte[] getUnCoverageData() {
        return unCoverageData;
    }

    public void setUnCoverageData(byte[] unCoverageData) {
        this.unCoverageData = unCoverageData;
    }

    public HashMap<String, VerifyInfo> getVerifyInfos() {
        return verifyInfos;
    }

    /**
     * Replaces the map created at construction; passing null makes getVerifyInfos return null to
     * callers that iterate it.
     */
    public void setVerifyInfos(HashMap<String, VerifyInfo> verifyInfos) {
        this.verifyInfos = verifyInfos;
    }
}
