/*
 * Exercises the asset-loading, network-diagnosis and one-key-login modules through JsSide, calling
 * them by the module and method names JavaScript would use and reading callback values from its
 * answer queue. Each test gets a fresh Robolectric activity and JsSide in setUp, so modules and
 * queued answers never carry over between tests. The last test swaps OneKeyLoginModule's static
 * helper and init flag for a fake and restores them in a finally block, since statics outlive the
 * test instance.
 */
package com.mivenia.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mivenia.example.JsSide;
import com.mivenia.module.onekeylogin.OneKeyLoginModule;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeModulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private JsSide js;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume before JsSide makes it the
        // current host and the packages create their modules.
        js = new JsSide(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void isFileExistTakesPlainAndFileUrlPaths() throws Exception {
        File file = folder.newFile("bundle.js");
        assertEquals(true, js.call("AssetsLoad", "isFileExist", file.getPath()));
        assertEquals(true, js.call("AssetsLoad", "isFileExist", "file://" + file.getPath()));
        assertEquals(false, js.call("AssetsLoad", "isFileExist", file.getPath() + ".missing"));
        assertEquals(false, js.call("AssetsLoad", "isFileExist", ""));
    }

    @Test
    public void searchDrawableFileListsTheDrawableFoldersBesideTheBundle() throws Exception {
        File bundle = folder.newFile("index.bundle");
        File mdpi = folder.newFolder("drawable-mdpi");
        File xhdpi = folder.newFolder("drawable-xhdpi");
        // The raw folder and its mp3 check that only drawable-* folders beside the bundle are
        // listed.
        folder.newFolder("raw");
        assertTrue(new File(mdpi, "a.png").createNewFile());
        assertTrue(new File(xhdpi, "b.png").createNewFile());
        assertTrue(new File(folder.getRoot(), "raw/c.mp3").createNewFile());

        // The result comes through the callback, not the return value; answer(1) waits up to one
        // second for it.
        js.call("AssetsLoad", "searchDrawableFile", bundle.getPath(), js.callback());

        List<?> paths = (List<?>) js.answer(1).get(0);
        assertEquals(new HashSet<>(Arrays.asList("file://" + mdpi + "/a.png", "file://" + xhdpi + "/b.png")),
                new HashSet<>(paths));
    }

    @Test
    public void diagnosisPingsTheHost() throws Exception {
        js.call("NetworkDiagnosisModule", "diagnosis", "127.0.0.1", js.callback());
        // Up to 20 seconds, as a ping run can take several seconds.
        List<Object> answer = js.answer(20);
        assertEquals("127.0.0.1", answer.get(0));
        // The time must be digits, a dot, exactly three digits and ms, such as 0.045ms; the raw
        // value is the failure message.
        assertTrue(String.valueOf(answer.get(1)), String.valueOf(answer.get(1)).matches("\\d+\\.\\d{3}ms"));
        assertEquals("127.0.0.1", answer.get(2));
    }

    @Test
    public void diagnosisRefusesAnOptionLikeHostAndStopSilencesARun() throws Exception {
        // A host starting with a dash is answered at once with the fixed failure text and an empty
        // address.
        js.call("NetworkDiagnosisModule", "diagnosis", "-f", js.callback());
        assertEquals(Arrays.asList("-f", "解析失败", ""), js.answer(5));

        js.call("NetworkDiagnosisModule", "diagnosis", "localhost", js.callback());
        // Stopping right after the start leaves one answer carrying only the host, with empty time
        // and address.
        js.call("NetworkDiagnosisModule", "stop");
        assertEquals(Arrays.asList("localhost", "", ""), js.answer(20));
    }

    @Test
    public void oneKeyLoginFallsBackToAccountLoginWithoutTheSdk() throws Exception {
        // With sdkInitSuccess left false the page call answers 0 at once; the next two calls must
        // queue nothing, which answer(0) checks without waiting.
        js.call("OneKeyLogin", "onOneKeyLoginPage", js.callback());
        assertEquals(Arrays.asList(0), js.answer(1));
        js.call("OneKeyLogin", "onUmAccelerateLogin");
        js.call("OneKeyLogin", "quitLoginPage");
        assertNull(js.answer(0));
    }

    @Test
    public void oneKeyLoginSwitchAccountLinkAnswersFourOnce() throws Exception {
        // One-element arrays let the anonymous fake hand the listeners it receives back to the
        // test body.
        UMTokenResultListener[] token = new UMTokenResultListener[1];
        UMVerifyHelper.UIClickListener[] click = new UMVerifyHelper.UIClickListener[1];
        // The fake's pre-login succeeds at once, so the page call goes on to register its
        // listeners.
        OneKeyLoginModule.authHelper = new UMVerifyHelper() {
            @Override
            public void accelerateLoginPage(int timeout, UMPreLoginResultListener listener) {
                listener.onTokenSuccess("{}");
            }

            @Override
            public void setAuthListener(UMTokenResultListener listener) {
                token[0] = listener;
            }

            @Override
            public void setUIClickListener(UIClickListener listener) {
                click[0] = listener;
            }
        };
        // Needed as well as the helper, or the module takes the fallback path of the previous
        // test.
        OneKeyLoginModule.sdkInitSuccess = true;
        try {
            js.call("OneKeyLogin", "onOneKeyLoginPage", js.callback());
            // the SDK tells the click listener, then the token listener
            click[0].onClick("700001", js.context, "");
            token[0].onTokenFailed("{\"code\":\"700001\"}");
            // The click and the failed token for the same code must give exactly one callback
            // holding 4; copying the whole queue catches a second answer.
            assertEquals(Arrays.asList(Arrays.asList(4)), new ArrayList<>(js.answers));
        } finally {
            // Restored even when an assertion fails, so later tests in the same JVM see the
            // defaults.
            OneKeyLoginModule.authHelper = null;
            OneKeyLoginModule.sdkInitSuccess = false;
        }
    }
}
