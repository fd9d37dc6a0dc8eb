/*
 * Shows a before/after comparison of a photo with a draggable vertical separator. onCreateView
 * starts ImageLoader loads of the after image into `left` and the before image into `right`, and a
 * one-shot latch opens when the before load ends. onResume waits on that latch off the main
 * thread, then posts back through `handler` to reveal the views and place the separator at the
 * saved fraction. Dragging turns the touch's raw X into a fraction of the before image's displayed
 * width, and makeTransparent redraws a copy of bitmapRight with everything right of that column
 * cleared. percentOfVisibleImg, previousXPosition and sepWidth carry the separator state between
 * the listener and the positioning methods.
 */
package com.lorrilio.gates.software.retouchnow.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.ui.custom.MovingSeparImageView;
import com.lorrilio.gates.software.retouchnow.utils.LLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class ResultFragment extends Fragment {
    private static final String TAG = ResultFragment.class.getSimpleName();

    protected FloatingActionButton fab;
    /**
     * Decoded before image from ImageLoader, never altered itself; makeTransparent copies it on
     * every call. Null until the load completes, and stays null if it fails.
     */
    private Bitmap bitmapRight;
    private ImageView left;
    private ImageView right;
    private MovingSeparImageView separ;
    private Handler handler = new Handler();
    /**
     * Screen X of the separator's center line; redrawSeparatorIcon reuses it to keep the icon in
     * place after its drawable is swapped.
     */
    private float previousXPosition = 0.f;
    /**
     * Fraction of the displayed before image left of the separator, 0 at its left edge; saved in
     * the instance state to restore the split.
     */
    protected float percentOfVisibleImg = 0.f;
    protected boolean isResult = true;

    private CountDownLatch downLatch;
    private ProgressBar progressBar;
    /**
     * At most one cleared copy is alive at a time, because makeTransparent recycles the previous
     * one before making the next.
     */
    private Bitmap transparentBitmap;
    /**
     * When false, the share button is gone at view creation and is not shown again when a drag
     * ends.
     */
    boolean fabVisible = true;

    /**
     * Attached to the separator view: a DOWN inside the icon starts a drag, later events move the
     * split, and UP ends it. Returning true for every event keeps the whole gesture coming to this
     * listener.
     */
    View.OnTouchListener touch = new View.OnTouchListener() {
        boolean isMovingSepIcon = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Displayed bounds of the before image as [left, top, width, height] in the
            // coordinates of `right`.
            final int[] dimens = getBitmapPositionInsideImageView(right);
            final int leftOffset = dimens[0];
            final int imageWidth = dimens[2];

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Cleared before the move block below runs, so the UP event itself never moves the
                // split.
                isMovingSepIcon = false;
                if (fabVisible) {
                    fab.show();
                }
                separ.setIcon(getActivity(), R.drawable.separator);
                if (onMove != null) {
                    onMove.move(false);
                }
                redrawSeparatorIcon();
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The hit test runs only at the start of a gesture: a square whose side is
                // sepWidth, with its top-left at the separator's position, checked against
                // coordinates local to the separator view.
                if (!isMovingSepIcon) {
                    final int sepIconTopOffset = (int) separ.getPositionY();
                    final int sepIconLeftOffset = (int) separ.getPositionX();

                    log("isMovingSepIcon y: " + sepIconTopOffset);
                    log("isMovingSepIcon y sel: " + (int) event.getY());
                    log("isMovingSepIcon x: " + sepIconLeftOffset);
                    log("isMovingSepIcon x sel: " + (int) event.getX());
                    int offset = sepWidth;
                    log("isMovingSepIcon offset x: " + offset);

                    Rect rect = new Rect(sepIconLeftOffset,
                            sepIconTopOffset,
                            sepIconLeftOffset + offset,
                            sepIconTopOffset + offset);

                    isMovingSepIcon = rect.contains((int) event.getX(), (int) event.getY());
                    log("isMovingSepIcon: " + isMovingSepIcon);
                }
                // A drag start hides the share button, shows the selected icon and tells the
                // listener; clearAnimation stops any animation on the separator.
                if (isMovingSepIcon) {
                    fab.hide();
                    separ.setIcon(getActivity(), R.drawable.separator_selected);
                    redrawSeparatorIcon();
                    if (onMove != null) {
                        onMove.move(true);
                    }
                    separ.clearAnimation();
                }
            }
            if (isMovingSepIcon) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);

                // Touches at or beyond either edge of the displayed image are consumed but
                // ignored, so xf below stays strictly between 0 and 1.
                if (event.getRawX() <= leftOffset || event.getRawX() >= leftOffset + imageWidth)
                    return true;

                previousXPosition = event.getRawX();

                // For example, with leftOffset 40, imageWidth 1000 and raw X 540, x is 500 and xf
                // 0.5; a 3000-pixel-wide bitmap gives x2 = 1500 as the cleared column, and the
                // icon's left edge goes to 540 minus half its width so it centers under the
                // finger.
                int x = (int) event.getRawX() - leftOffset;
                log("Image width= " + imageWidth);
                log("x= " + x);
                float xf = (float) x / (float) imageWidth;
                log("x%= " + xf);
                percentOfVisibleImg = xf;
                log("bitmapRight.getWidth()= " + bitmapRight.getWidth());
                int x2 = (int) (xf * bitmapRight.getWidth());
                log("x bitmapRight " + x2);
                log("bitmapRight.getWidth() " + bitmapRight.getWidth());
                makeTransparent(x2);
                setDividerPosition((int) event.getRawX() - (sepWidth / 2));
            }
            return true;
        }

    };

    public void setFabVisibility(boolean visibility) {
         fabVisible = visibility;
    }

    /**
     * Side of the square hit area and the icon's half-width offset, taken from the icon's
     * intrinsic height; 0 until redrawSeparatorIcon or setSeparatorOnStartPosition runs.
     */
    private int sepWidth;
    /**
     * Told true when a drag starts and false when the finger lifts; may be null.
     */
    private OnMove onMove;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so fields such as percentOfVisibleImg keep
        // their values while onCreateView rebuilds the views.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat("visible", percentOfVisibleImg);
        outState.putBoolean("fab_visible", fabVisible);
        outState.putBoolean("is_result", isResult);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            percentOfVisibleImg = savedInstanceState.getFloat("visible", 0.f);
            fabVisible = savedInstanceState.getBoolean("fab_visible");
            isResult = savedInstanceState.getBoolean("is_result");
        }

        // A new latch is made for each view. It opens when the before image finishes loading, in
        // onLoadingComplete with bitmapRight set, or when its load fails or is cancelled, leaving
        // bitmapRight null for the code waiting in onResume.
        downLatch = new CountDownLatch(1);
        View rootView = inflater.inflate(isResult ? R.layout.fragment_result_no_crop :
                R.layout.fragment_result, container, false);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fabShare);
        fab.setVisibility(fabVisible ? View.VISIBLE : View.GONE);
        separ = (MovingSeparImageView) rootView.findViewById(R.id.separator);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        // Only the progress bar shows at first; onResume reveals the images once the before image
        // has loaded.
        progressBar.setVisibility(View.VISIBLE);
        separ.setVisibility(View.GONE);

        left = (ImageView) rootView.findViewById(R.id.left_item);
        right = (ImageView) rootView.findViewById(R.id.right_itme);
        left.setVisibility(View.INVISIBLE);
        right.setVisibility(View.INVISIBLE);


        Bundle bundle = getArguments();

        if (bundle != null) {
            String urlAfter = bundle.getString("urlPhotoAfter");
            // With no after image only the before image is shown, and `left` being GONE makes
            // onResume skip waiting on the latch.
            if (urlAfter == null) {
                fab.setVisibility(View.GONE);
                separ.setVisibility(View.GONE);
                left.setVisibility(View.GONE);
            } else {
                setOnClickListener(new File(urlAfter.substring("file://".length())));
                ImageLoader.getInstance().displayImage(urlAfter, left, RetouchApp.displayOptions);
            }

            ImageLoader.getInstance().displayImage(bundle.getString("urlPhotoBefore"), right, RetouchApp.displayOptions,
                    new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    downLatch.countDown();
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Set before countDown, so the thread returning from await in onResume sees
                    // the bitmap.
                    bitmapRight = bitmap;
                    downLatch.countDown();
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    downLatch.countDown();
                }
            });

        } else {
            log("bunle null");
        }


        separ.setOnTouchListener(touch);
        return rootView;
    }

    /**
     * The share button sends the given file as an image/jpeg stream through a chooser.
     */
    protected void setOnClickListener(final File resultPhotoFile) {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(resultPhotoFile));
                ResultFragment.this.startActivity(Intent.createChooser(intent, "Share"));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LLog.d(TAG, "onResume");
        // await blocks, so it runs on a new thread; the view changes go through `handler`, bound
        // to the looper of the thread that created the fragment, after a further 150 ms.
        if (left.getVisibility() != View.GONE) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        downLatch.await();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                left.setVisibility(View.VISIBLE);
                                right.setVisibility(View.VISIBLE);
                                // Without the before image there is nothing to split.
                                if (bitmapRight != null) {
                                    setSeparatorOnStartPosition(percentOfVisibleImg);
                                }
                                progressBar.setVisibility(View.GONE);
                                LLog.d(TAG, "onResume booth visible2");
                            }
                        }, 150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            LLog.d(TAG, "onResume booth visible");
            // No after image, so the before image shows whole, with no wait and no separator.
            right.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Re-centers the icon vertically on the displayed before image and horizontally on
     * previousXPosition. For example, top 100, height 800 and a 64-pixel icon give y = 100 + 400 -
     * 32 = 468.
     */
    protected void redrawSeparatorIcon() {

        final Drawable drawable = separ.getIcon();

        final float sepHeight = drawable.getIntrinsicHeight();
        // The icon height is used for both dimensions of the separator
        sepWidth = drawable.getIntrinsicHeight();
        final int lTopOffset[] = getBitmapPositionInsideImageView(right);

        final float y = (lTopOffset[1] + lTopOffset[3] / 2) - sepHeight / 2;
        separ.setPositionY(y);
        setDividerPosition((int) previousXPosition - (sepWidth / 2));
    }

    /**
     * Needs bitmapRight to be non-null. With the default 0, the whole before copy is cleared and
     * the icon centers on the image's left edge; with 0.5 on a 1000-pixel display starting at 40,
     * the center is at 540, which also becomes previousXPosition.
     */
    protected void setSeparatorOnStartPosition(float _percent) {

        int x2 = (int) (_percent * bitmapRight.getWidth());

        final int leftDrawableStartOffset = 0;
        makeTransparent(x2);

        final Drawable drawable = separ.getIcon();

        final float sepHeight = drawable.getIntrinsicHeight();
        sepWidth = drawable.getIntrinsicHeight();

        final int lTopOffset[] = getBitmapPositionInsideImageView(right);

        float y = (lTopOffset[1] + lTopOffset[3] / 2) - sepHeight / 2;
        float x = (leftDrawableStartOffset + lTopOffset[0]) - (sepWidth / 2) + (lTopOffset[2] * _percent);

        separ.setPositionY(y);
        separ.setPositionX(x);
        separ.setVisibility(View.VISIBLE);
        separ.invalidate();
        previousXPosition = lTopOffset[2] * _percent + lTopOffset[0];
    }

    private void log(String s) {
        LLog.d("RESIZING", s);
    }

    public void setListener(OnMove onMove) {
        this.onMove = onMove;
    }

    public interface OnMove {
        void move(boolean move);
    }

    /**
     * Works on a fresh mutable copy, so each call starts from the full before image; a missing
     * bitmap or negative column leaves `right` unchanged.
     */
    private void makeTransparent(int x) {
        if (bitmapRight == null) {
            log("null!!!!!!!!");
            return;
        } else if (x < 0) return;
        log("resized!");
        if (transparentBitmap != null) {
            transparentBitmap.recycle();
            transparentBitmap = null;
        }
        transparentBitmap = bitmapRight.copy(Bitmap.Config.ARGB_8888, true);
        // A decoded photo is opaque and so is its copy; the cleared part must show what lies below.
        transparentBitmap.setHasAlpha(true);

        Canvas canvas = new Canvas(transparentBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));//set xfermode so we can control alpha channel
        paint.setAlpha(0);//on a scale of 0 to 255 determine the level of transparency
        paint.setColor(Color.TRANSPARENT);// made all transparent.

        // x to end of width of the image width and height, x passed in by width of selected img
        canvas.drawRect(x, 0f, bitmapRight.getWidth(), bitmapRight.getHeight(), paint);

        // A white line marks the seam at the cleared column; a default Paint draws it one pixel
        // wide.
        Paint paint2 = new Paint();
        paint2.setColor(Color.WHITE);
        canvas.drawLine(x, 0f, x, bitmapRight.getHeight(), paint2);

        right.setImageBitmap(transparentBitmap);
        right.invalidate();
    }

    /**
     * Sets the icon's left edge in separator-view coordinates and invalidates so it is redrawn
     * there.
     */
    private void setDividerPosition(int x) {
        separ.setPositionX(x);
        separ.invalidate();
    }

    /**
     * Retrieve the displayed bounds of the image in the image view.
     */
    public int[] getBitmapPositionInsideImageView(ImageView imgView) {
        float[] f = null;
        // Returns [left, top, width, height], all zeros with no view or drawable. For example, a
        // 3000 × 2000 drawable at scale 1/3 shows as 1000 × 667, and in a 1080 × 1600 view its
        // left is 40 and its top is 466.
        int[] result = new int[4];
        if (imgView == null || imgView.getDrawable() == null) {
            return result;
        }
        // Get image dimensions
        // Get image matrix values and place them in an array
        f = new float[9];
        imgView.getImageMatrix().getValues(f);
        // Extract the scale values using the constants (if aspect ratio maintained, scaleX == scaleY)
        final float scaleX = f[Matrix.MSCALE_X];
        final float scaleY = f[Matrix.MSCALE_Y];
        // Get the drawable (could also get the bitmap behind the drawable and getWidth/getHeight)
        final Drawable d = imgView.getDrawable();
        final int origW = d.getIntrinsicWidth();
        final int origH = d.getIntrinsicHeight();
        // Calculate the actual dimensions
        final int width = Math.round(origW * scaleX);
        final int height = Math.round(origH * scaleY);

        result[2] = width;
        result[3] = height;
        // Get image position
        // We assume that the image is centered into ImageView
        int imgViewW = imgView.getWidth();
        int imgViewH = imgView.getHeight();
        final int top = (imgViewH - height) / 2;
        final int left = (imgViewW - width) / 2;

        result[0] = left;
        result[1] = top;
        return result;
    }
}
