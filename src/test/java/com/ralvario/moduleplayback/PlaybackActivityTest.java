/*
 * Robolectric tests of PlaybackActivity replaying a recorded lesson: slides in an OViewPager,
 * whiteboard strokes in SketchViews, a cursor, chat messages, a teacher video and audio through
 * ExoPlayer, all following a timeline shown as hh:mm:ss. setUp starts the lesson server, installs
 * ShadowCodecs and creates the download and Picasso content providers before each test opens the
 * screen. Playback runs in real time on player threads, so run and waitFor sleep in 20 ms steps
 * while advancing the main looper by the same amount. Most checks wait for an event and then use
 * seconds() to assert it came no earlier than its recorded second. State the screen does not
 * expose, such as page holders, sketch data, cursor target and players, is read by reflection.
 */
package com.ralvario.moduleplayback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import am.util.viewpager.adapter.RecyclePagerAdapter;

import com.mivenia.stubserver.LessonServer;
import com.ralvario.modulebase.db.DownloadDao;
import com.ralvario.modulebase.db.DownloadInfo;
import com.ralvario.modulebase.ui.widget.OViewPager;
import com.ralvario.whiteboard.view.CursorSketchView;
import com.ralvario.whiteboard.view.SketchView;
import com.ralvario.modulebase.db.DownloadProvider;
import com.ralvario.moduleplayback.widgets.MarkViewPageDialog;
import com.google.android.exoplayer2.ExoPlayer;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The playback screen on the stand-in record server's lesson 2-1001, online and downloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land", shadows = ShadowCodecs.RealTimeAudioTrack.class)
public class PlaybackActivityTest {
    /**
     * Files the server serves for the record host; the download test copies the lesson's files
     * from here into a local folder.
     */
    private static final File SERVER = new File(LessonServer.FILES, "record.lesson.example");
    /**
     * Kept so a test can take the activity through pause, stop and destroy and check that the
     * players are released.
     */
    private ActivityController<PlaybackActivity> controller;
    private PlaybackActivity activity;

    @Before
    public void setUp() throws Exception {
        LessonServer.start();
        ShadowCodecs.install();
        // Created before any activity, so the screen's lookup of finished downloads has a provider
        // to query.
        Robolectric.buildContentProvider(DownloadProvider.class).create(); // as the manifest declares it
        // Registered under this authority, it hands Picasso its context, which slide images are
        // loaded with.
        Robolectric.buildContentProvider(PicassoProvider.class).create("com.mivenia.app.client.com.squareup.picasso");
    }

