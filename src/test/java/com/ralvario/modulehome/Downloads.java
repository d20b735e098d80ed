package com.ralvario.modulehome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.mivenia.stubserver.LessonServer;
import com.ralvario.modulebase.db.DownloadProvider;
import com.ralvario.modulebase.db.bean.DownloadUrlBean;
import com.ralvario.modulehome.mvp.p.DownloadManager;
import com.ralvario.modulehome.mvp.p.DownloadThread;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** What the download tests share: a new run of the download engine, the recorded lesson 2-1001 and its files. */
public final class Downloads {
    public static final String ROOM = "2-1001";
    private static final File RECORD = new File(LessonServer.FILES, "record.lesson.example");

    private Downloads() {
    }

    /**
     * As at a start of the app: the device creates the app's providers first; the engine's singletons of
     * the last run in this JVM go (their context went with that test) and its workers are ended.
     */
    public static void newRun() throws Exception {
        LessonServer.start();
        Robolectric.buildContentProvider(DownloadProvider.class).create();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.mivenia.app.client.com.squareup.picasso");
        stopWorkers();
        set(DownloadManager.class, "downloadManager", null);
        set(DownloadThread.class, "mListener", null);
        set(DownloadThread.class, "mRNListener", null);
        ((Map<?, ?>) get(DownloadThread.class, "mapSecondLength")).clear();
        Thread second = (Thread) get(DownloadThread.class, "threadSecond");
        if (second != null && !second.isAlive()) {
            set(DownloadThread.class, "threadSecond", null);
        }
    }

    /** Ends the workers, which wait for work for ever: each gets the job of a paused room, which ends it. */
    public static void stopWorkers() throws InterruptedException {
        System.clearProperty("stubs.server.bytesPerSecond");
        List<DownloadThread> workers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof DownloadThread && thread.isAlive()) {
                workers.add((DownloadThread) thread);
            }
        }
        if (workers.isEmpty()) {
            return;
        }
        workers.get(0).pause("end");
        for (DownloadThread worker : workers) {
            worker.setQueue(new LinkedList<>(Collections.singletonList(new DownloadUrlBean("http://127.0.0.1/end", "end", 1, "end"))), 0);
        }
        for (DownloadThread worker : workers) {
            worker.join(20000);
        }
        workers.get(0).pause(null);
    }

    /** The transfers answer this many bytes a second (so that a test can pause one mid-file). */
    public static void slowDown(int bytesPerSecond) {
        System.setProperty("stubs.server.bytesPerSecond", String.valueOf(bytesPerSecond));
    }

    /** The files of lesson 2-1001 in its download folder, by name, and where the server has them (the marks of the user). */
    public static Map<String, File> lessonFiles(boolean video, String userId) {
        Map<String, File> files = new TreeMap<>();
        File events = new File(RECORD, "record/event/20231115/" + ROOM);
        for (String name : new String[]{"audio", "chat", "done", "presentation", "record", "status", "user", "video", "whiteboard", "cursor"}) {
            files.put(name + ".json", new File(events, name + ".json"));
        }
        files.put("mark.json", new File(events, "mark_" + userId + ".json"));
        files.put("p_1.png", new File(RECORD, "slides/" + ROOM + "/p_1.png"));
        files.put("p_2.png", new File(RECORD, "slides/" + ROOM + "/p_2.png"));
        files.put("lesson_20231114221322000.m4a", new File(RECORD, "record/data/media/" + ROOM + "/lesson_20231114221322000.m4a"));
        if (video) {
            files.put("cam_20231114221321000.mp4", new File(RECORD, "record/data/video/" + ROOM + "/cam_20231114221321000.mp4"));
        }
        return files;
    }

    public static File folder(Context context) {
        return new File(context.getExternalFilesDir(null), ROOM);
    }

    public static long size(Map<String, File> files) {
        return files.values().stream().mapToLong(File::length).sum();
    }

    /** The lesson's folder holds exactly these files, each as the server has it. */
    public static void assertDownloaded(Context context, Map<String, File> files) throws Exception {
        String[] names = folder(context).list();
        List<String> listed = names == null ? Collections.emptyList() : new ArrayList<>(List.of(names));
        Collections.sort(listed);
        assertEquals(new ArrayList<>(files.keySet()), listed);
        for (Map.Entry<String, File> file : files.entrySet()) {
            assertArrayEquals(file.getKey(), Files.readAllBytes(file.getValue().toPath()),
                    Files.readAllBytes(new File(folder(context), file.getKey()).toPath()));
        }
    }

    /** Answers the question "是否下载直播时的老师画面？" once it shows. */
    public static void answerTeacherVideo(boolean download) {
        Screens.waitFor("the teacher-video question", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否下载直播时的老师画面？\n\ntip:这可能需要更长的下载时间", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // the code puts "确定下载" on the negative button, "不下载" on the positive one
        dialog.getButton(download ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
