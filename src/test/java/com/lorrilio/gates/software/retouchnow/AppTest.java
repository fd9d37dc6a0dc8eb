package com.lorrilio.gates.software.retouchnow;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.StoreBillingService;
import com.lorrilio.gates.software.retouchnow.db.Prefs;
import com.lorrilio.gates.software.retouchnow.ui.MainActivity;
import com.lorrilio.gates.software.retouchnow.ui.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    protected String token() {
        return RetouchApp.getInstance().getAcct().b();
    }

    protected <T extends Activity> T top(Class<T> cls) throws Exception {
        phone.await(() -> cls.isInstance(phone.top()));
        return cls.cast(phone.top());
    }
}
