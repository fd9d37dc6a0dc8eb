// Stand-in for the phone's media provider (authority "media"): MediaStore image rows in SQLite over
// real image files. The host registers it and inserts a row (at least _data) per image file.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Every insert and query goes to the one images table whatever the URI, unlike the platform media
 * provider, which routes each URI to its own media table.
 */
public class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = getContext().openOrCreateDatabase("media.db", 0, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, _size INTEGER, bucket_id INTEGER,"
                + " bucket_display_name TEXT, datetaken INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " orientation INTEGER DEFAULT 0, width INTEGER, height INTEGER)");
        return true;
    }

    // Columns not given are filled from the file, as the media scanner would.
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File file = new File(values.getAsString("_data"));
        String name = file.getName();
        String parent = file.getParent() == null ? "" : file.getParent();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
        putIfAbsent(values, "_display_name", name);
        putIfAbsent(values, "title", dot < 0 ? name : name.substring(0, dot));
        putIfAbsent(values, "mime_type", "image/" + (ext.equals("jpg") ? "jpeg" : ext));
        putIfAbsent(values, "_size", file.length());
        putIfAbsent(values, "bucket_id", parent.toLowerCase().hashCode());
        putIfAbsent(values, "bucket_display_name", new File(parent).getName());
        putIfAbsent(values, "datetaken", file.lastModified());
        putIfAbsent(values, "date_added", System.currentTimeMillis() / 1000);
        putIfAbsent(values, "date_modified", file.lastModified() / 1000);
        long id = db.insert("images", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    private static void putIfAbsent(ContentValues values, String key, Object value) {
        if (!values.containsKey(key)) {
            values.put(key, String.valueOf(value));
        }
    }

    // Built as plain SQL so a selection like "1) GROUP BY 1,(2" works as on the phone.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(",", projection)) + " FROM images"
                + (TextUtils.isEmpty(selection) ? "" : " WHERE (" + selection + ")")
                + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
        Cursor cursor = db.rawQuery(sql, args);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    // ContentResolver.loadThumbnail (behind MediaStore.Images.Thumbnails.getThumbnail) reads
    // .../images/media/<id> here; the image file itself is served and decoded down to size.
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        return new AssetFileDescriptor(openFile(uri, "r"), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        try (Cursor c = db.rawQuery("SELECT _data FROM images WHERE _id=?", new String[]{uri.getLastPathSegment()})) {
            if (c.moveToFirst()) {
                path = c.getString(0);
            }
        }
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, whereas the platform media provider reports the MIME type of
        // the item or directory.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Deletes nothing and reports zero rows, whereas the platform media provider removes the
        // matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Changes nothing and reports zero rows, whereas the platform media provider updates the
        // matching rows.
        return 0;
    }
}
