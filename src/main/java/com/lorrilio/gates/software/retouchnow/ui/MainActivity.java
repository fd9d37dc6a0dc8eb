/*
 * Runs the app's main screen: a drawer list whose header shows the signed-in Google account, and
 * one fragment container (gallery_fragment_holder) whose content changes on drawer picks or album
 * navigation. onCreate builds the six-entry drawer, restores or creates the content fragment, and
 * counts launches toward a rate prompt. The sign-in callbacks fill the header or post a sign-out
 * event. mSelectedItem holds the current drawer position and is saved with the fragment across
 * recreation. Back presses first close the drawer, then return to the first section, then pop the
 * fragment back stack.
 */
package com.lorrilio.gates.software.retouchnow.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.adapters.NavigationListAdapter;
import com.lorrilio.gates.software.retouchnow.db.Prefs;
import com.lorrilio.gates.software.retouchnow.events.ReceivedOrder;
import com.lorrilio.gates.software.retouchnow.events.SignOutEvent;
import com.lorrilio.gates.software.retouchnow.events.bus.RxEventBusProvider;
import com.lorrilio.gates.software.retouchnow.ui.custom.CircleTransform;
import com.lorrilio.gates.software.retouchnow.ui.gallery.AlbumContentOpenEditorFragment;
import com.lorrilio.gates.software.retouchnow.ui.gallery.AlbumsFragment;
import com.lorrilio.gates.software.retouchnow.ui.gallery.GalleryFragment;
import com.lorrilio.gates.software.retouchnow.utils.LLog;
import com.lorrilio.gates.software.retouchnow.utils.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class MainActivity extends AbstractAuthenticateActivity {

    static {
        // Runs once when the class loads, so it is set before any layout of this activity is
        // inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    private static final String TAG = MainActivity.class.getSimpleName();
    private NavigationView navigationView;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle toggle;
    /**
     * Drawer ListView position of the current section. The header view sits at position 0, so
     * sections are 1 to 6, and menuItems[mSelectedItem - 1] gives the title.
     */
    private int mSelectedItem = 1;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Replaced in onCreate by the menu_items string array. That array needs at least six entries,
     * since onCreate and setTitle index up to 5.
     */
    private String[] menuItems = new String[11];

    NavigationListAdapter navigationListAdapter;
    /**
     * Created in onResume and released in onPause, so it is live only while the activity is
     * resumed.
     */
    Subscription orderSubscription;

    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onStart() {
        LLog.d(TAG, "onStart");
        super.onStart();
        // Called after the parent's onStart on every start, not only the first.
        silentSignIn();
    }

    @Override
    public void showProgressDialog(boolean t) {
    }

    private TextView emailTv;
    private TextView nameTv;
    private ImageView imageView;

    @Override
    public void onSuccessLogin(GoogleSignInAccount signInResult) {
        // A null account is only reported to crash reporting, and the header keeps whatever text
        // it already had.
        if (signInResult != null) {
            nameTv.setText(signInResult.getDisplayName());
            emailTv.setText(signInResult.getEmail());

            Uri uri = signInResult.getPhotoUrl();
            // The account photo is optional. When present it is loaded into the header image with
            // a circular crop.
            if(uri != null) {
                String urlIconUser = uri.toString();
                Picasso.with(this).load(urlIconUser).transform(new CircleTransform()).into(imageView);
            }
            if(navigationListAdapter != null) navigationListAdapter.notifyDataSetChanged();
        } else {
            FirebaseCrash.report(new Exception("Main Activity onSuccessLogin: null account"));
        }
    }

    @Override
    public void onFailLogin() {
        // This activity does not finish here. It only posts SignOutEvent on the bus for its
        // subscribers.
        RxEventBusProvider.provide().post(new SignOutEvent());
    }

    @Override
    public void onNetworkFailed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LLog.d(TAG,"onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.sample_main_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        // The header is added before setAdapter, and it takes list position 0, which shifts every
        // menu row down by one.
        View headerMenuView = getLayoutInflater().inflate(R.layout.header_menu, null);
        mDrawerList.addHeaderView(headerMenuView);
        imageView = (ImageView) headerMenuView.findViewById(R.id.img);

        nameTv = (TextView) headerMenuView.findViewById(R.id.name);
        emailTv = (TextView) headerMenuView.findViewById(R.id.email);

        menuItems = getResources().getStringArray(R.array.menu_items);

        List<NavigationListAdapter.MenuItem> navItems = new ArrayList<>();
        // The six rows use menuItems[0] to [5]. Their list positions 1 to 6 are the values
        // selectItem switches on.
        navItems.add(NavigationListAdapter.create(R.drawable.ic_dashboard_black_24dp, menuItems[0]));
        navItems.add(NavigationListAdapter.create(R.drawable.ic_favorite_black_24dp, menuItems[1]));
        navItems.add(NavigationListAdapter.create(R.drawable.ic_shopping_cart_black_24dp, menuItems[2]));
        navItems.add(NavigationListAdapter.create(R.drawable.ic_grade_black_24dp, menuItems[3]));
        navItems.add(NavigationListAdapter.create(R.drawable.ic_color_lens_black_24dp, menuItems[4]));
        navItems.add(NavigationListAdapter.create(R.drawable.ic_settings_black_24dp, menuItems[5]));

        navigationListAdapter = new NavigationListAdapter(this, R.layout.drawer_list_item, navItems);
        mDrawerList.setAdapter(navigationListAdapter);

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        FragmentManager fm = getSupportFragmentManager();
        Fragment contentFragment = null;
        // Fresh launch: no bundle, so the albums fragment is shown with mSelectedItem 1. After
        // recreation, the fragment saved under "curent_fragment" and the position under
        // "additionalFlag" come back. If the fragment cannot be restored, the position falls back
        // to 1 even when a flag was saved.
        if (savedInstanceState != null) {
            contentFragment = fm.getFragment(savedInstanceState, "curent_fragment");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("additionalFlag")) {
            mSelectedItem = savedInstanceState.getInt("additionalFlag");
        }
        if (contentFragment == null) {
            contentFragment = getDefaultFragment();
            mSelectedItem = 1;
        }
        // Even a restored fragment is put back into the container with replace.
        FragmentTransaction ftTrans = fm.beginTransaction();
        ftTrans.replace(R.id.gallery_fragment_holder, contentFragment);
        ftTrans.commit();

        toggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.string.app_name,
                R.string.cancel_button) {

            // Each time the drawer opens, the rows are redrawn.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                navigationListAdapter.notifyDataSetChanged();
            }
        };

        mDrawerLayout.addDrawerListener(toggle);

        // Highlights the restored or default row. This works because positions count the header.
        mDrawerList.setItemChecked(mSelectedItem, true);

        LLog.d(TAG,"onPostCreate");
        // The rate prompt runs only on a fresh creation, not on recreation, and only while the app
        // is not marked as rated. Launch counts go 0 to 1, 1 to 2, 2 to 3. From the fourth launch
        // on, count stays at 3, so the prompt appears on every fresh launch until the rated flag
        // is set.
        if(savedInstanceState == null && !Prefs.isRatedOnMarket(this)) {
            LLog.d(TAG,"onPostCreate 2");
            int count = Prefs.getEntranceCount(this);
            LLog.d(TAG,"onPostCreate count: " + count);
            if(count == 3) {
                Utils.showGoToMarket(this);
            } else {
                if(count < 3) {
                    count++;
                    Prefs.setEntanceCountt(count, this);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        LLog.d(TAG, "onPause");
        super.onPause();
        // Drops the bus subscription made in onResume.
        if(orderSubscription != null && !orderSubscription.isUnsubscribed()) {
            orderSubscription.unsubscribe();
        }
    }

    @Override
    protected void onDestroy() {
        LLog.d(TAG, "onDestroy");
        super.onDestroy();
        // Detaches the toggle that onCreate registered on the drawer.
        mDrawerLayout.removeDrawerListener(toggle);
    }

    @Override
    public void onResume() {
        LLog.d(TAG, "onResume");
        super.onResume();
         // Redraws the drawer on every resume, and while resumed again on each ReceivedOrder bus
         // event.
         navigationListAdapter.notifyDataSetChanged();
        orderSubscription = RxEventBusProvider
                .provide()
                .onEvent(ReceivedOrder.class, order -> navigationListAdapter.notifyDataSetChanged());
    }

    private Fragment getDefaultFragment() {
        return AlbumsFragment.getFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the container's fragment through the fragment manager so onCreate can fetch it
        // back with getFragment under the same key.
        Fragment curentFragment = getSupportFragmentManager().findFragmentById(R.id.gallery_fragment_holder);
        getSupportFragmentManager().putFragment(outState, "curent_fragment", curentFragment);
        outState.putInt("additionalFlag", mSelectedItem);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        // Hands every result to whichever fragment currently fills the container, with no call to
        // the superclass.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.gallery_fragment_holder);
        fragment.onActivityResult(reqCode, resCode, data);
    }

    /**
     * openEditor picks the editor-opening album view over the plain gallery. The new screen goes
     * on the back stack, so back returns to the album list. The last two animations play in
     * reverse when it is popped.
     */
    public void showAlbumContent(String albumID, String albumName, boolean openEditor) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        String tag = "curent_fragment";
        Fragment albumFragment;
        if (openEditor) {
            albumFragment = AlbumContentOpenEditorFragment.getFragment(albumID, albumName);
        } else {
            albumFragment = GalleryFragment.getFragment(albumID, albumName);
        }
        transaction
                .setCustomAnimations(R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right)
                .replace(R.id.gallery_fragment_holder, albumFragment, tag)
                .addToBackStack(null)
                .commit();
        toggle.syncState();
    }

    /**
     * Called by OrderHistoryFragment after it installs its own toolbar. It only resyncs when no
     * album screen is stacked.
     */
    public void syncToggle() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            toggle.syncState();
        }
    }

    private Fragment getExampleFragment() {
        return new ExamplePagerFragment();
    }

    private void selectItem(int position) {
        LLog.d(TAG, "slectItem: " + position);

        // Position 0 is the account header and does nothing.
        if(position == 0) return;

        // Tapping the current section only closes the drawer, keeping that section's fragment and
        // any stacked screens.
        if (position == mSelectedItem) {
            mDrawerLayout.closeDrawer(navigationView);
            return;
        }

        mSelectedItem = position;
        Fragment fragment = null;

        // Each position logs an analytics event and builds its section's fragment. For example, 3
        // builds PurchaseListFragment.
        if (mSelectedItem == 1) {
            trackScreen("menu_professional_retouch");
            fragment = getDefaultFragment();
        }
        if (mSelectedItem == 2) {
            trackScreen("menu_order_history");
            fragment = new OrderHistoryFragment();
        }
        if (mSelectedItem == 3) {
            trackScreen("menu_purchase_list");
            fragment = new PurchaseListFragment();
        }
        if (mSelectedItem == 4) {
            trackScreen("menu_retouch_examples");
            fragment = getExampleFragment();
        }
        if (mSelectedItem == 5) {
            trackScreen("menu_free_editor");
            fragment = AlbumsFragment.getPhotoEditorFragment();
        }
        if (mSelectedItem == 6) {
            trackScreen("menu_settings");
            fragment = new SettingFragment();
        }

        if(fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Album screens pushed by showAlbumContent are cleared first, so they do not remain
            // beneath the new section.
            int count = fragmentManager.getBackStackEntryCount();
            if(count > 0) {
                // pop the whole back stack (inclusive flag)
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            fragmentManager.beginTransaction()
                    .replace(R.id.gallery_fragment_holder, fragment)
                    .commit();
        }

        mDrawerList.setItemChecked(mSelectedItem, true);
        // For example, position 3 gives menuItems[2].
        setTitle(menuItems[mSelectedItem - 1]);
        mDrawerLayout.closeDrawer(navigationView);
    }

    private void trackScreen(String screen) {
        // The event name is the screen key, with no parameters.
        mFirebaseAnalytics.logEvent(screen, null);
    }

    @Override
    public void onSignOut(Status status) {
        // Clears the app's config and closes this activity.
        RetouchApp.getInstance().setConfig(null);
        finish();
    }

    /**
     * Forwards the raw list position, header included, to selectItem.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Without a support action bar, the title is left unchanged.
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While any screen is stacked, every options item, the home button included, acts as back.
        // Otherwise the toggle gets the home button to open the drawer.
        if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            onBackPressed();
            return true;
        }
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the drawer indicator to the drawer state once restoration has finished.
        toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the configuration change on to the toggle.
        toggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        toggle.syncState();
        if (mDrawerLayout.isDrawerOpen(navigationView)) {
            mDrawerLayout.closeDrawer(navigationView);
            return;
        }

        // On Settings (6), back goes to the albums section instead of exiting. selectItem(1) also
        // clears any stacked screens.
        if (mSelectedItem != 1) {
            selectItem(1);
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        LLog.d(TAG, "onBackPressed count: " + count);
        // In the albums section, back pops an opened album. With an empty stack, it falls through
        // to the default handling.
        if (count >= 1) {
            fm.popBackStack();
            toggle.syncState();
        } else {
            super.onBackPressed();
        }
    }
}
