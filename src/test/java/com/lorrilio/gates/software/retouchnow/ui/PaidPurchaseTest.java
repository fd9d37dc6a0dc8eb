/*
 * Runs the app's purchase flows against a billing service that completes every buy, and checks
 * that each paid pack's credits reach the backend and the phone's config and that the purchase is
 * then consumed. PayingStore keeps a static map of owned purchases: PayingBuyActivity.pay fills
 * it, getPurchases reports it, consumePurchase empties it, and getBuyIntent refuses a SKU while
 * the map holds it. The own and owned helpers call that binder directly. Tests can therefore leave
 * purchases paid but unsettled, then watch the purchase list, the edit screen or
 * SyncPurchaseService settle them. The map is cleared each time the service is created, so one
 * test's purchases don't carry over into the next.
 */
package com.lorrilio.gates.software.retouchnow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StoreBillingService;
import com.android.vending.billing.StoreBuyActivity;
import com.lorrilio.gates.software.retouchnow.AppTest;
import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.db.OrdersStorage;
import com.lorrilio.gates.software.retouchnow.model.Config;
import com.lorrilio.gates.software.retouchnow.service.SyncPurchaseService;
import com.lorrilio.gates.software.retouchnow.ui.editing.EditPhotoActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Purchases with the Play Store stand-in set to paid (by this test alone): purchases reach the backend and are consumed. */
public class PaidPurchaseTest extends AppTest {

    /** The Play Store stand-in set to paid: each buy is paid and owned until it is consumed. */
    public static class PayingStore extends StoreBillingService {
        /**
         * Static so the test helpers can reach the binder without binding to the service; it is
         * set in onCreate and stays null until then.
         */
        static IInAppBillingService store;
        // Owned purchases: token -> {sku, INAPP_PURCHASE_DATA json, signature}.
        static final Map<String, String[]> owned = new ConcurrentHashMap<>();

        /**
         * Clearing the map before exposing the binder means each newly created service starts with
         * nothing owned.
         */
        @Override
        public void onCreate() {
            super.onCreate();
            owned.clear();
            // Wraps this service's own binder, so calls from own() and owned() take the same
            // overridden paths the app uses.
            store = IInAppBillingService.Stub.asInterface(onBind(null));
        }

        @Override
        protected Class<? extends StoreBuyActivity> buyScreen() {
            // Routes buy intents to PayingBuyActivity, whose pay() is the only place that adds to
            // owned.
            return PayingBuyActivity.class;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return new Binder() {
                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                    // A SKU matches if any owned entry carries it, whatever its token; the answer
                    // then holds only the response code and no BUY_INTENT.
                    for (String[] o : owned.values()) {
                        if (o[0].equals(sku)) {
                            Bundle b = new Bundle();
                            b.putInt("RESPONSE_CODE", 7); // already owned
                            return b;
                        }
                    }
                    // Only SKUs that are not owned get a real buy intent from the base service.
                    return super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
                }

                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    // Each owned entry appends once to all three lists, which keeps them
                    // index-aligned; this relies on the base bundle already holding all three
                    // lists.
                    Bundle b = super.getPurchases(apiVersion, packageName, type, continuationToken);
                    for (String[] o : owned.values()) {
                        b.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(o[0]);
                        b.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(o[1]);
                        b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add(o[2]);
                    }
                    return b;
                }

