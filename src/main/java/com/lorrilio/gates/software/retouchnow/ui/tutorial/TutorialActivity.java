/*
 * Runs a three-page tutorial with a sign-in button and moves on to MainActivity when a Config
 * event arrives on the Rx event bus. The button calls signIn. A successful login swaps the button
 * for a progress bar and enqueues RegistrationIntentService work, while failures show a
 * no-internet snackbar. The Config subscription lives only between onStart and onStop, so this
 * activity misses events posted while it is stopped. Pages come from MyPagerAdapter, which pairs
 * imgs with the tour_description strings by position.
 */
package com.lorrilio.gates.software.retouchnow.ui.tutorial;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.events.bus.RxEventBusProvider;
import com.lorrilio.gates.software.retouchnow.model.Config;
import com.lorrilio.gates.software.retouchnow.service.gcm.RegistrationIntentService;
import com.lorrilio.gates.software.retouchnow.ui.AbstractAuthenticateActivity;
import com.lorrilio.gates.software.retouchnow.ui.MainActivity;
import com.lorrilio.gates.software.retouchnow.ui.custom.CustomViewPager;
import com.lorrilio.gates.software.retouchnow.utils.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.viewpagerindicator.CirclePageIndicator;

import rx.Subscription;

public class TutorialActivity extends AbstractAuthenticateActivity {

    ProgressBar progress;
    View mainContent;
    CustomViewPager viewPager;
    MyPagerAdapter adapterViewPager;
    Button button;
    String[] description;
    /**
     * Holds one drawable per page, indexed by pager position 0 to 2.
     */
    int[] imgs = {R.drawable.first, R.drawable.second, R.drawable.third};
    /**
     * Non-null only between onStart and onStop.
     */
    Subscription subscription;

    public static Intent getIntent(Context context) {
        return new Intent(context, TutorialActivity.class);
    }

    /**
     * Title and message are string resource ids; the message is placed in the custom
     * dialog_agreement layout, and the close button only dismisses the dialog.
     */
    private void showDialog(int title, int message) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_agreement, null);
        ((TextView) view.findViewById(R.id.text)).setText(message);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setView(view);
        builder.setPositiveButton(getResources().getString(R.string.close), (DialogInterface dialog, int which) -> dialog.dismiss());
        builder.create();
        builder.show();
    }

    @Override
    public void showProgressDialog(boolean show) {
        // The progress bar and the login button are shown alternately, never both at once.
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
        button.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSuccessLogin(GoogleSignInAccount result) {
        showProgressDialog(true);
        // The progress bar stays visible after this; leaving the screen depends on the Config
        // event handled in onConfigLoaded.
        startSync();
    }

    protected void startSync() {
        RegistrationIntentService.enqueueWork(this, new Intent());
    }

    @Override
    public void onFailLogin() {
        // The button is shown again so the user can retry; the snackbar appears only when the
        // device is offline.
        button.setVisibility(View.VISIBLE);
        if (!Utils.isOnline(this)) {
            Snackbar.make(mainContent, R.string.no_internet, Snackbar.LENGTH_LONG)
                    .setActionTextColor(ContextCompat.getColor(this, R.color.accent))
                    .show();
        }
    }

    @Override
    public void onNetworkFailed() {
        // Unlike onFailLogin, this snackbar offers a retry action that calls signIn again.
        Snackbar.make(mainContent, R.string.no_internet, Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signIn();
                    }
                })
                .setActionTextColor(ContextCompat.getColor(this, R.color.accent))
                .show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each Config event calls onConfigLoaded, which starts MainActivity and finishes this
        // activity.
        subscription = RxEventBusProvider.provide().onEvent(Config.class, config -> onConfigLoaded());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the subscribe in onStart, so starting the activity again does not stack a
        // second listener.
        unSubscribeConfigListener();
    }

    private void unSubscribeConfigListener() {
        if (subscription != null) {
            subscription.unsubscribe();
            // Cleared so a repeated call does nothing.
            subscription = null;
        }
    }

    private void onConfigLoaded() {
        MainActivity.start(this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_layout);
        progress = (ProgressBar) findViewById(R.id.progress);
        mainContent = findViewById(R.id.main_content);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapterViewPager);
        findViewById(R.id.terms).setOnClickListener(view -> showDialog(R.string.terms_of_service, R.string.terms_of_service_content));
        ((CirclePageIndicator) findViewById(R.id.progress_indicator)).setViewPager(viewPager);
        button = (Button) findViewById(R.id.btn_login);
        button.setOnClickListener(v -> signIn());
        // MyPagerAdapter.getItem indexes this array by page position, so it needs at least three
        // entries.
        description = getResources().getStringArray(R.array.tour_description);
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must not exceed the length of imgs or description, since getItem indexes both by
         * position.
         */
        private int NUM_ITEMS = 3;

        MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            String text = description[position];
            return TutorialFragment.newInstance(imgs[position], text);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }
    }
}
