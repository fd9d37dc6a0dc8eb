/*
 * Lists the photo-enhance packs that can be bought and runs the in-app billing flow for them,
 * keeping the progress bar and interceptor visible while any step runs. Creating the view sets up
 * an IabHelper, queries the store for three SKUs, fills the adapter with their details and queues
 * any owned purchases. Each queued purchase is sent to the backend and then consumed quietly, one
 * at a time. Tapping a pack launches the purchase flow, and its result goes through the same
 * backend-then-consume path but reports errors to the user. Setting mHelper to null in onDestroy
 * is how the billing callbacks tell that the fragment is gone.
 */
package com.lorrilio.gates.software.retouchnow.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.adapters.PurchaseAdapter;
import com.lorrilio.gates.software.retouchnow.events.SignOutEvent;
import com.lorrilio.gates.software.retouchnow.events.bus.RxEventBusProvider;
import com.lorrilio.gates.software.retouchnow.model.Config;
import com.lorrilio.gates.software.retouchnow.model.billing.IabHelper;
import com.lorrilio.gates.software.retouchnow.model.billing.IabResult;
import com.lorrilio.gates.software.retouchnow.model.billing.Inventory;
import com.lorrilio.gates.software.retouchnow.model.billing.Purchase;
import com.lorrilio.gates.software.retouchnow.model.billing.SkuDetails;
import com.lorrilio.gates.software.retouchnow.network.NetWork;
import com.lorrilio.gates.software.retouchnow.ui.editing.EditPhotoActivity;
import com.lorrilio.gates.software.retouchnow.utils.LLog;
import com.lorrilio.gates.software.retouchnow.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PurchaseListFragment extends Fragment {

    // Debug tag, for logging
    private static final String TAG = PurchaseListFragment.class.getSimpleName();

    // Request code for the purchase flow
    private static final int RC_BUY_ITEM = 2322;

    /**
     * Null before init and after onDestroy; the listeners compare it against null to decide
     * whether to go on.
     */
    IabHelper mHelper;
    PurchaseAdapter adapter;
    /**
     * FIFO queue of owned purchases from the latest inventory query; processNextPurchases drains
     * it so only one backend call or consume runs at a time.
     */
    LinkedList<Purchase> purchases = new LinkedList<>();

    /**
     * Invoked by the adapter when a pack row is tapped; it logs an analytics event before starting
     * the purchase.
     */
    PurchaseAdapter.Callback callback = details -> {
        FirebaseAnalytics.getInstance(getContext()).logEvent("click_purchase", null);
        purchaseProduct(details);
    };

    RecyclerView    list;
    ProgressBar     progressBar;
    View            mainContent;
    View            interceptor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_purchase, container, false);

        setActionBar(rootView);
        this.interceptor = rootView.findViewById(R.id.interceptor);
        this.mainContent = rootView.findViewById(R.id.main_content);
        this.list = (RecyclerView) rootView.findViewById(R.id.list);
        this.list.setLayoutManager(new LinearLayoutManager(getContext()));
        this.adapter = new PurchaseAdapter(callback);
        this.list.setAdapter(this.adapter);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        // Must run after progressBar and interceptor are bound, because init calls showProgress
        // straight away.
        this.init();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The helper is disposed and then nulled, and the null is the signal the pending listeners
     * check before touching the UI.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LLog.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // After onDestroy there is no helper, so the result is dropped without reaching super.
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            LLog.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Expects the host to be an AppCompatActivity and the layout to hold a toolbar; a MainActivity
     * host gets the toolbar padded by the status bar height on KitKat and later, while other hosts
     * make the coordinator fit system windows.
     */
    protected void setActionBar(View view) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.purchases_title);
        activity.setSupportActionBar(toolbar);

        ActionBar bar = activity.getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(false);

        if (activity instanceof MainActivity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                toolbar.setPadding(0, Utils.getStatusBarHeight(getContext()), 0, 0);
            }
            ((MainActivity) getActivity()).syncToggle();
        }
        else {
            ((CoordinatorLayout) view.findViewById(R.id.main_content)).setFitsSystemWindows(true);
        }
    }

    /**
     * Progress bar and interceptor are always toggled together.
     */
    private void showProgress(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        interceptor.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void init() {
        showProgress(true);
        mHelper = new IabHelper(getContext(), null);
        mHelper.enableDebugLogging(false, TAG);
        // Failed setup shows the generic error and hides progress; a successful setup goes on to
        // the inventory query only if the fragment was not destroyed meanwhile.
        mHelper.startSetup(result -> {
            LLog.d(TAG, "Setup finished.");

            if (!result.isSuccess()) {
                // Oh no, there was a problem.
                LLog.d(TAG, "Problem setting up in-app billing: " + result);
                handleError(null);
                showProgress(false);
                return;
            }

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper != null) {
                loadInventoryList();
            }
        });
    }

    /**
     * Rows are added in the fixed order one, seven, ten, skipping SKUs without details; if the
     * store returns only seven and ten, the adapter shows two rows.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            LLog.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                LLog.d(TAG, "Failed to query inventory: " + result);
                handleError(null);
                showProgress(false);
                return;
            }

            LLog.d(TAG, "Purchase successful.");

            List<SkuDetails> list = new ArrayList<>();
            SkuDetails pack1 = inventory.getSkuDetails("photo.enhance.one");
            if (pack1 != null) {
                list.add(pack1);
            }
            SkuDetails pack2 = inventory.getSkuDetails("photo.enhance.seven");
            if (pack2 != null) {
                list.add(pack2);
            }
            SkuDetails pack3 = inventory.getSkuDetails("photo.enhance.ten");
            if (pack3 != null) {
                list.add(pack3);
            }

            adapter.setPurchaseList(list);

            // Queue the owned, not yet consumed purchases
            purchases.clear();
            Purchase purchase1 = inventory.getPurchase("photo.enhance.one");
            if (purchase1 != null) purchases.offer(purchase1);
            Purchase purchase2 = inventory.getPurchase("photo.enhance.seven");
            if (purchase2 != null) purchases.offer(purchase2);
            Purchase purchase3 = inventory.getPurchase("photo.enhance.ten");
            if (purchase3 != null) purchases.offer(purchase3);

            // Progress stays visible until this drain finds the queue empty.
            processNextPurchases();
        }
    };

    /**
     * Queries the same three SKU ids the inventory listener reads back; if another async operation
     * is running, the query is abandoned with an error and progress hidden.
     */
    private void loadInventoryList() {
        LLog.d(TAG, "loadInventoryList. Querying inventory.");
        try {
            List<String> skuList = new ArrayList<>();
            skuList.add("photo.enhance.one");
            skuList.add("photo.enhance.seven");
            skuList.add("photo.enhance.ten");

            mHelper.queryInventoryAsync(true, skuList, null, mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            handleError(null);
            LLog.d(TAG, "Error querying inventory. Another async operation in progress.");
            showProgress(false);
        }
    }

    /**
     * Each call handles one purchase, and the quiet consume and backend failure paths call back
     * here, forming a chain. With a queue of [one, ten], "one" goes to the backend and is
     * consumed, the next call takes "ten", and the third call gets null and hides progress.
     */
    private void processNextPurchases() {
        LLog.d(TAG, "processNextPurchases.");
        Purchase purchase = purchases.poll();

        if (purchase == null) {
            LLog.d(TAG, "No more non consumed Purchases");
            showProgress(false);
        }
        else {
            sendPurchaseToBackend(purchase, false);
        }
    }


    /**
     * Shows progress before launching; the purchase listener or an async-in-progress error ends
     * that state.
     */
    public void purchaseProduct(SkuDetails details) {
        String sku = details.getSku();
        showProgress(true);
        try {
            // The quantity string follows the SKU: "photo.enhance.ten" gives "10",
            // "photo.enhance.seven" gives "7", any other SKU gives "1".
            String quantity = "1";
            if ("photo.enhance.ten".equals(details.getSku())) {
                quantity = "10";
            }
            else if ("photo.enhance.seven".equals(details.getSku())) {
                quantity = "7";
            }

            // getActivity() is passed as the launching activity, together with RC_BUY_ITEM and
            // this fragment's listener.
            mHelper.launchPurchaseFlow(getActivity(), sku, RC_BUY_ITEM, mPurchaseFinishedListener, quantity);
        } catch (IabHelper.IabAsyncInProgressException e) {
            LLog.d(TAG, "Error launching purchase flow. Another async operation in progress.");
            handleError(null);
            showProgress(false);
        }
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            LLog.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                LLog.d(TAG, "Error purchasing: " + result);

                // On response code 7 the inventory is reloaded, which queues owned purchases and
                // replays them to the backend quietly; progress is left visible because that drain
                // hides it when done.
                if (result.getResponse() == 7) {
                    loadInventoryList();
                    handleError(null);
                }
                else {
                    handleError(null);
                    showProgress(false);
                }
                return;
            }

            LLog.d(TAG, "Purchase successful.");
            // Verbose mode, so backend or consume failures for the purchase just made are shown to
            // the user.
            sendPurchaseToBackend(purchase, true);
        }
    };

    /**
     * The verbose flag picks the listener; if another async operation blocks consumption, a
     * verbose call shows an error, while a quiet call moves on to the next queued purchase and
     * leaves this one unconsumed.
     */
    private void consume(Purchase purchase, boolean isVerbose) {
        LLog.d(TAG, "Starting consumption.");
        try {
            mHelper.consumeAsync(purchase, isVerbose ? mConsumeFinishedListener : mConsumeFinishedListenerQuite);
        } catch (IabHelper.IabAsyncInProgressException e) {
            LLog.d(TAG, "Error purchasing: " + e);
            if (isVerbose) {
                handleError(null);
                showProgress(false);
            }
            else {
                processNextPurchases();
            }
        }
    }

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LLog.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // finishPurchaseFlow already hides progress on success; the call below hides it again
            // for both outcomes.
            if (result.isSuccess()) {
                LLog.d(TAG, "Consumption successful. Provisioning.");
                finishPurchaseFlow();
            }
            else {
                LLog.d(TAG, "Error while consuming: " + result);
                handleError(null);
            }

            showProgress(false);
            LLog.d(TAG, "End consumption flow.");
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListenerQuite = new IabHelper.OnConsumeFinishedListener() {
        // Outcome is only logged; the queue always advances so one failed consume does not stall
        // the rest.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LLog.d(TAG, "Quite Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (mHelper == null) return;

            if (result.isSuccess()) {
                LLog.d(TAG, "Quite Consumption successful. Provisioning.");
            }
            else {
                LLog.d(TAG, "Quite Error while consuming: " + result);
            }

            processNextPurchases();
        }
    };

    /**
     * Posts the purchase signature and original JSON on the io scheduler and handles the reply on
     * the main thread. Consumption starts only after a successful response, so any failure leaves
     * the purchase unconsumed and it can show up again in a later inventory query.
     */
    private void sendPurchaseToBackend(Purchase purchase, boolean isVerbose) {
        LLog.d(TAG, "sendPurchaseToBackend, verbose: " + isVerbose);
        NetWork.INSTANCE.getBackendApi()
                .paid(purchase.getSignature(), purchase.getOriginalJson())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<Config>>() {
                    @Override
                    public void onCompleted() {
                        LLog.d(TAG, "sendPurchaseToBackend: onCompleted");
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Verbose calls hide progress and show an error; quiet calls skip ahead so
                        // the remaining queue is still processed.
                        FirebaseCrash.report(e);
                        if (isVerbose) {
                            showProgress(false);
                            handleError(null);
                        }
                        else {
                            processNextPurchases();
                        }

                        LLog.d(TAG, "sendPurchaseToBackend: onError" + e.getMessage());
                    }

                    @Override
                    public void onNext(Response<Config> response) {
                        LLog.d("TAG", "sendPurchaseToBackend: onNext: " + response);

                        if (response.isSuccessful()) {
                            // The Config in the response body replaces the app-wide config before
                            // consumption starts.
                            RetouchApp.getInstance().setConfig(response.body());
                            consume(purchase, isVerbose);
                        }
                        else {
                            LLog.d(TAG, "sendPurchaseToBackend: onNext http code" +response.code());
                            if (isVerbose) {
                                showProgress(false);
                                // The response is passed on so a 401 reply leads to sign-out in
                                // handleError.
                                handleError(response);
                            }
                            else {
                                processNextPurchases();
                            }
                        }

                        // Unsubscribes after the single expected response, whichever branch ran.
                        unsubscribe();
                    }
                });
    }

    /**
     * Only when hosted by EditPhotoActivity does a finished purchase leave the list, via a back
     * press; other hosts stay on the list.
     */
    private void finishPurchaseFlow() {
        Activity activity = getActivity();
        if (activity instanceof EditPhotoActivity) {
            activity.onBackPressed();
        }

        showProgress(false);
    }

    /**
     * A 401 response posts a SignOutEvent on the bus and shows an access-denied toast. Any other
     * case, including a null response, shows a snackbar chosen by Utils.isOnline: no-internet when
     * offline, generic otherwise. Nothing is shown once the fragment has no context.
     */
    private void handleError(Response response) {
        if (response != null && response.code() == 401) {
            RxEventBusProvider.provide().post(new SignOutEvent());
            Toast.makeText(getContext(), R.string.access_denied, Toast.LENGTH_LONG).show();
        }
        else {
            Context context = getContext();
            if (context != null) {
                if (!Utils.isOnline(context)) {
                    Snackbar.make(mainContent, getString(R.string.no_internet), Snackbar.LENGTH_LONG).show();
                }
                else {
                    Snackbar.make(mainContent, getString(R.string.somesing_went_wrong), Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }
}
