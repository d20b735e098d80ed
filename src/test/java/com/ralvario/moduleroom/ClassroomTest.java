/*
 * Drives the live classroom activity end to end under Robolectric. Each test opens MainActivity as
 * student 21 in a fresh room and, where needed, connects a second participant as user 7 over a
 * real OkHttp WebSocket to the same room. The Participant keeps every frame it receives, so a test
 * can act in the UI and then take the matching outgoing frame by type, or send a frame and wait
 * for the UI to react. Socket traffic arrives on other threads, so every check that depends on it
 * goes through waitFor, which advances the paused main looper while polling.
 */
package com.ralvario.moduleroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivenia.stubserver.LessonServer;
import com.ralvario.modulechat.messages.MessageHolders;
import com.ralvario.whiteboard.view.SketchView;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** The live classroom against the stand-in server, student 21 on screen, teacher 7 on a socket of the test's own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w820dp-h480dp-land")
public class ClassroomTest {
    /**
     * Static, so the count keeps rising across all test instances in the same JVM.
     */
    private static int rooms;
    /**
     * Gives each test instance its own room, e.g. "t-4821-3": nanoTime modulo 100000 plus the
     * rising counter. Tests that share the server never see each other's frames.
     */
    private final String room = "t-" + System.nanoTime() % 100000 + "-" + ++rooms;
    /**
     * Set by enter; tearDown only destroys the activity when a test actually entered.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** The other participant: an OkHttp WebSocket on the same room. */
    class Participant extends WebSocketListener {
        final String userId;
        /**
         * A copy-on-write list because OkHttp adds to it on its own thread while the test thread
         * iterates and removes in take and has.
         */
        final List<JsonObject> frames = new CopyOnWriteArrayList<>();
        final WebSocket socket;

        Participant(String userId, String name) {
            this.userId = userId;
            // The query string carries the user id, room, display name and token that identify
            // this socket to the server.
            socket = new OkHttpClient().newWebSocket(new Request.Builder().url("wss://classroom.example/websocket/apps?userid="
                    + userId + "&roomid=" + room + "&username=" + name + "&token=t").build(), this);
            // A type 129 frame is sent as soon as the socket is created. Tests later take 129
            // frames from the teacher to see the student's join, with userId "21".
            send(129, "{}");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            frames.add(JsonParser.parseString(text).getAsJsonObject());
        }

        /**
         * Adds operatorId and roomId to the given data and wraps it in an envelope with type, dest
         * set to the room and source set to this user. data must be a JSON object string, or
         * getAsJsonObject throws.
         */
        void send(int type, String data) {
            JsonObject json = JsonParser.parseString(data).getAsJsonObject();
            json.addProperty("operatorId", userId);
            json.addProperty("roomId", room);
            socket.send("{\"type\":" + type + ",\"dest\":\"" + room + "\",\"source\":\"" + userId + "\",\"data\":" + json + "}");
        }

        /** Data of the next frame of this type not yet taken. */
        JsonObject take(int type) {
            // A one-element array so the lambda can hand the result out; a captured local cannot
            // be assigned.
            JsonObject[] found = new JsonObject[1];
            waitFor("frame " + type + " at " + userId, () -> {
                // Scans in arrival order, so take returns the oldest frame of that type still
                // held. Removing while iterating is allowed because a copy-on-write iterator walks
                // a snapshot.
                for (JsonObject frame : frames) {
                    if (frame.get("type").getAsInt() == type) {
                        frames.remove(frame);
                        // Returns only the frame's data member, which is null if the frame had
                        // none.
                        found[0] = frame.getAsJsonObject("data");
                        return true;
                    }
                }
                return false;
            });
            return found[0];
        }

        /**
         * Unlike take, this leaves the frame in place, so a later take can still consume it.
         */
        boolean has(int type) {
            return frames.stream().anyMatch(f -> f.get("type").getAsInt() == type);
        }
    }

