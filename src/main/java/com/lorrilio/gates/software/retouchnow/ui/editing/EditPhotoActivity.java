/*
 * Hosts the photo-editing screens in the single container R.id.fragment_edit_photo. On first
 * creation, setFragment builds an EditOptionsFragment from the "photo_url" and "_id" extras; after
 * recreation it reuses the fragment already tagged "curent_fragment". startPurchases swaps in a
 * PurchaseListFragment on the back stack, and Up and back both pop it. onStart runs a silent
 * sign-in; a failed sign-in shows a toast and posts a SignOutEvent on the shared event bus.
 * Activity results go straight to whichever fragment currently fills the container.
 */
package com.lorrilio.gates.software.retouchnow.ui.editing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;
import android.widget.Toast;

import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.events.SignOutEvent;
import com.lorrilio.gates.software.retouchnow.events.bus.RxEventBusProvider;
import com.lorrilio.gates.software.retouchnow.ui.AbstractAuthenticateActivity;
import com.lorrilio.gates.software.retouchnow.ui.PurchaseListFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class EditPhotoActivity extends AbstractAuthenticateActivity {
    public static final String TAG = EditPhotoActivity.class.getSimpleName();

    static {
        // Runs once when the class loads and is process-wide, so vector drawables referenced from
        // resources also work for any screen created after this class is touched.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private Fragment currentFragment;

    /**
     * Stores only "photo_url", so an activity started through this factory reads a null "_id" in
     * setFragment.
     */
    public static Intent getIntent(Context context, Uri photoUri) {
        Intent intent = new Intent(context, EditPhotoActivity.class);
        intent.putExtra("photo_url", photoUri.toString());
        return intent;
    }

    @Override
    protected void onStart() {
        super.onStart();
        silentSignIn();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo);
        setFragment();
    }

    private void setFragment() {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager has already restored the tagged
        // fragment, so reusing it avoids stacking a second editor with fresh arguments.
        currentFragment = mFragmentManager.findFragmentByTag("curent_fragment");
        if (currentFragment == null) {
            Bundle args = new Bundle();
            args.putString("photo_url", getIntent().getExtras().getString("photo_url", null));
            args.putString("_id", getIntent().getExtras().getString("_id", null));
            currentFragment = new EditOptionsFragment();
            currentFragment.setArguments(args);
        }
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.fragment_edit_photo, currentFragment, "curent_fragment");
        mFragmentTransaction.commit();
    }

    @Override
    public void onSuccessLogin(GoogleSignInAccount account) {

    }

    @Override
    public void onFailLogin() {
        Toast.makeText(this, R.string.access_denied, Toast.LENGTH_LONG).show();
        RxEventBusProvider.provide().post(new SignOutEvent());
    }

    @Override
    public void onNetworkFailed() {

    }

    @Override
    public void showProgressDialog(boolean show) {

    }

    public void startPurchases() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        PurchaseListFragment fragment = new PurchaseListFragment();
        // The four animations are enter, exit, pop-enter and pop-exit, so going back to the editor
        // slides the other way.
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        ft.replace(R.id.fragment_edit_photo, fragment, "curent_fragment");
        // Without the back stack entry, back would finish the activity instead of returning to the
        // editing options.
        ft.addToBackStack(null);
        ft.commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are not passed to super, so only the fragment in the container ever sees them;
        // the camera and editor launches elsewhere call startActivityForResult on the activity and
        // rely on this forwarding.
        getSupportFragmentManager().findFragmentById(R.id.fragment_edit_photo)
            .onActivityResult(requestCode, resultCode, data);
    }
}
