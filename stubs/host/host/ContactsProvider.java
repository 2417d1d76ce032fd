/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), used by the start
 * and the tests: it holds event rows in an in-memory SQLite table and answers queries on
 * ContactsContract.Data with their projection, selection, arguments and sort order. It holds no
 * photos, so a photo query finds nothing.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;

public class ContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, " + ContactsContract.Data.CONTACT_ID
                + " INTEGER, " + ContactsContract.Contacts.DISPLAY_NAME + " TEXT, "
                + ContactsContract.Data.MIMETYPE + " TEXT, " + Event.DATA + " TEXT, " + Event.TYPE + " INTEGER)");
        return true;
    }

    /** Adds an event row of a contact, as the contacts app stores it. */
    public void addEvent(long contactId, String name, String date, int type) {
        final ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.CONTACT_ID, contactId);
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        values.put(ContactsContract.Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        values.put(Event.DATA, date);
        values.put(Event.TYPE, type);
        insert(ContactsContract.Data.CONTENT_URI, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!ContactsContract.Data.CONTENT_URI.equals(uri)) {
            return null;
        }
        return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!ContactsContract.Data.CONTENT_URI.equals(uri)) {
            return null;
        }
        return ContentUris.withAppendedId(uri, db.insert("data", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
