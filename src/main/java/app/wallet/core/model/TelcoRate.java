/*
 * Plain data holder for one transfer top-up operator, with no logic beyond its getters and
 * setters.
 */
package app.wallet.core.model;

/**
 * A transfer top-up operator with its rate and its denominations as JSON array text.
 */
public class TelcoRate {
    private long operatorId;
    private String operatorName;
    /**
     * The rate is a long here, so it holds only whole numbers, unlike EloadOperator's float rate.
     */
    private long rate;
    /**
     * JSON array text that must be parsed before its values can be used.
     */
    private String denominations;

    public long getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(long operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public long getRate() {
        return rate;
    }

    public void setRate(long rate) {
        this.rate = rate;
    }

    public String getDenominations() {
        return denominations;
    }

    public void setDenominations(String denominations) {
        this.denominations = denominations;
    }
}
