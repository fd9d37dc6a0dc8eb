/*
 * Builds the settings screen: two switches store sound and vibration flags in Prefs, and five rows
 * share one onClick that opens a feedback email, shows the privacy or terms text in a dialog,
 * opens the store page for rating, or signs out. onCreateView installs this layout's toolbar as
 * the action bar and calls syncToggle, so the host must be usable both as an AppCompatActivity and
 * as a MainActivity. Each switch change and three of the five row clicks are logged as Firebase
 * Analytics events.
 */
package com.lorrilio.gates.software.retouchnow.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.db.Prefs;
import com.lorrilio.gates.software.retouchnow.utils.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Stack;

/**
 * Registered as the click listener of all five rows in onCreateView, with onClick telling them
 * apart by view id.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.setting_fragment, container, false);
        setUpSwither(rootView);
        rootView.findViewById(R.id.send_feedback).setOnClickListener(this);
        rootView.findViewById(R.id.privacy_policy).setOnClickListener(this);
        rootView.findViewById(R.id.terms_of_service).setOnClickListener(this);
        rootView.findViewById(R.id.rate).setOnClickListener(this);
        rootView.findViewById(R.id.signout).setOnClickListener(this);
        TextView versionTV = (TextView) rootView.findViewById(R.id.version);
        versionTV.setText(getString(R.string.version, "1.6.0"));

        ((AppCompatActivity) getActivity()).setSupportActionBar((Toolbar) rootView.findViewById(R.id.toolbar));
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // On KitKat and later the toolbar gets top padding equal to the status bar height, keeping
        // its content below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rootView.findViewById(R.id.toolbar).setPadding(0, Utils.getStatusBarHeight(getContext()), 0, 0);
        }

        ((MainActivity) getActivity()).syncToggle();
        getActivity().setTitle(R.string.setting);
        return rootView;
    }

    private void setUpSwither(View rootView) {

        SwitchCompat switchCompat = (SwitchCompat) rootView.findViewById(R.id.play_sound);
        // The stored value is applied before the listener is attached, so setting it neither logs
        // an event nor writes Prefs back.
        switchCompat.setChecked(Prefs.isSoundEnable(getContext()));
        switchCompat.setOnCheckedChangeListener((compoundButton, checked) -> {
            FirebaseAnalytics.getInstance(getContext()).logEvent("setting_sound", null);
            Prefs.setSoundEnable(checked, getContext());
        });
        SwitchCompat vibro = (SwitchCompat) rootView.findViewById(R.id.vibro);
        vibro.setChecked(Prefs.isVibro(getContext()));
        vibro.setOnCheckedChangeListener((compoundButton, checked) -> {
            FirebaseAnalytics.getInstance(getContext()).logEvent("setting_vibro", null);
            Prefs.setVibro(checked, getContext());
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Puts a string resource into the dialog_agreement layout as body text, with a single button
     * that dismisses the dialog.
     */
    private void showDialog(int title, int content) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedLayout = inflater.inflate(R.layout.dialog_agreement, null);
        ((TextView)inflatedLayout.findViewById(R.id.text)).setText(content);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setView(inflatedLayout);
        builder.setPositiveButton(getResources().getString(R.string.close), (dialog, which) -> dialog.dismiss());
        builder.create();
        builder.show();
    }

    /**
     * The message/rfc822 type marks the intent as an email; delivery goes through
     * createEmailOnlyChooserIntent.
     */
    public void sendFeedback() {
        FirebaseAnalytics.getInstance(getContext()).logEvent("send_feedback_click", null);
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        String[] to = {"support@photo-app.example"};
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        String eol = "\n";
        // The body lists the SDK level, device maker, model and device name plus the app's version
        // and build code.
        String sb = "VERSION.SDK: " + Build.VERSION.SDK_INT +
                eol +
                "MANUFACTURER: " + Build.MANUFACTURER +
                eol +
                "MODEL: " + Build.MODEL +
                eol +
                "DEVICE: " + Build.DEVICE +
                eol +
                "APP VERSION: 1.6.0" +
                eol +
                "APP CODE: 17";

        GoogleSignInAccount acct = RetouchApp.getInstance().getAcct();
        // When a Google account is signed in, its id is appended with the first five characters
        // dropped.
        if (acct != null) {
            String user = acct.getId();
            user = user.substring(5);

            sb += eol + "USER: " + user;
        }

        sb += "\n\n";
        emailIntent.putExtra(Intent.EXTRA_TEXT, (sb));
        // An ActivityNotFoundException from starting the chooser becomes a short toast instead of
        // a crash.
        try {
            final Intent chooser = createEmailOnlyChooserIntent(emailIntent, "Send mail...");
            startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_feedback:
                sendFeedback();
                break;
            case R.id.privacy_policy:
                FirebaseAnalytics.getInstance(getContext()).logEvent("privacy_policy", null);
                showDialog(R.string.privacy_policy, R.string.privacy_policy_content);
                break;
            case R.id.terms_of_service:
                FirebaseAnalytics.getInstance(getContext()).logEvent("terms_of_service", null);
                showDialog(R.string.terms_of_service, R.string.terms_of_service_content);
                break;
            case R.id.rate:
                // Opens the market: details page for this app's package; NO_HISTORY keeps that
                // screen out of the back stack once left, and the resolveActivity check makes the
                // click do nothing where no app handles the URI.
                Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                if (goToMarket.resolveActivity(getContext().getPackageManager()) != null) {
                    startActivity(goToMarket);
                }
                break;
            case R.id.signout:
                FragmentActivity activity = getActivity();
                // Signing out is left to the host and happens only when it is an
                // AbstractAuthenticateActivity; the instanceof test is also false for null.
                if (activity != null && activity instanceof AbstractAuthenticateActivity) {
                    ((AbstractAuthenticateActivity) activity).signOut();
                }
                break;
        }

    }

    /**
     * Builds a chooser limited to the apps that handle mailto links.
     */
    public Intent createEmailOnlyChooserIntent(Intent source, CharSequence chooserTitle) {
        // Queries the apps that resolve a mailto SENDTO intent, whose address only serves that
        // query, and retargets a copy of source at each one's package. remove(0) takes the first
        // one found as the chooser's main target and the rest go in EXTRA_INITIAL_INTENTS, so only
        // those apps are listed; with none found it falls back to a plain chooser over source.
        Stack<Intent> intents = new Stack<>();
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "info@domain.com", null));
        List<ResolveInfo> activities = getActivity().getPackageManager()
                .queryIntentActivities(i, 0);

        for(ResolveInfo ri : activities) {
            Intent target = new Intent(source);
            target.setPackage(ri.activityInfo.packageName);
            intents.add(target);
        }

        if(!intents.isEmpty()) {
            Intent chooserIntent = Intent.createChooser(intents.remove(0), chooserTitle);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    intents.toArray(new Parcelable[intents.size()]));

            return chooserIntent;
        } else {
            return Intent.createChooser(source, chooserTitle);
        }
    }

}
