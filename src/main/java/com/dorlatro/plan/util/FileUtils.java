package com.dorlatro.plan.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Set once at class load. It stays null when the parent directory is missing or cannot be
     * listed, and is an empty array when external storage itself is missing.
     */
    private static File[] siblingFiles;

    static {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (externalStorageDirectory != null && externalStorageDirectory.exists()) {
            String sibling = externalStorageDirectory.getParent();
            File siblingDir = new File(sibling);
            if (siblingDir.exists()) {
                siblingFiles = siblingDir.listFiles();
            }
        } else {
            siblingFiles = new File[0];
        }

    }

    /**
     * Content URIs use the document-aware lookup on API 19+ and a plain _data query below that.
     * File URIs return their path, and any other scheme returns null. uri must not be null.
     */
    public static String getPath(Context context, Uri uri) {
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                path = getDocumentPath(context, uri);
            } else {
                path = getDataPath(context, uri);
            }
        } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * Queries only the _data column and reads it from the first row. It returns null when there is
     * no cursor, no row, or an exception such as a missing column, which is logged. The cursor is
     * closed in every case.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String path = null;
        final String[] projection = {
                Media.DATA
        };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                path = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            Log.e("查询文件路径错误", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Returns null for an empty or nonexistent path or on a read error; otherwise it decodes the
     * bytes as UTF-8. The buffer is sized by available() and filled with one read call.
     */
    public static String readTextFile(String filePath) {
        FileInputStream stream = null;
        String value = null;
        if (!TextUtils.isEmpty(filePath) && fileExists(filePath)) {
            try {
                stream = new FileInputStream(filePath);
                byte[] bytes = new byte[stream.available()];
                stream.read(bytes);
                value = new String(bytes, "UTF-8");
            } catch (Exception e) {
                Log.e("读取文件错误", e.toString());
            } finally {
                closeQuietly(stream);
            }
        }
        return value;
    }

    /**
     * Accepts null and swallows the IOException from close.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Does nothing when either argument is null. Otherwise it replaces the file's content, since
     * the stream opens without append, and logs write or close errors instead of throwing.
     */
    public static void writeBytes(String filePath, byte[] bytes) {
        FileOutputStream stream = null;
        if (filePath != null && bytes != null) {
            try {
                stream = new FileOutputStream(filePath);
                stream.write(bytes);
            } catch (Exception e) {
                Log.e("写入文件错误", e.toString());
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Log.e("关闭文件流异常", e.toString());
                    }
                }
            }
        }
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Document URIs are dispatched by provider authority. A non-document content URI is queried
     * directly, and a file URI yields its own path.
     */
    private static String getDocumentPath(Context context, Uri uri) {

        String path = null;
        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                // External-storage document ids have the form "type:relative"; only the "primary"
                // type is mapped. For example, "primary:DCIM/a.jpg" becomes the external storage
                // root followed by "/DCIM/a.jpg".
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // Only a numeric id names a public download; others ("raw:", "msf:") leave path null.
                if (TextUtils.isDigitsOnly(id)) {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    path = queryDataColumn(context, contentUri, null, null);
                }
            } else if (isMediaDocument(uri)) {
                // Media document ids look like "image:42". The type picks the image, video or
                // audio collection, and the part after the colon selects the row by _id.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = Audio.Media.EXTERNAL_CONTENT_URI;
                }
                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{
                        split[1]
                };

                path = queryDataColumn(context, contentUri, selection, selectionArgs);
            }
        }
        // MediaStore (and general)
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = queryDataColumn(context, uri, null, null);
        }
        // File
        else if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        }
        return path;
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * filePath must not be null, because new File(null) throws; readTextFile checks for an empty
     * path before calling this.
     */
    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    private static String getDataPath(Context context, Uri uri) {
        return queryDataColumn(context, uri, null, null);
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
}
