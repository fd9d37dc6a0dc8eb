/*
 * Stateless static helpers: names for saved result files, network and emulator checks, country
 * lookup, status bar height, the rate prompt and a grid's column count.
 */
package com.lorrilio.gates.software.retouchnow.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.db.Prefs;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public class Utils {
    /** Public pictures folder of downloaded results (named in ResultActivity's delete dialog). */
    private static final String ALBUM_NAME = "RetouchNow";
    /** Width of one retouch option cell, in dp. */
    private static final int OPTION_WIDTH_DP = 100;

    public static String getRandomString() {
        return UUID.randomUUID().toString();
    }

    /**
     * The file is only named, not created. The random UUID keeps names from colliding, and mkdirs'
     * result is ignored, so an existing folder is fine.
     */
    public static File getRandomSavedFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_NAME);
        dir.mkdirs();
        return new File(dir, "retouch_" + getRandomString() + ".jpg");
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active network, which counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isEmulator() {
        // True as soon as any one of these build strings matches a known emulator pattern.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /** The SIM or network country code, else the default locale's country. */
    public static String getUserCountry() {
        TelephonyManager tm = (TelephonyManager) RetouchApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // The manager may be absent, so the lookup falls back from SIM to network to the default
        // locale's country.
        String country = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(country) && tm != null) {
            country = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the lowercasing the same under every default locale. An empty locale
        // country comes back as an empty string.
        return country.toLowerCase(Locale.US);
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, which gives a height of 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Rate-us prompt; going to the store counts as rated, so it is not offered again. */
    public static void showGoToMarket(Activity activity) {
        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.rateText)
                .setPositiveButton(activity.getString(R.string.rate_retouch), (dialog, which) -> {
                    // This is set before the store check, so the prompt counts as answered even
                    // when no app can open the market link.
                    Prefs.setRatedOnMarket(true, activity);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName()));
                    // NO_HISTORY keeps the store page off the back stack once it is left.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    // Without a resolving activity, startActivity would throw, so nothing opens.
                    if (goToMarket.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(goToMarket);
                    }
                })
                .setNegativeButton(activity.getString(R.string.close), (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static int calculateNoOfColumns(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, 1080 px at density 3 is 360 dp, and 360 / 100 truncates to 3 columns.
        // Screens narrower than 100 dp still get 1.
        int columns = (int) (dm.widthPixels / dm.density / OPTION_WIDTH_DP);
        return Math.max(1, columns);
    }
}
