/*
 * Robolectric tests call the RalvaRioModule native module through JsSide, the same way the
 * JavaScript side does. They check what comes back: callback and promise answers, emitted events,
 * started activity intents, toasts, and the rows stored through DownloadDao and DownloadingDao.
 * Each test runs after Downloads.newRun() and a fresh activity, and tearDown calls
 * Downloads.stopWorkers(). The two download tests fill the shared progress and deleted lists
 * through readEvents, while waitFor keeps polling until the awaited event has been read. Other
 * tests register a failing content provider or a disconnected network to reach the error and
 * fallback paths.
 */
package com.mivenia.module.ralvario;

import static com.ralvario.modulehome.Downloads.ROOM;
import static com.ralvario.modulehome.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Promise;
import com.mivenia.example.JsSide;
import com.ralvario.modulebase.db.DownloadDao;
import com.ralvario.modulebase.db.DownloadInfo;
import com.ralvario.modulebase.db.DownloadProvider;
import com.ralvario.modulebase.db.DownloadingDao;
import com.ralvario.modulebase.db.bean.DownloadUrlBean;
import com.ralvario.modulehome.Downloads;
import com.ralvario.modulehome.ui.activity.OfflinePlaybackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RalvaRioModuleTest {
    private Activity activity;
    private JsSide js;
    /**
     * Progress strings from download_playback events, in arrival order; order matters because the
     * last one is compared with "1".
     */
    private final List<String> progress = new ArrayList<>();
    /**
     * Room numbers taken from delete_playback events.
     */
    private final List<String> deleted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Downloads.newRun() comes first, and the activity and its JsSide are built after it;
        // every test uses this one activity for DAO lookups and started-intent checks.
        Downloads.newRun();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        js = new JsSide(activity);
    }

    @After
    public void tearDown() throws Exception {
        // As an @After method this runs even after a failed assertion, so Downloads.stopWorkers()
        // is reached on every test.
        Downloads.stopWorkers();
    }

    /** RalvaRioModule.downloadOfflineRoom as the JavaScript calls it for lesson 2-1001 (prefs user "0"). */
    private void download() {
        // The last argument is a callback from js.callback(); its answer is later read from
        // js.answers.
        js.call("RalvaRioModule", "downloadOfflineRoom", "101", "小班课", "1700000000000", "1700003600000", "王老师", "英语口语",
                "口语一班", "Unit 1 Greetings", "http://file.classroom.lesson.example/avatar/t7.png", "7", "", ROOM, js.callback());
    }

    /** Takes the events that came: download_playback progress values of the room, delete_playback room numbers. */
    private void readEvents() {
        List<Object> event;
        // poll returns null once the queue is empty, which ends the loop; events already taken are
        // removed, so repeated calls from a waitFor condition never count an event twice.
        while ((event = js.events.poll()) != null) {
            if (event.get(0).equals("download_playback")) {
                JSONObject payload = JSONObject.parseObject((String) event.get(1));
                // A progress event for any other room fails the test right here, inside whatever
                // waitFor condition called this.
                assertEquals(ROOM, payload.getString("roomNo"));
                // Progress is kept as a string; the tests compare it with "1" and parse it as a
                // float.
                progress.add(payload.getString("progress"));
            } else if (event.get(0).equals("delete_playback")) {
                deleted.add((String) event.get(1));
            }
        }
    }

    @Test
    public void downloadOfflineRoomSavesTheLessonWithTheTeachersVideoAndReportsProgress() throws Exception {
        Downloads.slowDown(4000);
        download();
        // This is answered only after download() has been called; true goes with the file set
        // lessonFiles(true, "0"), and the next test uses false.
        Downloads.answerTeacherVideo(true);
        // the callback came as the download went to the background
        assertEquals(Collections.singletonList(ROOM), js.answers.poll());
        // The condition drains the event queue on each check and passes once an exact "1" has been
        // read.
        waitFor("the download's end", () -> {
            readEvents();
            return progress.contains("1");
        });
        Downloads.assertDownloaded(activity, Downloads.lessonFiles(true, "0"));
        // The last event must be "1", so no progress may arrive after completion.
        assertEquals("1", progress.get(progress.size() - 1));
        // At least one value must lie strictly between 0 and 1, for example "0.37"; if none does,
        // the whole list becomes the failure message.
        assertTrue(progress.toString(), progress.stream().anyMatch(p -> Float.parseFloat(p) > 0 && Float.parseFloat(p) < 1));

        // The finished lesson is stored under user "0": exactly one row, marked finished, whose
        // download size equals Downloads.size of the same file set.
        List<DownloadInfo> rows = new DownloadDao(activity).query("0");
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).isFinished());
        assertEquals(Downloads.size(Downloads.lessonFiles(true, "0")), rows.get(0).getDownloadSize());
        assertEquals("Unit 1 Greetings", rows.get(0).getSessionName());
        // Once the lesson is finished, DownloadingDao.queryRoomId reports no downloaded size left
        // for the room in the in-progress table.
        assertEquals(0, new DownloadingDao(activity).queryRoomId(ROOM, "0"));

        js.call("RalvaRioModule", "getDownloadOfflineList", js.promise());
        // The answer is an argument list holding one value, which is the list of finished room
        // numbers.
        assertEquals(Collections.singletonList(Collections.singletonList(ROOM)), js.answer(1));
        js.call("RalvaRioModule", "isHasNewDownload", js.callback());
        assertEquals(Collections.singletonList(true), js.answer(1));
        // once the downloads list has been seen, the download is no longer new
        js.call("RalvaRioModule", "startDownloadListActivity");
        // The intent is taken and then used to really build OfflinePlaybackActivity;
        // isHasNewDownload turns false only after that screen has been set up.
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfflinePlaybackActivity.class.getName(), list.getComponent().getClassName());
        Robolectric.buildActivity(OfflinePlaybackActivity.class, list).setup();
        js.call("RalvaRioModule", "isHasNewDownload", js.callback());
        assertEquals(Collections.singletonList(false), js.answer(1));
    }

    @Test
    public void cancelDownloadStopsTheTransferAndTellsTheJavaScript() throws Exception {
        Downloads.slowDown(2000);
        download();
        // false selects the file set without the teacher's video, matching lessonFiles(false, "0")
        // below.
        Downloads.answerTeacherVideo(false);
        assertEquals(Collections.singletonList(ROOM), js.answers.poll());
        File audio = new File(Downloads.folder(activity), "lesson_20231114221322000.m4a");
        // Cancelling is issued only once the audio file has some bytes, so the transfer is known
        // to be under way.
        waitFor("the audio under way", () -> audio.length() > 0);

        js.call("RalvaRioModule", "cancelDownload", ROOM);
        waitFor("delete_playback", () -> {
            readEvents();
            return deleted.contains(ROOM);
        });
        // The 300 ms pause lets a write already in flight land before the size is taken; the size
        // must then stay the same over the next second, which shows the transfer has stopped.
        Thread.sleep(300);
        long had = audio.length();
        Thread.sleep(1000);
        assertEquals(had, audio.length());
        // The kept audio must also be shorter than the full file in the expected set, so the
        // cancel really cut it short.
        assertTrue(had < Downloads.lessonFiles(false, "0").get(audio.getName()).length());
        // the rows keep what is left: the audio
        assertEquals(Collections.singletonList(audio.getName()), new DownloadingDao(activity).queryRoomIdPause(ROOM, "0").stream()
                .map(DownloadUrlBean::getName).collect(Collectors.toList()));
        js.call("RalvaRioModule", "getDownloadOfflineList", js.promise());
        // The cancelled room is not listed: the promise answers with an empty list.
        assertEquals(Collections.singletonList(Collections.emptyList()), js.answer(1));
    }

    @Test
    public void getDownloadOfflineListRejectsWhenTheDownloadsCannotBeRead() {
        // This provider replaces the registered one under DownloadProvider.AUTHORITY for this
        // test, and every query throws SQLiteException.
        ShadowContentResolver.registerProviderInternal(DownloadProvider.AUTHORITY, new DownloadProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                throw new SQLiteException("disk I/O error");
            }
        });
        List<Object> outcome = new ArrayList<>();
        // One list records either outcome, so the assertion proves reject ran and resolve did not;
        // the list is checked straight after the call with no wait, so the promise must be settled
        // before the call returns.
        js.call("RalvaRioModule", "getDownloadOfflineList", new Promise() {
            @Override
            public void resolve(Object value) {
                outcome.add(value);
            }

            @Override
            public void reject(Throwable throwable) {
                outcome.add(throwable.getMessage());
            }
        });
        assertEquals(Collections.singletonList("disk I/O error"), outcome);
    }

    /** The text of the latest toast (ToastUtils puts it into the toast's own view). */
    private static String toast() {
        // The main looper is idled first so that a toast posted to it is shown before the latest
        // toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void roomAndPlaybackEntries() throws Exception {
        // The fourth argument is empty, so the only outcome is a toast.
        js.call("RalvaRioModule", "startRalvaRioRoomApp", "101", "小明", "", "", "");
        assertEquals("课堂密码为空！", toast());
        // Here the first argument is empty while the fourth is given.
        js.call("RalvaRioModule", "startRalvaRioRoomApp", "", "小明", "", "M201X", "");
        assertEquals("用户id为空！", toast());
        // Neither rejected call started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the school's user 201 (Ming) of user 101 joins
        js.call("RalvaRioModule", "startRalvaRioRoomApp", "101", "小明", "", "M201X", "");
        // The room starts asynchronously, so the test peeks until an intent is queued before
        // taking it.
        waitFor("the room", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ralvario.moduleroom.MainActivity", room.getComponent().getClassName());
        // roomId and fullName come from the school user lookup, not from the call's arguments.
        assertEquals("2-2001", room.getStringExtra("roomId"));
        assertEquals("Ming", room.getStringExtra("fullName"));

        // the ip given is the API host that answers the school user's info: one that does not
        // resolve (no network to ask) leaves the caller's own user and name
        ConnectivityManager connectivity = ApplicationProvider.getApplicationContext().getSystemService(ConnectivityManager.class);
        // The active network is marked as disconnected Wi-Fi before the next call.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        js.call("RalvaRioModule", "startRalvaRioRoomApp", "101", "小明", "", "M201X", "nowhere.lesson.example");
        waitFor("the room", () -> shadowOf(activity).peekNextStartedActivity() != null);
        room = shadowOf(activity).getNextStartedActivity();
        // The caller's "101" string comes back as an int extra.
        assertEquals(101, room.getIntExtra("userId", 0));
        assertEquals("小明", room.getStringExtra("fullName"));

        js.call("RalvaRioModule", "startRalvaRioPlayBackApp", ROOM);
        // Playback starts synchronously: the intent is read with no wait.
        Intent playback = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ralvario.moduleplayback.PlaybackActivity", playback.getComponent().getClassName());
        assertEquals(ROOM, playback.getStringExtra("roomNo"));
    }
}
