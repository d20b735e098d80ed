/*
 * Robolectric tests of the lesson download engine and the offline list. They cover DownloadManager
 * fetching rooms' files on its worker threads, with missing files, duplicate starts and pauses,
 * and OfflinePlaybackActivity showing, pausing, resuming, opening and deleting a downloaded
 * lesson. Each test begins with Downloads.newRun and ends by stopping the workers and resetting
 * the record flag, since the engine keeps static state across tests in one JVM. Outcomes arrive on
 * other threads, so Listener fills synchronized lists that waitFor polls, and slowDown throttles
 * the server so a transfer can be caught mid-file.
 */
package com.ralvario.modulehome;

import static com.ralvario.modulehome.Downloads.ROOM;
import static com.ralvario.modulehome.Screens.texts;
import static com.ralvario.modulehome.Screens.views;
import static com.ralvario.modulehome.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralvario.modulebase.db.DownloadDao;
import com.ralvario.modulebase.db.DownloadingDao;
import com.ralvario.modulebase.db.DownloadingInfo;
import com.ralvario.modulebase.db.ProgressBarListener;
import com.ralvario.modulebase.db.bean.DownloadUrlBean;
import com.ralvario.modulebase.ui.base.system.Constant;
import com.ralvario.modulehome.mvp.p.DownloadManager;
import com.ralvario.modulehome.ui.activity.OfflinePlaybackActivity;
import com.ralvario.modulehome.ui.activity.StartClassRoom;
import com.ralvario.modulehome.ui.fragment.SessionHistoryFragment;
import com.ralvario.modulehome.utils.SlidingButtonView;
import com.ralvario.modulehome.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

