/*
 * Acts as the launch screen: on the very first launch it opens the tutorial and closes, otherwise
 * it shows a sign-in screen with a background image. onStart subscribes to Config events on the
 * event bus and then calls the inherited silentSignIn; login results come back through the
 * overridden onSuccessLogin and onFailLogin callbacks. After a successful login it starts the sync
 * services, then moves on to the next screen straight away if a Config is already cached, or shows
 * progress until a Config event arrives. onConfigLoaded chooses the next screen and finishes this
 * activity. The subscription is released in onStop or once the cached config is used.
 */
package com.lorrilio.gates.software.retouchnow.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.db.Prefs;
import com.lorrilio.gates.software.retouchnow.events.bus.RxEventBusProvider;
import com.lorrilio.gates.software.retouchnow.model.Config;
import com.lorrilio.gates.software.retouchnow.model.UsersOrder;
import com.lorrilio.gates.software.retouchnow.service.OrderSyncService;
import com.lorrilio.gates.software.retouchnow.service.SyncPurchaseService;
import com.lorrilio.gates.software.retouchnow.service.gcm.RegistrationIntentService;
import com.lorrilio.gates.software.retouchnow.ui.tutorial.TutorialActivity;
import com.lorrilio.gates.software.retouchnow.utils.Constants;
import com.lorrilio.gates.software.retouchnow.utils.LLog;
import com.lorrilio.gates.software.retouchnow.utils.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import rx.Subscription;
import rx.functions.Action1;

public class SplashScreenActivity extends AbstractAuthenticateActivity {

    private static final String LOG_TAG = SplashScreenActivity.class.getSimpleName();

    View mainContent;
    View interceptor;
    ProgressBar progress;
    View button;
    /**
     * Listener for Config events; it is set in onStart, and it is null outside onStart/onStop or
     * after unSubscribeConfigListener.
     */
    Subscription subscription;

    @Override
    public void showProgressDialog(boolean show) {
        // true shows the spinner and the interceptor overlay and hides the sign-in button; false
        // does the reverse. These views are only found on the non-first-launch path of onCreate.
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
        interceptor.setVisibility(show ? View.VISIBLE : View.GONE);
        button.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is stored before the tutorial starts, so the next launch takes the sign-in path
        // even if the tutorial is left early.
        if (Prefs.isFirstLaunch(this)) {
            Prefs.setFirstLaunchSeen(this);

            startActivity(TutorialActivity.getIntent(this));

            finish();
        } else {
            if (Utils.isEmulator()) {
                // Sent as a non-fatal report, so the app keeps running on an emulator.
                FirebaseCrash.report(new Exception("run on emulator"));
            }
            setContentView(R.layout.activity_splash_screen);

            mainContent = findViewById(R.id.main_content);
            interceptor = findViewById(R.id.interceptor);
            progress = (ProgressBar) findViewById(R.id.progress);
            button = findViewById(R.id.sign_in_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FirebaseAnalytics.getInstance(SplashScreenActivity.this).logEvent("login_click", null);
                    onLoginClick();
                }
            });