    /** Lets real time pass with the main looper (and Android's clock) in step. */
    static void run(long ms) throws InterruptedException {
        // Each step sleeps 20 ms, then idles the looper 20 ms; a length that is not a multiple of
        // 20 rounds up, e.g. run(30) takes two steps, 40 ms.
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * The condition is checked before each 20 ms step, so the wait takes at most about ms; the
     * final assert names what was being waited for.
     */
    static void waitFor(String what, BooleanSupplier condition, long ms) throws InterruptedException {
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 20) {
            run(20);
        }
        assertTrue("waiting for " + what, condition.getAsBoolean());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Timeline position shown on the bar, in seconds. */
    private int seconds() {
        // Parses the bar's hh:mm:ss text, e.g. "00:01:05" gives 0 + 60 + 5 = 65.
        String[] t = text(R.id.app_video_currentTime).split(":");
        return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs the tasks the click posted before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null unless the newest dialog is an AlertDialog that is showing, so waitFor can
        // poll for it.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    private String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens the screen as the router does and, when asked online, lets the teacher video load. */
    private void open(String roomNo, boolean online) throws Exception {
        // The room number is the only extra; setup takes the activity through create, start and
        // resume.
        controller = Robolectric.buildActivity(PlaybackActivity.class, new Intent().putExtra("roomNo", roomNo)).setup();
        activity = controller.get();
        if (online) {
            // Up to 30 s for the record to arrive and the video question to appear; it is answered
            // with its negative button.
            waitFor("the video question", () -> dialog() != null, 30000);
            assertEquals("是否加载回放中的视频文件？\n\ntip:这可能需要更长的加载时间", dialogMessage());
            dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        // Tests start once the timeline has reached 2 s, where the audio begins.
        waitFor("the timeline", () -> seconds() >= 2, 30000);
    }

    private OViewPager pager() {
        return activity.findViewById(R.id.image_list_viewpager);
    }

    /** The page view last bound for a slide. */
    private View page(int position) {
        // The adapter keeps its last bound holder per position in a private SparseArray; a slide
        // that was never bound has none, and get returns null.
        SparseArray<RecyclePagerAdapter.PagerViewHolder> holders = ReflectionHelpers.getField(pager().getAdapter(), "mHolderCache");
        return holders.get(position).itemView;
    }

    private int strokes(int position) {
        SketchView sketch = page(position).findViewById(R.id.sketch_view);
        // A sketch with no data yet counts as zero strokes.
        return sketch.curSketchData == null ? 0 : sketch.curSketchData.strokeRecordList.size();
    }

    private List<String> chat() {
        RecyclerView list = activity.findViewById(R.id.messagesList);
        // Measuring and laying out the list at 400 by 2000 px on every call makes the RecyclerView
        // bind rows for new messages before the walk.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 2000);
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A visible TextView with text adds its text; a visible, untagged ImageView with a
        // drawable adds "[image]"; only other views are searched further.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ImageView && view.getVisibility() == View.VISIBLE && view.getTag() == null && ((ImageView) view).getDrawable() != null) {
            texts.add("[image]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The audio or video player behind the screen. */
    private ExoPlayer player(String name) {
        // The players live in fields named "audioPlayer" and "videoPlayer" of the screen's
        // mPlayerViewVideo.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mPlayerViewVideo"), name);
    }

    /** Lays the seek bar out at the given width, draws it and returns where its mark at 00:25 lies. */
    private static float drawBar(SeekBar bar, int width) {
        // The seek bar is relaid to the given width and drawn, so its marks are placed for that
        // width.
        bar.layout(bar.getLeft(), bar.getTop(), bar.getLeft() + width, bar.getBottom());
        bar.draw(new Canvas(Bitmap.createBitmap(width, bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // The timeline is 60 s long, so 00:25 lies at 25/60 of the track; e.g. width 600 with 20
        // px padding each side gives 20 + 25/60 × 560 ≈ 253.3.
        return bar.getPaddingLeft() + 25f / 60 * (width - bar.getPaddingLeft() - bar.getPaddingRight());
    }

    private static void touch(View view, float x) {
        // A down and an up at the same x form a tap at one point on the bar.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the seek bar to the given timeline ms and lets go. */
    private void seek(int ms) {
        SeekBar bar = activity.findViewById(R.id.app_video_seekBar);
        // Calls the listener in the order a finger would: start tracking, a user progress change
        // in ms, stop tracking.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(ms);
        listener.onProgressChanged(bar, ms, true);
        listener.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithSessionTeacherAndFirstSlide() throws Exception {
        open("2-1001", true);
        assertEquals("Lesson 1", text(R.id.app_video_title));
        assertEquals("Ms Li", text(R.id.teacher_name));
        assertEquals("Math,Grade 3", text(R.id.teacher_info));
        assertEquals("老师:Ms Li", text(R.id.video_teacher_name));
        assertEquals("12", text(R.id.video_teacher_like_count));
        assertEquals("00:01:00", text(R.id.app_video_endTime));
        // Two slides, with the first one current.
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals(0, pager().getCurrentItem());
        ImageView slide = page(0).findViewById(R.id.image_courseware);
        // Picasso loads the slide asynchronously; a width of 80 shows the slide's own image has
        // arrived, not just some placeholder.
        waitFor("the first slide's image", () -> slide.getDrawable() != null && slide.getDrawable().getIntrinsicWidth() == 80, 5000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view_container).getVisibility());
        // The show toggle starts unselected while the video container is visible.
        assertFalse(activity.findViewById(R.id.app_video_show).isSelected());
    }

    private float cursorX(int position) {
        // Private field of CursorSketchView; it stays negative until the first cursor event.
        return ReflectionHelpers.getField(page(position).findViewById(R.id.cursor_sketch_view), "targetX");
    }

    @Test
    public void playReplaysSlidesStrokesCursorChatAndVideoAtTheirTimes() throws Exception {
        open("2-1001", true);
        click(R.id.app_video_stream);
        ListView speeds = activity.findViewById(R.id.simple_player_select_streams_list);
        // The fourth entry in the speed list is 2.0x, and the button then shows the chosen speed.
        speeds.performItemClick(speeds.getChildAt(3), 3, 3);
        assertEquals("2.0x", text(R.id.app_video_stream));

        // Each event below is awaited, then the timeline is checked to have reached at least its
        // recorded second.
        waitFor("Hello", () -> chat().contains("Hello"), 5000);
        assertTrue(seconds() >= 3);
        assertEquals(0, strokes(0));
        assertTrue(cursorX(0) < 0);
        waitFor("the pencil", () -> strokes(0) == 1, 5000);
        assertTrue(seconds() >= 5);
        long start = SystemClock.elapsedRealtime();
        int from = seconds();
        waitFor("the cursor", () -> cursorX(0) > 0, 5000);
        assertTrue(seconds() >= 6);
        waitFor("the rectangle", () -> strokes(0) == 2, 5000);
        assertTrue(seconds() >= 8);
        waitFor("Tom's picture", () -> chat().contains("Tom"), 5000);
        assertTrue(seconds() >= 9);
        assertTrue(chat().contains("[image]"));
        waitFor("the text", () -> strokes(0) == 3, 5000);
        assertTrue(seconds() >= 12);
        // The clear empties the slide's strokes, no earlier than 20 s.
        waitFor("the clear", () -> strokes(0) == 0, 8000);
        assertTrue(seconds() >= 20);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view_container).getVisibility());
        // The teacher video container hides when the video ends, no earlier than 21 s.
        waitFor("the end of the teacher video", () -> activity.findViewById(R.id.video_view_container).getVisibility() == View.GONE, 5000);
        assertTrue(seconds() >= 21);
        assertEquals(0, pager().getCurrentItem());
        waitFor("slide 2", () -> pager().getCurrentItem() == 1, 8000);
        assertTrue(seconds() >= 30);
        // 2.0x: the timeline ran about twice as fast as the clock
        double rate = (seconds() - from) * 1000.0 / (SystemClock.elapsedRealtime() - start);
        assertTrue("rate " + rate, rate > 1.5 && rate < 2.5);
        waitFor("the line on slide 2", () -> strokes(1) == 1, 5000);
        waitFor("Page two", () -> chat().contains("Page two"), 5000);
        // Once the last message has arrived, the chat holds three texts that name a sender.
        assertEquals(3, chat().stream().filter(t -> t.equals("Ms Li") || t.equals("Tom")).count());
    }

    @Test
    public void controlsPauseSeekMarksReplayAndBack() throws Exception {
        open("2-1001", true);
        waitFor("Hello", () -> chat().contains("Hello"), 5000);
        // The play button pauses; toggling the show button twice leaves the video container
        // visible.
        click(R.id.app_video_play);
        int paused = seconds();
        click(R.id.app_video_show);
        click(R.id.app_video_show);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view_container).getVisibility());
        run(1500);
        // After 1.5 s of real time the paused timeline has not moved.
        assertEquals(paused, seconds());
        click(R.id.app_video_play);
        waitFor("playing again", () -> seconds() > paused, 3000);

        // Seeking forward rebuilds the slide and chat up to 13.5 s: three strokes and the first
        // two messages, including the picture.
        seek(13500);
        waitFor("the strokes up to 00:13", () -> strokes(0) == 3, 5000);
        assertTrue(chat().containsAll(java.util.Arrays.asList("Hello", "Tom", "[image]")));
        seek(4000);
        waitFor("no strokes at 00:04", () -> strokes(0) == 0, 5000);
        // Seeking back removes what came later, and Hello is shown once, not twice.
        assertEquals(1, chat().stream().filter("Hello"::equals).count()); // the notice after it is no message
        assertFalse(chat().contains("Tom"));
        seek(31000);
        waitFor("slide 2 at 00:31", () -> pager().getCurrentItem() == 1, 5000);

        // a tap shows the bars; the mark at 00:25 on the bar opens the mark dialog; its time seeks there
        View box = activity.findViewById(R.id.app_video_box);
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
        run(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bottom_bar).getVisibility());
        SeekBar bar = activity.findViewById(R.id.app_video_seekBar);
        int width = bar.getWidth();
        // Tapping where the mark sat at half width must not open the dialog, which shows that the
        // marks follow the bar's current width.
        float before = drawBar(bar, width / 2); // the bar drawn at another width first: its marks move
        float x = drawBar(bar, width);
        touch(bar, before);
        // MarkViewPageDialog keeps its dialog in a static field, which may still be null here.
        assertTrue(MarkViewPageDialog.dialog == null || !MarkViewPageDialog.dialog.isShowing());
        touch(bar, x);
        Dialog marks = MarkViewPageDialog.dialog;
        assertTrue(marks.isShowing());
        assertEquals("Why?", ((TextView) marks.findViewById(R.id.txt_mark_content)).getText().toString());
        assertEquals("00:00:25", ((TextView) marks.findViewById(R.id.txt_mark_time)).getText().toString());
        // Tapping the mark's time closes the dialog and seeks to 25 s, which is back on slide 1.
        marks.findViewById(R.id.layout_mark_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(marks.isShowing());
        waitFor("00:25", () -> seconds() == 25, 3000);
        waitFor("slide 1 at 00:25", () -> pager().getCurrentItem() == 0, 5000);

        // before 00:02, where the audio starts, the audio waits for the timeline, also when reloaded at another speed
        seek(500);
        click(R.id.app_video_stream);
        ListView speeds = activity.findViewById(R.id.simple_player_select_streams_list);
        speeds.performItemClick(speeds.getChildAt(1), 1, 1);
        boolean[] early = {false};
        // early[0] latches true if the audio is ever playing before 2 s, and latching also ends
        // the wait, so the assert below fails.
        waitFor("00:02", () -> (early[0] |= seconds() < 2 && player("audioPlayer").isPlaying()) || seconds() >= 2, 8000);
        assertFalse("audio before its start", early[0]);

        // the end: finished status, replay starts again where the audio starts
        seek(60000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_video_replay).getVisibility());
        assertEquals("播放结束", text(R.id.app_video_status_text));
        click(R.id.app_video_replay_icon);
        assertEquals(View.GONE, activity.findViewById(R.id.app_video_replay).getVisibility());
        // Replay restarts at 2 s, where the audio starts, then plays on.
        waitFor("00:02 again", () -> seconds() == 2, 3000);
        waitFor("replaying", () -> seconds() >= 4, 5000);

        // back asks first
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("确定要退出？", dialogMessage());
        assertFalse(activity.isFinishing());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The playback threads are taken before destroy, and then joined for up to 5 s each; a
        // live thread means that player was not released.
        Thread audio = player("audioPlayer").getPlaybackLooper().getThread();
        Thread video = player("videoPlayer").getPlaybackLooper().getThread();
        controller.pause().stop().destroy();
        audio.join(5000);
        video.join(5000);
        assertFalse("players released", audio.isAlive() || video.isAlive());
    }

    @Test
    public void aFinishedDownloadPlaysFromItsFolder() throws Exception {
        // 2-1002 exists only in the download folder: the server has no record of it
        String roomNo = "2-1002";
        // The download folder is named after the room, under the app's external files directory.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), roomNo);
        assertTrue(dir.mkdirs());
        File event = new File(SERVER, "record/event/20231115/2-1001");
        // These four event files are used as they are.
        for (String name : new String[]{"record", "audio", "cursor", "video"}) {
            Files.copy(new File(event, name + ".json").toPath(), new File(dir, name + ".json").toPath());
        }
        // slide 2 is the shared one, its share event comes only at 00:10; a system notice comes first in
        // the chat; on slide 2 two lines are drawn, cleared and one brought back by a redo
        Files.writeString(new File(dir, "presentation.json").toPath(), Files.readString(new File(event, "presentation.json").toPath())
                .replace("\"second\": 0,", "\"second\": 10,").replace("\"presentationShare\": \"p_1\"", "\"presentationShare\": \"p_2\""));
        // A group with a type 387 entry at 1 s goes first; substring(1) drops the copied file's
        // opening bracket, so both join into one outer array.
        Files.writeString(new File(dir, "chat.json").toPath(), "[[{\"type\": 387, \"second\": 1, \"data\": {\"content\": \"Tom joined\"}}], "
                + Files.readString(new File(event, "chat.json").toPath()).substring(1));
        // The format arguments are the second, the shape id number and endY.
        String line = "{\"type\": 321, \"second\": %d, \"data\": {\"whiteboardId\": \"w_2\", \"shapeId\": \"s%d\", \"type\": \"line\", \"color\": \"#000\", \"thickness\": 2, \"startX\": 0, \"startY\": 0, \"endX\": 99, \"endY\": %d}}";
        // Two lines at 5 s, a type 325 entry at 8 s (the clear) and a type 324 entry at 11 s (the
        // redo).
        Files.writeString(new File(dir, "whiteboard.json").toPath(), "[[" + String.format(line, 5, 1, 50) + ", " + String.format(line, 5, 2, 90)
                + ", {\"type\": 325, \"second\": 8, \"data\": {\"whiteboardId\": \"w_2\"}}, {\"type\": 324, \"second\": 11, \"data\": {\"whiteboardId\": \"w_2\"}}]]");
        Files.copy(new File(event, "mark_0.json").toPath(), new File(dir, "mark.json").toPath());
        Files.copy(new File(SERVER, "slides/2-1001/p_1.png").toPath(), new File(dir, "p_1.png").toPath());
        Files.copy(new File(SERVER, "slides/2-1001/p_2.png").toPath(), new File(dir, "p_2.png").toPath());
        Files.copy(new File(SERVER, "record/data/media/2-1001/lesson_20231114221322000.m4a").toPath(), new File(dir, "lesson_20231114221322000.m4a").toPath());
        Files.copy(new File(SERVER, "record/data/video/2-1001/cam_20231114221321000.mp4").toPath(), new File(dir, "cam_20231114221321000.mp4").toPath());
        // A finished download saved for this room with the folder path ending in "/"; it is what
        // makes the screen read from the folder.
        DownloadInfo info = new DownloadInfo();
        info.setRoomId(roomNo);
        info.setUserId(0);
        info.setFinished(true);
        info.setPath(dir.getPath() + "/");
        new DownloadDao(RuntimeEnvironment.getApplication()).save(info);

        // Offline, the screen does not ask about the video.
        open(roomNo, false);
        // Opening the screen stores the room number under watchRoomNo in the "react-native"
        // preferences.
        assertEquals(roomNo, RuntimeEnvironment.getApplication().getSharedPreferences("react-native", 0).getString("watchRoomNo", null));
        run(300);
        // Soon after the timeline reaches 2 s, the shared slide 2 is already current, although its
        // share event is at 10 s.
        assertEquals(1, pager().getCurrentItem());
        ImageView slide = page(1).findViewById(R.id.image_courseware);
        waitFor("slide 2 from the folder", () -> slide.getDrawable() != null && slide.getDrawable().getIntrinsicWidth() == 80, 5000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view_container).getVisibility());
        waitFor("Hello", () -> chat().contains("Hello"), 5000);
        waitFor("the lines", () -> strokes(1) == 2, 5000);
        waitFor("the clear", () -> strokes(1) == 0, 5000);
        // Waiting until 12 s lets the redo at 11 s run; one of the two lines is back.
        waitFor("the redo", () -> seconds() >= 12, 6000);
        assertEquals(1, strokes(1));
    }
}
