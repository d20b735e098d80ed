/*
 * Robolectric tests that drive the app's native side and print what it produces. run calls bridge
 * modules through a JsSide helper, backed by registered content providers, a local HTTP server and
 * the lesson server. The other tests open the native screens (home, join room, playback, downloads
 * list, live classroom), wait on conditions, print screen text and started intents, and save PNG
 * screenshots into target. The private helpers advance the main looper in step with wall time and
 * render views to bitmaps.
 */
package com.mivenia.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.SeekBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.ralvario.moduleplayback.PlaybackActivity;
import com.ralvario.moduleplayback.ShadowCodecs;
import com.ralvario.modulebase.db.DownloadProvider;
import com.squareup.picasso.PicassoProvider;
import org.robolectric.annotation.Config;
import java.util.function.BooleanSupplier;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.android.providers.calendar.CalendarProvider;
import com.huawei.android.launcher.BadgeProvider;
import com.huawei.appmarket.CommonDataProvider;
import com.mivenia.module.ralvario.TestNode;
import com.mivenia.stubserver.LessonServer;
import com.ralvario.modulehome.Downloads;
import com.ralvario.modulehome.MainActivity;
import com.ralvario.modulehome.Screens;
import com.ralvario.modulehome.ui.activity.OfflinePlaybackActivity;
import com.ralvario.modulehome.ui.activity.StartClassRoom;
import com.ralvario.modulehome.ui.fragment.SessionFragment;
import com.ralvario.modulehome.ui.fragment.SessionHistoryFragment;
import com.ralvario.modulesetting.ui.JoinRoomActivity;
import com.ralvario.modulesetting.ui.SettingFragment;
import com.ralvario.modulebase.R;
import com.ralvario.modulebase.ui.base.system.Constant;
import com.ralvario.modulebase.ui.widget.ServiceDialog;
import com.ralvario.modulebase.ui.widget.UpdateVersionDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The README's example: does React Native's part under Robolectric, calling the app's native
 * modules as the JavaScript would and printing what comes back. Run it with
 * {@code mvn -q test-compile exec:exec@example}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

    @Test
    public void run() throws Exception {
        // the device's calendar, AppGallery and launcher providers (stand-ins, stubs/test)
        Robolectric.buildContentProvider(CalendarProvider.class).create("com.android.calendar");
        // Each provider is registered under the authority the modules query, so later resolver
        // calls in run reach these classes.
        Robolectric.buildContentProvider(CommonDataProvider.class).create("com.huawei.appmarket.commondata");
        Robolectric.buildContentProvider(BadgeProvider.class).create("com.huawei.android.launcher.settings");
        // setup takes the activity through create, start and resume, so modules see a resumed host
        // when they show dialogs or request permissions.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // One JsSide serves the whole test, so what it collects builds up across calls until it is
        // cleared.
        JsSide js = new JsSide(activity);

        System.out.println("modules: " + js.modules.keySet());

        // The bundle file and a drawable-mdpi/logo.png beside it are created empty in a fresh temp
        // directory, giving the asset calls real files to find.
        File bundle = new File(Files.createTempDirectory("bundle").toFile(), "index.android.bundle");
        // mkdirs must run before createNewFile on logo.png, because createNewFile does not create
        // missing parent directories.
        new File(bundle.getParentFile(), "drawable-mdpi").mkdirs();
        new File(bundle.getParentFile(), "drawable-mdpi/logo.png").createNewFile();
        bundle.createNewFile();
        // isFileExist is given a file: URI, while searchDrawableFile below is given the bare path.
        js.call("AssetsLoad", "isFileExist", "file://" + bundle.getPath());
        js.call("AssetsLoad", "searchDrawableFile", bundle.getPath(), js.callback());
        js.answer(1);

        // The diagnosis targets the loopback address, so no outside network is involved.
        js.call("NetworkDiagnosisModule", "diagnosis", "127.0.0.1", js.callback());
        js.answer(20);

        js.call("OneKeyLogin", "onOneKeyLoginPage", js.callback());
        js.call("OneKeyLogin", "onUmAccelerateLogin");
        js.call("OneKeyLogin", "quitLoginPage");
    
        js.answers.clear(); // the login page's answer above
        js.call("AdAndroid", "getOAIDIMEI", js.callback());
        js.answer(1);
        ContentValues install = new ContentValues();
        install.put("packageName", "com.mivenia.app.client");
        // trackId is stored as a JSON text value. Inserting this row before getTrackId gives that
        // call data for the same package name.
        install.put("trackId", "{\"channel\":\"ag\",\"callback\":\"\",\"taskid\":1,\"subTaskId\":2,\"RTAID\":3}");
        // The insert goes through the resolver to the provider registered at the start of run.
        js.context.getContentResolver().insert(Uri.parse("content://com.huawei.appmarket.commondata/item/5"), install);
        js.call("AdAndroid", "getTrackId", "com.mivenia.app.client");
        js.call("AdAndroid", "toastBottom", "已复制");
        js.call("AdAndroid", "toastCenterSuccess", "提交成功");
        js.call("AdAndroid", "toastCenterFailed", "提交失败");
        js.call("AdAndroid", "toastCenterLoading", "加载中...");
        js.call("AdAndroid", "toastCenterLoadingHide");
        js.call("BadgeAndroid", "setBadge", 3);
        // The same lookup for a package that has no inserted row.
        js.call("BadgeAndroid", "getTrackId", "com.other.app");

        // The event starts one day ahead (86,400,000 ms) and ends one hour later (start +
        // 3,600,000 ms); both times are passed as doubles.
        long start = System.currentTimeMillis() + 86400000L;
        // The title 数学课 (math class) is reused below to find and delete the same event.
        js.call("CalendarModule", "addCalendarEvent", "数学课", "第三课", (double) start, start + 3600000.0, 10, js.callback());
        js.answer(1);
        js.call("CalendarModule", "findCalendarEvent", js.callback());
        js.answer(1);
        js.call("CalendarModule", "findCalendarByIdEvent", "数学课", js.callback());
        js.answer(1);
        js.call("CalendarModule", "deleteCalendarEvent", "数学课", js.callback());
        js.answer(1);

        // a local HTTP server for the image to save and the log upload
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 16x16 PNG is encoded once; the server returns those bytes for any path ending in .png
        // and a small JSON body with code 200 for everything else.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? png.toByteArray() : "{\"code\":200}".getBytes();
            // The request body is read in full and its length printed, so the size of the log
            // upload shows in the output.
            System.out.println("server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " (" + exchange.getRequestBody().readAllBytes().length + " bytes)");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        js.call("filemodule", "saveImage", base + "/logo.png");
        // Lists the images folder under the external cache directory to show what saveImage wrote.
        System.out.println("images: " + String.join(", ", new File(js.context.getExternalCacheDir(), "com.mivenia.app.client/images").list()));
        js.call("filemodule", "coutPathSize", js.context.getExternalCacheDir().getPath());
        System.out.println("filemodule constants: " + ((com.facebook.react.bridge.ReactContextBaseJavaModule) js.modules.get("filemodule")).getConstants());

        js.call("LoganModule", "w", "example log line", 1);
        js.call("LoganModule", "f");
        js.call("LoganModule", "loganUpload", base, "42", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), js.callback());
        js.answer(5);
        // The server is stopped with no delay only after the upload's answers have been awaited.
        server.stop(0);

        // the user grants the camera in the system dialog, then the activity resumes
        js.call("OnPermission", "requestPermission", Manifest.permission.CAMERA, "相机权限", "用于课堂视频", js.callback());
        // Granting before the pause/resume cycle means the camera permission is already held when
        // the activity resumes.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller.pause().resume();
        js.answer(1);

        // the stand-in lesson server (stubs/test/com/mivenia/stubserver) answers the app's host names
        LessonServer.start();
        js.call("UpdateModule", "getFlavorsValue", js.promise());
        js.answer(1);
        js.call("UpdateModule", "getVersionCode", js.promise());
        js.answer(1);
        // the user has agreed to the privacy policy; the server offers 6.0.7
        activity.getSharedPreferences("react-native", 0).edit().putString("agreePrivacy", "true").commit();
        js.call("UpdateModule", "checkUpdateApp", "https://classroom.lesson.example/ouna-android.properties");
        // The update dialog appears asynchronously, so the test polls for it before using it.
        JsSide.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog, 10);
        Dialog update = ShadowDialog.getLatestDialog();
        saveScreenshot(update, "update_dialog");
        // The commit click brings up a new dialog; it is read as the latest dialog right after the
        // click and then waited on until it hides.
        update.findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
        Dialog downloading = ShadowDialog.getLatestDialog();
        JsSide.waitFor(() -> !downloading.isShowing(), 10);
        // The APK's expected path under the external files directory; length prints 0 if no file
        // is there.
        File apk = new File(activity.getExternalFilesDir(null), "ouna/ouna_app_6.0.7.apk");
        System.out.println("downloaded " + apk + " (" + apk.length() + " bytes)");
        js.call("UpdateModule", "manualCheckUpdateApp", "https://classroom.lesson.example/ouna-android-current.properties");
        // 已经是最新版本 means "already the latest version"; manual checking against the current-version
        // file should end in that toast.
        JsSide.waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        // what the native screens start with: the servers file, then the node probe over the echo socket
        Constant.getConstant(activity);
        // More than one entry in IP_URL_MAP is taken as the sign that the servers file has been
        // loaded.
        JsSide.waitFor(() -> Constant.IP_URL_MAP.size() > 1, 10);
        System.out.println("nodes: " + Constant.IP_URL_MAP + "; schools URL: " + Constant.getSchoolsUrl());
        TestNode probe = new TestNode(activity);
        // The probe targets the node address stored under the key ct.bj.
        probe.attachSocketConnectEcho(activity, Constant.IP_URL_MAP.get("ct.bj"));
        // A condition that never holds turns waitFor into a plain wait, giving the probe its full
        // 3 seconds.
        JsSide.waitFor(() -> false, 3);
        // The probe is stopped before fastNode is read; getString returns null if nothing was
        // stored.
        probe.stopManager();
        System.out.println("after 3 s of probing: fastNode=" + activity.getSharedPreferences("react-native", 0).getString("fastNode", null));

        // the contact dialog (home screens, classroom): WeChat is not installed here
        ServiceDialog.getInstance().dialog(activity);
        Dialog service = ShadowDialog.getLatestDialog();
        // The screenshot is taken before any click changes the dialog.
        saveScreenshot(service, "service_dialog");
        // Taps the first contact option while its app is absent, then closes the dialog.
        service.findViewById(R.id.image_wechat).performClick();
        service.findViewById(R.id.image_btn_close).performClick();
        // Half a second of looper time lets the dismissal and the snackbar be drawn before the
        // activity screenshot.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        saveScreenshot(activity, "service_dialog_snackbar");
    }

    /**
     * The native home screen, started with a school user as the absent login screen would hand it
     * over, then a join by room password through StartClassRoom and the join-room screen.
     */
    @Test
    public void homeScreens() throws Exception {
        MainActivity home = Screens.home("schoolUser", Screens.MING).get();
        TextView schoolName = home.findViewById(com.ralvario.modulehome.R.id.txt_school_name);
        View sessions = Screens.fragment(home, SessionFragment.class).getView();
        // The home page counts as loaded only when the school name is set and at least one
        // upcoming class is listed.
        Screens.waitFor("the home page", () -> schoolName.getText().length() > 0
                && !Screens.texts(sessions, com.ralvario.modulehome.R.id.txt_class_name).isEmpty());
        System.out.println("home: school " + schoolName.getText() + "; upcoming "
                + Screens.texts(sessions, com.ralvario.modulehome.R.id.txt_class_name));
        saveScreenshot(home, "home");

        // The toolbar's left button opens the drawer; the wait below requires it to list more than
        // one entry.
        home.findViewById(com.ralvario.modulehome.R.id.toolbar_layout_left).performClick();
        ListView drawer = home.findViewById(com.ralvario.modulehome.R.id.left_drawer);
        Screens.waitFor("the drawer", () -> Screens.drawn(home) && Screens.shownTexts(drawer).size() > 1);
        System.out.println("drawer: " + Screens.shownTexts(drawer));
        saveScreenshot(home, "home_drawer");
        drawer.getChildAt(0).findViewById(com.ralvario.modulehome.R.id.stv_school).performClick();
        // The switch has finished when the school name no longer matches the first school and the
        // upcoming list has been filled again, looked up afresh from the fragment.
        Screens.waitFor("the other school", () -> Screens.drawn(home) && !schoolName.getText().toString().equals("明德外语学校")
                && !Screens.texts(Screens.fragment(home, SessionFragment.class).getView(), com.ralvario.modulehome.R.id.txt_class_name).isEmpty());
        System.out.println("picked the first school: " + schoolName.getText() + "; upcoming "
                + Screens.texts(Screens.fragment(home, SessionFragment.class).getView(), com.ralvario.modulehome.R.id.txt_class_name));

        BottomNavigationView navigation = home.findViewById(com.ralvario.modulehome.R.id.navigation);
        navigation.setSelectedItemId(com.ralvario.modulehome.R.id.navigation_setting);
        View settings = Screens.fragment(home, SettingFragment.class).getView();
        ViewPager pages = home.findViewById(com.ralvario.modulehome.R.id.viewpager);
        // scrollX equal to one page width means the ViewPager is resting on its second page, the
        // settings page.
        Screens.waitFor("the settings page", () -> Screens.drawn(home) && pages.getScrollX() == pages.getWidth());
        System.out.println("settings: " + Screens.shownTexts(settings));
        saveScreenshot(home, "home_settings");
        navigation.setSelectedItemId(com.ralvario.modulehome.R.id.navigation_home);

        // history (school 1 now): "查看回放" on the ready recording
        View historyNow = Screens.fragment(home, SessionHistoryFragment.class).getView();
        // Waits until at least one history entry shows its button; the first button is then
        // clicked and the activity it requests is printed.
        Screens.waitFor("the history", () -> !Screens.views(historyNow, com.ralvario.modulehome.R.id.btn_join_class_room).isEmpty());
        System.out.println("history: " + Screens.texts(historyNow, com.ralvario.modulehome.R.id.txt_class_name));
        Screens.views(historyNow, com.ralvario.modulehome.R.id.btn_join_class_room).get(0).performClick();
        printStarted(home);

        // a join by room password, as RalvaRioModule.startRalvaRioRoomApp does it
        new StartClassRoom().joinClassRoom(201, "Ming", "http://file.classroom.lesson.example/avatar/u1.png", "M202X", home);
        // peekNextStartedActivity leaves the intent queued, so printStarted can still take it with
        // getNextStartedActivity.
        Screens.waitFor("the room", () -> shadowOf(home).peekNextStartedActivity() != null);
        printStarted(home);
        // With a wrong password the result is read from the latest toast, not from a started
        // activity.
        new StartClassRoom().joinClassRoom(201, "Ming", "", "WRONG-PWD", home);
        Screens.waitFor("the message", () -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        // the join-room screen (the upcoming page's "输入密码进入课堂")
        JoinRoomActivity join = Robolectric.buildActivity(JoinRoomActivity.class, new android.content.Intent()
                .putExtra("userId", "201").putExtra("fullName", "Ming").putExtra("avatarUrl", "")).setup().get();
        ((EditText) join.findViewById(com.ralvario.modulesetting.R.id.edit_room_pwd)).setText("M203X");
        saveScreenshot(join, "join_room");
        // The click trims "M203X", finds it non-empty, and passes userId 201, parsed from the
        // "201" extra, to joinClassRoom.
        join.findViewById(com.ralvario.modulesetting.R.id.btn_join_room).performClick();
        Screens.waitFor("the room", () -> shadowOf(join).peekNextStartedActivity() != null);
        printStarted(join);
    }

    /**
     * Lesson playback of the stand-in record server's lesson 2-1001 (as the history list's
     * "查看回放" opens it): session, teacher, slides, audio, teacher video, whiteboard, chat,
     * cursor and marks. Robolectric has no codecs: ShadowCodecs stands in for them.
     */
    @Test
    @Config(qualifiers = "w800dp-h450dp-land", shadows = ShadowCodecs.RealTimeAudioTrack.class)
    public void playback() throws Exception {
        LessonServer.start();
        ShadowCodecs.install();
        Robolectric.buildContentProvider(DownloadProvider.class).create(); // as the manifest declares it
        // Picasso is initialised through this provider, so it is created under the app's authority
        // before any image loads.
        Robolectric.buildContentProvider(PicassoProvider.class).create("com.mivenia.app.client.com.squareup.picasso");
        PlaybackActivity playback = Robolectric.buildActivity(PlaybackActivity.class,
                new android.content.Intent().putExtra("roomNo", "2-1001")).setup().get();
        // The question counts as asked once the latest dialog is an AlertDialog and is showing.
        BooleanSupplier asked = () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
        // Runs up to 20,000 ms of real time and looper time, stopping early once the question
        // appears.
        play(asked, 20000);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("playback asks: " + ((TextView) question.findViewById(android.R.id.message)).getText().toString().replace('\n', ' '));
        question.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定加载
        TextView time = playback.findViewById(com.ralvario.moduleplayback.R.id.app_video_currentTime);
        // The zero-padded HH:MM:SS text compares correctly as a string, so this stops once 10
        // seconds have been played.
        play(() -> time.getText().toString().compareTo("00:00:10") >= 0, 20000);
        printPlayback(playback);
        saveScreenshot(playback, "playback");
        // the user drags the seek bar to 00:36 (slide 2)
        SeekBar bar = playback.findViewById(com.ralvario.moduleplayback.R.id.app_video_seekBar);
        // The listener is taken from the shadow and driven by hand in the order a drag produces:
        // start, progress, stop.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        // Progress 36000 stands for 00:36, so the bar counts milliseconds.
        seek.onProgressChanged(bar, 36000, true);
        seek.onStopTrackingTouch(bar);
        // Waiting for 00:00:38, two seconds past the seek target, lets the new position actually
        // play.
        play(() -> time.getText().toString().compareTo("00:00:38") >= 0, 20000);
        printPlayback(playback);
        // a tap on the slides shows the player's bars
        View box = playback.findViewById(com.ralvario.moduleplayback.R.id.app_video_box);
        // DOWN at time 0 and UP at 50 ms on the same point (100,100) form a tap.
        box.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        box.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
        // A condition that never holds gives the bars a fixed 500 ms to appear before the
        // screenshot.
        play(() -> false, 500);
        saveScreenshot(playback, "playback_slide2");
    }

    /**
     * Lesson 2-1001 downloaded for offline playback through RalvaRioModule as the JavaScript does it
     * (with the teacher's video), then the downloads list it opens.
     */
    @Test
    public void downloads() throws Exception {
        Downloads.newRun(); // the lesson server; the download provider, created as the app starts
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JsSide js = new JsSide(activity);
        System.setProperty("stubs.server.bytesPerSecond", "8000"); // slow enough for progress events
        // Start and end are millisecond strings 3,600,000 apart, which is one hour; the room
        // number comes just before the callback.
        js.call("RalvaRioModule", "downloadOfflineRoom", "101", "小班课", "1700000000000", "1700003600000", "王老师", "英语口语",
                "口语一班", "Unit 1 Greetings", "http://file.classroom.lesson.example/avatar/t7.png", "7", "", "2-1001", js.callback());
        // The download first asks for confirmation in an AlertDialog, which the test polls for.
        JsSide.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 20);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("download asks: " + ((TextView) question.findViewById(android.R.id.message)).getText().toString().replace('\n', ' '));
        question.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定下载
        // Events are checked as text: the wait ends when any event's second element contains
        // "progress":"1".
        JsSide.waitFor(() -> js.events.stream().anyMatch(event -> String.valueOf(event.get(1)).contains("\"progress\":\"1\"")), 30);
        File folder = new File(activity.getExternalFilesDir(null), "2-1001");
        // TreeSet sorts the file names so the printed order is the same on every run.
        for (String name : new java.util.TreeSet<>(java.util.Arrays.asList(folder.list()))) {
            System.out.println("downloaded " + name + " (" + new File(folder, name).length() + " bytes)");
        }
        js.answers.clear(); // the room number the download's start called back with
        js.call("RalvaRioModule", "getDownloadOfflineList", js.promise());
        js.call("RalvaRioModule", "isHasNewDownload", js.callback());

        js.call("RalvaRioModule", "startDownloadListActivity");
        // Robolectric only records started intents, so the list activity is built by hand from the
        // intent the module sent.
        OfflinePlaybackActivity list = Robolectric.buildActivity(OfflinePlaybackActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        android.widget.ImageView teacher = list.findViewById(com.ralvario.modulehome.R.id.image_teacher);
        JsSide.waitFor(() -> teacher.getDrawable() != null, 10); // Picasso's avatar
        System.out.println("downloads list: " + Screens.shownTexts(list.findViewById(com.ralvario.modulehome.R.id.offline_recycler_view)));
        saveScreenshot(list, "downloads_list");
        // Asked again after the list has been opened, for comparison with the answer given before
        // it.
        js.call("RalvaRioModule", "isHasNewDownload", js.callback());
        // Clicks the first row's content view; printStarted then shows the playback intent it
        // produced.
        Screens.views(list.findViewById(com.ralvario.modulehome.R.id.offline_recycler_view), com.ralvario.modulehome.R.id.layout_content).get(0).performClick();
        printStarted(list);
        js.call("RalvaRioModule", "startRalvaRioPlayBackApp", "2-1001");
        printStarted(activity);
        // Stops the download workers so they do not keep running after the test.
        Downloads.stopWorkers();
    }

    /**
     * The live classroom of the stand-in server's room 2-2001, opened as the join hands it over
     * (the twelve extras of room/room_main), for student 21 (Ming); the teacher's card, courseware,
     * whiteboard history, chat history, participants and likes come from the server.
     */
    @Test
    @Config(qualifiers = "w820dp-h480dp-land")
    public void classroom() throws Exception {
        LessonServer.start();
        Robolectric.buildContentProvider(PicassoProvider.class).create("com.mivenia.app.client.com.squareup.picasso");
        // userId goes in as an int and beginTime as a long; the other extras are strings.
        com.ralvario.moduleroom.MainActivity room = Robolectric.buildActivity(com.ralvario.moduleroom.MainActivity.class,
                new android.content.Intent().putExtra("userId", 21).putExtra("fullName", "Ming").putExtra("roomId", "2-2001")
                        .putExtra("role", "STUDENT").putExtra("avatarURL", "").putExtra("channelKey", "ck").putExtra("appId", "app")
                        .putExtra("token", "tk").putExtra("teacherId", "7").putExtra("teacherName", "王老师")
                        .putExtra("roomType", "small").putExtra("beginTime", 1893456000000L)).setup().get();
        View right = room.findViewById(com.ralvario.moduleroom.R.id.layout_right);
        // Ready once the right panel shows the subjects 英语,口语 (English, speaking) and the chat
        // greeting from history.
        play(() -> Screens.shows(right, "英语,口语") && Screens.shows(right, "同学们好，准备上课"), 20000);
        com.ralvario.modulechat.messages.MessageInput input = room.findViewById(com.ralvario.moduleroom.R.id.message_input);
        input.getInputEditText().setText("老师好");
        // Sends 老师好 (hello teacher) through the chat input; the next wait looks for it in the
        // right panel.
        input.getButton().performClick();
        play(() -> Screens.shows(right, "老师好"), 10000);
        // One more second lets the rest of the screen settle before it is read and captured.
        play(() -> false, 1000);
        androidx.viewpager.widget.ViewPager slides = room.findViewById(com.ralvario.moduleroom.R.id.image_list_viewpager);
        // getCurrentItem is 0-based, so 1 is added for the printed slide number.
        System.out.println("classroom: slide " + (slides.getCurrentItem() + 1) + " of " + slides.getAdapter().getCount()
                + ", users " + text(room.findViewById(com.ralvario.moduleroom.R.id.userview_top), com.ralvario.moduleroom.R.id.txt_user_count)
                + ", right panel: " + Screens.shownTexts(right));
        saveScreenshot(room, "classroom");
    }

    /** Lets real time pass with the main looper and Android's clock in step (ExoPlayer's threads use it). */
    private static void play(BooleanSupplier until, long ms) throws InterruptedException {
        // Each 20 ms step sleeps in real time, then advances the looper by the same 20 ms; for
        // example, ms = 1000 allows at most 50 steps, and the loop exits early once until holds.
        for (long t = 0; t < ms && !until.getAsBoolean(); t += 20) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    private static void printPlayback(PlaybackActivity playback) {
        View root = playback.findViewById(android.R.id.content);
        RecyclerView chat = playback.findViewById(com.ralvario.moduleplayback.R.id.messagesList);
        com.ralvario.modulebase.ui.widget.OViewPager pager = playback.findViewById(com.ralvario.moduleplayback.R.id.image_list_viewpager);
        System.out.println("playback " + text(root, com.ralvario.moduleplayback.R.id.app_video_currentTime) + "/" + text(root, com.ralvario.moduleplayback.R.id.app_video_endTime)
                + ": \"" + text(root, com.ralvario.moduleplayback.R.id.app_video_title) + "\", teacher " + text(root, com.ralvario.moduleplayback.R.id.teacher_name)
                + " (" + text(root, com.ralvario.moduleplayback.R.id.teacher_info) + "), slide " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount()
                + ", teacher video " + (root.findViewById(com.ralvario.moduleplayback.R.id.video_view_container).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", chat (newest first): " + Screens.shownTexts(chat));
    }

    /**
     * The id must belong to a TextView in root's tree.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void printStarted(Activity activity) {
        // getNextStartedActivity removes the intent from the queue, so each started activity is
        // printed only once.
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        StringBuilder extras = new StringBuilder();
        // Keys are sorted so the extras print in a fixed order.
        for (String key : new java.util.TreeSet<>(intent.getExtras().keySet())) {
            extras.append(' ').append(key).append('=').append(intent.getExtras().get(key));
        }
        System.out.println("started " + intent.getComponent().getClassName() + ":" + extras);
    }

    /** Saves what the dialog shows to target/<name>.png. */
    public static void saveScreenshot(Dialog dialog, String name) throws Exception {
        JsSide.waitFor(() -> true, 0);
        saveScreenshot(dialog.getWindow().getDecorView(), name, dialog);
    }

    /** Saves what the activity shows to target/<name>.png. */
    public static void saveScreenshot(Activity activity, String name) throws Exception {
        saveScreenshot(activity.getWindow().getDecorView(), name, activity);
    }

    private static void saveScreenshot(View view, String name, Object shown) throws Exception {
        // Each side is at least 1 pixel, because createBitmap rejects a zero size, which a view
        // not yet laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream does not create the
        // target directory, so it must already exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot target/" + name + ".png of " + shown.getClass().getName());
    }
}
