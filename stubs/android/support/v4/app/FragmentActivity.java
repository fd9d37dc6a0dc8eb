// Stand-in for the support library's FragmentActivity: hosts support Fragments,
// routes results, permission results and the options menu to them, keeps them across a configuration change.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import java.util.ArrayList;

public class FragmentActivity extends Activity {
    FragmentManager fm = new FragmentManager(this, null);
    LoaderManager lm;
    boolean keep;
    boolean retained;
    final SparseArray<Fragment> results = new SparseArray<>();
    final SparseArray<Fragment> permissions = new SparseArray<>();

    public FragmentManager getSupportFragmentManager() {
        return fm;
    }

    public LoaderManager getSupportLoaderManager() {
        if (lm == null) lm = new LoaderManager();
        return lm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object[] last = (Object[]) getLastNonConfigurationInstance();
        if (last != null) {
            fm = (FragmentManager) last[0];
            lm = (LoaderManager) last[1];
            retained = lm != null;
            fm.reattach(this);
        }
        fm.dispatch(1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fm.dispatch(2);
        fm.dispatch(3);
        if (retained) {
            retained = false;
            lm.redeliver();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fm.dispatch(4);
    }

    @Override
    protected void onPause() {
        fm.dispatch(3);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        fm.dispatch(2);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fm.save();
    }

    /**
     * This method can be overridden here and the stub has no
     * onRetainCustomNonConfigurationInstance, unlike the support library, where this method is
     * final and subclasses keep their own object through that hook.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        keep = true;
        return new Object[]{fm, lm};
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fm.destroy(keep);
        if (!keep && lm != null) lm.destroy();
    }

    @Override
    public void onBackPressed() {
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Looked up by the plain request code, as Fragment.startActivityForResult stores it here;
        // the support library instead reads the fragment's index from the code's upper 16 bits.
        Fragment f = results.get(requestCode);
        results.remove(requestCode);
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
        Fragment f = permissions.get(requestCode);
        permissions.remove(requestCode);
        if (f != null && f.isAdded()) f.onRequestPermissionsResult(requestCode, perms, grantResults);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        boolean show = super.onCreatePanelMenu(featureId, menu);
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            for (Fragment f : new ArrayList<>(fm.added)) {
                if (f.menu) {
                    f.onCreateOptionsMenu(menu, getMenuInflater());
                    show = true;
                }
            }
        }
        return show;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (super.onMenuItemSelected(featureId, item)) return true;
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            for (Fragment f : new ArrayList<>(fm.added)) {
                if (f.menu && f.onOptionsItemSelected(item)) return true;
            }
        }
        return false;
    }
}
