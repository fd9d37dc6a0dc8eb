// Stand-in for the support library's Fragment: a plain object whose lifecycle is driven by the stand-in FragmentManager.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    // 0 none, 1 created, 2 view and activity created, 3 started, 4 resumed
    int state;
    FragmentManager fm;
    FragmentManager child;
    LoaderManager lm;
    Bundle args;
    Bundle saved;
    View view;
    ViewGroup box;
    String tag;
    int containerId;
    int index = -1;
    boolean added;
    boolean retain;
    boolean menu;

    public Fragment() {
    }

    public final FragmentActivity getActivity() {
        return fm == null ? null : fm.host();
    }

    public Context getContext() {
        return getActivity();
    }

    public void setArguments(Bundle args) {
        this.args = args;
    }

    public final Bundle getArguments() {
        return args;
    }

    /**
     * When the fragment is not attached, this fails with NullPointerException, unlike the support
     * library, which throws IllegalStateException.
     */
    public final Resources getResources() {
        return getActivity().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public final boolean isAdded() {
        return added && getActivity() != null;
    }

    public View getView() {
        return view;
    }

    public void setRetainInstance(boolean retain) {
        this.retain = retain;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        menu = hasMenu;
        if (isAdded()) {
            getActivity().invalidateOptionsMenu();
        }
    }

    public final FragmentManager getChildFragmentManager() {
        if (child == null) {
            child = new FragmentManager(null, this);
            child.state = state;
        }
        return child;
    }

    public LoaderManager getLoaderManager() {
        if (lm == null) {
            lm = new LoaderManager();
        }
        return lm;
    }

    public void startActivity(Intent intent) {
        getActivity().startActivity(intent);
    }

    public void startActivity(Intent intent, Bundle options) {
        getActivity().startActivity(intent, options);
    }

    /**
     * The request code reaches the activity unchanged, unlike the support library, which rejects
     * codes beyond the lower 16 bits and adds the fragment's index in the upper bits.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        FragmentActivity activity = getActivity();
        activity.results.put(requestCode, this);
        activity.startActivityForResult(intent, requestCode);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        FragmentActivity activity = getActivity();
        activity.permissions.put(requestCode, this);
        activity.requestPermissions(permissions, requestCode);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
