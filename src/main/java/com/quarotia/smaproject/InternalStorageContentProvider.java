/*
 * Exposes one temporary JPEG file in the app's internal files directory through a content URI, so
 * another component can read and write it by descriptor. onCreate creates the empty file if it is
 * absent and reports success unless that throws. openFile hands out a read-write descriptor to
 * that same file whatever URI path is asked for. getType picks a MIME type from the URI's ending.
 * Query, insert, update and delete return null or 0 and change nothing.
 */
package com.quarotia.smaproject;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class InternalStorageContentProvider extends ContentProvider {

    /**
     * Base URI passed to notifyChange when onCreate first creates the file.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://eu.janmuller.android.simplecropimage.example/");
    /**
     * Extension-to-MIME map filled once in the static block; getType matches keys against the end
     * of the whole URI string.
     */
    private static final HashMap<String, String> mimeTypes = new HashMap<String, String>();

    static {
        mimeTypes.put(".jpg", "image/jpeg");
        mimeTypes.put(".jpeg", "image/jpeg");
    }

    @Override
    public boolean onCreate() {
        boolean b = false;
        try {
            // Must name the same file as openFile, or openFile throws FileNotFoundException.
            File f = new File(getContext().getFilesDir(), "img_temp.jpg");
            if (!f.exists()) {
                f.createNewFile();

                getContext().getContentResolver().notifyChange(CONTENT_URI, null);
            }
            // Reached whether the file was just created or already existed; only an exception
            // leaves the result false.
            b = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.toString();
        String type = null;
        for (String ext : mimeTypes.keySet()) {
            // Case-sensitive suffix match: a URI ending "img_temp.jpg" gives "image/jpeg", while
            // one ending ".JPG" or ".png" matches no key and returns null.
            if (path.endsWith(ext)) {
                type = mimeTypes.get(ext);
                break;
            }
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File f = new File(getContext().getFilesDir(), "img_temp.jpg");
        if (f.exists()) {
            // Always read-write, whatever mode string the caller passed.
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_WRITE);
        } else {
            throw new FileNotFoundException(uri.getPath());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

}
