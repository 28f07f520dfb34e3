/*
 * Plain data holder for one e-load operator, with no logic beyond its getters and setters.
 */
package app.wallet.core.model;

/**
 * An e-load operator with its rate and its denominations as JSON array text.
 */
public class EloadOperator {
    private long operatorId;
    private String operatorName;
    /**
     * The rate is a float here, while TelcoRate keeps its rate as a long.
     */
    private float rate;
    /**
     * Text, not a list, so it needs JSON array parsing before its values can be used.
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

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public String getDenominations() {
        return denominations;
    }

    public void setDenominations(String denominations) {
        this.denominations = denominations;
    }
}
