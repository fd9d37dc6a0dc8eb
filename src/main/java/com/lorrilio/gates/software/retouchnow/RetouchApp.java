package com.lorrilio.gates.software.retouchnow;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.lorrilio.gates.software.retouchnow.db.Prefs;
import com.lorrilio.gates.software.retouchnow.model.Config;
import com.lorrilio.gates.software.retouchnow.model.DaoMaster;
import com.lorrilio.gates.software.retouchnow.model.DaoSession;
import com.lorrilio.gates.software.retouchnow.network.NetworkConnectivityReceiver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Process-wide state: the order DB session, the signed-in account (memory only) and the credit
 * config (backed by Prefs).
 */
public class RetouchApp extends Application {
    /** Memory and disk cached images (splash background, before/after photos). */
    public static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    /** Uncached images (the photo being edited, the full view). */
    public static final DisplayImageOptions displayOptionsWithNoCache = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();

    private static RetouchApp instance;

    private DaoSession daoSession;
    private volatile GoogleSignInAccount acct;
    private volatile Config config;

    public static RetouchApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        daoSession = DaoMaster.newDevSession(this, "retouch-orders-db");
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Registered here, not in the manifest: the receiver keeps the online state in its instance.
        registerReceiver(new NetworkConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public GoogleSignInAccount getAcct() {
        return acct;
    }

    public void setAcct(GoogleSignInAccount acct) {
        this.acct = acct;
    }

    public boolean hasAccessToken() {
        GoogleSignInAccount a = acct;
        return a != null && !TextUtils.isEmpty(a.getIdToken());
    }

    /** The kept config, else the one cached in Prefs (null when none). */
    public Config getConfig() {
        Config c = config;
        return c != null ? c : Prefs.getConfig(this);
    }

    /** Keeps the config and caches its credit in Prefs; it is not posted on the bus. */
    public void setConfig(Config config) {
        this.config = config;
        Prefs.setCredits(this, config);
    }
}
