/*
 * Base for gallery grids that list media through a cursor loader and offer a camera button.
 * Subclasses supply the action bar, adapter, layout manager, loader arguments and the loader
 * itself. Loader 0 feeds its cursor into the adapter once storage permissions are granted;
 * otherwise a request is made and loading resumes in onRequestPermissionsResult. The floating
 * button captures a photo into a temp file exposed through FileProvider, and the file's path
 * survives recreation through saved state. When the camera returns, the file, or on some devices
 * the newest MediaStore image, goes to launchEdit, which subclasses may override.
 */
package com.lorrilio.gates.software.retouchnow.ui.gallery;

import android.Manifest;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContentResolverCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v4.os.CancellationSignal;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.adapters.gallery.AbstractGalleryAdapter;
import com.lorrilio.gates.software.retouchnow.ui.editing.EditPhotoActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractGalleyFragment extends Fragment {
  private static final String TAG = GalleryFragment.class.getSimpleName();

  abstract void setActionBar(View view);


  protected View content;
  protected RecyclerView recycleView;
  protected AbstractGalleryAdapter adapter;

  /**
   * Bridges loader id 0 to the subclass: creation is delegated to createCursorLoader and each
   * finished cursor replaces the adapter's data.
   */
  private LoaderManager.LoaderCallbacks<Cursor> callbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      return createCursorLoader(args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
      adapter.setCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // If the process is recreated while the camera app is in front, this restores the output file
    // so onActivityResult can still find the captured photo.
    if (savedInstanceState != null) {
      String path = savedInstanceState.getString("photo_path");
      if (!TextUtils.isEmpty(path)) {
        imageFile = new File(path);
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (imageFile != null) {
      outState.putString("photo_path", imageFile.getPath());
    }
  }

  FloatingActionButton fab;

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_gallery, container, false);
    setActionBar(root);
    recycleView = (RecyclerView) root.findViewById(R.id.recycle_view);
    // Tells RecyclerView that adapter changes never resize the list itself, sparing a full
    // relayout on each data update.
    recycleView.setHasFixedSize(true);
    setLayoutManager(recycleView);
    content = root.findViewById(R.id.content);
    // A new adapter is made for every view creation and closed in onDestroyView, so it lives
    // exactly as long as the view.
    adapter = getAdapter();

    recycleView.setAdapter(adapter);

    adapter.setOnItemClickListener((position, view) -> onClick(position, view));
    fab = (FloatingActionButton) root.findViewById(R.id.fab);
    fab.setOnClickListener(view -> takePhoto());
    recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // The button hides while the grid is dragged or flinging and returns only once scrolling
        // settles.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          fab.show();
        } else {
          fab.hide();
        }
      }
    });

    // With permissions missing, loading is deferred until the user grants them and request code 2
    // comes back.
    if (checkPermission()) {
      startLoading();
    }
    return root;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if(adapter != null) {
      adapter.close();
    }
  }

  protected abstract void onClick(int position, View view);

  protected abstract AbstractGalleryAdapter getAdapter();

  protected abstract void setLayoutManager(RecyclerView root);

  protected void startLoading() {
    Bundle args = creteBundleForLoader();
    // restartLoader drops any earlier loader 0 along with its old arguments, and forceLoad asks
    // for a fresh query right away.
    getLoaderManager().restartLoader(0, args, callbacks).forceLoad();
  }

  protected  abstract Bundle creteBundleForLoader();

  private boolean checkPermission() {
    // Below Android 6.0 permissions are granted at install time, so this method simply returns
    // true there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ContextCompat
          .checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED ||
          ContextCompat
              .checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
              != PackageManager.PERMISSION_GRANTED) {

        // Request code 2 is the storage case in onRequestPermissionsResult; code 3 is the camera
        // case.
        requestPermissions(new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 2);
        return false;
      }
    }
    return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case 2: {
        // Only the first entry, read storage, is checked; the write result does not affect whether
        // loading starts.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          startLoading();
        }else {
          // -2 = indefinite duration
          Snackbar.make(content, R.string.allow_permission, Snackbar.LENGTH_INDEFINITE)
              .setAction("Allow", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Asking again sends a new request with code 2, so the result comes back through
                  // this same method.
                  checkPermission();
                }
              }).setActionTextColor(ContextCompat.getColor(getContext(), R.color.accent)).show();
        }
        break;
      }case 3 : {
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // takePhoto re-checks the camera permission, so after a grant it now goes straight to
          // the capture intent.
          takePhoto();
        }else {
          Snackbar.make(content, R.string.allow_permission, Snackbar.LENGTH_INDEFINITE)
                  .setAction("Allow", view -> takePhoto())
                  .setActionTextColor(ContextCompat.getColor(getContext(), R.color.accent)).show();
        }
        break;
        }
    }
  }

  private File imageFile;

  private File createImageFile() throws IOException {
    // The pattern keeps only the day and the seconds within the minute, so prefixes can repeat;
    // createTempFile appends its own unique part, which keeps each file distinct.
    String imageFileName = "CAM_" + new SimpleDateFormat("yyyyMMdd_ss").format(new Date()) + "_";
    File storageDir = getContext().getExternalCacheDir();
    // The external cache is null when shared storage is unavailable, so the app-private cache is
    // used instead.
    if(storageDir == null) {
      storageDir = getContext().getCacheDir();
    }
    File image = File.createTempFile(
        imageFileName,  /* prefix */
        ".jpg",         /* suffix */
        storageDir      /* directory */
    );
    return image;
  }

  private void takePhoto(){
    if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) ==  PackageManager.PERMISSION_GRANTED) {
      Bundle params = new Bundle();
      FirebaseAnalytics.getInstance(getContext()).logEvent("take_photo", params);
      launchCameraIntent();
    }else {
      requestPermissions(new String[]{
        Manifest.permission.CAMERA
      }, 3);
    }
  }


  public void launchCameraIntent() {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // Ensure that there's a camera activity to handle the intent
    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
      // Cleared first, so a failed file creation leaves it null and no camera is launched.
      imageFile = null;
      try {
        imageFile = createImageFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
      if (imageFile != null) {
        setPermissionForIntent(intent, getContext(), imageFile);
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
          // Launched from the activity, not the fragment, so the request code is not
          // fragment-scoped and the host activity must forward the result to this fragment. A
          // separate code marks devices whose manufacturer matches, so their result gets the extra
          // checks below.
          getActivity().startActivityForResult(intent, REQUEST_TAKE_CAMERA_SAMSUNG);
        } else {
          getActivity().startActivityForResult(intent, REQUEST_TAKE_CAMERA);
        }
      }
    }
  }


  /**
   * Writes the FileProvider URI into EXTRA_OUTPUT and lets the camera app write to it. From API 21
   * the write flag alone is enough. On API 16 to 20 the URI is also set as ClipData so the flags
   * cover it. On older versions every activity that can handle the intent gets an explicit grant.
   * The authority is the package name plus ".provider".
   */
  public static void setPermissionForIntent(Intent intent, Context context, File file) {
    Uri fileUri = FileProvider.getUriForFile(context,
        context.getPackageName() + ".provider",
        file);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      intent.setClipData(ClipData.newUri(context.getContentResolver(), "Photo", fileUri));
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    } else {
      for (ResolveInfo resolveInfo : context.getPackageManager()
          .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
        context.grantUriPermission(resolveInfo.activityInfo.packageName, fileUri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      }
    }
  }

  private static final int REQUEST_TAKE_CAMERA = 0x01;
  private static final int REQUEST_TAKE_CAMERA_SAMSUNG = 0x04;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // On the standard path a successful result is trusted to have filled the file, which is then
    // handed to the editor.
    if (requestCode == REQUEST_TAKE_CAMERA && resultCode == getActivity().RESULT_OK) {
      if (imageFile != null) {
        Uri uri = Uri.fromFile(imageFile);
        launchEdit(uri);
        imageFile = null;
      }
      imageFile = null;
    } else if (requestCode == REQUEST_TAKE_CAMERA_SAMSUNG && resultCode == getActivity().RESULT_OK) {
      if (imageFile != null) {
        // A zero-length file means the camera reported success without writing to the given
        // output, so the newest image in the media store is used instead.
        if (imageFile.length() > 0) {
          launchEdit(Uri.fromFile(imageFile));
        } else {
          onDataNullSamsung();
        }
      } else {
        onDataNullSamsung();
      }
    }
    // Cleared after every result, including cancellations and unrelated request codes, so a later
    // result can never reuse a stale capture file.
    imageFile = null;
  }

  /**
   * Fallback that sorts external images by _ID descending and opens the first row's DATA path. If
   * there are no rows or the path is empty, nothing is opened.
   */
  private void onDataNullSamsung() {
    ContentResolver contentResolver = getActivity().getContentResolver();
    String[] columns = new String[]{
        MediaStore.Images.ImageColumns._ID, // 0
        MediaStore.Images.ImageColumns.DATA, // 1
    };
    String where = null;
    String orderBy = MediaStore.Images.ImageColumns._ID + " DESC";
    String data = "";
    Cursor cursor = ContentResolverCompat
        .query(contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, where, null,
            orderBy, new CancellationSignal());
    try {
      if (cursor.moveToFirst()) {
        data = cursor.getString(cursor
            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    if (!TextUtils.isEmpty(data)) {
      // DATA is a plain file path.
      launchEdit(Uri.fromFile(new File(data)));
    }
  }

  /**
   * The default opens EditPhotoActivity; subclasses can send the photo elsewhere.
   */
  protected void launchEdit(Uri uri) {
    startActivity(EditPhotoActivity.getIntent(getContext(), uri));
  }


  protected abstract Loader<Cursor> createCursorLoader(Bundle args);


  /**
   * Divides the screen width by the column dimension, both in pixels, and rounds the result. For
   * example, a width of 1080 px and a dimension of 400 px gives 2.7, which rounds to 3 columns. A
   * screen narrower than half the dimension rounds to 0.
   */
  protected int getColumnsCount() {
    float columnSize = getResources().getDimension(R.dimen.gallery_height);
    Display display = getActivity().getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);
    float widthDP = outMetrics.widthPixels ;
    return Math.round(widthDP / columnSize);
  }
}
