/*
 * Tests the settings screen opened from the main screen's drawer. The tests check that the sound
 * and vibration switches write to Prefs, that each row starts the expected intent or shows the
 * expected text, and that signing out clears the account and config so that the next launch shows
 * the sign-in button. The settings helper signs in, waits for the phone to settle and opens drawer
 * row 5; each test starts from there.
 */
package com.lorrilio.gates.software.retouchnow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.lorrilio.gates.software.retouchnow.AppTest;
import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.db.Prefs;

import org.junit.Test;

/** The settings screen. */
public class SettingsTest extends AppTest {

    private MainActivity settings(String email) throws Exception {
        MainActivity main = signedIn(email);
        // Settling first lets the sign-in's work finish before the drawer is opened.
        phone.settle();
        phone.drawer(main, 5);
        return main;
    }

    @Test
    public void soundAndVibrationSwitchesAreSaved() throws Exception {
        MainActivity main = settings("switch@example.com");
        // Sound starts on and vibration off; one click on each flips both.
        assertTrue(((Switch) main.findViewById(R.id.play_sound)).isChecked());
        assertFalse(((Switch) main.findViewById(R.id.vibro)).isChecked());
        main.findViewById(R.id.play_sound).performClick();
        main.findViewById(R.id.vibro).performClick();

        // Each click is saved at once, with no extra step, so reading Prefs right away shows the
        // new values.
        assertFalse(Prefs.isSoundEnable(phone.app));
        assertTrue(Prefs.isVibro(phone.app));
    }

    @Test
    public void rowsWriteFeedbackShowPolicyAndTermsOpenTheStoreAndTellTheVersion() throws Exception {
        // Installing two mail apps and a market handler before the screen opens lets the feedback
        // chooser and the rate row find their targets.
        phone.install("com.mail.one.Main", Intent.ACTION_SENDTO, "mailto");
        phone.install("com.mail.two.Main", Intent.ACTION_SENDTO, "mailto");
        phone.install("com.android.vending.Main", Intent.ACTION_VIEW, "market");
        MainActivity main = settings("rows@example.com");
        assertTrue(phone.texts(), phone.texts().contains("Version 1.6.0"));

        main.findViewById(R.id.send_feedback).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser's main intent goes to the first mail app, and the second is offered through
        // EXTRA_INITIAL_INTENTS.
        assertEquals("com.mail.one", mail.getPackage());
        assertEquals("com.mail.two", ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getPackage());
        String user = RetouchApp.getInstance().getAcct().getId().substring(5);
        // The body carries the version name, the version code and the user part of the account id.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("APP VERSION: 1.6.0\nAPP CODE: 17\nUSER: " + user));

        main.findViewById(R.id.privacy_policy).performClick();
        assertTrue(phone.texts(), phone.texts().contains("Privacy policy\nWe keep your e-mail"));
        main.findViewById(R.id.terms_of_service).performClick();
        assertTrue(phone.texts(), phone.texts().contains("Terms of service\nEach retouch costs"));

        main.findViewById(R.id.rate).performClick();
        // The rate row opens the store page for this app's own package.
        assertEquals("market://details?id=" + phone.app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void signOutClosesTheAppAndTheNextLaunchAsksToSignIn() throws Exception {
        settings("leave@example.com").findViewById(R.id.signout).performClick();
        // Sign-out closes every screen, so no activity is left on top.
        phone.await(() -> phone.top() == null);
        assertNull(phone.top());
        assertNull(RetouchApp.getInstance().getAcct());
        // Both the account and the config are cleared, which is what makes the next launch ask to
        // sign in.
        assertNull(RetouchApp.getInstance().getConfig());

        phone.launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        phone.settle();
        assertTrue(phone.top() instanceof SplashScreenActivity);
        // A visible sign-in button shows that the splash screen did not go past sign-in.
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.sign_in_button).getVisibility());
    }
}
