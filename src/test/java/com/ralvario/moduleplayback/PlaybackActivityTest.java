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
import com.ralvario.modulebase.db.DownloadProvider;
import com.ralvario.modulebase.ui.widget.OViewPager;
import com.ralvario.whiteboard.view.CursorSketchView;
import com.ralvario.whiteboard.view.SketchView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
    private static final File SERVER = new File(LessonServer.FILES, "record.lesson.example");
    private PlaybackActivity activity;

    @Before
    public void setUp() throws Exception {
        LessonServer.start();
        ShadowCodecs.install();
        Robolectric.buildContentProvider(DownloadProvider.class).create("ounadownload");
        Robolectric.buildContentProvider(PicassoProvider.class).create("com.mivenia.app.client.com.squareup.picasso");
    }

    /** Lets real time pass with the main looper (and Android's clock) in step. */
    static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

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
        String[] t = text(R.id.app_video_currentTime).split(":");
        return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    private String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens the screen as the router does and, when asked online, lets the teacher video load. */
    private void open(String roomNo, boolean online) throws Exception {
        activity = Robolectric.buildActivity(PlaybackActivity.class, new Intent().putExtra("roomNo", roomNo)).setup().get();
        if (online) {
            waitFor("the video question", () -> dialog() != null, 15000);
            assertEquals("是否加载回放中的视频文件？\n\ntip:这可能需要更长的加载时间", dialogMessage());
            dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        waitFor("the timeline", () -> seconds() >= 2, 15000);
    }

    private OViewPager pager() {
        return activity.findViewById(R.id.image_list_viewpager);
    }

    /** The page view last bound for a slide. */
    private View page(int position) {
        SparseArray<RecyclePagerAdapter.PagerViewHolder> holders = ReflectionHelpers.getField(pager().getAdapter(), "mHolderCache");
        return holders.get(position).itemView;
    }

    private int strokes(int position) {
        SketchView sketch = page(position).findViewById(R.id.sketch_view);
        return sketch.curSketchData == null ? 0 : sketch.curSketchData.strokeRecordList.size();
    }

    private List<String> chat() {
        RecyclerView list = activity.findViewById(R.id.messagesList);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 2000);
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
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

    /** Drags the seek bar to the given timeline ms and lets go. */
    private void seek(int ms) {
        SeekBar bar = activity.findViewById(R.id.app_video_seekBar);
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
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals(0, pager().getCurrentItem());
        ImageView slide = page(0).findViewById(R.id.image_courseware);
        waitFor("the first slide's image", () -> slide.getDrawable() != null && slide.getDrawable().getIntrinsicWidth() == 80, 5000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view_container).getVisibility());
        assertFalse(activity.findViewById(R.id.app_video_show).isSelected());
    }
}
