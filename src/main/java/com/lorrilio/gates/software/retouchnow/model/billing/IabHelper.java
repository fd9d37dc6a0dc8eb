/*
 * startSetup binds the Play Store billing service and sets mSetupDone only when v3 "inapp" billing
 * is reported supported. Each later operation first checks setup, then takes the single async slot
 * through flagStartAsync; flagEndAsync frees the slot and also runs a dispose requested in the
 * meantime. Inventory and consume make their remote calls on a new thread and post results back
 * through mMain. The purchase flow starts the store's intent and ends in handleActivityResult,
 * which the activity has to call. Negative result codes come from this helper; other codes are the
 * store's own.
 */
package com.lorrilio.gates.software.retouchnow.model.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing v3 helper for one-time ("inapp") items. It binds the Play Store's billing service,
 * runs one async operation at a time and calls every listener on the main thread. Purchases are not
 * verified locally: the backend checks the signature (/payok), so the public key is unused.
 */
public class IabHelper {
    /**
     * The item type sent with every service call and the only type this helper queries or
     * consumes.
     */
    private static final String INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * This is the application context, so bind and unbind use the same context whichever activity
     * built the helper.
     */
    private final Context mContext;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private IInAppBillingService mService;
    private ServiceConnection mConnection;
    /**
     * mDisposed is never cleared once set. mDisposeAfterAsync postpones dispose until
     * flagEndAsync.
     */
    private boolean mSetupDone, mDisposed, mDisposeAfterAsync, mAsyncInProgress;
    private String mAsyncOperation = "";
    private boolean mDebugLog;
    private String mDebugTag = "IabHelper";
    /**
     * Together with mPurchaseListener, this identifies the single pending purchase;
     * handleActivityResult matches on both.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }

    /** Binds the billing service; the listener always runs later on the main thread. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        logDebug("Starting in-app billing setup.");
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // If the connection arrives after dispose, it is ignored and the setup listener is
                // never called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    if (mService == null) {
                        result = new IabResult(3, "Billing service unavailable on device.");
                    } else {
                        int response = mService.isBillingSupported(3, mContext.getPackageName(), INAPP);
                        // Setup counts as done only for response 0. For any other code later
                        // operations throw IllegalStateException from checkSetupDone.
                        mSetupDone = response == 0;
                        result = new IabResult(response, mSetupDone ? "Setup successful." : "Error checking for billing v3 support.");
                    }
                } catch (RemoteException e) {
                    // -1001 is this helper's code for a RemoteException in every operation.
                    result = new IabResult(-1001, "RemoteException while setting up in-app billing.");
                }
                logDebug("Setup finished: " + result);
                if (listener != null) listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // The explicit package limits the bind to the Play Store app's billing service.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        boolean bound;
        try {
            bound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        // This covers both a refused bind and a SecurityException.
        if (!bound) {
            // Cleared so dispose does not unbind a connection that was never bound.
            mConnection = null;
            // The failure is posted rather than called directly, so the listener runs after
            // startSetup returns, just as on the connected path.
            mMain.post(() -> {
                if (listener != null) listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
            });
        }
    }

    /** Unbinds now, or once the running async operation has ended; listeners are dropped. */
    public synchronized void disposeWhenFinished() {
        // Both checks run under this object's lock, as does flagEndAsync, so a dispose asked for
        // mid-operation is not lost.
        if (mAsyncInProgress) mDisposeAfterAsync = true;
        else dispose();
    }

