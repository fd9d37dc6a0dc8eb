/*
 * Loads gallery thumbnails into ImageViews off the main thread and keeps the decoded bitmaps in a
 * memory cache sized in kilobytes. loadBitmap serves a cached bitmap at once; otherwise it starts
 * a BitmapWorkerTask and puts an AsyncDrawable holding that task into the view. The view's current
 * drawable is what connects a view to its pending task. A recycled view asking for a different
 * image cancels the old task, and a finishing task shows its bitmap only if the view still holds
 * that task's drawable. getThumbnail reads the file path, rotates the media store thumbnail by its
 * EXIF orientation, and the task caches the result under the image ID as a string.
 */
package com.lorrilio.gates.software.retouchnow.adapters.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class LoadImageUtil {
    private LruCache<String, Bitmap> mMemoryCache;
    private ContentResolver contentResolver;

    public static LoadImageUtil create(ContentResolver contentResolver) {
        return new LoadImageUtil(contentResolver);
    }

    private LoadImageUtil(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;

        // Maximum heap size available to the app, in kilobytes.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/4th of the available memory for this memory cache.
        final int cacheSize = memClass / 4;

        // Entries are weighed in kilobytes to match the budget: a 512x384 bitmap at 4 bytes per
        // pixel costs 768 KB, so about 85 of them fit in 65536 KB.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Cache keys are the ID as a decimal string, the same form the worker task uses when it stores
     * a result.
     */
    public void loadBitmap(Long imageId, ImageView imageView) {

        final Bitmap bitmap = getBitmapFromMemCache(String.valueOf(imageId));
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (cancelPotentialWork(imageId, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(task);
            // The transparent placeholder goes into the view before the task runs. Later lookups
            // and onPostExecute find the task through it, and it also hides a stale image from a
            // recycled row.
            imageView.setImageDrawable(asyncDrawable);
            task.execute(imageId);
        }
    }

    static class AsyncDrawable extends ColorDrawable {
        /**
         * A weak reference keeps the drawable from holding a finished or abandoned task in memory.
         */
        private final WeakReference<BitmapWorkerTask> bitmapDownloaderTaskReference;

        public AsyncDrawable(BitmapWorkerTask bitmapWorkerTask) {
            super(Color.TRANSPARENT);
            bitmapDownloaderTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }

    /**
     * Returns null for a null view or for any drawable that is not an AsyncDrawable, for example
     * once a real bitmap has been set.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    public static boolean cancelPotentialWork(long imageId, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final long bitmapData = bitmapWorkerTask.data;
            // data is still 0 until doInBackground starts, so a queued task cannot be matched to
            // an image and is cancelled. A running task for a different image is cancelled too;
            // one for the same image is kept.
            if (bitmapData == 0 || bitmapData != imageId) {
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress.
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    class BitmapWorkerTask extends AsyncTask<Long, Void, Bitmap> {
        /**
         * Set on the background thread when the work begins. cancelPotentialWork compares it to
         * tell which image the task is loading.
         */
        private long        data              = 0;
        /**
         * Held weakly so that a task outliving its screen does not keep the view alive.
         */
        private final WeakReference<ImageView> imageViewReference;

        BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Long... params) {
            data = params[0];
            Bitmap bitmap = getThumbnail(contentResolver, data);
            // The result is cached even if the view no longer wants it, so a later request for the
            // same image is served from memory.
            addBitmapToMemoryCache(String.valueOf(data), bitmap);

            return bitmap;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Also stops a thumbnail request still pending in the media store for this ID.
            MediaStore.Images.Thumbnails.cancelThumbnailRequest(contentResolver, data);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task's result is dropped here because the view has moved on to another
            // image.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
                // Setting the bitmap only when the view still holds this task stops an older load
                // from overwriting a newer image in a recycled view.
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    public boolean addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // A null bitmap is never stored, and an existing entry for the key is kept rather than
        // replaced.
        if (bitmap != null && getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
            return true;
        }
        return false;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Returns null when no media row matches the ID, or when the media store has no thumbnail for
     * it.
     */
    public static Bitmap getThumbnail(ContentResolver resolver, long id) {
        Bitmap bitmap;
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media.DATA},
                MediaStore.Images.Media._ID + "=?", new String[] {String.valueOf(id)}, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String path = cursor.getString(0);
            cursor.close();
            // Stays 0 when the path is null, the EXIF data cannot be read, or the tag is any value
            // other than the three rotations. In those cases the thumbnail is returned unrotated.
            int orientation = 0;
            if (path != null) {
                try {
                    ExifInterface exif = new ExifInterface(path);
                    int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    switch (rotation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            orientation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            orientation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            orientation = 270;
                            break;
                    }
                } catch (IOException e) {
                    // Ignore.
                }
            }
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);

            if (bitmap != null && orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(orientation);
                // Rotation swaps width and height for 90 and 270 degrees, so a 512x384 thumbnail
                // becomes 384x512, and filtering smooths the resampled pixels.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
            bitmap = null;
        }

        return bitmap;
    }
}
