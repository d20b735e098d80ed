/*
 * Robolectric tests of the home screen started with school-user extras: the drawer's school list,
 * switching schools, the settings tab, and extras that open playback or join a room directly.
 * Screens.home takes its arguments as name/value pairs, such as "roomPwd" followed by a password,
 * and returns the activity's controller. waitFor polls until a condition holds, since the server's
 * answers arrive later. The tall screen qualifier gives the lists room to lay out their rows.
 */
package com.ralvario.modulehome;

import static com.ralvario.modulehome.Screens.MING;
import static com.ralvario.modulehome.Screens.fragment;
import static com.ralvario.modulehome.Screens.home;
import static com.ralvario.modulehome.Screens.texts;
import static com.ralvario.modulehome.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralvario.modulehome.ui.fragment.SessionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HomeScreenTest {

    @Test
    public void drawerListsSchoolsAndPickingOneSwitchesBothPages() throws Exception {
        ActivityController<MainActivity> controller = home("schoolUser", MING);
        MainActivity activity = controller.get();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        TextView schoolName = activity.findViewById(R.id.txt_school_name);
        waitFor("the school name", () -> schoolName.getText().toString().equals("明德外语学校"));
        activity.findViewById(R.id.toolbar_layout_left).performClick();
        // Four texts for two adapter entries: each school row is expected to show an empty text
        // before its name.
        waitFor("the drawer", () -> Screens.drawn(activity) && Screens.shownTexts(drawer).equals(Arrays.asList("", "示例星河学校", "", "明德外语学校")));

        // back from another screen: the list is asked again and still holds each school once
        controller.pause().stop().restart().start().resume();
        // Waits for the reload, then idles two more seconds so that a duplicate answer, if any,
        // would be added before the count is checked.
        waitFor("the schools again", () -> drawer.getAdapter().getCount() >= 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, drawer.getAdapter().getCount());

        // The first drawer row is school 1. The header name it switches to differs from the
        // drawer's label for the same school.
        drawer.getChildAt(0).findViewById(R.id.stv_school).performClick();
        waitFor("the home page on school 1", () -> schoolName.getText().toString().equals("星河学校"));
        View sessions = fragment(activity, SessionFragment.class).getView();
        waitFor("school 1's sessions", () -> texts(sessions, R.id.txt_class_name).equals(Arrays.asList("数学：分数的加减", "数学：小数")));

        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Selecting the settings item must move the pager to page 1, and selecting home moves it
        // back to 0.
        navigation.setSelectedItemId(R.id.navigation_setting);
        assertEquals(1, pager.getCurrentItem());
        TextView settingSchool = activity.findViewById(R.id.txt_setting_school);
        waitFor("the settings page on school 1", () -> settingSchool.getText().toString().equals("示例星河学校"));
        assertEquals("小明", ((TextView) activity.findViewById(R.id.txt_setting_nick_name)).getText().toString());
        assertEquals("学生", ((TextView) activity.findViewById(R.id.txt_setting_role)).getText().toString());
        navigation.setSelectedItemId(R.id.navigation_home);
        assertEquals(0, pager.getCurrentItem());

        // the settings tab refreshed the school user: the pages reload; then a class of the new
        // school is entered as the user of that school
        waitFor("the reloaded sessions", () -> fragment(activity, SessionFragment.class).getView() != sessions
                && texts(fragment(activity, SessionFragment.class).getView(), R.id.txt_class_name).size() == 2);
        // The first join button of the reloaded list. The room intent is expected to carry school
        // 1's user, id 101, with that user's name.
        Screens.views(fragment(activity, SessionFragment.class).getView(), R.id.btn_join_class_room).get(0).performClick();
        waitFor("the room", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals("1-2001", room.getStringExtra("roomId"));
        assertEquals(101, room.getIntExtra("userId", 0));
        assertEquals("小明", room.getStringExtra("fullName"));
    }

    @Test
    public void aSchoolUserThatIsNoJsonKeepsTheHomeUpAndAFailedJoinIsShown() throws Exception {
        MainActivity activity = home("schoolUser", "", "roomPwd", "NO-SUCH", "userId", "201").get();
        waitFor("the server's message", () -> Screens.shows(activity.getWindow().getDecorView(), "课堂不存在，请检查课堂密码"));
        ListView drawer = activity.findViewById(R.id.left_drawer);
        activity.findViewById(R.id.toolbar_layout_left).performClick();
        waitFor("the drawer", () -> Screens.drawn(activity) && drawer.getChildCount() == 2);
        // Two seconds for the drawer rows to settle before one is clicked, and two more for any
        // reaction before the name is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        drawer.getChildAt(0).findViewById(R.id.stv_school).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", ((TextView) activity.findViewById(R.id.txt_school_name)).getText().toString());
    }

    @Test
    public void aSchoolListAnsweredAsFailedShowsTheServersMessage() throws Exception {
        // A system property tells the server to answer the school list as failed. It is cleared in
        // finally so that later tests in the same JVM get a normal list.
        System.setProperty("stubs.server.schoolsFail", "true");
        try {
            MainActivity activity = home("schoolUser", MING).get();
            waitFor("the server's message", () -> Screens.shows(activity.getWindow().getDecorView(), "学校列表暂不可用"));
        } finally {
            System.clearProperty("stubs.server.schoolsFail");
        }
    }

    @Test
    public void roomNoExtrasOpenPlaybackAndRoomPwdJoinsTheRoom() throws Exception {
        // roomNo with the teacher extras opens playback straight away, so the started intent is
        // read without waiting.
        MainActivity playback = home("schoolUser", MING, "roomNo", "2-1001", "teacherId", "7",
                "teacherAvatarUrl", "http://file.classroom.lesson.example/avatar/t7.png").get();
        Intent intent = shadowOf(playback).getNextStartedActivity();
        assertEquals("com.ralvario.moduleplayback.PlaybackActivity", intent.getComponent().getClassName());
        assertEquals("2-1001", intent.getStringExtra("roomNo"));

        // roomPwd with userId joins the room found by the password. The "201" extra arrives in the
        // room intent as the int 201.
        MainActivity join = home("schoolUser", MING, "roomPwd", "M201X", "userId", "201").get();
        waitFor("the room", () -> shadowOf(join).peekNextStartedActivity() != null);
        Intent room = shadowOf(join).getNextStartedActivity();
        assertEquals("com.ralvario.moduleroom.MainActivity", room.getComponent().getClassName());
        assertEquals(201, room.getIntExtra("userId", 0));
        assertEquals("2-2001", room.getStringExtra("roomId"));
        assertEquals("Ming", room.getStringExtra("fullName"));
    }
}
