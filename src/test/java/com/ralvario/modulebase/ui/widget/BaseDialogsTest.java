/*
 * Robolectric tests that drive three dialogs through their buttons and check what each leaves
 * behind. The contact dialog is checked for its messages, its permission request, the dial intent,
 * the clipboard and the apps it launches. A fragment's progress dialog is checked for showing, and
 * the device test is walked page by page from sound through mic, camera and network to its
 * results. Each test starts from a new HostActivity built in setUp, and the device tests first
 * call devices() so that the player, the cameras and the permissions they need exist. The helpers
 * touch, text and shows press and read views, and shows idles the main looper before it searches.
 */
package com.ralvario.modulebase.ui.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvario.modulebase.R;
import com.ralvario.modulebase.ui.base.BaseActivity;
import com.ralvario.modulebase.ui.base.BaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The contact dialog (ServiceDialog), the device test (DialogTestDevices) and a fragment's progress dialog (BaseFragment). */
@RunWith(RobolectricTestRunner.class)
public class BaseDialogsTest {
    /**
     * Minimal BaseActivity subclass that hosts the dialogs. Its toolbar title is left empty
     * because no test reads it.
     */
    public static class HostActivity extends BaseActivity {
        @Override
        public String returnToolBarTitle() {
            return "";
        }
    }

