/*
 * Serves the app's media queries in tests from an in-memory SQLite database registered under
 * MediaStore's authority. install sets the provider up, which runs onCreate: that empties the
 * shared cursor list and creates the video and images tables. add then inserts rows through a
 * ContentResolver, and both insert and query pick their table from the URI path. Each cursor that
 * query hands out is kept in a static list, so openCursors can count the ones still open and tests
 * can check that the app closes what it reads. delete and update report zero rows and getType
 * returns null.
 */
package com.zenratia.video.popup;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media library for tests: MediaStore's video and image tables in an in-memory
 * SQLite database, registered under MediaStore's authority.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Static so the static openCursors can reach it. onCreate clears it, so the count covers only
     * the provider set up last.
     */
    private static final List<Cursor> cursors = new ArrayList<>();
    private SQLiteDatabase db;

    /**
     * The returned resolver belongs to the provider's context, so add and the app's queries
     * through it reach this provider. A second setup runs onCreate again and drops the earlier
     * cursor list.
     */
    public static ContentResolver install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY).getContext().getContentResolver();
    }

    /**
     * The table comes from table(uri): MediaStore.Video.Media.EXTERNAL_CONTENT_URI has /video/ in
     * its path and lands in video, and any other URI lands in images. duration stays null and
     * every row gets the same taken time. path is returned so callers can keep it as the expected
     * value.
     */
    public static String add(ContentResolver resolver, Uri table, long bucketId, String bucketName, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.BUCKET_ID, bucketId);
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, bucketName);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, 1700000000000L);
        resolver.insert(table, values);
        return path;
    }

    /**
     * How many cursors that the app asked for are still open.
     */
    public static int openCursors() {
        int open = 0;
        for (Cursor cursor : cursors) {
            open += cursor.isClosed() ? 0 : 1;
        }
        return open;
    }

    @Override
    public boolean onCreate() {
        cursors.clear();
        // create(null) opens a database held only in memory, so each provider instance starts with
        // empty tables.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"video", "images"}) {
            // The columns use the MediaStore names that add writes, plus duration, so the app's
            // projections, selections and sort orders run against them unchanged.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER,"
                    + " bucket_display_name TEXT, datetaken INTEGER, duration INTEGER)");
        }
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPath().contains("/video/") ? "video" : "images";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // No grouping or having. The cursor is recorded before it is returned, so openCursors
        // counts it even if the caller never closes it.
        Cursor cursor = db.query(table(uri), projection, selection, args, null, null, sortOrder);
        cursors.add(cursor);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert gives the new row id, or -1 if the insert fails, and that id is appended as-is
        // to form the item URI.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
