// Stand-in for the Play Store's in-app billing v3 service: lists three credit packs and answers every buy unpaid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class StoreBillingService extends Service {
    // sku, title, description, price
    static final String[][] PACKS = {
        {"photo.enhance.one", "1 retouch", "One photo retouch credit", "$0.99"},
        {"photo.enhance.seven", "7 retouches", "Seven photo retouch credits", "$4.99"},
        {"photo.enhance.ten", "10 retouches", "Ten photo retouch credits", "$6.99"},
    };
    // Buy token -> the service whose pays() accepted that buy; only filled on the paid path.
    private static final Map<String, StoreBillingService> PAID_BUYS = new HashMap<>();
    // Owned purchases (paid path only): token -> {sku, INAPP_PURCHASE_DATA json, signature}.
    private final Map<String, String[]> owned = new LinkedHashMap<>();

    /** The shipped stand-in never pays; only a test subclass overrides this. */
    protected boolean pays(String sku) {
        return false;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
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
            synchronized (StoreBillingService.this) {
                for (String[] o : owned.values()) {
                    if (o[0].equals(sku)) {
                        b.putInt("RESPONSE_CODE", 7); // already owned
                        return b;
                    }
                }
            }
            String token = UUID.randomUUID().toString();
            if (pays(sku)) {
                synchronized (PAID_BUYS) {
                    PAID_BUYS.put(token, StoreBillingService.this);
                }
            }
            Intent buy = new Intent(StoreBillingService.this, StoreBuyActivity.class)
                    .putExtra("token", token).putExtra("sku", sku)
                    .putExtra("packageName", packageName).putExtra("payload", developerPayload);
            b.putInt("RESPONSE_CODE", 0);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(StoreBillingService.this, token.hashCode(), buy,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), sigs = new ArrayList<>();
            synchronized (StoreBillingService.this) {
                if ("inapp".equals(type)) {
                    for (String[] o : owned.values()) {
                        skus.add(o[0]);
                        data.add(o[1]);
                        sigs.add(o[2]);
                    }
                }
            }
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (StoreBillingService.this) {
                return owned.remove(purchaseToken) != null ? 0 : 8; // 8: not owned
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    static String[] find(String sku) {
        for (String[] p : PACKS) {
            if (p[0].equals(sku)) return p;
        }
        return null;
    }

    /** Called by StoreBuyActivity: the paid result data for this buy, or null when the buy ends unpaid. */
    static Intent finishBuy(Intent buy) {
        String token = buy.getStringExtra("token");
        StoreBillingService s;
        synchronized (PAID_BUYS) {
            s = token == null ? null : PAID_BUYS.remove(token);
        }
        return s == null ? null : s.own(token, buy.getStringExtra("sku"), buy.getStringExtra("packageName"),
                buy.getStringExtra("payload"));
    }

    private synchronized Intent own(String token, String sku, String packageName, String payload) {
        String json;
        try {
            json = new JSONObject().put("orderId", "GPA.stand-in." + token).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", payload).put("purchaseToken", token).toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Not a real RSA signature: the stand-in has no key; the backend stand-in checks none.
        String sig = Base64.encodeToString(("stand-in:" + token).getBytes(), Base64.NO_WRAP);
        owned.put(token, new String[]{sku, json, sig});
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", sig);
    }
}