                @Override
                public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                    // Known tokens are removed and answered with 0; unknown tokens fall through to
                    // the base service's answer.
                    return owned.remove(purchaseToken) != null ? 0 : super.consumePurchase(apiVersion, packageName, purchaseToken);
                }
            };
        }
    }

    /** The paying store's buy screen: the buy is paid and owned. */
    public static class PayingBuyActivity extends StoreBuyActivity {
        @Override
        protected Intent pay(Intent buy) {
            // The token from the buy intent becomes both the purchase token and the map key, so
            // consumePurchase with that token removes exactly this purchase.
            String token = buy.getStringExtra("token");
            String json;
            try {
                // purchaseState 0 together with the request's package, SKU and payload gives the
                // INAPP_PURCHASE_DATA that the app parses.
                json = new JSONObject().put("orderId", "GPA.test." + token).put("packageName", buy.getStringExtra("packageName"))
                        .put("productId", buy.getStringExtra("sku")).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", buy.getStringExtra("payload")).put("purchaseToken", token).toString();
            } catch (JSONException e) {
                // JSONObject.put declares a checked JSONException that pay() cannot pass on.
                throw new RuntimeException(e);
            }
            // Not a real RSA signature: the test has no key; the backend stand-in checks none.
            String sig = Base64.encodeToString(("test:" + token).getBytes(), Base64.NO_WRAP);
            // Recording the purchase before the result is returned makes it owned even if the app
            // never settles it, which is the state own() relies on.
            PayingStore.owned.put(token, new String[]{buy.getStringExtra("sku"), json, sig});
            return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                    .putExtra("INAPP_DATA_SIGNATURE", sig);
        }
    }

    /**
     * Makes this class's tests run on PayingStore, whereas PurchaseTest keeps the inherited
     * billing service.
     */
    @Override
    protected Class<? extends StoreBillingService> store() {
        return PayingStore.class;
    }

    /** Purchases paid earlier whose settling never ran: the Play Store still owns them. */
    private void own(String... skus) throws Exception {
        // Each SKU must not be owned yet: for an owned SKU getBuyIntent returns no BUY_INTENT, so
        // the PendingIntent here would be null.
        for (String sku : skus) {
            PendingIntent buy = PayingStore.store.getBuyIntent(3, phone.app.getPackageName(), sku, "inapp", "1").getParcelable("BUY_INTENT");
            // Running the buy screen on the saved intent lets PayingBuyActivity.pay record the
            // purchase without the app hearing of it.
            Robolectric.buildActivity(PayingBuyActivity.class, shadowOf(buy).getSavedIntent()).setup();
        }
    }

    /**
     * Counts the SKU list from getPurchases, which is the base service's items plus every entry
     * still in owned.
     */
    private int owned() {
        // RemoteException is checked, so it is wrapped here so that owned() can be called inside
        // await lambdas.
        try {
            return PayingStore.store.getPurchases(3, phone.app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps Buy on the purchase list's row (0: one, 1: seven, 2: ten credits). */
    private void buy(Activity screen, int row) throws Exception {
        // $6.99 is the price on the last row, so waiting for it makes sure all three rows are
        // bound before getChildAt(row).
        assertTrue(phone.await(() -> phone.texts().contains("$6.99")));
        ((RecyclerView) screen.findViewById(R.id.list)).getChildAt(row).findViewById(R.id.buy_button).performClick();
    }

    /**
     * Only GONE counts as hidden; a progress view that is INVISIBLE would still read as showing.
     */
    private boolean progressHidden(Activity screen) {
        return screen.findViewById(R.id.progress).getVisibility() == View.GONE;
    }

    /**
     * A new user starts with one credit, so the ten-credit pack makes 1 + 10 = 11 on the screen,
     * in the backend and in the config, and owned() returning 0 shows the purchase was consumed.
     */
    @Test
    public void aPackBoughtFromTheEditScreenAddsItsCreditsThroughTheBackendAndIsConsumed() throws Exception {
        // A freshly signed-in user.
        signedIn("buyer@example.com");
        EditPhotoActivity screen = edit("a.jpg");
        // The edit screen's menu item opens the purchase list.
        shadowOf(screen).clickMenuItem(R.id.get_credits);
        // Row 2 is the ten-credit pack.
        buy(screen, 2);
        // The edit screen comes back with the backend's new balance.
        assertTrue(phone.await(() -> phone.texts().contains("Your credits: 11")));
        assertEquals(11, backend.credits(token()));
        assertEquals(11, RetouchApp.getInstance().getConfig().getCredit());
        assertEquals(0, owned());
    }

    /**
     * The first send spends the single starting credit (0 left). The second send, with no credit,
     * buys a one-credit pack whose credit is spent at once, so the balance stays 0 while two
     * orders are stored and nothing stays owned.
     */
    @Test
    public void withNoCreditSendingBuysOneAndTheUploadGoesOn() throws Exception {
        signedIn("spender@example.com");
        send(edit("first.jpg"));
        assertTrue(phone.await(() -> phone.texts().contains("Sent!")));
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, backend.credits(token()));

        EditPhotoActivity screen = edit("second.jpg");
        // This text appears once the balance is zero, before the second send.
        assertTrue(phone.await(() -> phone.texts().contains("From $0.99 per photo")));
        send(screen);
        assertTrue(phone.await(() -> phone.texts().contains("Sent!")));
        assertEquals(2, OrdersStorage.getOrders().size());
        assertEquals(0, backend.credits(token()));
        assertEquals(0, owned());
    }

    /**
     * Two leftovers are settled when the purchase list opens: 1 + 1 + 7 = 9. Buying a pack that is
     * already owned then settles it too: 9 + 10 = 19.
     */
    @Test
    public void ownedLeftoversAreSettledQuietlyAndBuyingAnOwnedPackSettlesIt() throws Exception {
        MainActivity main = signedIn("leftover@example.com");
        // Waiting for the sign-in's sync to stop leaves the purchases made next for the purchase
        // list to settle.
        assertTrue(phone.await(() -> !phone.running(SyncPurchaseService.class)));
        own("photo.enhance.one", "photo.enhance.seven");
        phone.drawer(main, 2);
        // Each condition is polled together, so the check passes only once the credits, the owned
        // count and the progress view all agree.
        assertTrue(phone.await(() -> backend.credits(token()) == 9 && owned() == 0 && progressHidden(main)));
        // Settling leftovers must not show the purchase error.
        assertFalse(phone.texts().contains("Something went wrong"));

        // The store answers 7 (already owned): the list reloads the inventory and settles the pack.
        own("photo.enhance.ten");
        // getBuyIntent answers 7 here because own() just recorded the ten-credit pack.
        buy(main, 2);
        assertTrue(phone.await(() -> backend.credits(token()) == 19 && owned() == 0 && progressHidden(main)));
    }

    /**
     * Leftovers of one and ten credits on top of the starting credit give 1 + 1 + 10 = 12, after
     * which the service must stop by itself.
     */
    @Test
    public void syncServiceSettlesOwnedPurchasesInTheBackgroundAndStops() throws Exception {
        signedIn("sync@example.com");
        // As in the previous test, the sign-in's own sync must finish first, so it cannot be the
        // one that settles these purchases.
        assertTrue(phone.await(() -> !phone.running(SyncPurchaseService.class)));
        own("photo.enhance.one", "photo.enhance.ten");
        // A later launch starts the syncs.
        phone.launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        // The credits, the empty owned map and the stopped service are checked in one poll.
        assertTrue(phone.await(() -> backend.credits(token()) == 12 && owned() == 0 && !phone.running(SyncPurchaseService.class)));
    }

    /**
     * The backend answers 401 for an account it does not know. The app must then return to the
     * splash screen, drop the account and leave the purchase owned so that it can be settled
     * later.
     */
    @Test
    public void aPurchaseTheBackendRefusesWith401SignsOutAndStaysOwned() throws Exception {
        // Google remembers an account the backend does not know.
        remember("unknown@example.com");
        // A config is set by hand because this account never signed in through the backend.
        RetouchApp.getInstance().setConfig(new Config(1));
        EditPhotoActivity screen = edit("a.jpg");
        shadowOf(screen).clickMenuItem(R.id.get_credits);
        // Row 0 is the one-credit pack.
        buy(screen, 0);
        top(SplashScreenActivity.class);
        assertEquals("Access denied. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertNull(RetouchApp.getInstance().getAcct());
        // One owned purchase means nothing consumed it after the refusal.
        assertEquals(1, owned());
    }
}
