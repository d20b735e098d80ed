/* Stand-in for the system calendar provider (content://com.android.calendar), which Robolectric lacks:
   the calendars, events, reminders and extendedproperties tables in SQLite. The tests and the example
   register it (Robolectric.buildContentProvider(CalendarProvider.class).create("com.android.calendar")). */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;

public class CalendarProvider extends ContentProvider {
    private static final String SYNC_COLUMNS = "account_name TEXT, account_type TEXT, _sync_id TEXT, dirty INTEGER,"
            + " mutators TEXT, deleted INTEGER DEFAULT 0, canPartiallyUpdate INTEGER";
    private static final String EVENT_COLUMNS = "calendar_id INTEGER, title TEXT, description TEXT, eventLocation TEXT,"
            + " eventColor INTEGER, eventColor_index TEXT, displayColor INTEGER, eventStatus INTEGER, selfAttendeeStatus INTEGER,"
            + " sync_data1 TEXT, sync_data2 TEXT, sync_data3 TEXT, sync_data4 TEXT, sync_data5 TEXT, sync_data6 TEXT,"
            + " sync_data7 TEXT, sync_data8 TEXT, sync_data9 TEXT, sync_data10 TEXT, lastSynced INTEGER, dtstart INTEGER,"
            + " dtend INTEGER, duration TEXT, eventTimezone TEXT, eventEndTimezone TEXT, allDay INTEGER, accessLevel INTEGER,"
            + " availability INTEGER, hasAlarm INTEGER, hasExtendedProperties INTEGER, rrule TEXT, rdate TEXT, exrule TEXT,"
            + " exdate TEXT, original_id INTEGER, original_sync_id TEXT, originalInstanceTime INTEGER, originalAllDay INTEGER,"
            + " lastDate INTEGER, hasAttendeeData INTEGER, guestsCanModify INTEGER, guestsCanInviteOthers INTEGER,"
            + " guestsCanSeeGuests INTEGER, organizer TEXT, isOrganizer INTEGER, canInviteOthers INTEGER,"
            + " customAppPackage TEXT, customAppUri TEXT, uid2445 TEXT";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory SQLite database, so rows last only as long as this
        // provider object; Android's calendar provider keeps its database in a file.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, " + SYNC_COLUMNS
                        + ", calendar_color INTEGER, calendar_color_index TEXT, calendar_displayName TEXT,"
                        + " calendar_access_level INTEGER, visible INTEGER, calendar_timezone TEXT, sync_events INTEGER,"
                        + " ownerAccount TEXT, canOrganizerRespond INTEGER, canModifyTimeZone INTEGER, maxReminders INTEGER,"
                        + " allowedReminders TEXT, allowedAvailability TEXT, allowedAttendeeTypes TEXT, isPrimary INTEGER)");
                db.execSQL("CREATE TABLE events (" + EVENT_COLUMNS + ", _sync_id TEXT, dirty INTEGER, mutators TEXT,"
                        + " deleted INTEGER DEFAULT 0, _id INTEGER PRIMARY KEY AUTOINCREMENT)");
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER, method INTEGER)");
                db.execSQL("CREATE TABLE extendedproperties (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, name TEXT, value TEXT)");
                // As the device's events view: the event's columns, then its calendar's, the event id at index 62.
                db.execSQL("CREATE VIEW view_events AS SELECT e.calendar_id, e.title, e.description, e.eventLocation,"
                        + " e.eventColor, e.eventColor_index, e.displayColor, e.eventStatus, e.selfAttendeeStatus, e.sync_data1,"
                        + " e.sync_data2, e.sync_data3, e.sync_data4, e.sync_data5, e.sync_data6, e.sync_data7, e.sync_data8,"
                        + " e.sync_data9, e.sync_data10, e.lastSynced, e.dtstart, e.dtend, e.duration, e.eventTimezone,"
                        + " e.eventEndTimezone, e.allDay, e.accessLevel, e.availability, e.hasAlarm, e.hasExtendedProperties,"
                        + " e.rrule, e.rdate, e.exrule, e.exdate, e.original_id, e.original_sync_id, e.originalInstanceTime,"
                        + " e.originalAllDay, e.lastDate, e.hasAttendeeData, e.guestsCanModify, e.guestsCanInviteOthers,"
                        + " e.guestsCanSeeGuests, e.organizer, e.isOrganizer, e.canInviteOthers, e.customAppPackage,"
                        + " e.customAppUri, e.uid2445, e._sync_id, e.dirty, e.mutators, e.deleted, c.account_name,"
                        + " c.account_type, c.calendar_color, c.calendar_displayName, c.calendar_access_level, c.visible,"
                        + " c.calendar_timezone, c.ownerAccount, c.canOrganizerRespond, e._id AS _id"
                        + " FROM events e LEFT JOIN calendars c ON e.calendar_id = c._id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /**
     * Only the first path segment is read, so an id in the path such as events/5 is ignored, and
     * an update or delete through it reaches every row the selection matches; Android's provider
     * limits such a call to that row.
     */
    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        if (!table.matches("calendars|events|reminders|extendedproperties")) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        return db.query("events".equals(table) ? "view_events" : table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        // Only a sync adapter, naming its account, may create calendars and extended properties.
        if (("calendars".equals(table) || "extendedproperties".equals(table))
                && !"true".equals(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER))) {
            // Only caller_is_syncadapter is checked here; Android's provider also wants the
            // account name and account type parameters from a sync adapter.
            throw new IllegalArgumentException("Only sync adapters may write to " + table);
        }
        long id = db.insert(table, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/" + table), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while Android's provider returns a MIME type for its calendar URIs.
        return null;
    }
}