    private synchronized void dispose() {
        logDebug("Disposing.");
        if (mConnection != null) mContext.unbindService(mConnection);
        mSetupDone = false;
        mDisposed = true;
        mConnection = null;
        mService = null;
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        // Both checks throw before any state changes, so a rejected call leaves the pending
        // purchase untouched.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            logDebug("Constructing buy intent for " + sku);
            Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, INAPP, extraData);
            int response = getResponseCode(buy);
            if (response == 0) {
                PendingIntent pi = buy.getParcelable("BUY_INTENT");
                // These are stored only when the buy intent was sent, so after a failed launch
                // handleActivityResult returns false.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // The async slot stays held until handleActivityResult runs. If the activity does
                // not forward its result, later operations throw IabAsyncInProgressException.
                act.startIntentSenderForResult(pi.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(-1004, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(-1001, "Remote exception while starting purchase flow");
        }
        // On failure the slot is freed and the listener cleared before reporting, so the listener
        // may start another operation right away.
        flagEndAsync();
        mPurchaseListener = null;
        if (listener != null) listener.onIabPurchaseFinished(failure, null);
    }

    /** Returns false unless the result belongs to the running purchase flow; else reports it. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // It also returns false for request codes this helper did not start, leaving them to the
        // activity.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared and the slot freed before reporting, so a repeated result
        // returns false and the listener may go on to consumeAsync.
        mPurchaseListener = null;
        flagEndAsync();
        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(-1002, "Null data in IAB activity result.");
        } else {
            int response = getResponseCode(data.getExtras());
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            String sig = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // Success needs both RESULT_OK and code 0. A missing data string or signature then
            // gives -1008, and bad JSON gives -1002.
            if (resultCode == Activity.RESULT_OK && response == 0) {
                try {
                    purchase = json == null || sig == null ? null : new Purchase(INAPP, json, sig);
                    result = purchase == null ? new IabResult(-1008, "IAB returned null purchaseData or dataSignature")
                            : new IabResult(0, "Success");
                } catch (JSONException e) {
                    result = new IabResult(-1002, "Failed to parse purchase data.");
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // For example, a cancel with code 0 becomes -1005, while a cancel with store code
                // 1 keeps 1.
                result = new IabResult(response == 0 ? -1005 : response, "User canceled.");
            } else {
                // Any other result code becomes -1006, unless the store supplied a non-zero code
                // of its own.
                result = new IabResult(response == 0 ? -1006 : response, "Problem purchasing item.");
            }
        }
        logDebug("Purchase finished: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    /** Lists owned items and, if asked, the details of moreItemSkus. Subscriptions are not queried. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // The service is captured on the caller's thread; the worker uses this reference even if
        // dispose clears mService meanwhile.
        final IInAppBillingService service = mService;
        new Thread(() -> {
            Inventory inv = new Inventory();
            IabResult result;
            try {
                int response = queryPurchases(service, inv);
                if (response == 0 && querySkuDetails) response = querySkuDetails(service, inv, moreItemSkus);
                result = new IabResult(response, response == 0 ? "Inventory refresh successful." : "Error refreshing inventory.");
            } catch (RemoteException e) {
                result = new IabResult(-1001, "Remote exception while refreshing inventory.");
            } catch (JSONException e) {
                result = new IabResult(-1002, "Error parsing JSON response while refreshing inventory.");
            }
            final IabResult r = result;
            // The listener gets the inventory only on success and null on any failure, even if
            // some purchases were read.
            final Inventory found = r.isSuccess() ? inv : null;
            mMain.post(() -> {
                // The slot is freed on the main thread before the listener runs, so the listener
                // can chain consumeAsync. After dispose the slot is still freed but the listener
                // is skipped.
                flagEndAsync();
                if (!mDisposed && listener != null) listener.onQueryInventoryFinished(r, found);
            });
        }).start();
    }

    /**
     * Owned items are read page by page, starting with a null token and following
     * INAPP_CONTINUATION_TOKEN until it is empty. A sku seen again replaces its earlier map entry.
     */
    private int queryPurchases(IInAppBillingService service, Inventory inv) throws RemoteException, JSONException {
        String continuation = null;
        do {
            Bundle owned = service.getPurchases(3, mContext.getPackageName(), INAPP, continuation);
            int response = getResponseCode(owned);
            if (response != 0) return response;
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> sigs = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // A page missing either list counts as a parse error, -1002.
            if (data == null || sigs == null) return -1002;
            for (int i = 0; i < data.size(); i++) {
                Purchase p = new Purchase(INAPP, data.get(i), sigs.get(i));
                inv.mPurchaseMap.put(p.sku, p);
            }
            continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuation));
        return 0;
    }

    private int querySkuDetails(IInAppBillingService service, Inventory inv, List<String> moreSkus)
            throws RemoteException, JSONException {
        // The list starts with every owned sku, then adds each extra sku not already present.
        ArrayList<String> skus = new ArrayList<>(inv.mPurchaseMap.keySet());
        if (moreSkus != null) {
            for (String sku : moreSkus) if (!skus.contains(sku)) skus.add(sku);
        }
        // The store takes at most 20 skus per request.
        for (int i = 0; i < skus.size(); i += 20) {
            Bundle query = new Bundle();
            // For example, 45 skus are sent as the batches 0-19, 20-39 and 40-44.
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus.subList(i, Math.min(i + 20, skus.size()))));
            Bundle details = service.getSkuDetails(3, mContext.getPackageName(), INAPP, query);
            ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
            if (list == null) {
                int response = getResponseCode(details);
                // Without a details list the store's code is returned, or -1002 if that code still
                // said OK.
                return response != 0 ? response : -1002;
            }
            for (String json : list) {
                SkuDetails d = new SkuDetails(json);
                inv.mSkuMap.put(d.getSku(), d);
            }
        }
        return 0;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        final IInAppBillingService service = mService;
        new Thread(() -> {
            IabResult result;
            // Invalid purchases are also checked on the worker thread, so even those results reach
            // the listener through mMain after consumeAsync returns.
            if (!INAPP.equals(purchase.itemType)) {
                result = new IabResult(-1010, "Items of type '" + purchase.itemType + "' can't be consumed.");
            } else if (TextUtils.isEmpty(purchase.token)) {
                result = new IabResult(-1007, "PurchaseInfo is missing token for sku: " + purchase.sku);
            } else {
                try {
                    int response = service.consumePurchase(3, mContext.getPackageName(), purchase.token);
                    result = new IabResult(response, response == 0 ? "Successful consume of sku " + purchase.sku
                            : "Error consuming sku " + purchase.sku);
                } catch (RemoteException e) {
                    result = new IabResult(-1001, "Remote exception while consuming. PurchaseInfo: " + purchase);
                }
            }
            final IabResult r = result;
            mMain.post(() -> {
                flagEndAsync();
                if (!mDisposed && listener != null) listener.onConsumeFinished(purchase, r);
            });
        }).start();
    }

    private static int getResponseCode(Bundle b) {
        // A missing key means OK, 0. Any Number, including a Long, gives its int value, and any
        // other type maps to 6.
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        if (o == null) return 0; // the store omits it for OK
        if (o instanceof Number) return ((Number) o).intValue();
        return 6;
    }

    private void checkNotDisposed() {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    /**
     * Being synchronized makes the check and the set atomic against other callers and dispose. The
     * exception names both the new and the running operation.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
        // This finishes a dispose requested while the operation ran; after it, checkSetupDone
        // throws for every call.
        if (mDisposeAfterAsync) dispose();
    }
}
