/*
 * Carries the outcome of a revocation check: a flag that stays false unless set, and a text reason
 * for failure.
 */
package cfca.sadk.seal.base.bean.sign;

/**
 * 签章吊销信息类
 *
 */
public class RevokeResultInfo {
    /**
     * 是否吊销
     */
    private boolean isRevoked = false;

    /**
     * 失败原因
     */
    private String failReason;

    public boolean isRevoked() {
        return isRevoked;
    }

    public void setRevoked(boolean isRevoked) {
        this.isRevoked = isRevoked;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }
}
