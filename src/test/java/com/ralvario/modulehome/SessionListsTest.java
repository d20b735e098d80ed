/*
 * Robolectric tests of the home screen's upcoming and history lesson lists. Each test starts the
 * home activity through Screens.home with a school user's JSON, finds the list inside its
 * fragment, and drives it with drags and clicks. The lists load asynchronously, so every step
 * waits with Screens.waitFor for rows or hint texts rather than asserting at once. Intents for the
 * screens that get started, and dialogs, are read back from Robolectric's shadows.
 */
package com.ralvario.modulehome;

import static com.ralvario.modulehome.Screens.MING;
import static com.ralvario.modulehome.Screens.drag;
import static com.ralvario.modulehome.Screens.fragment;
import static com.ralvario.modulehome.Screens.home;
import static com.ralvario.modulehome.Screens.shows;
import static com.ralvario.modulehome.Screens.texts;
import static com.ralvario.modulehome.Screens.views;
import static com.ralvario.modulehome.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ralvario.modulehome.ui.fragment.SessionFragment;
import com.ralvario.modulehome.ui.fragment.SessionHistoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SessionListsTest {

    @Test
    public void upcomingPagesRefreshesAndJoinsARow() throws Exception {
        MainActivity activity = home("schoolUser", MING).get();
        View list = fragment(activity, SessionFragment.class).getView().findViewById(R.id.recycler_view);
        // Five rows make up the first page; the wait is on the count because rows arrive only
        // after the request returns.
        waitFor("the first page", () -> texts(list, R.id.txt_class_name).size() == 5);
        assertEquals("英语口语：第1课", texts(list, R.id.txt_class_name).get(0));

        // A negative dy starts the drag near the bottom and moves up, scrolling to the end to load
        // more; 7 rows after 5 means the second page added two.
        drag(list, -300);
        waitFor("the second page", () -> texts(list, R.id.txt_class_name).size() == 7);
        drag(list, -300);
        waitFor("the end of the list", () -> shows(list, "已加载全部"));
        // One more drag after the end hint must not start a load, so the hint disappears and the
        // count stays at 7.
        drag(list, -300);
        waitFor("no more loading", () -> !shows(list, "正在加载..."));
        assertEquals(7, texts(list, R.id.txt_class_name).size());

        // the last row's room is closed: the server's message shows
        views(list, R.id.btn_join_class_room).get(6).performClick();
        // The message is searched on the whole window, because it is shown outside the list.
        waitFor("the server's message", () -> shows(activity.getWindow().getDecorView(), "课堂不存在，请检查课堂密码"));

        // A positive dy starts near the top and pulls down, which refreshes; the count falling
        // from 7 back to 5 shows the list was replaced, not appended to.
        drag(list, 400);
        waitFor("the reloaded first page", () -> texts(list, R.id.txt_class_name).size() == 5);

        views(list, R.id.btn_join_class_room).get(0).performClick();
        // The room screen starts only after an asynchronous step; peeking leaves the intent for
        // getNextStartedActivity to take.
        waitFor("the room", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ralvario.moduleroom.MainActivity", room.getComponent().getClassName());
        // The user JSON carries "201" as a string, but the room screen receives it as an int
        // extra.
        assertEquals(201, room.getIntExtra("userId", 0));
        assertEquals("Ming", room.getStringExtra("fullName"));
        assertEquals("2-2001", room.getStringExtra("roomId"));
        assertEquals("STUDENT", room.getStringExtra("role"));
        assertEquals("http://file.classroom.lesson.example/avatar/u1.png", room.getStringExtra("avatarURL"));
        // channelKey and token are matched by prefix only; the other extras must match exactly.
        assertTrue(room.getStringExtra("channelKey").startsWith("ck"));
        assertEquals("lesson-rtc", room.getStringExtra("appId"));
        assertTrue(room.getStringExtra("token").startsWith("tk"));
        assertEquals("7", room.getStringExtra("teacherId"));
        assertEquals("王老师", room.getStringExtra("teacherName"));
        assertEquals("small", room.getStringExtra("roomType"));
        assertEquals(1893456000000L, room.getLongExtra("beginTime", 0));
    }

    @Test
    public void aFailedRefreshOrLoadStopsItsSpinnerAndTheNextLoadAsksForThatPage() throws Exception {
        MainActivity activity = home("schoolUser", MING).get();
        SessionFragment page = fragment(activity, SessionFragment.class);
        View list = page.getView().findViewById(R.id.recycler_view);
        waitFor("the first page", () -> texts(list, R.id.txt_class_name).size() == 5);
        // a school the server does not know: the list requests fail
        page.update(Screens.user("9", "明德外语学校", "201", "21", "STUDENT", "Ming"));
        drag(list, 400);
        // Checked without waiting: the refresh hint is already visible right after the finger
        // lifts.
        assertTrue(shows(list, "正在刷新..."));
        waitFor("the refresh's end", () -> !shows(list, "正在刷新..."));
        drag(list, -300);
        // Waiting first for the hint to show and then for it to go proves a failed load still ends
        // its spinner.
        waitFor("the load", () -> shows(list, "正在加载..."));
        waitFor("the load's end", () -> !shows(list, "正在加载..."));

        // With the known school back, the next load must fetch page two again, so the count goes
        // from 5 to 7.
        page.update(MING);
        drag(list, -300);
        waitFor("the second page", () -> texts(list, R.id.txt_class_name).size() == 7);
    }

    @Test
    public void emptyListOffersTheJoinRoomScreenAndTheContactDialog() throws Exception {
        // A USER-role visitor whose list comes back empty, so the no-data hints show instead of
        // rows.
        MainActivity activity = home("schoolUser", Screens.user("2", "明德外语学校", "202", "6", "USER", "访客")).get();
        View page = fragment(activity, SessionFragment.class).getView();
        waitFor("the hints", () -> page.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);
        drag(page.findViewById(R.id.recycler_view), -300);
        waitFor("a while", () -> true);
        // An empty list starts no load-more when dragged.
        assertFalse(shows(page, "正在加载..."));

        page.findViewById(R.id.txt_join_room).performClick();
        // The join screen starts synchronously on click, so no wait is needed; userId is passed as
        // the string "202".
        Intent join = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ralvario.modulesetting.ui.JoinRoomActivity", join.getComponent().getClassName());
        assertEquals("202", join.getStringExtra("userId"));

        page.findViewById(R.id.txt_connect_teacher).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void historyOpensAReadyRecordingAndTellsOfOneBeingMade() throws Exception {
        MainActivity activity = home("schoolUser", MING).get();
        // The history fragment is a page of the home pager, so Screens.fragment finds it through
        // child fragment managers.
        View list = fragment(activity, SessionHistoryFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor("the history", () -> texts(list, R.id.txt_class_name).size() == 2);
        assertEquals(Arrays.asList("英语口语：Unit 1 Greetings", "英语口语：Unit 2 Family"), texts(list, R.id.txt_class_name));
        List<View> buttons = views(list, R.id.btn_join_class_room);
        // A row whose recording is ready shows the playback label on its button.
        assertEquals("查看回放", ((android.widget.Button) buttons.get(0)).getText().toString());

        buttons.get(0).performClick();
        // The ready recording opens the playback screen directly, passing only its room number.
        Intent playback = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ralvario.moduleplayback.PlaybackActivity", playback.getComponent().getClassName());
        assertEquals("2-1001", playback.getStringExtra("roomNo"));

        buttons.get(1).performClick();
        waitFor("the hint", () -> shows(activity.getWindow().getDecorView(), "正在生成回放中..."));
        // For a recording still being made, a hint shows and no screen is started, so no intent is
        // pending.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
