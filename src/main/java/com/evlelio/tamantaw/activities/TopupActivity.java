/*
 * Runs the top-up form, where the user picks a service type ("eload" or transfer), an operator and
 * a denomination, and gives a phone number that is typed or picked from contacts. Submit passes
 * the choice to ConfirmTopupActivity as intent extras. onCreate binds the views and then either
 * fetches the operators in a background task or calls showForm directly. showForm restores an
 * earlier selection from intent extras, or picks defaults from ProviderStore, and then attaches
 * the click listeners; it skips the defaults and the listeners when there is no network. The
 * provider, providerType, amount and amountPosition fields are shared by showOperators,
 * setDenominations, the icon and grid listeners and the submit handler, which reads them to choose
 * the rate and provider id it sends. Each operator's rate, id and denomination string is cached in
 * fields, filled by showOperators and by the two loops at the end of showForm.
 */
package com.evlelio.tamantaw.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.kusu.loadingbutton.LoadingButton;
import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.ConnectionChecker;
import com.evlelio.tamantaw.util.MyApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import api.WalletApi;
import app.adapter.AmountAdapter;
import common.base.app.data.ProviderStore;
import app.wallet.core.model.EloadOperator;
import app.wallet.core.model.ServicesResponse;
import app.wallet.core.model.TelcoRate;
import mm.technomation.mmtext.MMTextView;