    @Before
    public void setUp() throws Exception {
        LessonServer.start();
        // Registers Picasso's provider under the app's authority so Picasso can obtain a context
        // when the activity loads images.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.mivenia.app.client.com.squareup.picasso");
        // ButterKnife's debouncer turns this static flag off on each click and back on from a
        // posted task. With a paused looper it could stay off and swallow later clicks.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Polls for up to 15 s of wall time. Each round advances the main looper's clock by 50 ms,
     * running due UI tasks, then sleeps 20 ms so socket threads can deliver. On timeout the
     * assertion fails with the given description.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Opens the classroom as the join does (twelve extras) and waits until slide 1 can be drawn on. */
    private void enter() {
        // userId goes in as an int and beginTime as a long; the rest are strings.
        Intent intent = new Intent().putExtra("userId", 21).putExtra("fullName", "小明").putExtra("roomId", room)
                .putExtra("role", "STUDENT").putExtra("avatarURL", "").putExtra("channelKey", "ck").putExtra("appId", "app")
                .putExtra("token", "tk").putExtra("teacherId", "7").putExtra("teacherName", "王老师")
                .putExtra("roomType", "small").putExtra("beginTime", 1893456000000L);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // A laid-out board with data is needed before any drag, since drag scales its fractions by
        // the board's width and height.
        waitFor("slide 1 with its board", () -> sketch() != null && sketch().curSketchData != null && sketch().getWidth() > 0);
    }

    /**
     * Null until the pager has an adapter, so waitFor conditions can call this before the
     * courseware loads.
     */
    private SketchView sketch() {
        return activity.imageListViewPager.getAdapter() == null ? null
                : ((com.ralvario.moduleroom.ui.adapter.CoursewareViewPagerAdapter) activity.imageListViewPager.getAdapter()).getSketchView();
    }

    private int strokes() {
        // Counts the strokes on the current slide; it throws if no board is shown yet.
        return sketch().curSketchData.strokeRecordList.size();
    }

    private void click(View view) {
        // Forces the debounce flag on and lets one second of looper time pass, so an earlier
        // click's debounce cannot eat this one; idle then runs what the click posted.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tool(int id) {
        click(activity.roomDrawTools.findViewById(id));
    }

    /** A finger gesture on the board from (x0, y0) to (x1, y1), as fractions of its size. */
    private void drag(float x0, float y0, float x1, float y1) {
        // Sends a down event, four moves at quarter steps 10 ms apart and an up event at 60 ms.
        // For example, 0.2 to 0.4 in x moves through 0.25, 0.3, 0.35 and 0.4 of the width. A drag
        // that starts and ends at the same point acts as a tap.
        View view = sketch();
        long t = SystemClock.uptimeMillis();
        float w = view.getWidth(), h = view.getHeight();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * w, y0 * h, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, (x0 + (x1 - x0) * i / 4) * w, (y0 + (y1 - y0) * i / 4) * h, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1 * w, y1 * h, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Texts (and image URLs, as "img:url") of the chat rows, oldest first. */
    private List<String> chat() {
        RecyclerView list = activity.messagesList;
        // Measures and lays the list out at 400 by 3000 px so the rows get view holders without a
        // real window.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 3000);
        List<String> rows = new ArrayList<>();
        // Walks adapter positions from last to first to produce oldest-first order. Holders that
        // are not message rows are skipped. An image row reads "img" until its drawable is set,
        // then "img:shown".
        for (int i = list.getAdapter().getItemCount() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder instanceof MessageHolders.MessageHolder) {
                MessageHolders.MessageHolder row = (MessageHolders.MessageHolder) holder;
                rows.add(row.image.getVisibility() != View.VISIBLE ? row.text.getText().toString() : row.image.getDrawable() == null ? "img" : "img:shown");
            }
        }
        return rows;
    }

    private void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The teacher is connected before entering, so the user count already includes both
     * participants.
     */
    @Test
    public void enterShowsCoursewareChatBoardUsersLikesAndTeacher() {
        Participant teacher = new Participant("7", "王老师");
        enter();
        assertEquals("1/3", activity.txtPageNumber.getText().toString());
        // History, the user list, the like count and the teacher info all load separately, so the
        // test waits for all of them together.
        waitFor("history, users, likes, teacher", () -> chat().size() == 1 && "12".equals(activity.txtLikeCount.getText().toString())
                && activity.userInfo.getText().length() > 0);
        assertEquals("同学们好，准备上课", chat().get(0));
        // Slide 1 starts with two strokes that are already on its board when the room loads.
        assertEquals(2, strokes());
        assertEquals("2", ((TextView) activity.userTopView.findViewById(R.id.txt_user_count)).getText().toString());
        assertEquals("王老师", activity.userName.getText().toString());
        assertEquals("英语,口语", activity.userInfo.getText().toString());
        assertEquals("21", teacher.take(129).get("userId").getAsString());
    }

    @Test
    public void chatTextBothWaysPictureAndNoEmptyText() throws Exception {
        Participant teacher = new Participant("7", "王老师");
        enter();
        // A whitespace-only message is sent first. The assertFalse after the one take shows that
        // it produced no frame of its own.
        activity.messageInput.getInputEditText().setText("   ");
        click(activity.messageInput.getButton());
        activity.messageInput.getInputEditText().setText("老师好");
        click(activity.messageInput.getButton());
        JsonObject text = teacher.take(385);
        assertEquals("老师好", text.get("content").getAsString());
        assertEquals("小明", text.get("operatorUserName").getAsString());
        assertTrue(text.get("timestamp").getAsLong() > 0);
        assertFalse(teacher.has(385));
        // The own message is expected to appear through the server's copy, after which the input
        // is cleared.
        waitFor("own text from the echo", () -> chat().contains("老师好"));
        assertEquals("", activity.messageInput.getInputEditText().getText().toString());

        teacher.send(385, "{\"content\":\"请看第一页\",\"operatorUserName\":\"王老师\",\"sourceId\":\"7\",\"destId\":\"" + room + "\",\"type\":\"public\"}");
        waitFor("teacher's text", () -> chat().contains("请看第一页"));

        click(activity.messageInput.getAttachmentButton());
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = File.createTempFile("pic", ".png");
        Files.copy(new File(LessonServer.FILES, "classroom.lesson.example/slides/room/p_2.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Index 3 is the fourth row: the history greeting, the own text, the teacher's text, then
        // the picture placeholder.
        assertEquals("img", chat().get(3));
        // A picture goes out as a type 386 frame whose content is an object with a mediumUrl under
        // the room's chat path.
        String url = teacher.take(386).getAsJsonObject("content").get("mediumUrl").getAsString();
        assertTrue(url, url.startsWith("http://file.classroom.lesson.example/chat/" + room + "/"));
        waitFor("the picture in place of its placeholder", () -> chat().size() == 4 && chat().get(3).equals("img:shown"));
    }

    @Test
    public void whiteboardShapesToolsUndoRedoClearCursorAndZoom() {
        Participant teacher = new Participant("7", "王老师");
        enter();
        click(activity.userBottomView.getBtnTools());
        assertEquals(View.VISIBLE, activity.roomDrawTools.mDrawToolsLayout.getVisibility());
        tool(R.id.img_color);
        // Picks the second swatch from the colour popup; the pen stroke then reports "#1E88E5".
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.img_color2));
        tool(R.id.img_pen);
        // Switching to the eraser and back checks that the pen still draws afterwards.
        tool(R.id.img_eraser);
        tool(R.id.img_pen);
        drag(0.2f, 0.2f, 0.4f, 0.5f);
        JsonObject pen = teacher.take(321);
        assertEquals("pencil", pen.get("type").getAsString());
        assertEquals("#1E88E5", pen.get("color").getAsString());
        assertTrue(pen.getAsJsonArray("points").size() > 4);
        assertEquals("w_1", pen.get("whiteboardId").getAsString());
        tool(R.id.img_line);
        drag(0.1f, 0.8f, 0.5f, 0.8f);
        JsonObject line = teacher.take(321);
        assertEquals("line", line.get("type").getAsString());
        // Coordinates are sent in an 800-wide space: 0.1 × 800 = 80 and 0.5 × 800 = 400, within 2.
        assertEquals(80, line.get("startX").getAsFloat(), 2);
        assertEquals(400, line.get("endX").getAsFloat(), 2);
        tool(R.id.img_rectangle);
        drag(0.5f, 0.5f, 0.25f, 0.25f);
        JsonObject rect = teacher.take(321);
        assertEquals("rectangle", rect.get("type").getAsString());
        // Dragging up and left gives negative sizes: (0.25 − 0.5) × 800 = −200 and (0.25 − 0.5) ×
        // 600 = −150.
        assertEquals(-200, rect.get("width").getAsFloat(), 2);
        assertEquals(-150, rect.get("height").getAsFloat(), 2);
        tool(R.id.img_text);
        // A tap with the text tool adds an EditText next to the board. The loop keeps the last one
        // found, and the tap elsewhere commits its text.
        drag(0.6f, 0.3f, 0.6f, 0.3f);
        EditText editor = null;
        ViewGroup board = (ViewGroup) sketch().getParent();
        for (int i = 0; i < board.getChildCount(); i++) {
            editor = board.getChildAt(i) instanceof EditText ? (EditText) board.getChildAt(i) : editor;
        }
        editor.setText("Hi");
        drag(0.1f, 0.1f, 0.1f, 0.1f);
        assertEquals("Hi", teacher.take(321).get("text").getAsString());
        // The two preloaded strokes plus the pen, line, rectangle and text give 6.
        assertEquals(2 + 4, strokes());
        List<com.ralvario.whiteboard.model.WhiteboardModel> boards = ReflectionHelpers.getField(activity, "mWhiteboards");
        // The model's shape list only reaches 6 once the server has sent the shapes back.
        waitFor("own shapes echoed", () -> boards.get(0).getShapeList().size() == 6);

        teacher.send(321, "{\"type\":\"line\",\"shapeId\":\"t1\",\"whiteboardId\":\"w_1\",\"color\":\"#000000\",\"thickness\":3,"
                + "\"startX\":10,\"startY\":10,\"endX\":400,\"endY\":300}");
        waitFor("teacher's line", () -> strokes() == 7);
        // img_pro undoes and sends 323, and img_next redoes and sends 324. The counts go 7, 6, 5
        // after the teacher's undo, 6 after the teacher's redo, then 7. Trash sends 325 and
        // empties the board.
        tool(R.id.img_pro);
        assertEquals("w_1", teacher.take(323).get("whiteboardId").getAsString());
        waitFor("own undo", () -> strokes() == 6);
        teacher.send(323, "{\"whiteboardId\":\"w_1\"}");
        waitFor("teacher's undo", () -> strokes() == 5);
        teacher.send(324, "{\"whiteboardId\":\"w_1\"}");
        waitFor("teacher's redo", () -> strokes() == 6);
        tool(R.id.img_next);
        teacher.take(324);
        waitFor("own redo", () -> strokes() == 7);
        tool(R.id.img_trash);
        teacher.take(325);
        waitFor("clear", () -> strokes() == 0);

        tool(R.id.img_wand);
        drag(0.5f, 0.5f, 0.75f, 0.5f);
        // The first 261 frame is the down point at 0.5, i.e. 400 in the 800 space, because take
        // returns the oldest frame.
        assertEquals(400, teacher.take(261).get("cursorX").getAsFloat(), 2);
        teacher.send(261, "{\"cursorX\":200,\"cursorY\":300,\"diameter\":5,\"presentationId\":\"p_1\"}");
        // The teacher's 200 is scaled by width/800 and halved, so on an 800 px wide board the test
        // expects 100.
        waitFor("teacher's cursor", () -> (float) ReflectionHelpers.getField(sketch(), "mWandX") == 200 * sketch().getWidth() / 800f / 2);

        tool(R.id.img_zoom_big);
        // Zooming scales the board's parent by 1.25, and while zoomed the board does not consume
        // touches. Zooming out restores 1.
        assertEquals(1.25f, board.getScaleX(), 0.001);
        assertFalse(sketch().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        tool(R.id.img_zoom_small);
        assertEquals(1f, board.getScaleX(), 0.001);

        // A type 288 message with no presentations is fed straight to the presenter; the test
        // expects a fresh board that holds one pen stroke, which undo then removes.
        ReflectionHelpers.<com.ralvario.moduleroom.mvp.p.RoomPresender>getField(activity, "mvpPresenter")
                .onMessage("{\"type\":288,\"dest\":\"21\",\"source\":\"-1\",\"data\":{\"presentations\":[]}}");
        waitFor("blank board", () -> sketch() != null && sketch().curSketchData != null && sketch().getWidth() > 0);
        tool(R.id.img_pen);
        drag(0.2f, 0.2f, 0.4f, 0.5f);
        assertEquals(1, strokes());
        tool(R.id.img_pro);
        assertEquals(0, strokes());
    }

    /** A line of text longer than half the board wraps onto a second line inside the board. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longBoardTextWraps() {
        enter();
        tool(R.id.img_text);
        drag(0.05f, 0.6f, 0.05f, 0.6f);
        EditText editor = find((View) sketch().getParent(), EditText.class);
        TextPaint paint = new TextPaint();
        // The test measures with half the editor's text size and the board's typeface, expecting
        // the board to draw text at that size.
        paint.setTextSize(editor.getTextSize() / 2);
        paint.setTypeface(sketch().typeface);
        StringBuilder text = new StringBuilder("word");
        // Adds words until the text is at least three quarters of the board wide, so it cannot fit
        // on one line there.
        while (paint.measureText(text.toString()) < sketch().getWidth() * 0.75f) {
            text.append(" word");
        }
        editor.setText(text);
        drag(0.9f, 0.9f, 0.9f, 0.9f);
        Bitmap shot = Bitmap.createBitmap(sketch().getWidth(), sketch().getHeight(), Bitmap.Config.ARGB_8888);
        sketch().draw(new Canvas(shot));
        // line is two font spacings, and top is the 0.6 height where the text was placed.
        int line = (int) (paint.getFontSpacing() * 2), top = (int) (sketch().getHeight() * 0.6f);
        // The bottom-right pixel is taken as background; any other colour in the band counts as
        // ink.
        int ink = 0, blank = shot.getPixel(shot.getWidth() - 1, shot.getHeight() - 1);
        // Scans the band from 1.1 to 1.9 line heights below top, where a second line would be
        // drawn.
        for (int y = top + line * 11 / 10; y < top + line * 19 / 10; y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                ink += shot.getPixel(x, y) != blank ? 1 : 0;
            }
        }
        assertTrue("second line", ink > 0);
    }

    @Test
    public void pagesTurnBothWays() {
        Participant teacher = new Participant("7", "王老师");
        enter();
        click(activity.imgNextPage);
        assertEquals("2/3", activity.txtPageNumber.getText().toString());
        // Turning the page sends a 258 frame with the new slide's id.
        assertEquals("p_2", teacher.take(258).get("presentationId").getAsString());
        teacher.send(258, "{\"presentationId\":\"p_3\"}");
        // Consumes the next 258 frame, so the final take reads the student's own turn.
        teacher.take(258);
        waitFor("teacher's page turn", () -> activity.imageListViewPager.getCurrentItem() == 2);
        assertEquals("3/3", activity.txtPageNumber.getText().toString());
        // The final take yields the back turn's p_2 only if pressing next on the last page sent no
        // 258 frame.
        click(activity.imgNextPage);
        click(activity.imgPrePage);
        assertEquals("2/3", activity.txtPageNumber.getText().toString());
        assertEquals("p_2", teacher.take(258).get("presentationId").getAsString());
    }

    @Test
    public void participantsJoinLeaveAndMediaStates() {
        enter();
        TextView count = activity.userTopView.findViewById(R.id.txt_user_count);
        // The count starts at 1 and becomes 2 only when the teacher's socket joins after entering.
        waitFor("own user", () -> "1".equals(count.getText().toString()));
        Participant teacher = new Participant("7", "王老师");
        waitFor("teacher joins", () -> "2".equals(count.getText().toString()));
        teacher.send(194, "{\"name\":\"camera\",\"value\":\"open\"}");
        // Consumes the 194 that follows the teacher's camera message, so the later take reads the
        // student's own camera frame.
        teacher.take(194);
        waitFor("teacher's camera", () -> "1".equals(activity.txtVideoCount.getText().toString()));
        click(activity.userTopView.getUserCountView());
        android.widget.ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.user_list);
        assertEquals(2, rows.getAdapter().getCount());

        // The camera button stays disabled until a 193 frame grants the student permission 112.
        assertFalse(activity.userBottomView.getVideoView().isEnabled());
        teacher.send(193, "{\"userId\":\"21\",\"permission\":112}");
        waitFor("camera allowed", () -> activity.userBottomView.getVideoView().isEnabled());
        click(activity.userBottomView.getVideoView());
        JsonObject camera = teacher.take(194);
        assertEquals("camera", camera.get("name").getAsString());
        assertEquals("open", camera.get("value").getAsString());
        waitFor("own camera", () -> "2".equals(activity.txtVideoCount.getText().toString()));
        // Pressing the mute area sends 195 with alive "true", and releasing it sends "false".
        activity.layoutMute.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("true", teacher.take(195).get("alive").getAsString());
        activity.layoutMute.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 105, -95, 0));
        // The position is read after the move and must still hold a second after release, so the
        // area stays where it was dragged.
        int left = activity.layoutMute.getLeft(), top = activity.layoutMute.getTop();
        activity.layoutMute.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("false", teacher.take(195).get("alive").getAsString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(left + "," + top, activity.layoutMute.getLeft() + "," + activity.layoutMute.getTop());
        // Choosing the automatic speaking mode opens the microphone and hides the mute area.
        click(activity.stvSayMode);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_auto_say));
        JsonObject microphone = teacher.take(194);
        assertEquals("microphone", microphone.get("name").getAsString());
        assertEquals("open", microphone.get("value").getAsString());
        assertEquals(View.GONE, activity.layoutMute.getVisibility());

        teacher.send(130, "{\"userId\":\"7\",\"type\":\"normalLogout\"}");
        waitFor("teacher leaves", () -> "1".equals(count.getText().toString()) && "1".equals(activity.txtVideoCount.getText().toString()));
        assertEquals(1, ((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.user_list)).getAdapter().getCount());
        String twice = "{\"userId\":\"7\",\"userName\":\"王老师\",\"role\":\"TEACHER\",\"camera\":false,\"microphone\":false}";
        // The list has the teacher twice. One update for user 7 with null values leaves a count of
        // 1, so both duplicates go.
        activity.userTopView.setUserList("[" + twice + "," + twice + ",{\"userId\":\"21\",\"userName\":\"小明\",\"role\":\"STUDENT\",\"camera\":false,\"microphone\":false}]");
        activity.userTopView.updateUserList("7", null, null);
        assertEquals("1", count.getText().toString());
        // Notifying with null is accepted and leaves the dialog's list empty.
        com.ralvario.moduleuser.widgets.UserListDialog.getInstance().notifyUserList(null);
        assertEquals(0, ((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.user_list)).getAdapter().getCount());
    }

    @Test
    public void likeRaisesCountBothSidesUntilRefused() {
        Participant teacher = new Participant("7", "王老师");
        enter();
        // Starts at 13 because the room loads with 12 likes. Each click sends a 65 frame with the
        // new total.
        for (int count = 13; count <= 15; count++) {
            click(activity.imageLike);
            JsonObject liked = teacher.take(65);
            assertEquals(count, liked.get("likedCount").getAsInt());
            assertEquals("恭喜王老师老师获得一个赞", liked.get("message").getAsString());
            String shown = String.valueOf(count);
            waitFor("count " + count, () -> shown.equals(activity.txtLikeCount.getText().toString()));
        }
        // A fourth click is refused on screen and the count stays at 15.
        click(activity.imageLike);
        waitFor("refusal", () -> com.ralvario.modulehome.Screens.shows(activity.getWindow().getDecorView(), "每节课最多点赞3次"));
        assertEquals("15", activity.txtLikeCount.getText().toString());
    }

    @Test
    public void marksAddListDelete() {
        enter();
        // Tab 1 shows the marks panel; the mark button opens a dialog with a text input.
        activity.tabChatMark.getTabAt(1).select();
        assertEquals(View.VISIBLE, activity.linearMark.getVisibility());
        click(activity.userTopView.findViewById(R.id.image_btn_mark));
        EditText input = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        input.setText("重点");
        confirm();
        waitFor("the mark", () -> activity.recyclerMarkList.getAdapter().getItemCount() == 1);
        // Measure specs of 0 are UNSPECIFIED, which is enough for the list to create its first
        // row.
        activity.recyclerMarkList.measure(0, 0);
        activity.recyclerMarkList.layout(0, 0, 400, 400);
        View row = activity.recyclerMarkList.getChildAt(0);
        assertEquals("重点", ((TextView) row.findViewById(R.id.txt_mark_message)).getText().toString());
        // Re-entering after destroy shows the mark comes back from the server rather than from the
        // old activity.
        controller.pause().stop().destroy();
        enter();
        waitFor("marks listed again", () -> activity.recyclerMarkList.getAdapter().getItemCount() == 1);
        activity.recyclerMarkList.measure(0, 0);
        activity.recyclerMarkList.layout(0, 0, 400, 400);
        click(activity.recyclerMarkList.getChildAt(0).findViewById(R.id.txt_mark_delete));
        waitFor("mark deleted", () -> activity.recyclerMarkList.getAdapter().getItemCount() == 0);
    }

    @Test
    public void leavingByBackKickAndOtherDevice() {
        Participant teacher = new Participant("7", "王老师");
        enter();
        teacher.take(129);
        waitFor("users", () -> "2".equals(((TextView) activity.userTopView.findViewById(R.id.txt_user_count)).getText().toString()));
        // Both dialogs are opened first so they hold the activity; after destroy their context and
        // listener fields must be null.
        click(activity.txtVideoCount);
        click(activity.userTopView.getUserCountView());
        click(activity.userTopView.findViewById(R.id.image_btn_back));
        confirm();
        assertTrue(activity.isFinishing());
        assertEquals("21", teacher.take(130).get("userId").getAsString());
        controller.pause().stop().destroy();
        Object videos = com.ralvario.moduleroom.widgets.UserVideoListDialog.getInstance();
        assertNull(ReflectionHelpers.getField(videos, "mContext"));
        assertNull(ReflectionHelpers.getField(videos, "mItemListener"));
        assertNull(ReflectionHelpers.getField(com.ralvario.moduleuser.widgets.UserListDialog.getInstance(), "mContext"));

        enter();
        teacher.take(129);
        // A 160 frame naming user 21 finishes the activity with a toast, and the client sends 130
        // as it leaves.
        teacher.send(160, "{\"userId\":\"21\"}");
        waitFor("kicked", () -> activity.isFinishing());
        assertEquals("您已被老师移出课堂", ShadowToast.getTextOfLatestToast());
        teacher.take(130);
        controller.pause().stop().destroy();

        enter();
        // A second socket joining as user 21 in the same room makes the open activity finish.
        new Participant("21", "小明");
        waitFor("signed in elsewhere", () -> activity.isFinishing());
        assertEquals("您的账号已在其他设备登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lostConnectionReconnectsAndReloads() {
        Participant teacher = new Participant("7", "王老师");
        enter();
        teacher.take(129);
        // Cancels the activity's own socket from underneath it; the teacher then sees a 130 leave
        // frame.
        Object manager = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mvpPresenter"), "wsManager");
        ((WebSocket) ReflectionHelpers.getField(manager, "mWebSocket")).cancel();
        waitFor("disconnect seen", () -> teacher.has(130));
        // This message is sent while the student is offline, so it can only appear after the
        // reconnect (seen as a new 129) reloads the chat history.
        teacher.send(385, "{\"content\":\"掉线时的消息\",\"operatorUserName\":\"王老师\",\"sourceId\":\"7\"}");
        waitFor("back online", () -> teacher.has(129));
        waitFor("reloaded chat", () -> chat().contains("掉线时的消息"));
    }

    /**
     * Depth-first search that returns the view itself if it matches, otherwise the first match in
     * child order, or null if none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
