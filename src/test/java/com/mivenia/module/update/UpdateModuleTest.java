/*
 * Robolectric tests of the UpdateModule native module, called through JsSide against LessonServer,
 * which setUp starts before each test. One test reads the flavor and version code answers. The
 * other follows the update check from a silent first call, through the version dialog and the apk
 * download, to the toast for an up-to-date app and a forced-update dialog. Suffixes appended to
 * VERSION_URL choose which properties file the server returns, and so which case is tested.
 */
package com.mivenia.module.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.mivenia.example.JsSide.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.mivenia.example.JsSide;
import com.mivenia.stubserver.LessonServer;
import com.ralvario.modulebase.R;
import com.ralvario.modulebase.ui.widget.UpdateVersionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UpdateModuleTest {
    /**
     * Tests append ".properties", "-current.properties" or "-forced.properties" to pick the served
     * file.
     */
    private static final String VERSION_URL = "https://classroom.lesson.example/ouna-android";
    private Activity activity;
    private JsSide js;

    @Before
    public void setUp() throws Exception {
        LessonServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        js = new JsSide(activity);
    }

    @Test
    public void flavorAndVersionCode() throws Exception {
        js.call("UpdateModule", "getFlavorsValue", js.promise());
        assertEquals(Arrays.asList(0), js.answer(1));
        js.call("UpdateModule", "getVersionCode", js.promise());
        // 409042142 is also the version code that BasePartsTest passes to checkAppVersion.
        assertEquals(Arrays.asList(409042142), js.answer(1));
    }

    @Test
    public void checkOffersTheServersVersionAndDownloadsTheApk() throws Exception {
        js.call("UpdateModule", "checkUpdateApp", VERSION_URL + ".properties");
        // Before agreePrivacy is set, no dialog appears within the one-second wait; waitFor
        // returns false on timeout.
        assertFalse(waitFor(() -> ShadowDialog.getLatestDialog() != null, 1));

        // commit writes synchronously, so the flag is stored before the next check runs.
        activity.getSharedPreferences("react-native", 0).edit().putString("agreePrivacy", "true").commit();
        js.call("UpdateModule", "checkUpdateApp", VERSION_URL + ".properties");
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog, 10));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", text(dialog, R.id.dialog_title));
        assertEquals("最新版本: 6.0.7", text(dialog, R.id.dialog_version));
        assertEquals("更新内容：\n\t修复已知问题\n\t优化课堂体验", text(dialog, R.id.dialog_context));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.versionchecklib_version_dialog_cancel).getVisibility());

        assertEquals("立即下载", text(dialog, R.id.versionchecklib_version_dialog_commit));
        // Clicking commit brings up a downloading dialog, and that dialog closing marks the end of
        // the download.
        dialog.findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
        Dialog downloading = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> !downloading.isShowing(), 10));
        File apk = new File(activity.getExternalFilesDir(null), "ouna/ouna_app_6.0.7.apk");
        // The saved apk must match, byte for byte, the file the stub server serves.
        assertArrayEquals(Files.readAllBytes(new File(LessonServer.FILES, "api.lesson.example/app/ouna_app_6.0.7.apk").toPath()),
                Files.readAllBytes(apk.toPath()));

        js.call("UpdateModule", "manualCheckUpdateApp", VERSION_URL + "-current.properties");
        assertTrue(waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10));
        // No new dialog appeared: the latest is still the downloading one.
        assertEquals(downloading, ShadowDialog.getLatestDialog());

        js.call("UpdateModule", "manualCheckUpdateApp", VERSION_URL + "-forced.properties");
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog, 10));
        // In the forced case the cancel button is GONE, so the update cannot be dismissed.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.versionchecklib_version_dialog_cancel).getVisibility());
    }

    private static String text(Dialog dialog, int id) {
        // Assumes the view with this id is a TextView; a view of another type throws
        // ClassCastException.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
