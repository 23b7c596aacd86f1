/*
 * Read-only content provider that serves files packaged in the app's assets, naming each by the
 * URI path without its leading slash. Both open methods return the asset's descriptor from
 * AssetManager.openFd and turn any IOException into FileNotFoundException with a localized
 * message. query reports name, size and path in a one-row cursor. Every file is typed image/jpeg,
 * and insert, update and delete change nothing.
 */
package com.mivorio.dev614544.app601320;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Cached in onCreate; each open and query uses it.
     */
    private AssetManager assetManager;

    private static String buildErrorMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Example: the path /img/a.jpg becomes the asset name img/a.jpg.
        String fileName = uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            // openFd works only for assets stored uncompressed; otherwise it throws, which
            // surfaces here as FileNotFoundException.
            return assetManager.openFd(fileName);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    /**
     * The asset open methods above do not call this; they open the asset themselves.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        String fileName = uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            return assetManager.openFd(fileName);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] columns;
        Object[] values;
        String fileName = uri.getPath().substring(1);

        // Size stays 0 when the asset cannot be opened; errors are swallowed so that a query still
        // returns a row.
        long size = 0L;
        if (fileName != null) {
            try {
                AssetFileDescriptor afd = assetManager.openFd(fileName);
                if (afd != null) {
                    size = afd.getLength();
                    try {
                        afd.close();
                    } catch (IOException ioe) {
                        // Silently ignored.
                    }
                }
            } catch (IOException ioe) {
                // Silently ignored.
            }
        }

        // Without a known size the _size column is left out rather than reported as 0;
        // _display_name and _data both hold the last path segment, e.g. a.jpg.
        if (size == 0L) {
            columns = new String[] { "_display_name", "mime_type", "_data" };
            values = new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() };
        } else {
            columns = new String[] { "_display_name", "_size", "mime_type", "_data" };
            values = new Object[] { uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment() };
        }

        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