public class TopupActivity extends BaseActivity {
    Button eloadButton,transferButton;
    LoadingButton submitButton;
    ImageView telenorImage,mptImage,ooredooImage,mytelImage,contactImage;
    EditText phoneField;
    GridView gridView;
    LinearLayout operatorLayout,alertLayout,serviceAlertLayout,topupLayout;
    MMTextView serviceTempText;
    AmountAdapter amountAdapter;
    /**
     * Index of the chosen denomination in the grid's current adapter. setDenominations and grid
     * clicks set it, each operator icon click resets it to 0, and submit sends it as
     * "amount_position".
     */
    int amountPosition = 0;
    /**
     * The chosen denomination as shown in the grid, with double quotes removed. Only
     * setDenominations and its grid click listener write it.
     */
    String amount="";
    /**
     * Stays "transfer" until showOperators first runs. Submit and the icon listeners compare it to
     * "eload" ignoring case and treat any other value as transfer.
     */
    String providerType = "transfer";
    /**
     * Rates for each operator and each type. Submit sends the one matching provider and
     * providerType as the "rate" extra; an operator never seen in ProviderStore keeps the default
     * 0.
     */
    public float mptEloadRate,telenorEloadRate,ooredooEloadRate,mytelEloadRate;
    public float  mptTransferRate,telenorTransferRate,ooredooTransferRate,mytelTransferRate;
    /**
     * Operator ids as ProviderStore reports them. Submit sends one as "provider_id", picked the
     * same way as the rate.
     */
    public long mptEloadProviderId,telenorEloadProviderId,ooredooEloadProviderId,mytelEloadProviderId;
    public long mptTransferProviderId,telenorTransferProviderId,ooredooTransferProviderId,mytelTransferProviderId;
    /**
     * provider holds the selected operator name and is always compared ignoring case.
     * showOperators writes capitalised forms and the icon listeners write lower-case ones, so
     * either form works. normalizedPhone is built only by the submit handler.
     */
    String provider,normalizedPhone;
    /**
     * Sizes of the transfer and eload provider lists, taken from ProviderStore or from the
     * "transfer_size" and "eload_size" extras. A zero hides that type's button, and submit passes
     * both on so the next screen can hand them back.
     */
    int transferCount, eloadCount;
    /**
     * Raw denomination strings, one per operator and type. Every reader drops the first and last
     * character and splits on commas. For example "[\"1000\",\"5000\"]" gives "\"1000\"" and
     * "\"5000\"", and the quotes are stripped later when a value becomes amount.
     */
    String mptEloadList,telenorEloadList,ooredooEloadList,mytelEloadList,
            mptTransferList, telenorTransferList, ooredooTransferList, mytelTransferList;
    /**
     * Ids gathered by showOperators and written back through ProviderStore. This class only
     * appends to them, so an id can repeat. The contains checks that read these lists give the
     * same answer with repeats.
     */
    ArrayList<Integer> eloadIds = new ArrayList<>();
    ArrayList<Integer> transferIds = new ArrayList<>();
    /**
     * Rebuilds the operator icons and the amount grid for one service type. "eload" is matched
     * ignoring case, and any other value is treated as transfer. With keepSelection true, the
     * operator named by the provider field is highlighted, and icons show only for ids found in
     * ProviderStore. With keepSelection false, each provider entry shows its own icon and the last
     * entry becomes the selection. position is the denomination index handed to setDenominations.
     */
    public void showOperators(String type, int position, boolean keepSelection){
        // Set first so that the icon listeners and submit, which run later, see the type now on
        // screen.
        providerType = type;
        // Hides all four icons and the grid; the branches below show again only what applies to
        // this type.
        telenorImage.setVisibility(View.GONE);
        mptImage.setVisibility(View.GONE);
        ooredooImage.setVisibility(View.GONE);
        mytelImage.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        if(type.equalsIgnoreCase("eload")){
            ArrayList<EloadOperator> eloadArrayList = ProviderStore.instance.getEloadProviders();
            String selectedProvider;
            // With keepSelection false, the provider list for this type must not be empty, or
            // get(size() - 1) throws. Callers only ask for a type whose button is visible, and that
            // button is hidden when its list is empty.
            if(keepSelection) {
                selectedProvider = provider;
            }else{
                Log.e("Eload Id",eloadArrayList.get(eloadArrayList.size()-1).getOperatorId()+"");
                // The last eload entry becomes the default selection, so its icon is the one
                // highlighted below.
                selectedProvider = eloadArrayList.get(eloadArrayList.size()-1).getOperatorName();

            }
            // Maps the selected name to the canonical provider spelling and highlights that icon.
            // A name matching none of the four leaves provider as it was. With keepSelection true,
            // provider must not be null here or equalsIgnoreCase throws.
            if (selectedProvider.equalsIgnoreCase("mpt")){
                provider = "MPT";
                mptImage.setBackground(getDrawable(R.drawable.telco_background));

            }else if(selectedProvider.equalsIgnoreCase("telenor")){
                provider = "Telenor";
                telenorImage.setBackground(getDrawable(R.drawable.telco_background));


            }else if (selectedProvider.equalsIgnoreCase("ooredoo")){
                provider = "Ooredoo";
                ooredooImage.setBackground(getDrawable(R.drawable.telco_background));

            }else if (selectedProvider.equalsIgnoreCase("mytel")){
                provider = "Mytel";
                mytelImage.setBackground(getDrawable(R.drawable.telco_background));


            }
            // Walks every eload entry. Each pass reads the id list from ProviderStore again,
            // because the write-back at the end of the pass may have added ids.
            for(EloadOperator ed: eloadArrayList){
                long provider_id = ed.getOperatorId();
                String providerName = ed.getOperatorName();
                Log.e("Operator Name>>>",providerName);
                float rate = ed.getRate();
                String denominations = ed.getDenominations();
                ArrayList<Integer> eloadList = ProviderStore.instance.getEloadIds();

                // In this path, only the entry named by provider stores its rate, id and
                // denominations. Icons are shown by fixed ids: 2 for MPT, 1 for Telenor, 4 for
                // Ooredoo and 3 for Mytel. An icon appears only if its id is in the list
                // ProviderStore returns. This method stores ids into that list on its keepSelection
                // false pass.
                if(keepSelection){

                        // Runs only for the entry whose name matches the selected provider. The
                        // chosen icon gets telco_background and elevation 8, and the other three
                        // get white and elevation 2. The same pattern repeats in each branch
                        // below.
                        if (provider.equalsIgnoreCase("mpt") && providerName.equalsIgnoreCase("mpt")){
                            gridView.setVisibility(View.VISIBLE);
                            if(eloadList.contains(2)){
                                mptImage.setVisibility(View.VISIBLE);
                                eloadIds.add(2);
                            }
                            if(eloadList.contains(1)){
                                telenorImage.setVisibility(View.VISIBLE);
                                eloadIds.add(1);
                            }
                            if(eloadList.contains(4)){
                                ooredooImage.setVisibility(View.VISIBLE);
                                eloadIds.add(4);
                            }
                            if(eloadList.contains(3)){
                                mytelImage.setVisibility(View.VISIBLE);
                                eloadIds.add(3);
                            }
                            mptImage.setBackground(getDrawable(R.drawable.telco_background));
                            mptImage.setElevation(8);
                            telenorImage.setBackground(getDrawable(R.color.white));
                            telenorImage.setElevation(2);
                            ooredooImage.setBackground(getDrawable(R.color.white));
                            ooredooImage.setElevation(2);
                            mytelImage.setBackground(getDrawable(R.color.white));
                            mytelImage.setElevation(2);
                            mptEloadRate = rate;
                            mptEloadList = denominations;
                            mptEloadProviderId = provider_id;
                            // For "[\"500\",\"1000\"]" this gives the two quoted items "\"500\""
                            // and "\"1000\"". setDenominations strips the quotes when it sets
                            // amount.
                            String[] typeValues = denominations.substring(1,denominations.length()-1).split(",");
                            // With keepSelection true the grid is kept at the caller's position,
                            // for example the amount_position extra, so a restored form shows the
                            // same denomination.
                            setDenominations(typeValues, position);

                        }else if(provider.equalsIgnoreCase("telenor") && providerName.equalsIgnoreCase("telenor")){
                            if(eloadList.contains(2)){
                                mptImage.setVisibility(View.VISIBLE);
                                eloadIds.add(2);
                            }
                            if(eloadList.contains(1)){
                                telenorImage.setVisibility(View.VISIBLE);
                                eloadIds.add(1);
                            }
                            if(eloadList.contains(4)){
                                ooredooImage.setVisibility(View.VISIBLE);
                                eloadIds.add(4);
                            }
                            if(eloadList.contains(3)){
                                mytelImage.setVisibility(View.VISIBLE);
                                eloadIds.add(3);
                            }

                            gridView.setVisibility(View.VISIBLE);
                            mptImage.setBackground(getDrawable(R.color.white));
                            mptImage.setElevation(2);
                            telenorImage.setBackground(getDrawable(R.drawable.telco_background));
                            telenorImage.setElevation(8);
                            ooredooImage.setBackground(getDrawable(R.color.white));
                            ooredooImage.setElevation(2);
                            mytelImage.setBackground(getDrawable(R.color.white));
                            mytelImage.setElevation(2);
                            telenorEloadRate = rate;
                            telenorEloadList = denominations;
                            telenorEloadProviderId = provider_id;
                            String[] typeValues = denominations.substring(1,denominations.length()-1).split(",");
                            setDenominations(typeValues, position);


                        }else if (provider.equalsIgnoreCase("ooredoo") && providerName.equalsIgnoreCase("ooredoo")){
                            if(eloadList.contains(2)){
                                mptImage.setVisibility(View.VISIBLE);
                                eloadIds.add(2);
                            }
                            if(eloadList.contains(1)){
                                telenorImage.setVisibility(View.VISIBLE);
                                eloadIds.add(1);
                            }
                            if(eloadList.contains(4)){
                                ooredooImage.setVisibility(View.VISIBLE);
                                eloadIds.add(4);
                            }
                            if(eloadList.contains(3)){
                                mytelImage.setVisibility(View.VISIBLE);
                                eloadIds.add(3);
                            }
                            gridView.setVisibility(View.VISIBLE);
                            mptImage.setBackground(getDrawable(R.color.white));
                            mptImage.setElevation(2);
                            telenorImage.setBackground(getDrawable(R.color.white));
                            telenorImage.setElevation(2);
                            ooredooImage.setBackground(getDrawable(R.drawable.telco_background));
                            ooredooImage.setElevation(8);
                            mytelImage.setBackground(getDrawable(R.color.white));
                            mytelImage.setElevation(2);
                            ooredooEloadRate = rate;
                            ooredooEloadList = denominations;
                            ooredooEloadProviderId = provider_id;
                            String[] typeValues = denominations.substring(1,denominations.length()-1).split(",");
                            setDenominations(typeValues, position);
                        }else if (provider.equalsIgnoreCase("mytel") && providerName.equalsIgnoreCase("mytel")){
                            if(eloadList.contains(2)){
                                mptImage.setVisibility(View.VISIBLE);
                                eloadIds.add(2);
                            }
                            if(eloadList.contains(1)){
                                telenorImage.setVisibility(View.VISIBLE);
                                eloadIds.add(1);
                            }
                            if(eloadList.contains(4)){
                                ooredooImage.setVisibility(View.VISIBLE);
                                eloadIds.add(4);
                            }
                            if(eloadList.contains(3)){
                                mytelImage.setVisibility(View.VISIBLE);
                                eloadIds.add(3);
                            }
                            gridView.setVisibility(View.VISIBLE);
                            mptImage.setBackground(getDrawable(R.color.white));
                            mptImage.setElevation(2);
                            telenorImage.setBackground(getDrawable(R.color.white));
                            telenorImage.setElevation(2);
                            ooredooImage.setBackground(getDrawable(R.color.white));
                            ooredooImage.setElevation(2);
                            mytelImage.setBackground(getDrawable(R.drawable.telco_background));
                            mytelImage.setElevation(8);
                            mytelEloadRate = rate;
                            mytelEloadList = denominations;
                            mytelEloadProviderId = provider_id;
                            String[] typeValues = denominations.substring(1,denominations.length()-1).split(",");
                            setDenominations(typeValues, position);
                        }


                }else {
                    // Each recognised entry shows its own icon, caches its values and calls
                    // setDenominations. The grid therefore ends with the last recognised entry's
                    // list. That is the entry chosen above whenever the last list entry has one of
                    // the four names.
                    if(providerName.equalsIgnoreCase("mpt")){
                        mptImage.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.VISIBLE);
                        mptEloadRate = rate;
                        mptEloadList = denominations;
                        mptEloadProviderId = provider_id;
                        // Records the entry's own id, cast to int, unlike the keepSelection path,
                        // which records the fixed ids.
                        eloadIds.add((int) provider_id);
                        String[] typeValues = mptEloadList.substring(1,mptEloadList.length()-1).split(",");
                        setDenominations(typeValues, position);

                    }else if(providerName.equalsIgnoreCase("telenor")){
                        telenorImage.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.VISIBLE);
                        telenorEloadRate = rate;
                        telenorEloadList = denominations;
                        telenorEloadProviderId = provider_id;
                        eloadIds.add((int) provider_id);
                        String[] typeValues = telenorEloadList.substring(1,telenorEloadList.length()-1).split(",");
                        setDenominations(typeValues, position);

                    }else if(providerName.equalsIgnoreCase("ooredoo")){
                        ooredooImage.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.VISIBLE);
                        ooredooEloadRate = rate;
                        ooredooEloadList = denominations;
                        ooredooEloadProviderId = provider_id;
                        eloadIds.add((int) provider_id);
                        String[] typeValues = ooredooEloadList.substring(1,ooredooEloadList.length()-1).split(",");
                        setDenominations(typeValues, position);
                    }else if(providerName.equalsIgnoreCase("mytel")){
                        mytelImage.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.VISIBLE);
                        mytelEloadRate = rate;
                        mytelEloadList = denominations;
                        mytelEloadProviderId = provider_id;
                        eloadIds.add((int) provider_id);
                        String[] typeValues = mytelEloadList.substring(1,mytelEloadList.length()-1).split(",");
                        setDenominations(typeValues, position);
                    }
                }
                // Written back after each entry so later keepSelection calls see all ids so far.
                ProviderStore.instance.setEloadIds(eloadIds);

            }

        }else{
            // Same flow for transfers, over TelcoRate entries. The fixed ids checked below are 6,
            // 5, 8 and 7, for the same four icons that the eload path checks with 2, 1, 4 and 3.
            ArrayList<TelcoRate> transferArrayList = ProviderStore.instance.getTransferProviders();
            String selectedProvider;
            if(keepSelection) {
                selectedProvider = provider;
            }else{
                // As in the eload branch, the last transfer entry becomes the default selection,
                // so the list must not be empty when keepSelection is false.
                selectedProvider = transferArrayList.get(transferArrayList.size()-1).getOperatorName();
            }
            if (selectedProvider.equalsIgnoreCase("mpt")){
                provider = "MPT";
                mptImage.setBackground(getDrawable(R.drawable.telco_background));

            }else if(selectedProvider.equalsIgnoreCase("telenor")){
                provider = "Telenor";
                telenorImage.setBackground(getDrawable(R.drawable.telco_background));


            }else if (selectedProvider.equalsIgnoreCase("ooredoo")){
                provider = "Ooredoo";
                ooredooImage.setBackground(getDrawable(R.drawable.telco_background));

            }else if (selectedProvider.equalsIgnoreCase("mytel")){
                provider = "Mytel";
                mytelImage.setBackground(getDrawable(R.drawable.telco_background));

            }
            for(TelcoRate ed: transferArrayList){
                // The id is cast to int once here, so transferIds.add takes it directly without
                // the per-branch cast the eload path uses.
                int provider_id = (int) ed.getOperatorId();
                String providerName = ed.getOperatorName();
                Log.e("Operator Name>>>",providerName+"");
                float rate = ed.getRate();
                String denominations = ed.getDenominations();
                // The transfer id list is read from ProviderStore on each pass, but unlike the
                // eload branch it is only written back after the loop ends.
                ArrayList<Integer> transferList = ProviderStore.instance.getTransferIds();

                if(keepSelection){

                    // Only the selected operator's entry stores its rate, id and denominations and
                    // sets the grid. Icon visibility comes from the fixed ids found in
                    // transferList.
                    if (provider.equalsIgnoreCase("mpt") && providerName.equalsIgnoreCase("mpt")){
                        Log.e("Transfer List",transferList.size()+"");
                        gridView.setVisibility(View.VISIBLE);
                        if(transferList.contains(6)){
                            mptImage.setVisibility(View.VISIBLE);
                            transferIds.add(6);

                        }
                        if(transferList.contains(5)){
                            telenorImage.setVisibility(View.VISIBLE);
                            transferIds.add(5);

                        }
                        if(transferList.contains(8)){
                            ooredooImage.setVisibility(View.VISIBLE);
                            transferIds.add(8);

                        }
                        if(transferList.contains(7)){
                            mytelImage.setVisibility(View.VISIBLE);
                            transferIds.add(7);

                        }
                        mptImage.setBackground(getDrawable(R.drawable.telco_background));
                        mptImage.setElevation(8);
                        telenorImage.setBackground(getDrawable(R.color.white));
                        telenorImage.setElevation(2);
                        ooredooImage.setBackground(getDrawable(R.color.white));
                        ooredooImage.setElevation(2);
                        mytelImage.setBackground(getDrawable(R.color.white));
                        mytelImage.setElevation(2);
                        mptTransferRate = rate;
                        mptTransferProviderId = provider_id;
                        mptTransferList = denominations;
                        String[] typeValues = denominations.substring(1,denominations.length()-1).split(",");
                        setDenominations(typeValues, position);


                    }else if(provider.equalsIgnoreCase("telenor")&& providerName.equalsIgnoreCase("telenor")){
                        if(transferList.contains(6)){
                            mptImage.setVisibility(View.VISIBLE);
                            transferIds.add(6);

                        }
                        if(transferList.contains(5)){
                            telenorImage.setVisibility(View.VISIBLE);
                            transferIds.add(5);

                        }
                        if(transferList.contains(8)){
                            ooredooImage.setVisibility(View.VISIBLE);
                            transferIds.add(8);

                        }
                        if(transferList.contains(7)){
                            mytelImage.setVisibility(View.VISIBLE);
                            transferIds.add(7);

                        }
                        gridView.setVisibility(View.VISIBLE);
                        mptImage.setBackground(getDrawable(R.color.white));
                        mptImage.setElevation(2);
                        telenorImage.setBackground(getDrawable(R.drawable.telco_background));
                        telenorImage.setElevation(8);
                        ooredooImage.setBackground(getDrawable(R.color.white));
                        ooredooImage.setElevation(2);
                        mytelImage.setBackground(getDrawable(R.color.white));
                        mytelImage.setElevation(2);
                        telenorTransferRate = rate;
                        telenorTransferList = denominations;
                        telenorTransferProviderId = provider_id;
                        String[] typeValues = denominations.substring(1,denominations.length()-1).split(",");
                        setDenominations(typeValues, position);


                    }else if (provider.equalsIgnoreCase("ooredoo")&& providerName.equalsIgnoreCase("ooredoo")){
                        if(transferList.contains(6)){
                            mptImage.setVisibility(View.VISIBLE);
                            transferIds.add(6);

                        }
                        if(transferList.contains(5)){
                            telenorImage.setVisibility(View.VISIBLE);
                            transferIds.add(5);

                        }
                        if(transferList.contains(8)){
                            ooredooImage.setVisibility(View.VISIBLE);
                            transferIds.add(8);

                        }
                        if(transferList.contains(7)){
                            mytelImage.setVisibility(View.VISIBLE);
                            transferIds.add(7);

                        }
                        gridView.setVisibility(View.VISIBLE);
                        mptImage.setBackground(getDrawable(R.color.white));
                        mptImage.setElevation(2);
                        telenorImage.setBackground(getDrawable(R.color.white));
                        telenorImage.setElevation(2);
                        ooredooImage.setBackground(getDrawable(R.drawable.telco_background));
                        ooredooImage.setElevation(8);
                        mytelImage.setBackground(getDrawable(R.color.white));
                        mytelImage.setElevation(2);
                        ooredooTransferRate = rate;
                        ooredooTransferList = denominations;
                        ooredooTransferProviderId = provider_id;
                        String[] typeValues = denominations.substring(1,denominations.length()-1).split(",");
                        setDenominations(typeValues, position);
                    }else if (provider.equalsIgnoreCase("mytel")&& providerName.equalsIgnoreCase("mytel")){
                        if(transferList.contains(6)){
                            mptImage.setVisibility(View.VISIBLE);
                            transferIds.add(6);

                        }
                        if(transferList.contains(5)){

                            telenorImage.setVisibility(View.VISIBLE);
                            transferIds.add(5);

                        }
                        if(transferList.contains(8)){
                            ooredooImage.setVisibility(View.VISIBLE);
                            transferIds.add(8);

                        }
                        if(transferList.contains(7)){
                            mytelImage.setVisibility(View.VISIBLE);
                            transferIds.add(7);

                        }
                        gridView.setVisibility(View.VISIBLE);
                        mptImage.setBackground(getDrawable(R.color.white));
                        mptImage.setElevation(2);
                        telenorImage.setBackground(getDrawable(R.color.white));
                        telenorImage.setElevation(2);
                        ooredooImage.setBackground(getDrawable(R.color.white));
                        ooredooImage.setElevation(2);
                        mytelImage.setBackground(getDrawable(R.drawable.telco_background));
                        mytelImage.setElevation(8);
                        mytelTransferRate = rate;
                        mytelTransferList = denominations;
                        mytelTransferProviderId = provider_id;
                        String[] typeValues = denominations.substring(1,denominations.length()-1).split(",");
                        setDenominations(typeValues, position);
                    }
                }else {
                    if(providerName.equalsIgnoreCase("mpt")){
                        mptImage.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.VISIBLE);
                        mptTransferRate = rate;
                        mptTransferList = denominations;
                        mptTransferProviderId = provider_id;
                        // In the default path, every recognised transfer entry adds its own id,
                        // and the list goes back to ProviderStore after the loop.
                        transferIds.add(provider_id);
                        String[] typeValues = mptTransferList.substring(1,mptTransferList.length()-1).split(",");
                        setDenominations(typeValues, position);

                    }else if(providerName.equalsIgnoreCase("Telenor")){
                        telenorImage.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.VISIBLE);
                        telenorTransferRate = rate;
                        telenorTransferList = denominations;
                        telenorTransferProviderId = provider_id;
                        transferIds.add(provider_id);
                        String[] typeValues = telenorTransferList.substring(1,telenorTransferList.length()-1).split(",");
                        setDenominations(typeValues, position);

                    }else if(providerName.equalsIgnoreCase("ooredoo")){
                        ooredooImage.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.VISIBLE);
                        ooredooTransferRate = rate;
                        ooredooTransferList = denominations;
                        ooredooTransferProviderId = provider_id;
                        transferIds.add(provider_id);
                        String[] typeValues = ooredooTransferList.substring(1,ooredooTransferList.length()-1).split(",");
                        setDenominations(typeValues, position);
                    }else if(providerName.equalsIgnoreCase("mytel")){
                        mytelImage.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.VISIBLE);
                        mytelTransferRate = rate;
                        mytelTransferList = denominations;
                        mytelTransferProviderId = provider_id;
                        transferIds.add(provider_id);
                        String[] typeValues = mytelTransferList.substring(1,mytelTransferList.length()-1).split(",");
                        setDenominations(typeValues, position);
                    }
                }

            }
            // Written back once, after every transfer entry has been seen, not once per entry as
            // in the eload branch.
            ProviderStore.instance.setTransferIds(transferIds);

        }



    }


    /**
     * Replaces the grid's adapter with a new AmountAdapter over typeValues, marks the starting
     * position, sets amount from it and installs the click listener. typeValues always has at
     * least one element here, because String.split returns at least one. position is expected to
     * be zero or more.
     */
    public void setDenominations(String[] typeValues, int position){
        Log.e("Deno Type Length",typeValues.length+"");
        // Kept in step with the grid so submit can send it as "amount_position". A position past
        // the end of the list becomes 0.
        amountPosition = position < typeValues.length ? position : 0;
        amountAdapter = new AmountAdapter(typeValues, this);
        gridView.setAdapter(amountAdapter);
        // Marks the starting cell in the new adapter before any click, so the shown selection
        // matches amountPosition.
        amountAdapter.setSelectedPosition(amountPosition);
        // A position past the end of the list falls back to the first denomination, as do zero
        // and negative positions. Otherwise the entry at position is used. With three values,
        // positions 3 and 4 give typeValues[0] and position 2 gives typeValues[2].
        if(typeValues.length< position){
            amount = typeValues[0];
        }else{
            if(position>0) {
                amount = typeValues[amountPosition];
            }else{
                amount = typeValues[0];
            }
        }
        // Turns an item such as "\"1000\"" into 1000 so the extra sent to the next screen has no
        // quotes.
        amount = amount.replace("\"","");
        Log.e("UnSelected Amount",amount+amountAdapter.getItem(amountPosition).toString());
        // A new listener is set on each call, so clicks always index the adapter created just
        // above. Each click moves the highlight, redraws the grid, and updates amountPosition and
        // amount together, stripping quotes again.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
                amountAdapter.setSelectedPosition(postion);
                amountAdapter.notifyDataSetChanged();
                amountPosition = postion;
                amount = adapterView.getItemAtPosition(postion).toString();
                amount = amount.replace("\"","");
            }
        });

    }

    /**
     * Queries every contact. For each contact whose HAS_PHONE_NUMBER is above zero, it runs two
     * more queries, filtered by that contact's id, for phone rows and email rows. Each cursor is
     * closed after its loop. It needs READ_CONTACTS and is called once onRequestPermissionsResult
     * sees the grant.
     */
    public void readContacts() {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Uri uri_Phone = Phone.CONTENT_URI;
        Uri uri_Email = ContactsContract.CommonDataKinds.Email.CONTENT_URI;


        StringBuffer output = new StringBuffer();

        ContentResolver cr = getContentResolver();

        //get all contacts
        Cursor cur = cr.query(uri, null, null, null, null);

        //iterate if contacts obtained
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                //retrieve the contact name and ID
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                //check if contact has phone number
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    /*Phone numbers of this contact*/
                    String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?";
                    Cursor pCur = cr.query(uri_Phone, null, selection, new String[]{id}, null);
                    while (pCur.moveToNext()) {
                        String phoneNo = pCur.getString(pCur.getColumnIndex(Phone.NUMBER));
                        output.append("\n Phone number:" + phoneNo);
                    }
                    pCur.close();
                    Cursor emailCur = cr.query(
                            uri_Email,
                            null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    while (emailCur.moveToNext()) {
                        String email = emailCur.getString(
                                emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));


                    }
                    emailCur.close();
                }
                output.append("\n");
            }
        }
        // Closed whether or not any contacts were found.
        cur.close();
    }

    /**
     * Asks for READ_CONTACTS with request code 79, which onRequestPermissionsResult checks. It
     * asks again when the system reports that a rationale is due, after an earlier denial.
     */
    protected void requestContactsPermission(){

        // Permission has not been granted and must be requested.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(TopupActivity.this,
                Manifest.permission.READ_CONTACTS)) {
            // Request the permission. The result will be received in onRequestPermissionsResult().
            ActivityCompat.requestPermissions(TopupActivity.this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    79);

        }else{
            ActivityCompat.requestPermissions(TopupActivity.this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    79);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<String> allNumbers = new ArrayList<String>();
        if (resultCode == RESULT_OK) {
            // The content URI of the contact the user picked.
            Uri contactData = data.getData();
            Cursor cur = getContentResolver().query(contactData, null, null, null, null);
            String number="";
            String email ="";

            if (cur.getCount() > 0) {
                if (cur.moveToFirst()) {
                    // Phone.DISPLAY_NAME, Phone._ID and Phone.HAS_PHONE_NUMBER resolve to the same
                    // column names the contact row has, so these reads give the picked contact's
                    // name, id and has-number flag.
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

                    String hasNumber = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
                    Log.e("Has Phone Number",hasNumber);
                    StringBuffer sb = new StringBuffer();


                    // Only the text "1" gives true; any other value skips the phone query.
                    boolean boolenNumber = Boolean
                            .parseBoolean(hasNumber.equalsIgnoreCase("1") ? "true"
                                    : "false");

                    if (boolenNumber) {


                        Cursor curPhone = getContentResolver()
                                .query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                                + " = ?", new String[] { id },
                                        null);
                        // A row is skipped only when its NUMBER matches the previous row's. This
                        // drops back-to-back repeats, and the set built below removes the rest.
                        String lastnumbers = "0";

                        while (curPhone.moveToNext()) {

                             String number_check = curPhone.getString(
                                            curPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                                    );
                            Log.e("lastnumber ", lastnumbers);
                            Log.e("number", number_check);
                            if(number_check.equals(lastnumbers)){

                            }else{
                                Log.e("Last number", number_check);
                                int type  = curPhone.getInt(
                                        curPhone
                                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                String phoneNo = curPhone.getString(curPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Spaces and dashes are removed, so "09 123-456" becomes
                                // "09123456" before it is stored.
                                phoneNo = phoneNo.replace(" ", "").replace("-","");
                                number = phoneNo;
                                Log.e("Phone Number ", phoneNo);
                                // Which types add to allNumbers is fixed here. TYPE_MAIN falls
                                // through and adds the number twice, and a type not listed adds
                                // nothing. Only home and mobile numbers go into sb, which is used
                                // for logging.
                                switch (type) {

                                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:

                                        sb.append(phoneNo + ",");
                                        allNumbers.add(phoneNo);
                                        Log.e(name+"(home number)", phoneNo);
                                        break;

                                    case Phone.TYPE_MAIN:
                                        allNumbers.add(phoneNo);
                                        // falls through to the mobile handling

                                    case Phone.TYPE_MOBILE:

                                        allNumbers.add(phoneNo);
                                        sb.append(number_check + ",");
                                        Log.e(name+"(mobile number)", phoneNo);

                                        break;

                                    case Phone.TYPE_WORK:
                                        allNumbers.add(phoneNo);
                                        Log.e(name+"(work number)", phoneNo);
                                        break;

                                    case Phone.TYPE_FAX_WORK:
                                    case Phone.TYPE_FAX_HOME:
                                    case Phone.TYPE_PAGER:
                                    case Phone.TYPE_CALLBACK:
                                        allNumbers.add(phoneNo.trim());
                                        break;

                                    case Phone.TYPE_OTHER:
                                        allNumbers.add(phoneNo);
                                        Log.e(name+"(other number)", phoneNo);
                                        break;
                                }
                            }

                            // Updated on every row, skipped or not, so the comparison above is
                            // always against the row just before.
                            lastnumbers = number_check;

                        }
                        curPhone.close();
                        Log.e("Phone Number",sb.toString()+" , "+allNumbers.size());

                    }

                    // Runs even when the contact has no number. Only the last email row is kept,
                    // and it is used only in the log line below.
                    Cursor curEmail = getContentResolver().query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { id }, null);
                    while (curEmail.moveToNext()) {
                        email = curEmail
                                .getString(curEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                    }
                    curEmail.close();

                    // The HashSet drops repeated numbers. The dialog then lists them in the set's
                    // iteration order, not in query order.
                    Set<String> s = new HashSet<String>();
                    for(int i=0;i<allNumbers.size();i++){
                        s.add(allNumbers.get(i));
                    }
                    allNumbers.clear();
                    allNumbers.addAll(s);
                    // The list's toString gives "[a, b]". Brackets are removed and the text is
                    // split on commas, so every item after the first keeps a leading space, which
                    // the trim on selection removes. An empty list gives one empty item.
                    String numbers[] = allNumbers.toString().replace("[","").replace("]","").split(",");
                    AlertDialog.Builder b = new AlertDialog.Builder(this);
                    b.setTitle("Choose Phone No");

                    // -1 means no item starts checked. Tapping an item fills phoneField at once,
                    // so both buttons only dismiss the dialog.
                    b.setSingleChoiceItems(numbers, -1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.e("Phone ....", "" + numbers[which]);
                            phoneField.setText(numbers[which].trim());
                        }
                    });

                    b.setPositiveButton("Choose", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = b.create();
                    alert.show();

                    Log.d("curs",name+" num"+number+" mail"+email);// we finally have the details of our contact
                }

            }
            cur.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topup);
        // Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Must run before showForm or the task, because both use the view fields it assigns.
        bindViews();
        // The operators come from the server the first time: they are fetched off the main thread
        // and the form is filled once they have come.
        if (WalletApi.topUpDenominations == null) {
            new LoadOperatorsTask().execute();
        } else {
            showForm();
        }
    }

    /** Fills the form from the extras, or from the operators in ProviderStore. */
    private void showForm() {
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            // The extras path restores a form sent back with these keys. The phone is read from
            // "phoneNumber", and provider must be present, since showOperators with keepSelection
            // true compares it.
            String phone_number = bundle.getString("phoneNumber");
            Log.e("Phone Number",phone_number);
            phoneField.setText(phone_number);
            String provider_type = bundle.getString("provider_type");
            String amount = bundle.getString("amount");
            provider = bundle.getString("provider");

            // This local and the local amount above shadow the fields. The amountPosition field is
            // set when showOperators reaches setDenominations.
            int amountPosition = bundle.getInt("amount_position");
            transferCount = bundle.getInt("transfer_size");
            eloadCount = bundle.getInt("eload_size");
            Log.e("Form error message",amountPosition+":"+provider);

            topupLayout.setVisibility(View.VISIBLE);
            // Picks the type from provider_type. The other type's button is styled as unselected
            // when its count is above zero and hidden when it is zero. A provider_type that is
            // neither value shows no operators. The alert layout is shown only for transfer.
            if(provider_type.equalsIgnoreCase("eload") && transferCount >0){
                eloadButton.setTextColor(getResources().getColor(R.color.white));
                transferButton.setTextColor(getResources().getColor(R.color.custom_color1));
                transferButton.setBackground(null);
                alertLayout.setVisibility(View.GONE);
                showOperators("eload", amountPosition,true);
            }else if(provider_type.equalsIgnoreCase("eload") && transferCount ==0){
                eloadButton.setTextColor(getResources().getColor(R.color.white));
                alertLayout.setVisibility(View.GONE);
                transferButton.setVisibility(View.GONE);
                showOperators("eload", amountPosition,true);

            }else if(provider_type.equalsIgnoreCase("transfer") && eloadCount >0){
                transferButton.setTextColor(getResources().getColor(R.color.white));
                eloadButton.setTextColor(getResources().getColor(R.color.custom_color1));
                eloadButton.setBackground(null);
                alertLayout.setVisibility(View.VISIBLE);
                showOperators("transfer", amountPosition,true);

            }else if (provider_type.equalsIgnoreCase("transfer") && eloadCount == 0) {
                transferButton.setTextColor(getResources().getColor(R.color.white));
                alertLayout.setVisibility(View.VISIBLE);
                eloadButton.setVisibility(View.GONE);
                showOperators("transfer", amountPosition,true);
            }

        }else{

            // When offline, showForm returns here, before the provider fields below are filled and
            // before any click listener is attached.
            if(!ConnectionChecker.isNetworkAvailable(TopupActivity.this)){
                return;
            }
            // Default path: these counts decide which type buttons exist. Transfer is chosen first
            // whenever any transfer entry exists.
            ArrayList<TelcoRate> transferArrayList = ProviderStore.instance.getTransferProviders();
            ArrayList<EloadOperator> eloadArrayList = ProviderStore.instance.getEloadProviders();
            transferCount = transferArrayList.size();
            eloadCount = eloadArrayList.size();

            Log.e("Size ", transferCount + ":" + eloadCount);

            if(transferCount >0 || eloadCount>0) {
                topupLayout.setVisibility(View.VISIBLE);
                // No transfer entries, so the eload view opens with its last entry selected and
                // the grid at position 0.
                if(transferCount ==0){
                        transferButton.setVisibility(View.GONE);
                        alertLayout.setVisibility(View.GONE);
                        showOperators("eload", 0,false);
                        eloadButton.setTextColor(getResources().getColor(R.color.white));
                        transferButton.setTextColor(getResources().getColor(R.color.custom_color1));
                        transferButton.setBackground(null);

                }else{
                        if(eloadCount == 0){
                            eloadButton.setVisibility(View.GONE);
                            alertLayout.setVisibility(View.VISIBLE);
                        }

                        // Transfers exist, so the transfer view opens by default with the last
                        // transfer entry selected. The eload button stays only if eload entries
                        // exist.
                        showOperators("transfer", 0,false);
                        transferButton.setTextColor(getResources().getColor(R.color.white));
                        eloadButton.setTextColor(getResources().getColor(R.color.custom_color1));
                        eloadButton.setBackground(null);
                }



            }else{
                // Neither list has entries, so the form stays hidden and the service-unavailable
                // text shows.
                serviceAlertLayout.setVisibility(View.VISIBLE);
                serviceTempText.setMyanmarText(getResources().getString(R.string.alert_service_not_avialable));
            }

        }



        // Switching type clears all four icon backgrounds and rebuilds with keepSelection false.
        // The last eload entry becomes the selection at position 0, and any earlier operator
        // choice is dropped.
        eloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertLayout.setVisibility(View.GONE);
                eloadButton.setTextColor(getResources().getColor(R.color.white));
                transferButton.setTextColor(getResources().getColor(R.color.custom_color1));
                transferButton.setBackground(null);
                telenorImage.setBackground(getDrawable(R.color.white));
                mptImage.setBackground(getDrawable(R.color.white));
                ooredooImage.setBackground(getDrawable(R.color.white));
                mytelImage.setBackground(getDrawable(R.color.white));
                showOperators("eload", 0,false);

            }
        });

        // Mirror of the eload button for transfers, and it also shows the transfer alert layout.
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertLayout.setVisibility(View.VISIBLE);
                eloadButton.setBackground(null);
                eloadButton.setTextColor(getResources().getColor(R.color.custom_color1));
                transferButton.setTextColor(getResources().getColor(R.color.white));
                telenorImage.setBackground(getDrawable(R.color.white));
                mptImage.setBackground(getDrawable(R.color.white));
                ooredooImage.setBackground(getDrawable(R.color.white));
                mytelImage.setBackground(getDrawable(R.color.white));
                showOperators("transfer", 0,false);

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Spaces are removed before the length and prefix checks. The length must be 9 to
                // 12 characters inclusive, or up to 13 for the "+959" form.
                String phone = phoneField.getText().toString().replace(" ","");
                Log.e("Phone Number Space",phone);
                // Only input that is empty after trimming goes to the "Type Phone Number" dialog;
                // any other input reaches the length check.
                if(!phoneField.getText().toString().trim().equals(null) && !phoneField.getText().toString().trim().equals("")){
                    // The bounds apply to the number with spaces removed. "+959123456789" is 13
                    // characters and passes because of its prefix, while a 13-character number
                    // without it fails. "12345678" is 8 characters and fails.
                    if(phone.length()>=9 && phone.length()<=(phone.startsWith("+959") ? 13 : 12)) {
                        // Numbers not starting with "09" are rewritten to start with it, from
                        // the number without spaces. "+959 123 456 789" becomes "09" +
                        // "123456789", and "123456789" becomes "09123456789".
                        if(!phone.startsWith("09")) {

                            if (phone.startsWith("+959")) {
                                normalizedPhone = phone.substring(4);
                                Log.e("Phone Number", normalizedPhone);
                                // normalizedPhone is overwritten here. The bare suffix above is
                                // only logged.
                                normalizedPhone = "09" + phone.substring(4);
                            } else {
                                normalizedPhone = "09" + phone;
                            }


                        }else{
                            if(phoneField.getText().toString().length()==0){
                                phoneField.setText("");
                            }

                            normalizedPhone = phone;
                        }

                        // These extras carry the selection to the confirm screen. The size extras
                        // and amount_position let the form be rebuilt the same way if it is opened
                        // again with them.
                        Log.e("Provider Reach Here >>>", provider + "");
                        Intent submitIntent = new Intent(TopupActivity.this, ConfirmTopupActivity.class);

                        submitIntent.putExtra("provider", provider);
                        submitIntent.putExtra("amount", amount);
                        submitIntent.putExtra("phone_number", normalizedPhone);
                        submitIntent.putExtra("provider_type", providerType);
                        submitIntent.putExtra("amount_position", amountPosition);
                        submitIntent.putExtra("transfer_size", transferCount);
                        submitIntent.putExtra("eload_size", eloadCount);
                        // The rate and id come from the cached field for providerType and
                        // provider. A provider matching none of the four names adds no "rate" or
                        // "provider_id" extra.
                        if (providerType.equalsIgnoreCase("eload")) {
                            if (provider.equalsIgnoreCase("mpt")) {
                                submitIntent.putExtra("rate", mptEloadRate);
                                submitIntent.putExtra("provider_id", mptEloadProviderId);
                            } else if (provider.equalsIgnoreCase("telenor")) {
                                submitIntent.putExtra("rate", telenorEloadRate);
                                submitIntent.putExtra("provider_id", telenorEloadProviderId);
                            } else if (provider.equalsIgnoreCase("ooredoo")) {
                                submitIntent.putExtra("rate", ooredooEloadRate);
                                submitIntent.putExtra("provider_id", ooredooEloadProviderId);
                            } else if (provider.equalsIgnoreCase("myTel")) {
                                submitIntent.putExtra("rate", mytelEloadRate);
                                submitIntent.putExtra("provider_id", mytelEloadProviderId);
                            }
                        } else {
                            if (provider.equalsIgnoreCase("mpt")) {
                                submitIntent.putExtra("rate", mptTransferRate);
                                submitIntent.putExtra("provider_id", mptTransferProviderId);
                            } else if (provider.equalsIgnoreCase("telenor")) {
                                submitIntent.putExtra("rate", telenorTransferRate);
                                submitIntent.putExtra("provider_id", telenorTransferProviderId);
                            } else if (provider.equalsIgnoreCase("ooredoo")) {
                                submitIntent.putExtra("rate", ooredooTransferRate);
                                submitIntent.putExtra("provider_id", ooredooTransferProviderId);
                            } else if (provider.equalsIgnoreCase("myTel")) {
                                submitIntent.putExtra("rate", mytelTransferRate);
                                submitIntent.putExtra("provider_id", mytelTransferProviderId);
                            }
                        }
                        submitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(submitIntent);
                    }else{
                        // Non-empty input outside the length bounds shows this dialog and does not
                        // navigate.
                        AlertDialog.Builder checkDialogBuilder = new AlertDialog.Builder(TopupActivity.this);
                        checkDialogBuilder.setTitle("Check Phone Number");
                        checkDialogBuilder.setMessage("Please check phone number or type phone number");
                        checkDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                phoneField.setFocusable(true);

                            }
                        });
                        checkDialogBuilder.create().show();
                    }
                }else{
                    AlertDialog.Builder phoneDialogBuilder = new AlertDialog.Builder(TopupActivity.this);
                    phoneDialogBuilder.setTitle("Type Phone Number");
                    phoneDialogBuilder.setMessage("Please choose phone number or type phone number");
                    phoneDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            phoneField.setFocusable(true);

                        }
                    });
                    phoneDialogBuilder.create().show();
                }
            }
        });


        // Fills the cached rate, id and denomination fields for both types from ProviderStore.
        // This covers operators the current showOperators pass did not store, since with
        // keepSelection true it stores only the selected entry. The icon listeners below read
        // these fields.
        ArrayList<TelcoRate> trasnferList = ProviderStore.instance.getTransferProviders();
        ArrayList<EloadOperator> eloadList = ProviderStore.instance.getEloadProviders();
        for(TelcoRate t: trasnferList){
            String trasnferProvider = t.getOperatorName();
            String transferDenominations = t.getDenominations();
            float trasnferRate = t.getRate();
            long provider_id = t.getOperatorId();
            if(trasnferProvider.equalsIgnoreCase("mpt")){
                mptTransferRate = trasnferRate;
                mptTransferList = transferDenominations;
                mptTransferProviderId = provider_id;
            }else if(trasnferProvider.equalsIgnoreCase("telenor")){
                telenorTransferRate = trasnferRate;
                telenorTransferList = transferDenominations;
                telenorTransferProviderId = provider_id;

            }else if (trasnferProvider.equalsIgnoreCase("ooredoo")){
                ooredooTransferRate = trasnferRate;
                ooredooTransferList = transferDenominations;
                ooredooTransferProviderId = provider_id;
            }else if (trasnferProvider.equalsIgnoreCase("mytel")){
                mytelTransferRate = trasnferRate;
                mytelTransferList = transferDenominations;
                mytelTransferProviderId = provider_id;
            }

        }

        // The same caching for eload entries, so switching operators works under either type.
        for(EloadOperator e: eloadList) {
            String eloadProvider = e.getOperatorName();
            String eloadDenominations = e.getDenominations();
            float eloadRate = e.getRate();
            long provider_id = e.getOperatorId();
            if(eloadProvider.equalsIgnoreCase("mpt")){
                mptEloadRate = eloadRate;
                mptEloadList = eloadDenominations;
                mptEloadProviderId = provider_id;
            }else if(eloadProvider.equalsIgnoreCase("telenor")){
                telenorEloadRate = eloadRate;
                telenorEloadList = eloadDenominations;
                telenorEloadProviderId = provider_id;

            }else if (eloadProvider.equalsIgnoreCase("ooredoo")){
                ooredooEloadRate = eloadRate;
                ooredooEloadList = eloadDenominations;
                ooredooEloadProviderId = provider_id;
            }else if (eloadProvider.equalsIgnoreCase("mytel")){
                mytelEloadRate = eloadRate;
                mytelEloadList = eloadDenominations;
                mytelEloadProviderId = provider_id;
            }
        }

        // Selects this operator, resets the denomination to position 0, highlights its icon and
        // rebuilds the grid from the cached string for the current providerType. That string is
        // filled only when ProviderStore listed this operator for the type.
        telenorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountPosition = 0;
                provider = "telenor";
                telenorImage.setBackground(getDrawable(R.drawable.telco_background));
                telenorImage.setElevation(8);
                mptImage.setBackground(getDrawable(R.color.white));
                mptImage.setElevation(2);
                ooredooImage.setBackground(getDrawable(R.color.white));
                ooredooImage.setElevation(2);
                mytelImage.setBackground(getDrawable(R.color.white));
                mytelImage.setElevation(2);

                if(providerType.equalsIgnoreCase("eload")){
                    String type[] = telenorEloadList.substring(1,telenorEloadList.length()-1).split(",");
                    setDenominations(type, amountPosition);
                }else{
                    String type[] = telenorTransferList.substring(1,telenorTransferList.length()-1).split(",");
                    setDenominations(type, amountPosition);
                }

            }
        });

        // Same as the listener above, for this icon's operator and its cached denomination
        // strings.
        mptImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountPosition = 0;
                provider = "mpt";
                mptImage.setBackground(getDrawable(R.drawable.telco_background));
                mptImage.setElevation(8);
                telenorImage.setBackground(getDrawable(R.color.white));
                telenorImage.setElevation(2);
                ooredooImage.setBackground(getDrawable(R.color.white));
                ooredooImage.setElevation(2);
                mytelImage.setBackground(getDrawable(R.color.white));
                mytelImage.setElevation(2);

                if(providerType.equalsIgnoreCase("eload")){
                    String type[] = mptEloadList.substring(1,mptEloadList.length()-1).split(",");
                    setDenominations(type, amountPosition);
                }else{

                    String type[] = mptTransferList.substring(1,mptTransferList.length()-1).split(",");
                    setDenominations(type, amountPosition);
                }

            }
        });

        // Same as the listener above, for this icon's operator and its cached denomination
        // strings.
        ooredooImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountPosition = 0;
                provider = "ooredoo";
                ooredooImage.setBackground(getDrawable(R.drawable.telco_background));
                ooredooImage.setElevation(8);
                mptImage.setBackground(getDrawable(R.color.white));
                mptImage.setElevation(2);
                telenorImage.setBackground(getDrawable(R.color.white));
                telenorImage.setElevation(2);
                mytelImage.setBackground(getDrawable(R.color.white));
                mytelImage.setElevation(2);

                if(providerType.equalsIgnoreCase("eload")){
                    String type[] = ooredooEloadList.substring(1,ooredooEloadList.length()-1).split(",");
                    setDenominations(type, amountPosition);
                }else{

                    String type[] = ooredooTransferList.substring(1,ooredooTransferList.length()-1).split(",");
                    setDenominations(type, amountPosition);
                }

            }
        });

        // Same as the listener above, for this icon's operator and its cached denomination
        // strings.
        mytelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountPosition = 0;
                provider = "mytel";
                mytelImage.setBackground(getDrawable(R.drawable.telco_background));
                mytelImage.setElevation(8);
                mptImage.setBackground(getDrawable(R.color.white));
                mptImage.setElevation(2);
                ooredooImage.setBackground(getDrawable(R.color.white));
                ooredooImage.setElevation(2);
                telenorImage.setBackground(getDrawable(R.color.white));
                telenorImage.setElevation(2);

                if(providerType.equalsIgnoreCase("eload")){
                    String type[] = mytelEloadList.substring(1,mytelEloadList.length()-1).split(",");
                    setDenominations(type, amountPosition);
                }else{
                    String type[] = mytelTransferList.substring(1,mytelTransferList.length()-1).split(",");
                    setDenominations(type, amountPosition);
                }

            }
        });

        contactImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pick a contact if the permission is already granted, else ask for it.
                if (ContextCompat.checkSelfPermission(TopupActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // Request code 1; the result comes back through onActivityResult.
                    startActivityForResult(i, 1);
                }else{
                    requestContactsPermission();
                }

            }
        });



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up opens HomeActivity and finishes this screen, so back does not return to it.
                Intent homeIntent = new Intent(TopupActivity.this, HomeActivity.class);
                startActivity(homeIntent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Callback with the request from calling requestPermissions(...)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 79 is the code requestContactsPermission uses. A grant runs readContacts rather than
        // opening the picker, and a denial does nothing.
        if(requestCode == 79){
            if( grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED ){

                readContacts();
            }
        }
    }

    @Override
    protected void onResume() {
        // The session listener is registered on every resume, before the base class's onResume
        // runs.
        MyApplication.setSessionListener(this);
        super.onResume();
    }

    /**
     * Fetches the operator data off the main thread. onPostExecute runs on the main thread, where
     * it may touch views.
     */
    private class LoadOperatorsTask extends AsyncTask<Void, Void, ServicesResponse> {
        @Override
        protected ServicesResponse doInBackground(Void... voids) {
            return WalletApi.getTopUpDenominations();
        }

        @Override
        protected void onPostExecute(ServicesResponse response) {
            // The code is compared as a string with "200" first, so a null code falls to the
            // service-unavailable branch instead of throwing.
            if ("200".equals(response.getCode())) {
                showForm();
            }else{
                // The operators could not be had, so the service-unavailable message shows.
                serviceAlertLayout.setVisibility(View.VISIBLE);
                serviceTempText.setMyanmarText(getResources().getString(R.string.alert_service_not_avialable));
            }
        }
    }

    /**
     * Looks up every view this class uses. It must run after setContentView, since findViewById
     * searches the layout that call set.
     */
    public void bindViews(){
        eloadButton = findViewById(R.id.btn_eload);
        transferButton = findViewById(R.id.btn_transfer);
        submitButton = findViewById(R.id.btn_submit);
        telenorImage = findViewById(R.id.img_telenor);
        mptImage = findViewById(R.id.img_mpt);
        ooredooImage = findViewById(R.id.img_ooredoo);
        mytelImage = findViewById(R.id.img_mytel);
        phoneField = findViewById(R.id.edt_mobile);
        contactImage = findViewById(R.id.img_contact);
        gridView = findViewById(R.id.gridView);
        operatorLayout = findViewById(R.id.ll_operator);
        alertLayout = findViewById(R.id.ll_alert_message);
        serviceTempText = findViewById(R.id.txt_service_temp);
        serviceAlertLayout = findViewById(R.id.ll_alert_service);
        topupLayout = findViewById(R.id.ll_topup);
    }
}
