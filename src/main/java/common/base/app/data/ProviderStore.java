/*
 * A single shared store. The operator lists are read live from WalletApi.topUpDenominations on
 * every call, while the shown-id lists are plain fields that the setters replace.
 */
package common.base.app.data;

import java.util.ArrayList;

import api.WalletApi;
import app.wallet.core.model.EloadOperator;
import app.wallet.core.model.TelcoRate;

/**
 * The top-up operators TopupActivity shows: the e-load and transfer operators of
 * WalletApi.topUpDenominations, which TopupActivity loads before it reads them, and the operator
 * ids the screen has shown for each type.
 */
public class ProviderStore {
    public static final ProviderStore instance = new ProviderStore();

    private ArrayList<Integer> eloadIds = new ArrayList<>();
    private ArrayList<Integer> transferIds = new ArrayList<>();

    public ArrayList<EloadOperator> getEloadProviders() {
        // Calling this while topUpDenominations is null throws, so that field must be loaded
        // first.
        return WalletApi.topUpDenominations.getEloadOperators();
    }

    public ArrayList<TelcoRate> getTransferProviders() {
        return WalletApi.topUpDenominations.getTransferOperators();
    }

    public ArrayList<Integer> getEloadIds() {
        return eloadIds;
    }

    /**
     * Stores the caller's list itself, and the getter hands that same list back, so edits on
     * either side show up in the store.
     */
    public void setEloadIds(ArrayList<Integer> eloadIds) {
        this.eloadIds = eloadIds;
    }

    public ArrayList<Integer> getTransferIds() {
        return transferIds;
    }

    public void setTransferIds(ArrayList<Integer> transferIds) {
        this.transferIds = transferIds;
    }
}
