/*
 * Robolectric tests of Constant's server settings and of TestNode's node probe, all run against
 * LessonServer. startApp makes a new run: it clears the Constant singleton by reflection, cuts
 * IP_URL_MAP back to its Auto entry, builds HomeActivity, and waits for the
 * BROADCASTRECEIVE_UPDATENET broadcast. The tests then check the servers file copied into app
 * storage, the node map and urls read from it, the built-in values used while the server is
 * stopped, and the node the probe saves in the react-native preferences. Constant's static fields
 * outlive a test, so the test that stops the server restores them in finally.
 */
package com.ralvario.modulebase.ui.base.system;

import static com.mivenia.example.JsSide.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import androidx.test.core.app.ApplicationProvider;

import com.mivenia.module.ralvario.TestNode;
import com.mivenia.stubserver.LessonServer;
import com.ralvario.modulebase.mvp.p.BasePresender;
import com.ralvario.modulebase.ui.base.MvpBaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The servers file and record domain (Constant) and the node probe over the echo socket (TestNode). */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {
    /**
     * A minimal MvpBaseActivity with a plain BasePresender and an empty title, built as the first
     * screen of each run.
     */
    public static class HomeActivity extends MvpBaseActivity<BasePresender> {
        @Override
        protected BasePresender createPresenter() {
            return new BasePresender();
        }

        @Override
        public String returnToolBarTitle() {
            return "";
        }
    }

    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() throws Exception {
        LessonServer.start();
    }

    /**
     * A new run of the app: Constant is a singleton kept for the whole run, so the test drops it
     * (and the nodes it loaded) before the first screen makes it again; waits for its broadcast.
     */
    private Activity startApp() throws Exception {
        // The instance field is private, so reflection sets it to null; the next screen then makes
        // Constant again.
        Field instance = Constant.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Only Auto is kept, so any other keys seen later are the ones this run loaded.
        Constant.IP_URL_MAP.keySet().retainAll(Collections.singleton("Auto"));
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Passes once any sent broadcast carries BROADCASTRECEIVE_UPDATENET, waiting up to 10
        // seconds.
        assertTrue(waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> Constant.BROADCASTRECEIVE_UPDATENET.equals(intent.getAction())), 10));
        return activity;
    }

    @Test
    public void serversFileGivesTheNodesAndUrls() throws Exception {
        Activity activity = startApp();
        File served = new File(LessonServer.FILES, "classroom.lesson.example/ouna-servers.properties");
        // The served file and the copy at properties/servers.properties must be byte-identical.
        assertArrayEquals(Files.readAllBytes(served.toPath()),
                Files.readAllBytes(new File(activity.getFilesDir(), "properties/servers.properties").toPath()));
        // Key order is checked: Auto first, then the file's nodes in order, with values lined up
        // against the same keys.
        assertEquals(Arrays.asList("Auto", "ct.bj", "cnc.sh", "cnc.sz"), new ArrayList<>(Constant.IP_URL_MAP.keySet()));
        assertEquals(Arrays.asList("classroom.lesson.example", "node1.lesson.example", "node2.lesson.example", "node3.lesson.example"),
                new ArrayList<>(Constant.IP_URL_MAP.values()));
        Properties file = new Properties();
        try (FileInputStream in = new FileInputStream(served)) {
            file.load(in);
        }
        // Each url getter must return the served file's property under the matching key.
        assertEquals(file.getProperty("user.login"), Constant.getUserLoginUrl());
        assertEquals(file.getProperty("school.user.id"), Constant.getUserIdUrl());
        assertEquals(file.getProperty("user.roles"), Constant.getUserRolesUrl());
        assertEquals(file.getProperty("user.info"), Constant.getUserInfoUrl());
        assertEquals(file.getProperty("schools"), Constant.getSchoolsUrl());
        assertEquals(file.getProperty("session.teacher.info"), Constant.getSessionTeacherInfoUrl());
        assertEquals(file.getProperty("user.room.info"), Constant.getUserRoomInfo());
        assertEquals(file.getProperty("vip-session.info"), Constant.getVipSessionInfoUrl());
        assertEquals(file.getProperty("session.info"), Constant.getSessionInfoUrl());
        // Here the interval is 200, while the next test, with the server down, sees 300.
        assertEquals(200, Constant.getAgoraAudioVolumeInterval());

        // RECORD_URL_EVENT is first pointed at another host, so the probe's result must overwrite
        // it.
        Constant.RECORD_URL_EVENT = "https://record5.lesson.example/";
        LinkedBlockingQueue<String> result = new LinkedBlockingQueue<>();
        Constant.getConstant(activity).onTestRecordDomain(result::add);
        // The probe passes the working record domain to the callback and also stores it in
        // RECORD_URL_EVENT.
        assertEquals("https://record.lesson.example/", result.poll(10, TimeUnit.SECONDS));
        assertEquals("https://record.lesson.example/", Constant.RECORD_URL_EVENT);
    }

    @Test
    public void builtInDefaultsWhileTheServerIsDown() throws Exception {
        // The server is stopped before startApp, so the run can only use built-in values.
        LessonServer.stop();
        // Cleared so the wait below passes only once this run's probe sets the flag again.
        Constant.RECORD_URL_EVENT_FLAG = false;
        try {
            Activity activity = startApp();
            // the record probe the start ran has failed on every host
            assertTrue(waitFor(() -> Constant.RECORD_URL_EVENT_FLAG, 20));
            // The built-in list has six nodes, two more than the served file.
            assertEquals(Arrays.asList("Auto", "ct.bj", "cnc.sh", "cnc.sz", "cnc.hk", "cnc.us"), new ArrayList<>(Constant.IP_URL_MAP.keySet()));
            assertEquals("203.0.113.1", Constant.IP_URL_MAP.get("ct.bj"));
            assertEquals("https://api.lesson.example/schools", Constant.getSchoolsUrl());
            assertEquals("https://api.lesson.example/all-sessions?password={password}", Constant.getUserRoomInfo());
            assertEquals(300, Constant.getAgoraAudioVolumeInterval());

            LinkedBlockingQueue<String> result = new LinkedBlockingQueue<>();
            Constant.getConstant(activity).onTestRecordDomain(result::add);
            // With every host failing, the callback gets an empty result while RECORD_URL_EVENT
            // keeps the built-in record domain.
            assertEquals("", result.poll(20, TimeUnit.SECONDS));
            assertEquals("https://record.lesson.example/", Constant.RECORD_URL_EVENT);
        } finally {
            // The server is restarted for the tests that follow.
            LessonServer.start();
            // the fixed list names outside addresses: leave none for a later probe
            Constant.IP_URL_MAP.keySet().retainAll(Collections.singleton("Auto"));
            // The flag is reset so a later test again waits for its own probe.
            Constant.RECORD_URL_EVENT_FLAG = false;
        }
    }

    @Test
    public void probeSavesTheFastestAnsweringNode() throws Exception {
        Activity activity = startApp();
        SharedPreferences prefs = activity.getSharedPreferences("react-native", 0);
        // node1 refuses the echo socket, node2 answers after 400 ms, node3 at once
        TestNode probe = new TestNode(activity);
        // The probe is started with ct.bj's host; with no node chosen, the winner is saved under
        // both fastNode and fastNodeAuto.
        probe.attachSocketConnectEcho(activity, Constant.IP_URL_MAP.get("ct.bj"));
        assertTrue(waitFor(() -> "node3.lesson.example".equals(prefs.getString("fastNode", null)), 10));
        assertEquals("node3.lesson.example", prefs.getString("fastNodeAuto", null));
        // Stops the probe so it does not keep running into the next test.
        probe.stopManager();
    }

    @Test
    public void aChosenNodeKeepsFastNode() throws Exception {
        Activity activity = startApp();
        SharedPreferences prefs = activity.getSharedPreferences("react-native", 0);
        // A chosen node, cnc.sh pointing to node2, is stored before the probe runs.
        prefs.edit().putString("fastNodeName", "cnc.sh").putString("fastNode", "node2.lesson.example").commit();
        TestNode probe = new TestNode(activity);
        // This time the probe starts with cnc.sz's host.
        probe.attachSocketConnectEcho(activity, Constant.IP_URL_MAP.get("cnc.sz"));
        assertTrue(waitFor(() -> "node3.lesson.example".equals(prefs.getString("fastNodeAuto", null)), 10));
        // The probe still records the fastest node under fastNodeAuto, but fastNode keeps the
        // chosen node2.
        assertEquals("node2.lesson.example", prefs.getString("fastNode", null));
        probe.stopManager();
    }
}
