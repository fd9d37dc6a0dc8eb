// Stand-in for the support library's ContentResolverCompat.
package android.support.v4.content;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

public class ContentResolverCompat {
    // query with a cancellation signal
    public static Cursor query(ContentResolver resolver, Uri uri, String[] projection, String selection,
                           String[] selectionArgs, String sortOrder, android.support.v4.os.CancellationSignal signal) {
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder,
                signal == null ? null : (CancellationSignal) signal.getCancellationSignalObject());
    }
}