/** Downloading recorded lessons from the history list, and the downloads list (OfflinePlaybackActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OfflineDownloadsTest {
    private static final String FILES = "https://record.lesson.example/";
    /**
     * One audio file of lesson 2-1001, used where a transfer must last long enough to be paused.
     */
    private static final String AUDIO = FILES + "record/data/media/2-1001/lesson_20231114221322000.m4a";
    /**
     * Synchronized because the callbacks run on the engine's threads while the test thread reads
     * the lists.
     */
    private final List<String> finished = Collections.synchronizedList(new ArrayList<>());
    private final List<String> failed = Collections.synchronizedList(new ArrayList<>());
    private final Context context = androidx.test.core.app.ApplicationProvider.getApplicationContext();

    /** Keeps the rooms that finished and those that failed. */
    private class Listener implements ProgressBarListener {
        @Override
        public void onDownloadProgress(Map<String, Map<String, String>> map) {
        }

        @Override
        public void onStart(String roomId) {
        }

        @Override
        public void onFail(String roomId) {
            failed.add(roomId);
        }

        @Override
        public void onSuccess(String roomId) {
            finished.add(roomId);
        }

        @Override
        public void onPause(String roomId) {
        }
    }

    @Before
    public void setUp() throws Exception {
        Downloads.newRun();
    }

    @After
    public void tearDown() throws Exception {
        Downloads.stopWorkers();
        // One test sets this static flag to true, and it would otherwise carry into the tests
        // after it.
        Constant.RECORD_URL_EVENT_FLAG = false;
    }

    /** Lesson 2-1001 downloaded without the teacher video as the JavaScript has it started (prefs user "0"). */
    private Activity download() {
        // Answers no to the teacher video, so what lands in the folder must match
        // lessonFiles(false, "0").
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new StartClassRoom().startDownloadPlayback(101, "小班课", 1700000000000L, 1700003600000L, "王老师", "英语口语", "口语一班",
                "Unit 1 Greetings", "http://file.classroom.lesson.example/avatar/t7.png", "7", "", ROOM, activity, new Listener());
        Downloads.answerTeacherVideo(false);
        return activity;
    }

    /** The engine given the room's files (into the room's folder), as the app's download does before it starts the room. */
    private DownloadManager files(ProgressBarListener listener, String room, String... urls) {
        new File(context.getExternalFilesDir(null), room).mkdirs();
        // newRun set the singleton to null, so this call builds the engine with this test's
        // context and listener.
        DownloadManager manager = DownloadManager.getInstance(context, listener, null);
        List<DownloadUrlBean> beans = new ArrayList<>();
        for (String url : urls) {
            // Each file is saved under the last segment of its URL, so ".../p_1.png" becomes
            // "p_1.png".
            beans.add(new DownloadUrlBean(url, url.substring(url.lastIndexOf('/') + 1), 1, room));
        }
        manager.init(beans);
        return manager;
    }

    @Test
    public void aFileTheServerLacksOrAnswersWholeToAResumeFailsUnsaved() throws Exception {
        DownloadManager manager = files(new Listener(), "9-1", FILES + "record/none.json");
        manager.downloadRoom("9-1");
        // ten bytes of it saved before; the server does not answer this file by range
        String info = FILES + "open-api/teachers/7/info";
        files(new Listener(), "9-2", info);
        DownloadingInfo saved = new DownloadingInfo();
        saved.setRoomId("9-2");
        saved.setUrl(info);
        saved.setDownloadSize(10);
        new DownloadingDao(context).update(saved);
        manager.downloadRoom("9-2");
        // Waits until two rooms have ended in either way, then requires that neither counted as a
        // success.
        waitFor("both rooms' ends", () -> failed.size() + finished.size() >= 2);
        assertEquals(List.of(), finished);
        assertFalse(new File(context.getExternalFilesDir(null), "9-2/info").exists());
    }

    @Test
    public void aRoomStartedAgainWhileItRunsFetchesItsFilesOnce() throws Exception {
        // At 500 bytes a second the second start arrives while the first run is still fetching.
        Downloads.slowDown(500);
        DownloadManager manager = files(new Listener(), "9-3", FILES + "slides/2-1001/p_1.png", FILES + "slides/2-1001/p_2.png");
        manager.downloadRoom("9-3");
        manager.downloadRoom("9-3");
        waitFor("the download", () -> finished.contains("9-3"));
        // Two more seconds, so that a second success would show up if the room were fetched twice.
        Thread.sleep(2000);
        assertEquals(List.of("9-3"), finished);
    }

    @Test
    public void pausingARoomWhileTheProgressIsReadKeepsTheProgressComing() throws Exception {
        // The listener spends 0.4 s per room on each tick, so the engine's progress reader is busy
        // when pause is called. Ticks after the pause show that the reader kept going.
        Downloads.slowDown(1000);
        CountDownLatch both = new CountDownLatch(1);
        AtomicInteger ticks = new AtomicInteger();
        ProgressBarListener slow = new Listener() {
            @Override
            public void onDownloadProgress(Map<String, Map<String, String>> map) {
                ticks.incrementAndGet();
                // a while for each room, as one sending an event per room may take
                for (String roomId : map.keySet()) {
                    // both is counted down only once a tick reports both rooms, so the pause comes
                    // while two rooms are in progress.
                    if (map.size() == 2) {
                        both.countDown();
                    }
                    LockSupport.parkNanos(400_000_000L);
                }
            }
        };
        DownloadManager manager = files(slow, "9-4", AUDIO);
        manager.downloadRoom("9-4");
        files(slow, "9-5", AUDIO);
        manager.downloadRoom("9-5");
        assertTrue(both.await(10, TimeUnit.SECONDS));
        manager.pause("9-4");
        int had = ticks.get();
        // 3.5 s leaves room for several ticks, each about 0.8 s while two rooms are reported.
        Thread.sleep(3500);
        manager.pause("9-5");
        assertTrue(ticks.get() > had);
    }

    private static View rows(Activity offline) {
        return offline.findViewById(R.id.offline_recycler_view);
    }

    @Test
    public void historyDownloadIconSavesTheLessonEvenAfterTheRecordProbeFailedAtStart() throws Exception {
        Constant.RECORD_URL_EVENT_FLAG = true;
        // the user the JavaScript side keeps in the preferences
        androidx.test.core.app.ApplicationProvider.getApplicationContext().getSharedPreferences("react-native", 0).edit().putString("userId", "201").commit();
        MainActivity home = Screens.home("schoolUser", Screens.MING).get();
        View list = Screens.fragment(home, SessionHistoryFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor("the history", () -> texts(list, R.id.txt_class_name).size() == 2);
        views(list, R.id.btn_download).get(0).performClick();
        Downloads.answerTeacherVideo(false);
        DownloadDao dao = new DownloadDao(home);
        waitFor("the download", () -> dao.isExistDownload(ROOM, "201"));
        // the school user's own marks
        Downloads.assertDownloaded(home, Downloads.lessonFiles(false, "201"));
    }

    @Test
    public void listShowsTheDownloadAndOpensItsPlayback() throws Exception {
        Activity activity = download();
        waitFor("the download", () -> finished.contains(ROOM));
        // With this room saved as the one last watched, the row is expected to show the
        // last-watched label.
        activity.getSharedPreferences("react-native", 0).edit().putString("watchRoomNo", ROOM).commit();

        OfflinePlaybackActivity offline = Robolectric.buildActivity(OfflinePlaybackActivity.class).setup().get();
        assertEquals("离线回放", ((TextView) offline.findViewById(R.id.toolbar_title)).getText().toString());
        View rows = rows(offline);
        assertEquals(List.of("小班课"), texts(rows, R.id.txt_type));
        assertEquals(List.of("英语口语：Unit 1 Greetings"), texts(rows, R.id.txt_class_name));
        assertEquals(List.of("老师：王老师"), texts(rows, R.id.txt_course_name));
        // The size shown is the sum of the lesson files' lengths, formatted by the app's own Utils
        // so that the rounding matches.
        assertEquals(List.of(Utils.byte2FitMemorySize(Downloads.size(Downloads.lessonFiles(false, "0")))), texts(rows, R.id.txt_offline_size));
        assertEquals(List.of("上次观看"), texts(rows, R.id.txt_watch_roomNo));
        // The progress area is hidden once the download has finished.
        assertEquals(View.GONE, views(rows, R.id.layout_progress).get(0).getVisibility());

        views(rows, R.id.layout_content).get(0).performClick();
        Intent playback = shadowOf(offline).getNextStartedActivity();
        assertEquals("com.ralvario.moduleplayback.PlaybackActivity", playback.getComponent().getClassName());
        assertEquals(ROOM, playback.getStringExtra("roomNo"));
    }

    @Test
    public void pauseAndResumeFromTheList() throws Exception {
        // At 2000 bytes a second the audio is still downloading when the list opens, and the speed
        // text ends in "MB/s".
        Downloads.slowDown(2000);
        Activity activity = download();
        File audio = new File(Downloads.folder(activity), "lesson_20231114221322000.m4a");
        OfflinePlaybackActivity offline = Robolectric.buildActivity(OfflinePlaybackActivity.class).setup().get();
        View rows = rows(offline);
        waitFor("the audio under way at its speed", () -> audio.length() > 0
                && texts(rows, R.id.txt_process).get(0).endsWith("MB/s"));

        // Tapping the progress area pauses the room, and tapping it again resumes it.
        views(rows, R.id.layout_progress).get(0).performClick();
        assertEquals(List.of("暂停"), texts(rows, R.id.txt_process));
        // 300 ms lets a write already under way finish, and the length must then stay the same for
        // a further second.
        Thread.sleep(300);
        long had = audio.length();
        Thread.sleep(1000);
        waitFor("a while", () -> true);
        assertEquals(had, audio.length());
        assertEquals(List.of("暂停"), texts(rows, R.id.txt_process));

        views(rows, R.id.layout_progress).get(0).performClick();
        assertEquals(List.of("下载中..."), texts(rows, R.id.txt_process));
        waitFor("the download's end", () -> views(rows, R.id.layout_progress).get(0).getVisibility() == View.GONE);
        Downloads.assertDownloaded(activity, Downloads.lessonFiles(false, "0"));
    }

    @Test
    public void deletingARowRemovesItsFolderAndRowsAndTellsTheOthers() throws Exception {
        // Throttled so that the delete happens while the audio is still being written.
        Downloads.slowDown(2000);
        Activity activity = download();
        File audio = new File(Downloads.folder(activity), "lesson_20231114221322000.m4a");
        waitFor("the audio under way", () -> audio.length() > 0);
        activity.getSharedPreferences("react-native", 0).edit().putString("watchRoomNo", ROOM).commit();
        OfflinePlaybackActivity offline = Robolectric.buildActivity(OfflinePlaybackActivity.class).setup().get();

        SlidingButtonView row = (SlidingButtonView) ((androidx.recyclerview.widget.RecyclerView) rows(offline)).getChildAt(1);
        slideLeft(row);
        // A positive scrollX means the slide revealed the row's delete button.
        assertTrue(row.getScrollX() > 0);
        views(row, R.id.tv_delete).get(0).performClick();

        // Deleting removes the folder, the finished and in-progress rows for user "0", and the
        // last-watched room. It also sends a delete broadcast naming the room, and the empty view
        // is shown.
        assertFalse(Downloads.folder(activity).exists());
        assertEquals(0, new DownloadDao(offline).query("0").size());
        assertEquals(0, new DownloadingDao(offline).queryRoomId(ROOM, "0"));
        assertEquals("", offline.getSharedPreferences("react-native", 0).getString("watchRoomNo", null));
        Intent deleted = shadowOf(offline.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.ralvario.broadcast.delete_playback", deleted.getAction());
        assertEquals(ROOM, deleted.getStringExtra("roomNo"));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.layout_no_data).getVisibility());
        // A second later the folder must still be gone, so the worker that was writing the audio
        // did not recreate it.
        Thread.sleep(1000);
        assertFalse(Downloads.folder(activity).exists());
    }

    /** A finger sliding the row to the left. */
    private static void slideLeft(View row) {
        // Ten moves of 30 px, 30 ms apart, carry the finger 300 px left from 20 px inside the
        // right edge, and the UP lands at that same point.
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        float x = row.getWidth() - 20;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x - 30 * i, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x - 300, y, 0));
        waitFor("the slide", () -> true);
    }
}
