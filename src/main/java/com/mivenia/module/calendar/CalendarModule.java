/*
 * Bridges a React Native JavaScript side to the Android calendar provider. It adds, deletes and
 * looks up events by title and reports each outcome through a callback. Every add first calls
 * checkAndAddCalendarAccount, which finds this module's own local calendar by account name and
 * type, or creates it through a sync-adapter insert and queries again. An added event then gets an
 * alert reminder and an extended property, both keyed by the id parsed from the event's insert
 * URI. The lookups and the delete search the events table of all calendars by exact title, so
 * titles act as keys.
 */
package com.mivenia.module.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarModule extends ReactContextBaseJavaModule {
    private final String TAG = this.getName();
    private ReactContext context;

    /**
     * The account name and type together identify the calendar this module owns.
     * checkCalendarAccount filters on both and the sync-adapter URIs carry both, so they must stay
     * in step.
     */
    private static String CALENDARS_ACCOUNT_NAME = "calendar@account.example";
    private static String CALENDARS_ACCOUNT_TYPE = "com.android.ouna";
    private static String CALENDARS_DISPLAY_NAME = "欧那账户";
    private static String CALENDARS_NAME = "ouna";
    /**
     * Provider content URIs for the calendars, events, reminders and extended-properties tables;
     * each call parses these strings again rather than keeping Uri objects.
     */
    private static String CALENDER_URL = "content://com.android.calendar/calendars";
    private static String CALENDER_EVENT_URL = "content://com.android.calendar/events";
    private static String CALENDER_REMINDER_URL = "content://com.android.calendar/reminders";
    private static String CALENDER_EXTENDED_URL = "content://com.android.calendar/extendedproperties";
    /**
     * The React context is kept so each bridge method can reach the content resolver; each method
     * returns early, without calling back, if it is null.
     */
    public CalendarModule(ReactApplicationContext context) {
        super(context);

        this.context = context;
    }

    @Override
    public String getName() {
        return "CalendarModule";
    }

    /**
     * Inserts an event in this module's calendar with a reminder `minute` minutes before start.
     * The callback gets true only after both the event and reminder inserts succeed, and false on
     * a null insert or any exception. The early returns for a missing context, an unobtainable
     * calendar id or an existing title end without calling the callback at all.
     */
    @ReactMethod
    public void addCalendarEvent(String title, String description, double startMill, double endMill, int minute, Callback callback) {
        if (this.context == null) {
            return;
        }

        try {
            // 获取日历账户ID
            int calId = checkAndAddCalendarAccount(this.context);
            if (calId < 0) {
                return;
            }

            // 查询要添加的数据，是否存在
            Cursor query = this.context.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL), null, " title=? ", new String[]{title}, null);
            // Any event with the same exact title, in any calendar, blocks the add.
            if (query.moveToFirst()) {
                return;
            }

            Calendar start = Calendar.getInstance();
            // JavaScript numbers arrive as double, and the cast drops any fraction, so 1500.7
            // becomes 1500 ms; the Calendar round trip then yields that same value.
            start.setTimeInMillis((long) startMill);
            long startMillis = start.getTime().getTime();

            Calendar end = Calendar.getInstance();
            end.setTimeInMillis((long) endMill);
            long endMillis = end.getTime().getTime();

            // 创建ContentValues以用于插入新日历事件 => event
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put(CalendarContract.Events.CALENDAR_ID, calId); // 日历账户ID
            event.put(CalendarContract.Events.DTSTART, startMillis); // 开始日期
            event.put(CalendarContract.Events.DTEND, endMillis); // 结束日期
            event.put(CalendarContract.Events.HAS_ALARM, 1); // 是否提醒
            // The event time zone is fixed here, while addCalendarAccount gives the calendar the
            // device's default zone.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai"); // 时间地区
            event.put(CalendarContract.Events.HAS_EXTENDED_PROPERTIES, 1);
            Uri newEvent = this.context.getContentResolver().insert(Uri.parse(CALENDER_EVENT_URL), event);

            if (newEvent == null) {
                callback.invoke(false);

                return;
            }
            
            ContentValues values = new ContentValues();
            // parseId reads the trailing numeric segment of the returned event URI, which is the
            // new row id that links the reminder to the event.
            values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
            // MINUTES counts how long before DTSTART the alert fires, so 15 means a quarter hour
            // before the start.
            values.put(CalendarContract.Reminders.MINUTES, minute);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

            Uri uri = this.context.getContentResolver().insert(Uri.parse(CALENDER_REMINDER_URL), values);
            if (uri == null) {
                // 添加闹钟提醒失败直接返回
                callback.invoke(false);

                return;
            }
            
            ContentValues extended = new ContentValues();
            extended.put(CalendarContract.ExtendedProperties.EVENT_ID,ContentUris.parseId(newEvent));
            extended.put(CalendarContract.ExtendedProperties.NAME, "agenda_info");
            extended.put(CalendarContract.ExtendedProperties.VALUE, "{\"need_alarm\":true}");

            // The provider only accepts extended properties from a sync adapter, so the URI names
            // this module's account, which owns calId.
            Uri extendedUri = Uri.parse(CALENDER_EXTENDED_URL).buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE).build();
            // The result of this insert is not checked, so the callback below reports true once
            // the event and reminder exist.
            this.context.getContentResolver().insert(extendedUri, extended);

            callback.invoke(true);
        } catch (Exception e) {
            // Any exception, such as a SecurityException when calendar permission is not granted,
            // is reported as false.
            callback.invoke(false);
        }
    }

    /**
     * Deletes every event whose title matches, plus the reminders of the first match only. The
     * callback gets whether delete returned something other than -1, so zero deleted rows still
     * reports true.
     */
    @ReactMethod
    public void deleteCalendarEvent(String title, Callback callback) {
        if (this.context == null) {
            return;
        }

        try {
            // 根据标题删除事件及其提醒
            Cursor eventCursor = this.context.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL), null, " title=? ", new String[]{title}, null);
            if(eventCursor.moveToFirst()){
                // Calendars._ID and Events._ID are the same "_id" column name, so this reads the
                // event's row id.
                String id = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Calendars._ID));
                this.context.getContentResolver().delete(Uri.parse(CALENDER_REMINDER_URL), " event_id = ? ", new String[]{id});
            }

            callback.invoke(this.context.getContentResolver().delete(Uri.parse(CALENDER_EVENT_URL), " title = ? ", new String[]{title}) != -1);
        } catch (Exception e) {
            callback.invoke(false);
        }
    }

    /**
     * Passes the id of the first event with this exact title as a string. It calls back with no
     * arguments when nothing matches, the cursor is null or the query throws.
     */
    @ReactMethod
    public void findCalendarByIdEvent(String title, Callback callback) {
        if (this.context == null) {
            return;
        }
        Cursor cursor = null;

        try{
            cursor = this.context.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL), null, " title=? ", new String[]{title}, null);
            if(cursor != null){
                if(cursor.moveToFirst()){
                    // The event id, looked up by name, as the provider's column order varies.
                    callback.invoke(cursor.getString(cursor.getColumnIndex(CalendarContract.Events._ID)));
                } else {
                    callback.invoke();
                }
            } else {
                callback.invoke();
            }
        }catch(Exception e){
            callback.invoke();
        } finally {
            // The finally closes the cursor on every path, including after the callback has run.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds a map from event id to title across every event the provider returns, from all
     * calendars. An empty result, a null cursor or an exception calls back with no arguments.
     */
    @ReactMethod
    public void findCalendarEvent(Callback callback) {
        if (this.context == null) {
            return;
        }
        Cursor cursor = null;

        try{
            cursor = this.context.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL), null,null, null, null);
            if(cursor != null){
                if(cursor.getCount() > 0){
                    WritableMap map = new WritableNativeMap();

                    // getCount was positive, so moveToFirst lands on a row, and the loop visits
                    // each row once until isAfterLast.
                    cursor.moveToFirst();
                    // 遍历日历事件
                    while (!cursor.isAfterLast()) {
                        String name = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
                        String id = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars._ID));

                        // Keys are row ids and so distinct, while titles may repeat under
                        // different keys.
                        map.putString(id, name);

                        cursor.moveToNext();
                    }

                    callback.invoke(map);
                } else {
                    callback.invoke();
                }
            } else {
                callback.invoke();
            }

        }catch(Exception e){
            callback.invoke();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 检查是否已经添加了日历账户，如果没有添加先添加一个日历账户再查询
     * 获取账户成功返回账户id，否则返回-1
     */
    private static int checkAndAddCalendarAccount(Context context) {
        // Returns the first calendar id of this module's account, creating the calendar when none
        // exists; -1 means neither the lookup nor the creation worked.
        int oldId = checkCalendarAccount(context);
        if (oldId >= 0) {
            return oldId;
        } else {
            long addId = addCalendarAccount(context);
            if (addId >= 0) {
                // Queries again instead of using addId. This account had no calendar before, so the
                // new one is the only row returned.
                return checkCalendarAccount(context);
            } else {
                return -1;
            }
        }
    }

    /**
     * 检查是否存在日历账户，有则返回账户id，否则返回-1
     */
    private static int checkCalendarAccount(Context context) {
        // Only this module's own account counts; calendars of other accounts may be read-only.
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDER_URL), null,
                CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                new String[]{CALENDARS_ACCOUNT_NAME, CALENDARS_ACCOUNT_TYPE}, null);

        // The finally closes the cursor on every return path, including the early -1 below.
        try {
            if (cursor == null) { // 查询返回空值
                return -1;
            }
            int count = cursor.getCount();
            // 存在现有账户，取第一个账户的id返回
            if (count > 0) {
                cursor.moveToFirst();

                // If more than one calendar matches, the first row in provider order wins.
                return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            } else {
                return -1;
            }

        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 添加日历账户，账户创建失败会导致不能添加日历事件
     */
    private static long addCalendarAccount(Context context) {
        // The device's default zone becomes the calendar's zone, captured only at creation time.
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        // Owner access level lets this app write events into the calendar it creates.
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Uri.parse(CALENDER_URL);
        // Creating a calendar row needs sync-adapter rights. These come from CALLER_IS_SYNCADAPTER
        // together with the account name and type, which match the values inserted above.
        calendarUri = calendarUri.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
            .build();

        Uri insert = context.getContentResolver().insert(calendarUri, value);
        if (insert == null) {
            // 账户创建失败
            return -1;
        } else { // 创建成功返回日历账户id
            return ContentUris.parseId(insert);
        }
    }
}
