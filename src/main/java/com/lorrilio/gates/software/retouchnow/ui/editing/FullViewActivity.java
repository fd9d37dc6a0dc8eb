/*
 * Shows one image full screen from the "photo_url" extra, behind a transparent toolbar whose only
 * visible control is Up. The image loads through Universal Image Loader with the app's no-cache
 * display options. Pinch zoom and panning are attached only after the bitmap has finished loading.
 */
package com.lorrilio.gates.software.retouchnow.ui.editing;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.ui.BaseActivity;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FullViewActivity extends BaseActivity {

  public static final String TAG = FullViewActivity.class.getSimpleName();

  private  PhotoViewAttacher  photoViewAttacher;
  private ImageView imageView;
  private String url;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_full_view);
    url = getIntent().getStringExtra("photo_url");
    imageView = (ImageView)findViewById(R.id.image);
    Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
    // A zero alpha on the background drawable hides the bar itself while the Up icon stays drawn
    // over the photo.
    toolbar.getBackground().setAlpha(0);
    toolbar.setTitle("");
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("");
    showImage();
  }

  private void showImage() {
    ImageLoader.getInstance().displayImage(url, imageView, RetouchApp.displayOptionsWithNoCache, new SimpleImageLoadingListener() {
      @Override
      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
        // The attacher is created only in the completion callback, so it wraps the view once the
        // loaded bitmap is set; if loading fails, no attacher is ever made and the image stays
        // static.
        photoViewAttacher = new PhotoViewAttacher(imageView);
      }
    });
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Up goes through onBackPressed so it takes the same exit path as the hardware back key.
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onDestroy() {
    clear();

    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    clear();
    super.onBackPressed();
  }

  private void clear() {
    try {
      PhotoViewAttacher attacher = photoViewAttacher;
    } catch (Exception e) {
      FirebaseCrash.report(e);
    }
  }
}
