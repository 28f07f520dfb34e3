package common.base.app.data;

import java.util.ArrayList;

import api.WalletApi;
import app.wallet.core.model.EloadOperator;
import app.wallet.core.model.TelcoRate;

/**
 * The top-up operators TopupActivity shows: the e-load and transfer operators of
 * WalletApi.topUpDenominations, fetched once through getTopUpDenominations when no screen has
 * loaded them yet, and the operator ids the screen has shown for each type.
 */
public class ProviderStore {
    public static final ProviderStore instance = new ProviderStore();

    private ArrayList<Integer> eloadIds = new ArrayList<>();
    private ArrayList<Integer> transferIds = new ArrayList<>();

    private static void loadDenominations() {
        if (WalletApi.topUpDenominations == null) {
            WalletApi.getTopUpDenominations();
        }
    }

    public ArrayList<EloadOperator> getEloadProviders() {
        loadDenominations();
        return WalletApi.topUpDenominations.getEloadOperators();
    }

    public ArrayList<TelcoRate> getTransferProviders() {
        loadDenominations();
        return WalletApi.topUpDenominations.getTransferOperators();
    }

    public ArrayList<Integer> getEloadIds() {
        return eloadIds;
    }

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
