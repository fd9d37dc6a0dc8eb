/*
 * Shows one row per photo album, read from a media cursor held by the shared gallery base class.
 * Each bind moves the cursor to the row, takes an image ID for the cover thumbnail and the bucket
 * name, and runs a separate count query for that bucket. getItem and getItemFromCursor also depend
 * on moving the cursor first, because they read whatever row it currently points at.
 */
package com.lorrilio.gates.software.retouchnow.adapters.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lorrilio.gates.software.retouchnow.R;

public class AlbumAdapter
        extends AbstractGalleryAdapter {

    public AlbumAdapter(Context context) {
        super(context);
        // Stable IDs let RecyclerView match rows across data changes by their image _ID from
        // getItemId.
        setHasStableIds(true);

    }

    @Override
    protected Object getItemFromCursor() {
        // Reads the bucket of the cursor's current row, so it is only meaningful right after
        // moveToPosition.
        return cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.album_list_item;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToPosition(position)) {
                // The image's _ID identifies the cover thumbnail loaded below.
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
                long imageId = cursor.getLong(columnIndex);
                columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                String albumName;
                // Without the display-name column the row keeps only its thumbnail and skips the
                // title and photo count.
                if (columnIndex != -1) {
                    albumName = cursor.getString(columnIndex);
                    holder.text.setText(albumName);
                    String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
                    // An aggregate projection makes the provider return one row whose first column
                    // is the number of images in the bucket.
                    String[] projection = new String[] {"count(_id)"};
                    String selection = "bucket_id == ?";
                    String[] args = {bucketId};

                    ContentResolver resolver = context.getContentResolver();
                    Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, args, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int count = cursor.getInt(0);
                        // The singular is chosen only for exactly one image. For example, 1 gives
                        // "1 Photo" and 3 gives "3 Photos".
                        String countTxt = String.format(count == 1 ? "%d Photo" : "%d Photos", count);
                        holder.count.setText(countTxt);
                        cursor.close();
                    }
                }

                imageUtil.loadBitmap(imageId, holder.imageView);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Falls back to 0 when the cursor is missing, closed or has no such position.
        long id = 0;

        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToPosition(position)) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
                id = cursor.getLong(columnIndex);
            }
        }
        return id;
    }

    @Override
    public Object getItem(int position) {
        // Returns a pair of bucket ID and album name, or null if the row cannot be read.
        String[] model = null;

        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToPosition(position)) {
                String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                model = new String[] {(String) getItemFromCursor(), albumName};
            }
        }
        return model;
    }
}
