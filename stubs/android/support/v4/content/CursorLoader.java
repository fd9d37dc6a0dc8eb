// Stand-in for the support library's CursorLoader.
package android.support.v4.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class CursorLoader extends Loader<Cursor> {
    private final Context context;
    private final Uri uri;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;

    public CursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        this.context = context.getApplicationContext();
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    @Override
    protected Cursor loadInBackground() {
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) cursor.getCount();
        return cursor;
    }

    @Override
    protected void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) cursor.close();
    }
}
