// Stand-in for the support library's ContentResolverCompat (renamed `b` in this build).
package android.support.v4.content;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

public class b {
    // query with a cancellation signal
    public static Cursor a(ContentResolver resolver, Uri uri, String[] projection, String selection,
                           String[] selectionArgs, String sortOrder, android.support.v4.os.b signal) {
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder,
                signal == null ? null : (CancellationSignal) signal.getCancellationSignalObject());
    }
}
