/*
 * Lists the device's image albums in a grid, one entry per MediaStore bucket, and passes a tapped
 * album to MainActivity.showAlbumContent. The overridden hooks supply the toolbar, the grid
 * layout, the loader query, the adapter and the click handler. A "launch_editor" argument switches
 * the fragment into photo-editor mode. That mode hides the fab, changes the toolbar title and is
 * forwarded with every album choice.
 */
package com.lorrilio.gates.software.retouchnow.ui.gallery;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.adapters.gallery.AbstractGalleryAdapter;
import com.lorrilio.gates.software.retouchnow.adapters.gallery.AlbumAdapter;
import com.lorrilio.gates.software.retouchnow.ui.MainActivity;
import com.lorrilio.gates.software.retouchnow.ui.custom.GridSpacingItemDecoration;
import com.lorrilio.gates.software.retouchnow.utils.Utils;

public class AlbumsFragment extends AbstractGalleyFragment {

    /**
     * True only when the fragment was built by getPhotoEditorFragment; getFragment leaves it
     * false.
     */
    private boolean openPhotoEditor;

    public static Fragment getFragment() {
        return new AlbumsFragment();
    }

    public static Fragment getPhotoEditorFragment() {
        // The Bundle is sized for its single "launch_editor" entry.
        Bundle args = new Bundle(1);
        args.putBoolean("launch_editor", true);

        Fragment fragment = new AlbumsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The flag is read before super.onCreateView, so it already holds its value while the
        // inherited view setup runs.
        Bundle args = getArguments();
        if (args != null) {
            openPhotoEditor = args.getBoolean("launch_editor");
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (openPhotoEditor) {
            // The fab is hidden only after super.onCreateView has built the view.
            fab.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    protected void setActionBar(View rootView) {
        final AppCompatActivity baseActivity = (AppCompatActivity) getActivity();
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.my_awesome_toolbar);
        // The subtitle is set in a posted runnable, and the attachment check is repeated inside it
        // because the fragment can be detached before the runnable runs.
        if (isAdded() && getActivity() != null) {
            toolbar.post(() -> {
                if (isAdded() && getActivity() != null) {
                    toolbar.setSubtitle(R.string.select_album);
                }
            });
        }
        // Editor mode and retouch mode differ only in this title and in the hidden fab.
        toolbar.setTitle(openPhotoEditor ? R.string.free_photo_editor : R.string.order_retouch);
        baseActivity.setSupportActionBar(toolbar);
        final ActionBar actionBar = baseActivity.getSupportActionBar();
        // getSupportActionBar is not null-checked here, because setSupportActionBar was called on
        // the line before.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // On KitKat and later the toolbar gets top padding equal to the status bar height, so its
        // content starts below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, Utils.getStatusBarHeight(getContext()), 0, 0);
        }
        ((MainActivity) getActivity()).syncToggle();
    }

    @Override
    protected void setLayoutManager(RecyclerView recyclerView) {

        // The same column count is given to the layout manager and to the spacing decoration, so
        // the gaps line up with the columns.
        int columnsCount = getColumnsCount();
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columnsCount) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Lays out 200 extra pixels beyond the visible area, so upcoming rows are bound
                // before scrolling reaches them.
                return 200;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        int margin = (int) getResources().getDimension(R.dimen.margin_gallery);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(columnsCount, margin, false));
    }

    @Override
    protected void onClick(int position, View holder) {

        // Each album item is a String array whose first two entries go to showAlbumContent. A null
        // item shows an error snackbar instead.
        final String[] item = (String[]) adapter.getItem(position);
        if (item != null) {
            ((MainActivity) getActivity()).showAlbumContent(item[0], item[1], openPhotoEditor);
        } else {
            Snackbar.make(content, R.string.somesing_went_wrong, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    protected Bundle creteBundleForLoader() {
        // The album query takes no parameters, so no loader arguments are needed.
        return null;
    }

    @Override
    protected Loader<Cursor> createCursorLoader(Bundle args) {

        final String[] projection = {
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID
        };

        // The provider puts the selection in parentheses, so the query ends as WHERE (1) GROUP BY
        // 1,(2). The sort order MAX(datetaken) DESC puts the album with the most recent photo
        // first.
        final Uri media_contents = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The selection smuggles a GROUP BY into the query so each bucket is returned once
        return new CursorLoader(getActivity(), media_contents, projection, "1) GROUP BY 1,(2", null, "MAX(datetaken) DESC");
    }

    @Override
    protected AbstractGalleryAdapter getAdapter() {
        return new AlbumAdapter(getActivity());
    }
}
