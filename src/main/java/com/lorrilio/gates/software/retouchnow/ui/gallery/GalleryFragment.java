/*
 * Shows the images of one album in a grid, or all external images when no album id is given. A
 * tapped image opens in EditPhotoActivity with a shared-element transition. The album id and name
 * arrive as arguments and are read in onCreate. The id is then packed into the loader bundle by
 * creteBundleForLoader and read back in createCursorLoader to build the MediaStore selection. The
 * grid has one more column than getColumnsCount reports, and items of view type 1 span a full row.
 */
package com.lorrilio.gates.software.retouchnow.ui.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.adapters.gallery.GalleryAdapter;
import com.lorrilio.gates.software.retouchnow.ui.MainActivity;
import com.lorrilio.gates.software.retouchnow.ui.editing.EditPhotoActivity;
import com.lorrilio.gates.software.retouchnow.utils.Utils;

public class GalleryFragment extends AbstractGalleyFragment {

    /**
     * Stays null when the fragment has no arguments; the loader then queries every image.
     */
    private String albumId;
    private String albumName;

    /**
     * The "key_album" and "name_album" keys must match the ones read in onCreate.
     */
    public static Fragment getFragment(String album, String nameAlbum) {
        Bundle data = new Bundle();
        data.putString("key_album", album);
        data.putString("name_album", nameAlbum);

        Fragment fragment = new GalleryFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            albumId = args.getString("key_album");
            albumName = args.getString("name_album");
        }
        setHasOptionsMenu(true);
    }

    @Override
    protected void setActionBar(View rootView) {
        final AppCompatActivity baseActivity = (AppCompatActivity) getActivity();
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.my_awesome_toolbar);
        // Unlike the title, the subtitle is applied later through a posted runnable.
        setSubtitle(toolbar);
        toolbar.setTitle(albumName);
        baseActivity.setSupportActionBar(toolbar);
        final ActionBar actionBar = baseActivity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, Utils.getStatusBarHeight(getContext()), 0, 0);
        }
        ((MainActivity) getActivity()).syncToggle();
    }

    protected void setSubtitle(Toolbar toolbar) {
        // isAdded is checked again inside the runnable because the fragment may be detached by the
        // time it runs; getString would fail on a detached fragment.
        if (isAdded()) {
            toolbar.post(() -> {
                if (isAdded()) {
                    toolbar.setSubtitle(getString(R.string.pick_image));
                }
            });
        }
    }

    @Override
    protected void onClick(int position, View holder) {
        // Here the item is a single image id string; launchFullView sends it as the _ID extra.
        final String item = (String) adapter.getItem(position);
        if (item != null) {
            launchFullView(item, holder);
        } else {
            Snackbar.make(content, R.string.somesing_went_wrong, Snackbar.LENGTH_SHORT).show();
        }
    }

    protected void launchFullView(String id, View holder) {
        Intent intent = new Intent(getActivity(), EditPhotoActivity.class);
        intent.putExtra(BaseColumns._ID, id);
        // The tapped holder view is passed as the shared element under the transition name
        // "main_image".
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), holder, "main_image").toBundle());
    }

    @Override
    protected Bundle creteBundleForLoader() {
        // Carries the album id read in onCreate; createCursorLoader reads it back under the same
        // key.
        final Bundle data = new Bundle();
        data.putString("key_album", albumId);
        return data;
    }

    @Override
    protected Loader<Cursor> createCursorLoader(Bundle args) {

        final String album = args.getString("key_album");
        final String selection;
        String[] selectionArgs = null;
        // A null or empty album means no filter. For album "123", the selection is "bucket_id ==
        // ?" with the argument "123" bound as a parameter, not pasted into the SQL.
        if (!TextUtils.isEmpty(album)) {
            selection = "bucket_id == ?";
            selectionArgs = new String[]{album};
        } else {
            selection = null;
        }

        final Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String projection[] = {
                BaseColumns._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DATE_TAKEN
        };
        // Sorted newest first by the date-taken column.
        return new CursorLoader(getActivity(), images, projection, selection, selectionArgs, "datetaken DESC");
    }

    @Override
    protected GalleryAdapter getAdapter() {
        return new GalleryAdapter(getActivity());
    }

    @Override
    protected void setLayoutManager(RecyclerView recyclerView) {

        // One column more than the album grid: for example, 3 from getColumnsCount gives a
        // 4-column grid.
        final int columnCount = getColumnsCount() + 1;
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columnCount) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 200;
            }
        };
        // Items of view type 1 take the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 4 columns, an item of view type 1 spans all 4 spans and every other item
                // spans 1.
                return 1 == adapter.getItemViewType(position) ? columnCount : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }
}
