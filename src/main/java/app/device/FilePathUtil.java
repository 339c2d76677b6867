/*
 * Turns a content, file or document Uri into a filesystem path string, or null when none can be
 * found. getPath picks a branch by Uri type: document Uris are matched on their provider authority
 * and their document id is parsed, plain content Uris are looked up directly, and file Uris give
 * their own path. Every database lookup goes through queryDataColumn, which reads the data column
 * of the first matching row.
 */
package app.device;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public abstract class FilePathUtil {
    /**
     * Reads only the data column of the first row matching the selection, or returns null when the
     * cursor is null or empty. The finally block closes the cursor even when the query or column
     * lookup throws, and such an exception still reaches the caller.
     */
    public static String queryDataColumn(Context context, Uri imageUri, String where, String[] args) {
        String path = null;

        String[] colArr = new String[] { MediaStore.Images.Media.DATA };
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(imageUri, colArr, where, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                int colIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(colIdx);
            }
            return path;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public static boolean isExternalStorageDocument(Uri targetDocumentUri) {
        return "com.android.externalstorage.documents".equals(targetDocumentUri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri targetDocumentUri) {
        return "com.android.providers.downloads.documents".equals(targetDocumentUri.getAuthority());
    }

    public static boolean isMediaDocument(Uri targetDocumentUri) {
        return "com.android.providers.media.documents".equals(targetDocumentUri.getAuthority());
    }

    public static String getPath(Context ctx, Uri uri) {

        if (DocumentsContract.isDocumentUri(ctx, uri)) {
            if (isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // An id such as "primary:DCIM/a.jpg" splits into volume "primary" and relative
                // path "DCIM/a.jpg", giving the external storage directory plus "/DCIM/a.jpg". Any
                // other volume falls through to the final return null.
                String[] splits = docId.split(":");
                String typesStr = splits[0];

                if ("primary".equalsIgnoreCase(typesStr)) {
                    return Environment.getExternalStorageDirectory() + "/" + splits[1];
                }

            } else if (isDownloadsDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // A "raw:" id carries the path itself; any other non-numeric id gives null.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    return queryDataColumn(ctx, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (isMediaDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // An id like "image:37" gives type "image", which picks the external image table,
                // and row id "37", matched against _ID. Types other than image, video or audio
                // give null.
                String[] splits = docId.split(":");
                String typesStr = splits[0];
                Uri contentUri = null;
                if ("image".equals(typesStr)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(typesStr)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(typesStr)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri == null) {
                    return null;
                }
                return queryDataColumn(ctx, contentUri, MediaStore.Images.Media._ID + "=?", new String[] { splits[1] });
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryDataColumn(ctx, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }
}