    private HostActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its window exists before
        // any dialog attaches to it.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @Test
    public void serviceDialogContactsTheService() {
        ServiceDialog.getInstance().dialog(activity);
        // The dialog call returns nothing here, so the dialog on screen is taken from
        // Robolectric's record of the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.image_qq).performClick();
        // shows searches the activity's decor view, not the dialog's, so the text must be drawn
        // into the activity window.
        assertTrue(shows(activity.getWindow().getDecorView(), "未安装应用程序"));

        dialog.findViewById(R.id.image_call).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The permission request is recorded as a started activity. Reading it here consumes it,
        // so it cannot be mistaken for the dial intent read below.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Only after the grant is the same click expected to produce the dial intent.
        dialog.findViewById(R.id.image_call).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:00000000000", dial.getDataString());

        // install registers a launcher activity for the package. With it in place, the same click
        // that showed the not-installed text is expected to start a chat intent instead.
        install("com.tencent.mobileqq");
        dialog.findViewById(R.id.image_qq).performClick();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=100000001&version=1", shadowOf(activity).getNextStartedActivity().getDataString());

        install("com.tencent.mm");
        dialog.findViewById(R.id.image_wechat).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("service-account", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(shows(activity.getWindow().getDecorView(), "微信号已复制至粘贴板"));
        // The second app is expected to start only once 1500 ms of main-looper time have passed
        // after the copy message. Idling runs that delayed start before the component is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The expected component is the one install registered: the package plus ".Main".
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.Main"), shadowOf(activity).getNextStartedActivity().getComponent());

        dialog.findViewById(R.id.image_btn_close).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Smallest BaseFragment that can be added. getLayout only has to name an existing layout, and
     * the test never looks at it.
     */
    public static class PlainFragment extends BaseFragment {
        @Override
        protected int getLayout() {
            return R.layout.item_result;
        }
    }

    @Test
    public void fragmentShowsItsProgressDialog() {
        PlainFragment fragment = new PlainFragment();
        // commitNow attaches the fragment at once, so it already has its activity when
        // showProgressDialog is called. Added without a container id, it puts no view on screen.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        assertTrue(fragment.showProgressDialog().isShowing());
    }

    @Test
    public void deviceTestReportsEachStep() throws Exception {
        devices();
        List<String> closed = new ArrayList<>();
        List<String> networkShown = new ArrayList<>();
        // The two callbacks collect what they receive. Each is expected to fire exactly once, with
        // an empty string: networkShown when the network page opens and closed when the dialog
        // closes.
        DialogTestDevices dialog = new DialogTestDevices(activity, closed::add, networkShown::add);
        dialog.show();

        assertEquals("音频测试", text(dialog, R.id.dialog_title));
        touch(dialog, R.id.btn_play);
        // The player and recorder fields are read directly, so their real state is checked and not
        // only the button text.
        assertTrue(dialog.mVoiceDevice.mediaPlayer.isPlaying());
        assertEquals("播放中...", text(dialog, R.id.btn_play));
        // On the sound page, btn_right is the button that advances to the mic page.
        touch(dialog, R.id.btn_right);

        assertEquals("麦克风测试", text(dialog, R.id.dialog_title));
        touch(dialog, R.id.btn_mic);
        assertEquals("请讲话测试", text(dialog, R.id.btn_mic));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(dialog.mMicDevice.mMediaRecorder).getState());
        // After 300 ms of looper time the mic bar still reads 0. The results page later marks the
        // mic abnormal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, ((ProgressBar) dialog.findViewById(R.id.progress_mic)).getProgress());
        touch(dialog, R.id.btn_mic);
        assertEquals("检测麦克风", text(dialog, R.id.btn_mic));
        // On the mic page, btn_left is the one that moves on to the camera page.
        touch(dialog, R.id.btn_left);

        assertEquals("摄像头检测", text(dialog, R.id.dialog_title));
        // Robolectric draws no TextureView: give it the surface the display would
        ((TextureView) dialog.findViewById(R.id.camera_view)).setSurfaceTexture(new SurfaceTexture(false));
        // Idling runs whatever the new surface set off, so the camera is chosen and opened before
        // the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        // Id "1" is the front camera that devices() registered, so the front camera is expected to
        // be picked over the back one, id "0".
        assertEquals("1", dialog.mCameraDevice.mCameraId);
        assertEquals("关闭摄像头", text(dialog, R.id.btn_camera));
        touch(dialog, R.id.btn_right);

        assertEquals("欧那课堂网络检测", text(dialog, R.id.dialog_title));
        assertEquals(Arrays.asList(""), networkShown);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.network_progress).getVisibility());
        // setQuality is called directly in place of a real measurement. Quality 1 is expected to
        // show the best-quality text and to hide the spinner within 100 ms of looper time.
        dialog.setQuality(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("质量极好", text(dialog, R.id.txt_network_quality));
        assertEquals(View.GONE, dialog.findViewById(R.id.network_progress).getVisibility());
        touch(dialog, R.id.btn_next);

        // The results page sums up the earlier steps: sound and camera are normal, the mic is
        // abnormal in Color.RED, and the network shows the quality text set above.
        assertEquals("检测结果", text(dialog, R.id.dialog_title));
        assertEquals("正常", text(dialog, R.id.result_voice));
        assertEquals("异常", text(dialog, R.id.result_mic));
        assertEquals(Color.RED, ((TextView) dialog.findViewById(R.id.result_mic)).getCurrentTextColor());
        assertEquals("正常", text(dialog, R.id.result_camera));
        assertEquals("质量极好", text(dialog, R.id.result_network));
        touch(dialog, R.id.btn_close);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(""), closed);
    }

    @Test
    public void deviceTestStepsFreeWhatTheyHold() throws Exception {
        devices();
        // Both callbacks are null, because this test checks only the devices.
        DialogTestDevices unplayed = new DialogTestDevices(activity, null, null);
        unplayed.show();
        MediaPlayer player = unplayed.mVoiceDevice.mediaPlayer;
        // EMULATE makes the shadow follow a real player's state rules instead of ignoring calls
        // made in the wrong state, so the state checks below reflect legal transitions.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        touch(unplayed, R.id.btn_right);
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());

        DialogTestDevices dialog = new DialogTestDevices(activity, null, null);
        dialog.show();
        player = dialog.mVoiceDevice.mediaPlayer;
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        touch(dialog, R.id.btn_play);
        touch(dialog, R.id.btn_play);
        touch(dialog, R.id.btn_play);
        // After three presses the player is still expected to be playing.
        assertTrue(player.isPlaying());
        touch(dialog, R.id.btn_right);
        // the mic test still running when the user moves on to the camera
        touch(dialog, R.id.btn_mic);
        MediaRecorder recorder = dialog.mMicDevice.mMediaRecorder;
        touch(dialog, R.id.btn_left);
        // Moving to the camera while recording is expected to release the recorder, not merely
        // stop it.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        ((TextureView) dialog.findViewById(R.id.camera_view)).setSurfaceTexture(new SurfaceTexture(false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("关闭摄像头", text(dialog, R.id.btn_camera));
        // closed with the camera open
        touch(dialog, R.id.image_btn_close);
        assertNull(dialog.mCameraDevice.cameraDevice);
        // END is the player's state after release, so closing the dialog freed the player that the
        // sound page created.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** A sample the player knows, a back and a front camera, and the mic and camera allowed. */
    private void devices() {
        // Every data source reports a 2000 ms duration and a preparation delay of 0, so the player
        // can be prepared and started at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        CameraManager cameras = activity.getSystemService(CameraManager.class);
        // Two cameras, with the back one as id "0" and the front one as id "1", so the choice of
        // camera is observable.
        shadowOf(cameras).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK));
        shadowOf(cameras).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT));
        // Granted up front, so the mic and camera steps do not stop to ask for permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    private static CameraCharacteristics camera(int facing) {
        // Empty characteristics with only LENS_FACING set. Shadow.extract reaches the setter that
        // the public type does not offer.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(characteristics)).set(CameraCharacteristics.LENS_FACING, facing);
        return characteristics;
    }

    private void install(String pkg) {
        // Registers an activity named the package plus ".Main" with a MAIN/LAUNCHER filter, so a
        // launch lookup for the package finds it. For "a.b" the component is a.b/a.b.Main.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, launcher);
    }

    /** A finger on the view: the steps' text buttons are not clickable, so they get only the press. */
    private static void touch(Dialog dialog, int id) {
        // No ACTION_UP follows, so no click is performed, and the step buttons must act on the
        // press itself.
        dialog.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        // Depth-first search of the view tree for a TextView whose text equals the given one
        // exactly. The looper is idled on every call, recursive ones included, so pending posts
        // run before the first view is read.
        shadowOf(Looper.getMainLooper()).idle();
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
