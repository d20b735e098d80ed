/*
 * Three independent Robolectric tests of base parts. The first checks that DownloadingDao keeps a
 * single row when the same unfinished url is saved twice. The second checks that CountButton shows
 * its first tick inside a themed context. The third checks that CheckAppVersion shows its dialog
 * on the activity passed most recently to getCheckAppVersion.
 */
package com.ralvario.modulebase;

import static com.mivenia.example.JsSide.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.ContextThemeWrapper;

import com.mivenia.stubserver.LessonServer;
import com.ralvario.modulebase.db.DownloadProvider;
import com.ralvario.modulebase.db.DownloadingDao;
import com.ralvario.modulebase.db.DownloadingInfo;
import com.ralvario.modulebase.ui.base.system.CheckAppVersion;
import com.ralvario.modulebase.ui.widget.CountButton;
import com.ralvario.modulebase.ui.widget.UpdateVersionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The download progress table, the count button and the version check. */
@RunWith(RobolectricTestRunner.class)
public class BasePartsTest {

    @Test
    public void savingAnUnfinishedUrlAgainKeepsOneRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // DownloadProvider is created before the DAO is first used in this test.
        Robolectric.buildContentProvider(DownloadProvider.class).create();
        DownloadingDao dao = new DownloadingDao(activity);
        DownloadingInfo info = new DownloadingInfo();
        info.setRoomId("2-1001");
        info.setUserId(21);
        info.setUrl("https://record.lesson.example/record/event/20231115/2-1001/chat.json");
        info.setPath("");
        dao.save(info);
        // the room downloaded again before this file finished
        dao.save(info);
        info.setDownloadSize(1000);
        dao.update(info);
        // After two saves and one update, both the lookup by room and user and the lookup by the
        // info itself give 1000, the size the update wrote.
        assertEquals(1000, dao.queryRoomId("2-1001", "21"));
        assertEquals(1000, dao.query(info));
    }

    @Test
    public void countButtonTicksInAThemedContext() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The button is given an AppCompat light theme through a ContextThemeWrapper instead of
        // the bare activity.
        CountButton button = new CountButton(new ContextThemeWrapper(activity, R.style.Theme_AppCompat_Light));
        button.start();
        // Idling the main looper runs the first tick, leaving 59 seconds in the text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("重新获取 (59s)", button.getText().toString());
    }

    @Test
    public void versionCheckShowsOnTheLatestCaller() throws Exception {
        LessonServer.start();
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        // The result of this first call is dropped; only the second activity's instance runs the
        // check.
        CheckAppVersion.getCheckAppVersion(first);
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        CheckAppVersion.getCheckAppVersion(second).checkAppVersion("https://classroom.lesson.example/ouna-android.properties", 409042142, true);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog, 10));
        // The dialog's context wraps the second activity, which getBaseContext unwraps.
        assertSame(second, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}
