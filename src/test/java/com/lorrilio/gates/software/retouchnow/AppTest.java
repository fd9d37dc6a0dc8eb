package com.lorrilio.gates.software.retouchnow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

    /** Google sign-in remembers the account from an earlier launch, whose tutorial was seen. */
    protected void remember(String email) {
        Prefs.setFirstLaunchSeen(phone.app);
        phone.app.getSharedPreferences("gms_signin", 0).edit().putString("authAccount", email).commit();
    }

    /** A later launch of the app with the account remembered by Google sign-in: ends on the main screen. */
    protected MainActivity signedIn(String email) throws Exception {
        remember(email);
        phone.launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        phone.await(() -> phone.top() instanceof MainActivity);
        return (MainActivity) phone.top();
    }

    /** Opens the edit screen on a new album photo of that name. */
    protected EditPhotoActivity edit(String name) throws Exception {
        File photo = phone.addPhoto("Camera", name, Color.BLUE, System.currentTimeMillis());
        EditPhotoActivity screen = phone.launch(EditPhotoActivity.class, new Intent().putExtra("photo_url", "file://" + photo.getPath()));
        phone.settle();
        return screen;
    }

    /** Taps the edit screen's first retouch option and send. */
    protected static void send(Activity screen) {
        ((RecyclerView) screen.findViewById(R.id.retouch_options)).getChildAt(0).performClick();
        screen.findViewById(R.id.fab2).performClick();
    }

    /** Signs in and sends a new album photo with the first retouch option from the edit screen; returns the stored order. */
    protected UsersOrder sendPhoto(String email) throws Exception {
        signedIn(email);
        send(edit(email + ".jpg"));
        phone.await(() -> !OrdersStorage.getOrders().isEmpty() && ShadowDialog.getLatestDialog() != null);
        button(AlertDialog.BUTTON_POSITIVE).performClick();
        top(MainActivity.class);
        return OrdersStorage.getOrders().get(0);
    }

    /** The backend has finished the sent order, but its download never started (its download id is empty). */
    protected UsersOrder finishedNotDownloaded(UsersOrder sent) {
        sent.setStatus(UsersOrder.Status.DONE);
        sent.setServerOrderID(backend.finish(sent.getOderID()).get("data"));
        OrdersStorage.saveOrder(sent);
        return sent;
    }

    /** The given button of the latest dialog. */
    protected static Button button(int which) {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    protected String token() {
        return RetouchApp.getInstance().getAcct().getIdToken();
    }

    protected <T extends Activity> T top(Class<T> cls) throws Exception {
        org.junit.Assert.assertTrue(cls.getSimpleName() + " did not show", phone.await(() -> cls.isInstance(phone.top())));
        return cls.cast(phone.top());
    }

    /** Waits for the shown view whose text is the given one, and taps it. */
    protected void tap(View root, String text) throws Exception {
        org.junit.Assert.assertTrue(text + " did not show", phone.await(() -> find(root, text) != null));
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
