/*
 * Plain holder for the top-up denominations reply; its lists are stored and returned as the same
 * objects, not copied.
 */
package app.wallet.core.model;

import java.util.ArrayList;

/**
 * Reply of getTopUpDenominations: the e-load operators and the transfer operators; operatorIds
 * holds the operator ids the top-up screens show.
 */
public class ServicesResponse {
    /**
     * The code is text, as in ActionResponse, so success is tested by string comparison.
     */
    private String code;
    private String title;
    private String message;
    private ArrayList<EloadOperator> eloadOperators;
    /**
     * Transfer operators use TelcoRate, whose rate is a long, while e-load operators use
     * EloadOperator, whose rate is a float.
     */
    private ArrayList<TelcoRate> transferOperators;
    /**
     * These ids are Integer, while the operators' ids are long, so matching them needs a
     * conversion; for example, Integer 5 matches operatorId 5L through intValue().
     */
    private ArrayList<Integer> operatorIds;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<EloadOperator> getEloadOperators() {
        return eloadOperators;
    }

    public void setEloadOperators(ArrayList<EloadOperator> eloadOperators) {
        this.eloadOperators = eloadOperators;
    }

    public ArrayList<TelcoRate> getTransferOperators() {
        return transferOperators;
    }

    public void setTransferOperators(ArrayList<TelcoRate> transferOperators) {
        this.transferOperators = transferOperators;
    }

    public ArrayList<Integer> getOperatorIds() {
        return operatorIds;
    }

    public void setOperatorIds(ArrayList<Integer> operatorIds) {
        this.operatorIds = operatorIds;
    }
}
