/*
 * Robolectric tests of joining a class by room password, first through
 * StartClassRoom.joinClassRoom and then through JoinRoomActivity's form. LessonServer is started
 * before each test to answer the lookups. Starts are read from the activity's recorded intents,
 * and waitFor polls for those that follow a server reply.
 */
package com.ralvario.modulehome;

import static com.ralvario.modulehome.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mivenia.stubserver.LessonServer;
import com.ralvario.modulehome.ui.activity.StartClassRoom;
import com.ralvario.modulesetting.ui.JoinRoomActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JoinRoomTest {

    @Before
    public void setUp() throws Exception {
        LessonServer.start();
    }

    @Test
    public void joinClassRoomOpensPlaybackForATestPasswordAndJoinsByPassword() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A password starting with "#*#" is expected to open playback of room "2-1001" right away,
        // read without waiting.
        new StartClassRoom().joinClassRoom(201, "Ming", "", "#*#2-1001", activity);
        Intent playback = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ralvario.moduleplayback.PlaybackActivity", playback.getComponent().getClassName());
        assertEquals("2-1001", playback.getStringExtra("roomNo"));

        // This overload takes a server host as its last argument, and the password is expected to
        // resolve to room "2-2002".
        new StartClassRoom().joinClassRoom(201, "Ming", "", "M202X", activity, "api.lesson.example");
        waitFor("the room", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ralvario.moduleroom.MainActivity", room.getComponent().getClassName());
        assertEquals("2-2002", room.getStringExtra("roomId"));
        assertEquals(201, room.getIntExtra("userId", 0));

        // An unknown password ends in the server's message as a toast. The null check shows that
        // no activity was started.
        new StartClassRoom().joinClassRoom(201, "Ming", "", "NO-SUCH", activity);
        waitFor("the message", () -> "课堂不存在，请检查课堂密码".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void joinRoomScreenJoinsTheEnteredPasswordAndRefusesAnEmptyOne() {
        // The user id is passed as a string extra, not an int.
        Intent intent = new Intent().putExtra("userId", "201").putExtra("fullName", "Ming").putExtra("avatarUrl", "");
        JoinRoomActivity activity = Robolectric.buildActivity(JoinRoomActivity.class, intent).setup().get();
        EditText password = activity.findViewById(R.id.edit_room_pwd);

        // Empty field: the empty-password toast, and nothing is started.
        activity.findViewById(R.id.btn_join_room).performClick();
        assertEquals("课堂密码为空！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        password.setText("M203X");
        activity.findViewById(R.id.btn_join_room).performClick();
        waitFor("the room", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("2-2003", shadowOf(activity).getNextStartedActivity().getStringExtra("roomId"));
    }
}
