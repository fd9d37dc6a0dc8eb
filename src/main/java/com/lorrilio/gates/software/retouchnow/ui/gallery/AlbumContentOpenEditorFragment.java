/*
 * A gallery variant in which picking an image opens the Adobe image editor instead of the full
 * view. A tap passes the photo's id to launchFullView, which runs loader 1 to look up that row's
 * file path in MediaStore and then launches the editor. Camera captures reach the same editor
 * through the launchEdit override. The editor's result, request code 82, is handled in a runnable
 * posted to a handler, which shows a snackbar when the image was changed.
 */
package com.lorrilio.gates.software.retouchnow.ui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.filters.ToolsFactory;
import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.utils.LLog;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AlbumContentOpenEditorFragment extends GalleryFragment {

  private static final String TAG = AlbumContentOpenEditorFragment.class.getSimpleName();
  /**
   * Bound to the looper of the thread that constructs the fragment; onActivityResult posts its
   * handling here.
   */
  Handler handler = new Handler();

  public static Fragment getFragment(String key, String name) {
    Bundle args = new Bundle();
    args.putString("key_album", key);
    args.putString("name_album", name);
    Fragment fragment = new AlbumContentOpenEditorFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected void setSubtitle(Toolbar normalActionBar) {
    if(isAdded() && getActivity() != null) {
      normalActionBar.post(() -> {
        // Checked again inside the posted runnable because the fragment may have been detached
        // between posting and running.
        if (isAdded() && getActivity() != null) {
          normalActionBar.setSubtitle(getString(R.string.pick_image_for_editor));
        }
      });
    }
  }


  @Override
  protected void launchEdit(Uri uri) {
    launchPhotoEditor(uri);
  }

  private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks =
      new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

          Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
          String[] projection = {
              MediaStore.Images.Media._ID,
              MediaStore.Images.Media.DATA
          };

          // SQLite accepts "==" as equality, and the id travels as a bound argument rather than as
          // part of the SQL text.
          String selection = MediaStore.Images.Media._ID + " == ?";

          // The value stored by launchFullView under this key is the one matched against _ID.
          final String selectedId = args.getString("selected_photo_id");
          String[] selectionArgs = new String[] { selectedId };
          return new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
          try {
            // An empty cursor means no row has that id, so no editor is opened.
            if(data.moveToFirst()) {
              LLog.d(TAG, "onLoadFinished");
              String path = data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA));
              // DATA holds a file-system path, so prefixing it makes a file URI for the editor.
              Uri imageUri = Uri.parse("file://" + path);
              launchPhotoEditor(imageUri);

            }
          } finally {
            if (data != null) {
              data.close();
            }
          }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
      };

  @Override
  protected void launchFullView(String fullUrl, View view) {
    Bundle bundle = new Bundle(1);
    bundle.putString("selected_photo_id", fullUrl);
    // Id 0 is the gallery's own loader.
    getLoaderManager().restartLoader(1, bundle, loaderCallbacks).forceLoad();
  }



  private void launchPhotoEditor(Uri imgURI) {
    Bundle params = new Bundle();
    FirebaseAnalytics.getInstance(getContext()).logEvent("open_free_editor_click", params);

    // Limits the editor to the listed tools; any tool not listed is not offered.
    Intent aviaryIntent = new AdobeImageIntent.Builder(getContext())
        .setData(imgURI)
        .withToolList(new ToolsFactory.Tools[]{
            ToolsFactory.Tools.ENHANCE,
            ToolsFactory.Tools.EFFECTS,
            ToolsFactory.Tools.FOCUS,
            ToolsFactory.Tools.BLUR,
            ToolsFactory.Tools.VIGNETTE,
            ToolsFactory.Tools.SHARPNESS,
            ToolsFactory.Tools.BLEMISH,
            ToolsFactory.Tools.SPLASH,
            ToolsFactory.Tools.DRAW,

            ToolsFactory.Tools.ADJUST,

            ToolsFactory.Tools.ORIENTATION,
            ToolsFactory.Tools.PERSPECTIVE,
            ToolsFactory.Tools.CROP,


            ToolsFactory.Tools.TEXT,

            ToolsFactory.Tools.REDEYE,
            ToolsFactory.Tools.WHITEN
        })
        .build();
    // Started from the activity, so code 82 reaches this fragment only if the host activity
    // forwards its results.
    getActivity().startActivityForResult(aviaryIntent, 82);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    // requestCode, resultCode and data are read later, inside the posted runnable, while super
    // below runs at once.
    handler.post(new Runnable() {
      @Override
      public void run() {

        if(resultCode == Activity.RESULT_OK) {
          switch (requestCode) {
            case 82:
              Bundle extras = data.getExtras();
              if (null != extras) {

                // image has been changed by the user?
                boolean changed = extras.getBoolean("bitmap-changed");
                // The editor reports in "bitmap-changed" whether the user modified the image; only
                // then is the event logged and the snackbar shown.
                if(changed) {
                  Bundle params = new Bundle();
                  FirebaseAnalytics.getInstance(getContext()).logEvent("free_editor_photo_changed", params);
                  // A duration of 0 is Snackbar.LENGTH_LONG; the message names the standard
                  // Pictures directory.
                  Snackbar
                          .make(content, getString(R.string.file_saved,Environment.DIRECTORY_PICTURES), 0)
                          .show();
                }
              }
              break;
          }
        }

      }
    });

    // Every result also goes to the superclass, so camera request codes keep their base handling
    // alongside the editor case.
    super.onActivityResult(requestCode, resultCode, data);
  }
}
