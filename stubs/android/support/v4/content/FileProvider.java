// Stand-in for the support library's FileProvider: serves files under the roots named in the
// android.support.FILE_PROVIDER_PATHS meta-data xml as content://<authority>/<root name>/<path> uris.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {
    private String authority;

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonical(file).getPath();
        Map.Entry<String, File> best = null;
        for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
            String rootPath = root.getValue().getPath();
            if ((path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/"))
                    && (best == null || rootPath.length() > best.getValue().getPath().length())) {
                best = root;
            }
        }
        if (best == null) throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        String rest = path.substring(best.getValue().getPath().length());
        if (rest.startsWith("/")) rest = rest.substring(1);
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(best.getKey()) + "/" + Uri.encode(rest, "/")).build();
    }

    // Read each time (not kept in a static): under Robolectric every test is a new phone with new directories.
    private static Map<String, File> roots(Context context, String authority) {
        Map<String, File> roots = new LinkedHashMap<>();
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        try (XmlResourceParser xml = info.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS")) {
            int type;
            while ((type = xml.next()) != XmlResourceParser.END_DOCUMENT) {
                if (type != XmlResourceParser.START_TAG) continue;
                File base = null;
                if ("external-path".equals(xml.getName())) base = Environment.getExternalStorageDirectory();
                else if ("external-cache-path".equals(xml.getName())) base = context.getExternalCacheDir();
                else if ("cache-path".equals(xml.getName())) base = context.getCacheDir();
                if (base != null) {
                    String sub = xml.getAttributeValue(null, "path");
                    roots.put(xml.getAttributeValue(null, "name"), canonical(sub == null ? base : new File(base, sub)));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to read the paths of " + authority, e);
        }
        return roots;
    }

    private static File canonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private File file(Uri uri) {
        String path = uri.getEncodedPath().substring(1);
        int slash = path.indexOf('/');
        File root = roots(getContext(), authority).get(Uri.decode(path.substring(0, slash)));
        File file = canonical(new File(root, Uri.decode(path.substring(slash + 1))));
        if (root == null || !file.getPath().startsWith(root.getPath())) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return file;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        authority = info.authority.split(";")[0];
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = file(uri);
        if (projection == null) projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        Object[] row = new Object[projection.length];
        for (int k = 0; k < projection.length; k++) {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[k])) row[k] = file.getName();
            else if (OpenableColumns.SIZE.equals(projection[k])) row[k] = file.length();
        }
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = file(uri).getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return file(uri).delete() ? 1 : 0;
    }
}
