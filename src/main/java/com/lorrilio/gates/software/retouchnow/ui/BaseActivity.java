package com.lorrilio.gates.software.retouchnow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.events.SignOutEvent;
import com.lorrilio.gates.software.retouchnow.events.bus.RxEventBusProvider;

import rx.Subscription;

/**
 * Every created activity listens for SignOutEvent until it is destroyed. The first one to handle
 * it clears the session and brings back the sign-in screen; later copies find nothing to clear.
 */
public class BaseActivity extends AppCompatActivity {
    private Subscription signOutSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The event may come from OkHttp or service threads.
        signOutSubscription = RxEventBusProvider.provide()
                .onEvent(SignOutEvent.class, event -> runOnUiThread(this::onSignOutEvent));
    }

    @Override
    protected void onDestroy() {
        signOutSubscription.unsubscribe();
        super.onDestroy();
    }

    private void onSignOutEvent() {
        RetouchApp app = RetouchApp.getInstance();
        if (app.getAcct() == null && app.getConfig() == null) {
            return;
        }
        app.setAcct(null);
        app.setConfig(null);
        // Forget the Google account, so the sign-in screen does not sign in silently again.
        if (this instanceof AbstractAuthenticateActivity) {
            ((AbstractAuthenticateActivity) this).signOut();
        }
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
