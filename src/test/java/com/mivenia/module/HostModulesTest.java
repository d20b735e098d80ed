/*
 * Drives the host-facing modules for ad ids, badges, calendar, files, logging and permissions
 * through JsSide, checking their effects on Robolectric's content providers, toasts, dialogs,
 * broadcasts and the file system. setUp registers the calendar, app-market and launcher-badge
 * providers under their authorities before the activity and JsSide exist, so modules see them from
 * the first call. A local HttpServer on a free loopback port answers from the served map, records
 * POST bodies in posted, and gives /logan paths the status in uploadStatus; tearDown stops it.
 */
package com.mivenia.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.huawei.android.launcher.BadgeProvider;
import com.huawei.appmarket.CommonDataProvider;
import com.mivenia.app.client.R;
import com.mivenia.example.JsSide;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostModulesTest {
    /**
     * Compared only as an opaque string that must come back unchanged.
     */
    private static final String TRACK_ID = "{\"channel\":\"ag\",\"callback\":\"cb\",\"taskid\":7,\"subTaskId\":8,\"RTAID\":9}";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<Activity> controller;
    private JsSide js;
    private ContentResolver resolver;
    private HttpServer server;
    /**
     * Response bodies by request path; any other path gets a JSON body with code 200.
     */
    private final Map<String, byte[]> served = new HashMap<>();
    /**
     * Synchronized because requests are handled on a server thread while the test reads the list.
     */
    private final List<byte[]> posted = Collections.synchronizedList(new ArrayList<>());
    /**
     * Applies to /logan paths only; every other path gets 200. Raised mid-test to make an upload
     * fail.
     */
    private int uploadStatus = 200;

    @Before
    public void setUp() throws IOException {
        Robolectric.buildContentProvider(CalendarProvider.class).create("com.android.calendar");
        Robolectric.buildContentProvider(CommonDataProvider.class).create("com.huawei.appmarket.commondata");
        Robolectric.buildContentProvider(BadgeProvider.class).create("com.huawei.android.launcher.settings");
        controller = Robolectric.buildActivity(Activity.class).setup();
        js = new JsSide(controller.get());
        resolver = js.context.getContentResolver();
        // Port 0 lets the system pick a free port; base() reads the chosen one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is read before answering so a POST's full payload is captured.
            byte[] body = exchange.getRequestBody().readAllBytes();
            byte[] answer = served.getOrDefault(exchange.getRequestURI().getPath(), "{\"code\":200}".getBytes());
            if ("POST".equals(exchange.getRequestMethod())) {
                posted.add(body);
            }
            // The declared length equals the answer's length, so clients read a fixed-size body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/logan") ? uploadStatus : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Counts every row of one calendar table through the shared resolver; try-with-resources
     * closes the cursor.
     */
    private int count(String table) {
        try (Cursor cursor = resolver.query(Uri.parse("content://com.android.calendar/" + table), null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void oaidIsTheAppsOwnIdAndImeiIsReadWhenAllowed() throws Exception {
        // Without READ_PHONE_STATE the second value must be empty while the first, the app's own
        // id, is non-empty.
        js.call("AdAndroid", "getOAIDIMEI", js.callback());
        List<Object> first = js.answer(1);
        assertEquals("", first.get(1));
        assertFalse(((String) first.get(0)).isEmpty());

        shadowOf((Application) js.context.getApplicationContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) js.context.getSystemService(Context.TELEPHONY_SERVICE)).setImei("861234567890123");
        js.call("AdAndroid", "getOAIDIMEI", js.callback());
        // After the grant the same first id must return, so the id is stable across calls, with
        // the IMEI second.
        assertEquals(Arrays.asList(first.get(0), "861234567890123"), js.answer(1));
    }

    @Test
    public void trackIdComesFromAppGalleryForAKnownPackageOnly() {
        ContentValues row = new ContentValues();
        row.put("packageName", "com.mivenia.app.client");
        row.put("enterAgTime", "1700000000000");
        row.put("installedTime", "1700000100000");
        row.put("startDownloadTime", "1700000050000");
        row.put("trackId", TRACK_ID);
        // One row in the app-market provider, keyed by package name.
        resolver.insert(Uri.parse("content://com.huawei.appmarket.commondata/item/5"), row);

        // AdAndroid returns the stored track id and shows it in a toast; an unknown package
        // returns null and the toast reads null.
        assertEquals(TRACK_ID, js.call("AdAndroid", "getTrackId", "com.mivenia.app.client"));
        assertEquals("track id is: " + TRACK_ID, ShadowToast.getTextOfLatestToast());
        assertNull(js.call("AdAndroid", "getTrackId", "com.other.app"));
        assertEquals("track id is: null", ShadowToast.getTextOfLatestToast());
        // BadgeAndroid reads the same provider row and must agree on both packages.
        assertEquals(TRACK_ID, js.call("BadgeAndroid", "getTrackId", "com.mivenia.app.client"));
        assertNull(js.call("BadgeAndroid", "getTrackId", "com.other.app"));
    }

    @Test
    public void toastsShowTheirLayoutWithTheMessageAndTheLoadingDialogOpensAndCloses() {
        // Each pair is a method and its message; every toast variant must use a custom layout
        // whose toast_message view holds the text.
        String[][] toasts = {{"toastBottom", "Saved"}, {"toastCenterFailed", "Failed"}, {"toastCenterSuccess", "Done"}};
        for (String[] toast : toasts) {
            js.call("AdAndroid", toast[0], toast[1]);
            TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message);
            assertEquals(toast[1], message.getText().toString());
        }

        // The loading variant is a dialog with the same message view id, and the hide call must
        // dismiss that same dialog.
        js.call("AdAndroid", "toastCenterLoading", "Loading...");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loading...", ((TextView) dialog.findViewById(R.id.toast_message)).getText().toString());
        js.call("AdAndroid", "toastCenterLoadingHide");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void setBadgeTellsTheLauncherAndTheMiuiBroadcast() {
        Application app = (Application) js.context.getApplicationContext();
        // Runs with 5 then 0, so clearing must still write a badge row, with count 0.
        for (int n : new int[]{5, 0}) {
            js.call("BadgeAndroid", "setBadge", n);
            try (Cursor cursor = resolver.query(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), null, null, null, null)) {
                assertTrue(cursor.moveToFirst());
                // Column 0 holds the package and column 2 the count.
                assertEquals("com.mivenia.app.client", cursor.getString(0));
                assertEquals(n, cursor.getInt(2));
            }
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            Intent last = broadcasts.get(broadcasts.size() - 1);
            assertEquals("android.intent.action.APPLICATION_MESSAGE_UPDATE", last.getAction());
            // The broadcast text is the count as a string, except that 0 is sent as an empty
            // string.
            assertEquals(n == 0 ? "" : "5", last.getStringExtra("android.intent.extra.update_application_message_text"));
        }
    }

    @Test
    public void calendarEventsAreAddedOnceFoundAndDeletedWithTheirReminders() throws Exception {
        // Times arrive as doubles in milliseconds like JavaScript numbers: 1.7e12 becomes dtstart
        // 1700000000000 and the end is one hour later; the last number is reminder minutes.
        js.call("CalendarModule", "addCalendarEvent", "Math", "Lesson 3", 1.7e12, 1.7e12 + 3.6e6, 10, js.callback());
        assertEquals(Arrays.asList(true), js.answer(1));
        // The first add creates the app's calendar, so exactly one calendars row exists.
        assertEquals(1, count("calendars"));
        try (Cursor event = resolver.query(Uri.parse("content://com.android.calendar/events"), null, null, null, null)) {
            assertTrue(event.moveToFirst());
            assertEquals(1700000000000L, event.getLong(event.getColumnIndex("dtstart")));
            assertEquals("Lesson 3", event.getString(event.getColumnIndex("description")));
        }
        try (Cursor reminder = resolver.query(Uri.parse("content://com.android.calendar/reminders"), null, null, null, null)) {
            assertTrue(reminder.moveToFirst());
            assertEquals(10, reminder.getInt(reminder.getColumnIndex("minutes")));
        }
        // One extended property row is written along with the event.
        assertEquals(1, count("extendedproperties"));

        // A second add with the same title is ignored: no callback at all, and the event, reminder
        // and calendar counts stay at one.
        js.call("CalendarModule", "addCalendarEvent", "Math", "again", 1.8e12, 1.8e12, 5, js.callback());
        assertNull(js.answer(0));
        assertEquals(1, count("events"));
        assertEquals(1, count("reminders"));
        assertEquals(1, count("calendars"));

        // A second title makes findCalendarEvent return a map of two entries, id to title.
        js.call("CalendarModule", "addCalendarEvent", "Art", "", 1.9e12, 1.9e12, 0, js.callback());
        js.answer(1);
        js.call("CalendarModule", "findCalendarEvent", js.callback());
        Map<?, ?> events = (Map<?, ?>) js.answer(1).get(0);
        assertEquals(2, events.size());
        String mathId = null;
        for (Map.Entry<?, ?> e : events.entrySet()) {
            if ("Math".equals(e.getValue())) {
                mathId = (String) e.getKey();
            }
        }
        js.call("CalendarModule", "findCalendarByIdEvent", "Math", js.callback());
        assertEquals(Arrays.asList(mathId), js.answer(1));
        // An unknown title answers an empty list rather than nothing.
        js.call("CalendarModule", "findCalendarByIdEvent", "Music", js.callback());
        assertEquals(Collections.emptyList(), js.answer(1));

        // Deleting Math removes its event and reminder, leaving only the Art rows.
        js.call("CalendarModule", "deleteCalendarEvent", "Math", js.callback());
        assertEquals(Arrays.asList(true), js.answer(1));
        assertEquals(1, count("events"));
        assertEquals(1, count("reminders"));
    }

    @Test
    public void calendarEventsGoToTheAppsOwnCalendarAndADeniedProviderGetsAnAnswer() throws Exception {
        ContentValues holidays = new ContentValues();
        holidays.put("account_name", "holidays@group.example");
        holidays.put("account_type", "com.google");
        // caller_is_syncadapter=true lets the test insert a calendar of another account, which
        // must not receive the event.
        resolver.insert(Uri.parse("content://com.android.calendar/calendars?caller_is_syncadapter=true"), holidays);
        js.call("CalendarModule", "addCalendarEvent", "Math", "", 1.7e12, 1.7e12, 0, js.callback());
        assertEquals(Arrays.asList(true), js.answer(1));
        try (Cursor event = resolver.query(Uri.parse("content://com.android.calendar/events"), null, null, null, null)) {
            assertTrue(event.moveToFirst());
            // The event goes to the app's own calendar account, not to the one inserted above.
            assertEquals("calendar@account.example", event.getString(event.getColumnIndex("account_name")));
        }

        // the calendar permission not granted
        ShadowContentResolver.registerProviderInternal("com.android.calendar", new CalendarProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                // Every query now fails as without the permission; each of the four calls after it
                // must still answer.
                throw new SecurityException("Permission Denial: reading requires android.permission.READ_CALENDAR");
            }
        });
        js.call("CalendarModule", "addCalendarEvent", "Art", "", 1.7e12, 1.7e12, 0, js.callback());
        js.call("CalendarModule", "deleteCalendarEvent", "Math", js.callback());
        js.call("CalendarModule", "findCalendarByIdEvent", "Math", js.callback());
        js.call("CalendarModule", "findCalendarEvent", js.callback());
        // In call order, add and delete report false and both finds report empty lists, with
        // nothing more queued.
        assertEquals(Arrays.asList(Arrays.asList(false), Arrays.asList(false), Collections.emptyList(), Collections.emptyList()),
                new ArrayList<>(js.answers));
    }

    @Test
    public void folderSizeCountsNestedFiles() throws Exception {
        // 1000 bytes two levels down plus 536 at the top make 1536, so nested folders must be
        // summed.
        File nested = folder.newFolder("a", "b");
        try (FileOutputStream out = new FileOutputStream(new File(nested, "x.bin"))) {
            out.write(new byte[1000]);
        }
        try (FileOutputStream out = new FileOutputStream(folder.newFile("y.bin"))) {
            out.write(new byte[536]);
        }
        js.call("filemodule", "coutPathSize", folder.getRoot().getPath());
        // The size comes as an emitted event named android_get_file_size with the total as a
        // string, not through a callback.
        assertEquals(Arrays.asList("android_get_file_size", "1536"), js.event(1));
    }

    @Test
    public void saveImageStoresAJpegForAnImageUrlOnly() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 6 PNG served at /pic.png; it is expected to be stored as JPEG.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        served.put("/pic.png", png.toByteArray());
        File images = new File(js.context.getExternalCacheDir(), "com.mivenia.app.client/images");

        // a file where the app's folder goes: no images folder can be made
        File appDir = images.getParentFile();
        // A plain file at the app folder's path makes the images folder impossible to create.
        assertTrue(appDir.createNewFile());
        js.call("filemodule", "saveImage", base() + "/pic.png");
        // The failure toast is read only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法保存图片", ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
        // Removing the file lets the later saves create the folder.
        assertTrue(appDir.delete());

        // A path the server answers with the default JSON, not an image, must save nothing.
        js.call("filemodule", "saveImage", base() + "/page.html");
        assertFalse(images.exists() && images.list().length > 0);

        js.call("filemodule", "saveImage", base() + "/pic.png");
        // A real image becomes exactly one .jpg file.
        File[] saved = images.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        byte[] head = Arrays.copyOf(java.nio.file.Files.readAllBytes(saved[0].toPath()), 2);
        // The saved file must begin with the JPEG start marker, so it was re-encoded rather than
        // copied as PNG.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(resolver).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        // The save is registered once with the external images MediaStore URI under the file's
        // name.
        assertEquals(saved[0].getName(), inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }

    @Test
    public void appLanguageConstantComesFromThePreferences() {
        // getConstants reads appLanguage from the react-native preferences file, so a value stored
        // just before must show up.
        js.context.getSharedPreferences("react-native", Context.MODE_PRIVATE).edit().putString("appLanguage", "en").commit();
        assertEquals("en", ((ReactContextBaseJavaModule) js.modules.get("filemodule")).getConstants().get("appLanguage"));
    }

    @Test
    public void loganUploadPostsTheDaysLogAndReportsTheServersAnswer() throws Exception {
        // nanoTime keeps the text unique, so the check on the POST body cannot match an older log.
        String text = "lesson log " + System.nanoTime();
        js.call("LoganModule", "w", text, 1);
        js.call("LoganModule", "f");
        // Today's date as yyyy-MM-dd names the day to upload, so the entry just written is the one
        // sent.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

        // Arguments are the server base URL, an id and the day; the callback answers true when the
        // server returns 200.
        js.call("LoganModule", "loganUpload", base(), "42", today, js.callback());
        assertEquals(Arrays.asList(true), js.answer(5));
        assertTrue(new String(posted.get(0)).contains(text));
        // the older module of the same name registers with the bridge and uploads alike
        new JavaModuleWrapper(new com.mivenia.app.client.logan.LoganClassModule(js.context))
                .invoke("loganUpload", base(), "42", today, js.callback());
        // The older module must report success the same way against the same server.
        assertEquals(Arrays.asList(true), js.answer(5));

        // Status 500 on /logan paths must turn the answer into false.
        uploadStatus = 500;
        js.call("LoganModule", "loganUpload", base(), "42", today, js.callback());
        assertEquals(Arrays.asList(false), js.answer(5));
    }

    @Test
    public void requestPermissionAnswersWhatTheUserChose() throws Exception {
        Application app = (Application) js.context.getApplicationContext();
        js.call("OnPermission", "requestPermission", Manifest.permission.CAMERA, "Camera", "For the classroom", js.callback());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Pausing and resuming the activity makes the module answer with the current grant state.
        controller.pause().resume();
        assertEquals(Arrays.asList(true), js.answer(1));

        js.call("OnPermission", "requestPermission", Manifest.permission.RECORD_AUDIO, "Mic", "For the classroom", js.callback());
        controller.pause().resume();
        // RECORD_AUDIO was never granted, so resuming answers false.
        assertEquals(Arrays.asList(false), js.answer(1));

        js.call("OnPermission", "requestPermission", Manifest.permission.CAMERA, "Camera", "again", js.callback());
        // A permission already granted answers true at once, without waiting for a resume.
        assertEquals(Arrays.asList(true), js.answer(0));
    }
}
