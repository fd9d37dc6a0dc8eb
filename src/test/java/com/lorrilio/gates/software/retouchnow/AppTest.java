package com.lorrilio.gates.software.retouchnow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;
import com.lorrilio.gates.software.retouchnow.db.OrdersStorage;
import com.lorrilio.gates.software.retouchnow.db.Prefs;
import com.lorrilio.gates.software.retouchnow.model.UsersOrder;
import com.lorrilio.gates.software.retouchnow.ui.MainActivity;
import com.lorrilio.gates.software.retouchnow.ui.SplashScreenActivity;
import com.lorrilio.gates.software.retouchnow.ui.editing.EditPhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import backend.RetouchBackend;
import host.Phone;

/** Runs the app on the phone (Robolectric and the host's part) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static RetouchBackend backend;
    protected Phone phone;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Phone.backend();
    }

    @Before
    public void setUpPhone() {
        phone = new Phone(store());
    }

    /** The Play Store stand-in the phone binds; tests that pay override this. */
    protected Class<? extends StoreBillingService> store() {
        return StoreBillingService.class;
    }

    @After
    public void closePhone() {
        phone.close();
    }

    /** A later launch of the app with the account remembered by Google sign-in: ends on the main screen. */
    protected MainActivity signedIn(String email) throws Exception {
        Prefs.setFirstLaunchSeen(phone.app);
        phone.app.getSharedPreferences("gms_signin", 0).edit().putString("authAccount", email).commit();
        phone.launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        phone.await(() -> phone.top() instanceof MainActivity);
        return (MainActivity) phone.top();
    }

    /** Signs in and sends a new album photo with the first retouch option from the edit screen; returns the stored order. */
    protected UsersOrder sendPhoto(String email) throws Exception {
        signedIn(email);
        File photo = phone.addPhoto("Camera", email + ".jpg", Color.BLUE, System.currentTimeMillis());
        phone.launch(EditPhotoActivity.class, new Intent().putExtra("photo_url", "file://" + photo.getPath()));
        phone.settle();
        ((RecyclerView) phone.top().findViewById(R.id.retouch_options)).getChildAt(0).performClick();
        phone.top().findViewById(R.id.fab2).performClick();
        phone.await(() -> !OrdersStorage.getOrders().isEmpty() && ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        top(MainActivity.class);
        return OrdersStorage.getOrders().get(0);
    }

    protected String token() {
        return RetouchApp.getInstance().getAcct().b();
    }

    protected <T extends Activity> T top(Class<T> cls) throws Exception {
        org.junit.Assert.assertTrue(cls.getSimpleName() + " did not show", phone.await(() -> cls.isInstance(phone.top())));
        return cls.cast(phone.top());
    }

    /** Taps the shown view whose text is the given one. */
    protected static void tap(View root, String text) {
        find(root, text).performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
