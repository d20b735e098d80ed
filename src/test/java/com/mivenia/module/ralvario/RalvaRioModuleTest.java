package com.mivenia.module.ralvario;

import static com.ralvario.modulehome.Downloads.ROOM;
import static com.ralvario.modulehome.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.mivenia.example.JsSide;
import com.ralvario.modulebase.db.DownloadDao;
import com.ralvario.modulebase.db.DownloadInfo;
import com.ralvario.modulebase.db.DownloadingDao;
import com.ralvario.modulebase.db.bean.DownloadUrlBean;
import com.ralvario.modulehome.Downloads;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RalvaRioModuleTest {
    private Activity activity;
    private JsSide js;
    private final List<String> progress = new ArrayList<>();
    private final List<String> deleted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Downloads.newRun();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        js = new JsSide(activity);
    }

    @After
    public void tearDown() throws Exception {
        Downloads.stopWorkers();
    }

    /** RalvaRioModule.downloadOfflineRoom as the JavaScript calls it for lesson 2-1001 (prefs user "0"). */
    private void download() {
        js.call("RalvaRioModule", "downloadOfflineRoom", "101", "小班课", "1700000000000", "1700003600000", "王老师", "英语口语",
                "口语一班", "Unit 1 Greetings", "http://file.classroom.lesson.example/avatar/t7.png", "7", "", ROOM, js.callback());
    }

    /** Takes the events that came: download_playback progress values of the room, delete_playback room numbers. */
    private void readEvents() {
        List<Object> event;
        while ((event = js.events.poll()) != null) {
            if (event.get(0).equals("download_playback")) {
                JSONObject payload = JSONObject.parseObject((String) event.get(1));
                assertEquals(ROOM, payload.getString("roomNo"));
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
        Downloads.answerTeacherVideo(true);
        // the callback came as the download went to the background
        assertEquals(Collections.singletonList(ROOM), js.answers.poll());
        waitFor("the download's end", () -> {
            readEvents();
            return progress.contains("1");
        });
        Downloads.assertDownloaded(activity, Downloads.lessonFiles(true));
        assertEquals("1", progress.get(progress.size() - 1));
        assertTrue(progress.toString(), progress.stream().anyMatch(p -> Float.parseFloat(p) > 0 && Float.parseFloat(p) < 1));

        List<DownloadInfo> rows = new DownloadDao(activity).query("0");
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).isFinished());
        assertEquals(Downloads.size(Downloads.lessonFiles(true)), rows.get(0).getDownloadSize());
        assertEquals("Unit 1 Greetings", rows.get(0).getSessionName());
        assertEquals(0, new DownloadingDao(activity).queryRoomId(ROOM, "0"));

        js.call("RalvaRioModule", "getDownloadOfflineList", js.promise());
        assertEquals(Collections.singletonList(Collections.singletonList(ROOM)), js.answer(1));
        js.call("RalvaRioModule", "isHasNewDownload", js.callback());
        assertEquals(Collections.singletonList(true), js.answer(1));
    }

    @Test
    public void cancelDownloadStopsTheTransferAndTellsTheJavaScript() throws Exception {
        Downloads.slowDown(2000);
        download();
        Downloads.answerTeacherVideo(false);
        assertEquals(Collections.singletonList(ROOM), js.answers.poll());
        File audio = new File(Downloads.folder(activity), "lesson_20231114221322000.m4a");
        waitFor("the audio under way", () -> audio.length() > 0);

        js.call("RalvaRioModule", "cancelDownload", ROOM);
        waitFor("delete_playback", () -> {
            readEvents();
            return deleted.contains(ROOM);
        });
        Thread.sleep(300);
        long had = audio.length();
        Thread.sleep(1000);
        assertEquals(had, audio.length());
        assertTrue(had < Downloads.lessonFiles(false).get(audio.getName()).length());
        // the rows keep what is left: the audio
        assertEquals(Collections.singletonList(audio.getName()), new DownloadingDao(activity).queryRoomIdPause(ROOM, "0").stream()
                .map(DownloadUrlBean::getName).collect(Collectors.toList()));
        js.call("RalvaRioModule", "getDownloadOfflineList", js.promise());
        assertEquals(Collections.singletonList(Collections.emptyList()), js.answer(1));
    }
}