            ImageView backgroundView = (ImageView) findViewById(R.id.backgroud);
            // RGB_565 uses 2 bytes per pixel instead of 4, EXACTLY_STRETCHED scales the image to
            // the view's size, and disk caching is off because the source is a bundled resource.
            DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheOnDisk(false).build();
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.splash_background, backgroundView, options);
            LLog.d(LOG_TAG, "onCreate");
        }
    }

    @Override
    public void onNetworkFailed() {
        // Unlike onFailLogin, this snackbar has a retry action that runs the interactive sign-in
        // again.
        Snackbar.make(mainContent, R.string.no_internet, Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onLoginClick();
                    }
                })
                .setActionTextColor(ContextCompat.getColor(this, R.color.accent))
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LLog.d(LOG_TAG, "onDestroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The payload is ignored; any Config event just triggers navigation. The listener is added
        // before silentSignIn, so it is already in place when a login result starts the sync.
        subscription = RxEventBusProvider.provide().onEvent(Config.class, new Action1() {
            @Override
            public void call(Object s) {
                onConfigLoaded();
                LLog.d(LOG_TAG, "onEvent: Config");
            }
        });
        silentSignIn();
        LLog.d(LOG_TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LLog.d(LOG_TAG, "onStop");
        // Pairs with the subscribe in onStart, so Config events are handled only while the
        // activity is started.
        unSubscribeConfigListener();
    }

    private void unSubscribeConfigListener() {
        // The null check makes repeated calls harmless; it is reached from both onStop and
        // onSuccessLogin.
        if (null != subscription) {
            LLog.d(LOG_TAG, "unSubscribeConfigListener");
            subscription.unsubscribe();
            subscription = null;
        }
    }


    @Override
    protected void onPause() {
        LLog.d(LOG_TAG, "onPause");
        super.onPause();
    }


    public void onLoginClick() {
        signIn();
    }

    @Override
    public void onSuccessLogin(GoogleSignInAccount account) {
        if ("full".equals("notifications")) {
            unSubscribeConfigListener();

            startService(new Intent(this, RegistrationIntentService.class));

            Toast.makeText(this, "Registered!", Toast.LENGTH_LONG).show();
            showProgressDialog(false);
        } else {

            // The listener is removed first, so a Config event posted later by the sync cannot run
            // onConfigLoaded a second time after this direct call has already navigated and
            // finished.
            Config config = RetouchApp.getInstance().getConfig();
            if (config != null) {
                unSubscribeConfigListener();
                startSync();
                onConfigLoaded();
                LLog.d(LOG_TAG, "onSuccessLogin got cached config: credits: " + config.getCredit());
            } else {
                // The listener stays subscribed here, and its Config event will call
                // onConfigLoaded.
                showProgressDialog(true);
                startSync();

                LLog.d(LOG_TAG, "onSuccessLogin start load config");
            }
        }
    }

    protected void startSync() {
        // Both services get empty intents. From Android O (API 26) background service starts are
        // restricted, so SyncPurchaseService is started as a foreground service there.
        RegistrationIntentService.enqueueWork(this, new Intent());
        OrderSyncService.enqueueWork(this, new Intent());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, SyncPurchaseService.class));
        } else {
            startService(new Intent(this, SyncPurchaseService.class));
        }
    }

    private void onConfigLoaded() {
        // A UsersOrder under Constants.Model in the launching intent sends the user to its result
        // screen; without one, MainActivity opens.
        UsersOrder usersOrder = getIntent().getParcelableExtra(Constants.Model);

        if (usersOrder != null) {
            openRetouchedScreen(usersOrder);
        } else {
            LLog.d(LOG_TAG, "onConfigLoaded: open MainActivity");
            MainActivity.start(this);
        }
        // Finishing keeps the splash screen off the back stack on both paths.
        finish();
    }

    @Override
    public void onFailLogin() {
        // Only the button is restored, without calling showProgressDialog; the snackbar appears
        // only when the device is offline and has no retry action.
        button.setVisibility(View.VISIBLE);
        if (!Utils.isOnline(this))
            Snackbar.make(mainContent, R.string.no_internet, Snackbar.LENGTH_LONG)
                    .setActionTextColor(ContextCompat.getColor(this, R.color.accent))
                    .show();
    }

    private void openRetouchedScreen(UsersOrder usersOrder){
        Intent intent = new Intent(this, ResultActivity.class);
        // A timestamp action makes each intent distinct from earlier ones that carry the same
        // extras.
        intent.setAction("" + System.currentTimeMillis());
        intent.putExtra("urlPhotoBefore", usersOrder.getOriginalPhoto());
        intent.putExtra("userOrderID", usersOrder.getOderID());
        intent.putExtra("urlPhotoAfter", usersOrder.getResultPhoto());
        intent.putExtra("orderID", usersOrder.getServerOrderID());
        intent.putExtra("additionalFlag", true);
        // If ResultActivity is already in the task, the activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
