package com.belsanex.base.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/** File helpers: cache clearing and sizing, the compressed-image target, uri to path. */
public final class FileUtil {

    private static final String COMPRESS_IMAGE_NAME = "compress_image.jpg";

    private FileUtil() {
    }

    /** Deletes everything inside dir; dir itself is kept. */
    public static void clear(File dir) {
        if (dir == null || !dir.exists()) return;
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            delete(child);
        }
    }

    private static void delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        file.delete();
    }

    /** Total bytes of the file or of all files below the directory; 0 for null or missing. */
    public static long size(String path) {
        if (path == null) return 0;
        return size(new File(path));
    }

    private static long size(File file) {
        if (!file.exists()) return 0;
        if (file.isFile()) return file.length();
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += size(child);
            }
        }
        return total;
    }

    /** The one file compressed images are written to, in the app's cache dir. */
    public static File getCompressImageFile(Activity activity) {
        return new File(activity.getCacheDir(), COMPRESS_IMAGE_NAME);
    }

    /** File path for a file:// or content:// uri (the crop result); null when it has none. */
    public static String getPathFromUri(Activity activity, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) && activity != null) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) return cursor.getString(index);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return null;
    }

    public static String getPath(Activity activity, Uri uri) {
        return getPathFromUri(activity, uri);
    }
}
