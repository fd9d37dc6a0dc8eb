// Stand-in for the Play Store's in-app billing v3 service: lists three credit packs and answers every buy unpaid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

public class StoreBillingService extends Service {
    // sku, title, description, price
    static final String[][] PACKS = {
        {"photo.enhance.one", "1 retouch", "One photo retouch credit", "$0.99"},
        {"photo.enhance.seven", "7 retouches", "Seven photo retouch credits", "$4.99"},
        {"photo.enhance.ten", "10 retouches", "Ten photo retouch credits", "$6.99"},
    };

    /** The billing calls, as the unpaid store answers them; a test's paying store extends them. */
    protected class Binder extends IInAppBillingService.Stub {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> wanted = skusBundle.getStringArrayList("ITEM_ID_LIST");
            ArrayList<String> details = new ArrayList<>();
            for (String[] p : PACKS) {
                if (!"inapp".equals(type) || wanted == null || !wanted.contains(p[0])) continue;
                try {
                    details.add(new JSONObject().put("productId", p[0]).put("type", "inapp").put("title", p[1])
                            .put("description", p[2]).put("price", p[3]).toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle b = new Bundle();
            if (find(sku) == null || !"inapp".equals(type)) {
                b.putInt("RESPONSE_CODE", 4); // item unavailable
                return b;
            }
            String token = UUID.randomUUID().toString();
            Intent buy = new Intent(StoreBillingService.this, buyScreen())
                    .putExtra("token", token).putExtra("sku", sku)
                    .putExtra("packageName", packageName).putExtra("payload", developerPayload);
            b.putInt("RESPONSE_CODE", 0);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(StoreBillingService.this, token.hashCode(), buy,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            // Lists no owned items even after a paid buy, whereas the Play Store returns the
            // user's unconsumed purchases.
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Refuses every token, even one from a finished buy, whereas the Play Store consumes
            // an owned purchase and answers 0.
            return 8; // not owned
        }
    }

    /** The Play Store's buy screen that getBuyIntent opens; a test's paying store gives its own. */
    protected Class<? extends StoreBuyActivity> buyScreen() {
        return StoreBuyActivity.class;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    static String[] find(String sku) {
        for (String[] p : PACKS) {
            if (p[0].equals(sku)) return p;
        }
        return null;
    }
}
