/*
 * Shows a dialog that takes the user through four device checks in a fixed order: playing a
 * bundled sound, recording from the microphone with a live level bar, previewing the front camera,
 * and showing a network quality code passed in through setQuality. Each step is an inner view
 * class that inflates its own layout and sets the shared title. Its left or right button stores an
 * exception or normal verdict in a shared result string and swaps the next step into the single
 * container. Later steps are built on first use and kept in the dialog's fields, so onStop can
 * release their player, recorder, camera thread and polling. The closing ResultTest view reads all
 * four verdicts, so it is only reachable after the earlier steps have set them. The camera and mic
 * steps cast the context to Activity and BaseActivity.
 */
package com.ralvario.modulebase.ui.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralvario.modulebase.R;
import com.ralvario.modulebase.ui.base.BaseActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * 设备测试
 */
public class DialogTestDevices extends Dialog implements View.OnTouchListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * The step views. mVoiceDevice is built in init; the other three stay null until the previous
     * step's left or right button first creates them.
     */
    VoiceDevice mVoiceDevice;
    MicDevice mMicDevice;
    CameraItemDevice mCameraDevice;
    NetworkDevice mNetworkDevice;

    LayoutInflater inflater;
    View view;
    LinearLayout layoutContain;
    TextView titleView;
    private Context context;
    /**
     * -1 means no quality code has arrived yet; NetworkDevice keeps polling while it holds this
     * value.
     */
    int mQuality = -1;


    /**
     * Request codes that onRequestPermissionsResult matches to decide which step to resume after a
     * permission answer.
     */
    public final static int PERMISSION_REQ_ID_RECORD_AUDIO = 80;    // mic
    public final static int PERMISSION_REQ_ID_RECORD_CAMERA = 81;  // camera
    /**
     * Verdict strings. ResultTest picks the text colour by checking which of the two a result ends
     * with.
     */
    public final static String RESULT_NORMAL_STR = "正常";
    public final static String RESULT_EXCEPTION_STR = "异常";
    /**
     * Each stays null until its step's left or right button, or for the network step a resolved
     * quality code, assigns it.
     */
    String resultVoiceStr, resultMicStr, resultCameraStr, resultNetWorkStr;
    /**
     * Colour chosen in setNetWorkQuality alongside the text, so the result view can repeat it.
     */
    int resultNetWorkStrColor;
    Consumer<String> mConsumer;

    /**
     * @param context
     * @param mConsumer     called with "" when the dialog is closed
     * @param mNetworkConsumer called with "" when the network check is shown
     */
    public DialogTestDevices(Context context, Consumer<String> mConsumer, Consumer<String> mNetworkConsumer) {
        // A theme id of 0 makes Dialog fall back to the default dialog theme of the context.
        this(context, 0, mConsumer, mNetworkConsumer);
    }

    Consumer<String> mNetworkConsumer;

    public DialogTestDevices(Context context, int themeResId, Consumer<String> mConsumer, Consumer<String> mNetworkConsumer) {
        super(context, themeResId);
        this.mConsumer = mConsumer;
        this.mNetworkConsumer = mNetworkConsumer;
        this.context = context;
        // init reads this.context, so the field has to be assigned first, as it is on the line
        // above.
        init();

    }

    /**
     * Builds the first step and sizes the window. It runs from the constructor, so the dialog is
     * fully set up before show.
     */
    public void init() {
        inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.base_dialog_test_devices, null);
        setContentView(view);
        // The title view has to be found before any step is built, because every step constructor
        // writes its own title into it.
        titleView = findViewById(R.id.dialog_title);

        findViewById(R.id.image_btn_close).setOnTouchListener(this);

        // 初始化音频测试
        mVoiceDevice = new VoiceDevice(context);
        addVoiceDevice();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Half the display width in pixels, truncated: a 1920 px wide display gives a 960 px
        // dialog.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.5);
        dialogWindow.setAttributes(lp);
        // A transparent window background lets the layout's own background shape be the visible
        // edge of the dialog.
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
    }

    private void addVoiceDevice() {
        layoutContain = view.findViewById(R.id.layout_contain);
        // Clearing first keeps exactly one step inside the container at a time; every later step
        // switch repeats this pattern.
        layoutContain.removeAllViews();
        layoutContain.addView(mVoiceDevice.getView(), 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // An OnTouchListener sees every touch event, not just a finished tap, so closing happens
        // on the first event that arrives. Returning false leaves the event unconsumed.
        if (v.getId() == R.id.image_btn_close) {
            dismiss();
            if (mConsumer != null) {
                mConsumer.accept("");
            }
        }

        return false;
    }

    /**
     * Closing the dialog, by a close button or a touch outside, releases what the steps still
     * hold: the sample player, a running mic test, the camera with its orientation listener and
     * thread, and the network step's polling.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mVoiceDevice.mediaPlayer != null) {
            mVoiceDevice.mediaPlayer.release();
        }
        // changeMic toggles, so it is called only while the test is running, which the selected
        // state of the mic button marks; calling it otherwise would start a recording.
        if (mMicDevice != null && mMicDevice.btnMic.isSelected()) {
            mMicDevice.changeMic();
        }
        if (mCameraDevice != null) {
            mCameraDevice.closeCamera();
            mCameraDevice.orientationEventListener.disable();
            // Ends the camera's HandlerThread; quitSafely still delivers messages that are already
            // due before it stops.
            mCameraDevice.mCameraHandler.getLooper().quitSafely();
        }
        if (mNetworkDevice != null) {
            // Without this the network step would keep reposting its check every 100 ms after the
            // dialog is gone.
            mNetworkDevice.mHandler.removeCallbacks(mNetworkDevice.updateTextQuality);
        }
    }

    /**
     * 禁止Dialog的返回事件
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is held back here; every other key goes on to Dialog's own handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes other than the two request ids fall through and do nothing. On a mic grant,
        // changeMic starts the recording the user asked for before the prompt. On a camera grant,
        // openCamera runs again and now passes its own permission check.
        if (PERMISSION_REQ_ID_RECORD_AUDIO == requestCode && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showLong("麦克风权限申请失败！");
            return;
        } else if (PERMISSION_REQ_ID_RECORD_AUDIO == requestCode && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mMicDevice.changeMic();
            return;
        } else if (PERMISSION_REQ_ID_RECORD_CAMERA == requestCode && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showLong("相机权限申请失败！");
            return;
        } else if (PERMISSION_REQ_ID_RECORD_CAMERA == requestCode && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mCameraDevice.openCamera();
            return;
        }

    }

    /**
     * Accepts a quality code from outside at any time; NetworkDevice picks it up on its next 100
     * ms poll.
     */
    public void setQuality(int quality) {
        mQuality = quality;
    }

    /**
     * Final summary step. A new instance is built each time the network step's next button is
     * pressed.
     */
    class ResultTest extends LinearLayout implements View.OnTouchListener {
        View deviceView;
        TextView mResultVoiceTxt, mResultMicTxt, mResultCameraTxt, mResultNetWorkTxt;
        Context context;

        public ResultTest(Context context) {
            super(context);
            this.context = context;
            titleView.setText("检测结果");
            deviceView = inflater.inflate(R.layout.item_result, null);
            deviceView.findViewById(R.id.btn_close).setOnTouchListener(this);
            mResultVoiceTxt = deviceView.findViewById(R.id.result_voice);
            mResultMicTxt = deviceView.findViewById(R.id.result_mic);
            mResultCameraTxt = deviceView.findViewById(R.id.result_camera);
            mResultNetWorkTxt = deviceView.findViewById(R.id.result_network);

        }

        /**
         * Colours each verdict red or green by its suffix and shows the verdict string itself. The
         * network line instead reuses the text and colour that setNetWorkQuality stored.
         */
        public View getView() {
            if (resultVoiceStr.endsWith(RESULT_EXCEPTION_STR)) {
                mResultVoiceTxt.setTextColor(Color.RED);
            } else if (resultVoiceStr.endsWith(RESULT_NORMAL_STR)) {
                mResultVoiceTxt.setTextColor(Color.GREEN);
            }
            mResultVoiceTxt.setText(resultVoiceStr);

            if (resultMicStr.endsWith(RESULT_EXCEPTION_STR)) {
                mResultMicTxt.setTextColor(Color.RED);
            } else if (resultMicStr.endsWith(RESULT_NORMAL_STR)) {
                mResultMicTxt.setTextColor(Color.GREEN);
            }
            mResultMicTxt.setText(resultMicStr);

            if (resultCameraStr.endsWith(RESULT_EXCEPTION_STR)) {
                mResultCameraTxt.setTextColor(Color.RED);
            } else if (resultCameraStr.endsWith(RESULT_NORMAL_STR)) {
                mResultCameraTxt.setTextColor(Color.GREEN);
            }
            mResultCameraTxt.setText(resultCameraStr);

            mResultNetWorkTxt.setTextColor(resultNetWorkStrColor);
            mResultNetWorkTxt.setText(resultNetWorkStr);
            return deviceView;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Closes exactly as the dialog's own close button does: dismiss, then notify mConsumer
            // with an empty string.
            if (v.getId() == R.id.btn_close) {
                DialogTestDevices.this.dismiss();
                if (mConsumer != null) {
                    mConsumer.accept("");
                }
            }

            return false;
        }
    }

    /**
     * Network step. It waits for a quality code, maps it to a message and a colour, and only then
     * offers the button that leads to the results.
     */
    class NetworkDevice extends LinearLayout implements View.OnTouchListener {
        View deviceView;
        ProgressBar networkProgress;
        TextView btnNext, txtNetWorkQuality;
        Context context;

        public NetworkDevice(Context context) {
            super(context);
            this.context = context;
            titleView.setText("欧那课堂网络检测");
            deviceView = inflater.inflate(R.layout.item_network_device, null);
            btnNext = deviceView.findViewById(R.id.btn_next);
            btnNext.setOnTouchListener(this);
            txtNetWorkQuality = deviceView.findViewById(R.id.txt_network_quality);
            networkProgress = deviceView.findViewById(R.id.network_progress);
            // The spinner stays visible until a code arrives and setNetWorkQuality hides it.
            networkProgress.setVisibility(View.VISIBLE);
        }

        /**
         * Each time this view is shown, it notifies mNetworkConsumer and starts the polling.
         */
        public View getView() {
            if (mNetworkConsumer != null) {
                mNetworkConsumer.accept("");
            }
            setNetWorkQuality();
            return deviceView;
        }

        /**
         * The no-argument Handler binds to the looper of the constructing thread, here the UI
         * thread that handled the camera step's touch, so the polls run on the UI thread.
         */
        private final Handler mHandler = new Handler();
        /**
         * Kept as a field so the same instance can be removed, here and in the dialog's onStop.
         */
        private Runnable updateTextQuality = () -> setNetWorkQuality();

        // Polls every 100 ms until a quality value has been set
        public void setNetWorkQuality() {
            // Example: setQuality(3) arrives between two polls, and the next poll within 100 ms
            // shows the text for 3 in green.
            if (mQuality == -1) {
                mHandler.postDelayed(updateTextQuality, 100);
                return;
            }
            if (txtNetWorkQuality != null) {
                String quality_info;
                int tempColor = Color.GREEN;
                // Codes 1 to 3 keep green; 0, 4, 5, 6 and 8 switch to red. Any other value, 7
                // included, gives an empty message in transparent text.
                if (mQuality == 0) {
                    quality_info = "质量未知";
                    tempColor = Color.RED;
                } else if (mQuality == 1) {
                    quality_info = "质量极好";
                } else if (mQuality == 2) {
                    quality_info = "用户主观感觉和极好差不多，但码率可能略低于极好";
                } else if (mQuality == 3) {
                    quality_info = "用户主观感受有瑕疵但不影响沟通";
                } else if (mQuality == 4) {
                    tempColor = Color.RED;
                    quality_info = "勉强能沟通但不顺畅";
                } else if (mQuality == 5) {
                    tempColor = Color.RED;
                    quality_info = "网络质量非常差，基本不能沟通";
                } else if (mQuality == 6) {
                    tempColor = Color.RED;
                    quality_info = "完全无法沟通";
                } else if (mQuality == 8) {
                    tempColor = Color.RED;
                    quality_info = "SDK 正在探测网络质量";
                } else {
                    quality_info = "";
                    tempColor = Color.TRANSPARENT;
                }
                // The next button appears only now, so the result view can never be opened before
                // resultNetWorkStr is set.
                btnNext.setVisibility(View.VISIBLE);
                resultNetWorkStr = quality_info;
                resultNetWorkStrColor = tempColor;
                networkProgress.setVisibility(View.GONE);
                txtNetWorkQuality.setText(quality_info);
                txtNetWorkQuality.setTextColor(tempColor);
                // Clears any poll that is still queued, for example from a second getView call, so
                // it cannot run again.
                mHandler.removeCallbacks(updateTextQuality);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.btn_next) {
                layoutContain.removeAllViews();
                layoutContain.addView(new ResultTest(context).getView(), 0);
            }
            return false;
        }
    }

    /**
     * Camera step. It opens the first front-facing camera into a TextureView and keeps the preview
     * turned against the screen rotation while the step is showing.
     */
    class CameraItemDevice extends LinearLayout implements View.OnTouchListener {
        View deviceView;
        TextView btnCamera;
        TextureView cameraView;
        CameraDevice cameraDevice;
        Context context;
        Handler mCameraHandler;
        CaptureRequest.Builder captureRequestBuilder;
        CaptureRequest captureRequest;
        String mCameraId;
        /**
         * The field initializer casts the dialog's context to Activity. Example: with the screen
         * turned 90 degrees, the preview view is set to -90 degrees.
         */
        OrientationEventListener orientationEventListener = new OrientationEventListener((Activity) DialogTestDevices.this.context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (cameraView != null) {
                    cameraView.setRotation(-ScreenUtils.getScreenRotation((Activity) DialogTestDevices.this.context));
                }
            }
        };

        public CameraItemDevice(Context context) {
            super(context);
            this.context = context;
            titleView.setText("摄像头检测");
            deviceView = inflater.inflate(R.layout.item_camera_device, null);
            deviceView.findViewById(R.id.btn_left).setOnTouchListener(this);
            deviceView.findViewById(R.id.btn_right).setOnTouchListener(this);
            cameraView = deviceView.findViewById(R.id.camera_view);
            btnCamera = deviceView.findViewById(R.id.btn_camera);
            btnCamera.setSelected(false);
            btnCamera.setOnTouchListener(this);

            // Capture-session and repeating-request callbacks run on this background thread; the
            // dialog's onStop quits its looper.
            HandlerThread handlerThread = new HandlerThread("CameraThread");
            handlerThread.start();
            mCameraHandler = new Handler(handlerThread.getLooper());
            orientationEventListener.enable();
        }

        /**
         * Without the camera permission, it hands the request to the host BaseActivity's
         * showDialog and returns false, so openCamera does nothing until it is called again.
         */
        private boolean checkCameraPermission() {
            if (!BaseActivity.hasPermission(context, Manifest.permission.CAMERA)) {
                ((BaseActivity) context).showDialog(Manifest.permission.CAMERA,
                        ((BaseActivity) context).getString(R.string.app_permission_title),
                        ((BaseActivity) context).getString(R.string.app_permission_camera),
                        0);
                return false;
            } else {
                return true;
            }

        }

        /**
         * 开启摄像头预览
         */
        public void startPreview() {
            // Called from onOpened. It expects the TextureView to have a surface texture by then.
            try {
                cameraView.setVisibility(View.VISIBLE);
                SurfaceTexture surfaceTexture = cameraView.getSurfaceTexture();
                // The camera buffer is sized to the view, for example 640 by 480 for a view of
                // that size, so frames fill the view without rescaling.
                surfaceTexture.setDefaultBufferSize(cameraView.getWidth(), cameraView.getHeight());
                Surface surface = new Surface(surfaceTexture);
                // The preview template and a single target surface are enough for a live view;
                // nothing is captured to a file.
                captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                captureRequestBuilder.addTarget(surface);
                cameraView.setRotation(-ScreenUtils.getScreenRotation((Activity) context));
                // The session's callbacks go to mCameraHandler, so the repeating request starts on
                // the camera thread.
                cameraDevice.createCaptureSession(Arrays.asList(surface), new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(@NonNull CameraCaptureSession camera) {
                        try {
                            captureRequest = captureRequestBuilder.build();
                            camera.setRepeatingRequest(captureRequest, null, mCameraHandler);
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConfigureFailed(@NonNull CameraCaptureSession session) {

                    }
                }, mCameraHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        /**
         * 打开摄像头
         */
        public void openCamera() {
            // Each call can show the permission explanation again, since the check runs before any
            // camera is opened.
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (!checkCameraPermission()) {
                return;
            }
            try {

                // Takes the first camera reporting LENS_FACING_FRONT. If none does, mCameraId
                // keeps its earlier value, null on the first call, and openCamera then throws,
                // which the catch below logs.
                for (String cameraId : manager.getCameraIdList()) {
                    CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(cameraId);
                    Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                    if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                        mCameraId = cameraId;
                        break;
                    }
                }

                // With a null handler, the state callbacks run on the calling thread's looper,
                // here the UI thread, so the button updates in onOpened run on the UI thread.
                manager.openCamera(mCameraId, new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(@NonNull CameraDevice camera) {
                        // The device is stored before startPreview, which reads it to build the
                        // request and the session.
                        cameraDevice = camera;
                        startPreview();
                        btnCamera.setSelected(true);
                        btnCamera.setBackgroundResource(R.drawable.base_dialog_green);
                        btnCamera.setText("关闭摄像头");
                    }

                    @Override
                    public void onDisconnected(@NonNull CameraDevice camera) {
                        // On disconnect or error, the device is stored only so that closeCamera
                        // can close it and reset the view and button.
                        cameraDevice = camera;
                        closeCamera();
                    }

                    @Override
                    public void onError(@NonNull CameraDevice camera, int error) {
                        cameraDevice = camera;
                        closeCamera();
                    }
                }, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 关闭摄像头
         */
        public void closeCamera() {
            // With no open device, this only resets the preview view and the button.
            if (cameraDevice != null) {
                cameraDevice.close();
            }
            // Clearing cameraDevice keeps the field and the button in step: the button is selected only
            // while a device is open.
            cameraDevice = null;
            // INVISIBLE rather than GONE keeps the preview's space in the layout, so the buttons
            // do not jump.
            cameraView.setVisibility(INVISIBLE);
            btnCamera.setSelected(false);
            btnCamera.setBackgroundResource(R.drawable.base_dialog_none);
            btnCamera.setText("打开摄像头");
        }

        public View getView() {
            return deviceView;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Both answers close the camera before the view is swapped, so the device is not left
            // open behind the network step. They also stop the orientation listener, which nothing
            // enables again.
            if (v.getId() == R.id.btn_left) {
                resultCameraStr = RESULT_EXCEPTION_STR;
                closeCamera();
                layoutContain.removeAllViews();
                if (mNetworkDevice == null) {
                    mNetworkDevice = new NetworkDevice(context);
                }
                layoutContain.addView(mNetworkDevice.getView(), 0);
                orientationEventListener.disable();
            } else if (v.getId() == R.id.btn_right) {
                resultCameraStr = RESULT_NORMAL_STR;
                closeCamera();
                layoutContain.removeAllViews();
                if (mNetworkDevice == null) {
                    mNetworkDevice = new NetworkDevice(context);
                }
                layoutContain.addView(mNetworkDevice.getView(), 0);
                orientationEventListener.disable();
            } else if (v.getId() == R.id.btn_camera) {
                // The button's selected state mirrors whether a device is open, since onOpened
                // sets it and closeCamera clears it.
                if (btnCamera.isSelected()) {
                    closeCamera();
                } else {
                    openCamera();
                }
            }


            return false;
        }
    }

    /**
     * Mic step. While the test runs, it records to a cache file and turns the recorder's peak
     * amplitude into a decibel level on a progress bar.
     */
    class MicDevice extends LinearLayout implements View.OnTouchListener {
        View deviceView;
        ProgressBar progressMic;
        TextView btnMic;
        Context context;

        public MicDevice(Context context) {
            super(context);
            this.context = context;
            titleView.setText("麦克风测试");
            deviceView = inflater.inflate(R.layout.item_mic_device, null);
            deviceView.findViewById(R.id.btn_left).setOnTouchListener(this);
            deviceView.findViewById(R.id.btn_right).setOnTouchListener(this);
            progressMic = deviceView.findViewById(R.id.progress_mic);
            btnMic = deviceView.findViewById(R.id.btn_mic);
            btnMic.setOnTouchListener(this);
            btnMic.setSelected(false);
        }

        /**
         * Without the permission, it asks the host BaseActivity to explain it and returns false.
         * Recording then starts from onRequestPermissionsResult once the permission is granted.
         */
        private boolean checkMicPermission() {
            if (!BaseActivity.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
                ((BaseActivity) context).showDialog(Manifest.permission.RECORD_AUDIO,
                        ((BaseActivity) context).getString(R.string.app_permission_title),
                        ((BaseActivity) context).getString(R.string.app_permission_mic),
                        0);
                return false;
            } else {
                return true;
            }

        }

        /**
         * A new recorder is created on every start, so no earlier recorder is reused.
         */
        MediaRecorder mMediaRecorder;

        public View getView() {
            return deviceView;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Leaving the step stops a running test, as a tap on the mic button does.
            if (btnMic.isSelected() && v.getId() != R.id.btn_mic) {
                changeMic();
            }
            // Moving on opens the camera at once, which may raise the camera permission prompt
            // straight away.
            if (v.getId() == R.id.btn_left) {
                resultMicStr = RESULT_EXCEPTION_STR;
                layoutContain.removeAllViews();
                if (mCameraDevice == null) {
                    mCameraDevice = new CameraItemDevice(context);
                }
                layoutContain.addView(mCameraDevice.getView(), 0);
                mCameraDevice.openCamera();
            } else if (v.getId() == R.id.btn_right) {
                resultMicStr = RESULT_NORMAL_STR;
                layoutContain.removeAllViews();
                if (mCameraDevice == null) {
                    mCameraDevice = new CameraItemDevice(context);
                }
                layoutContain.addView(mCameraDevice.getView(), 0);
                mCameraDevice.openCamera();
            } else if (v.getId() == R.id.btn_mic) {
                if (checkMicPermission()) {
                    changeMic();
                }
            }
            return false;
        }

        private void startRecord() {
            try {
                mMediaRecorder = new MediaRecorder();
                // MediaRecorder needs this order: source, then format, then encoder and output
                // file, then prepare, then start.
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//音频输入源
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);//设置输出格式
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);//设置音频编码
                // Each test overwrites the same file in the app's external cache directory.
                mMediaRecorder.setOutputFile(context.getExternalCacheDir().getAbsolutePath() + "/test.3gp");
                mMediaRecorder.prepare();
                mMediaRecorder.start();
                // The level loop starts only after start succeeds. If any earlier call throws, the
                // error is only logged and the bar stays at zero.
                updateMicStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void stopRecord() {

            if (mMediaRecorder == null)
                return;

            try {
                // stop throws if no audio was captured yet, for example on an instant second tap.
                // The catch logs it, and the lines after still reset the bar and the timer.
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                mMediaRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (progressMic != null) {
                progressMic.setProgress(0);
            }
            // Ends the 100 ms refresh loop that updateMicStatus keeps rescheduling.
            mHandler.removeCallbacks(mUpdateMicStatusTimer);
        }

        /**
         * Bound to the UI thread's looper, so progress updates run where the views live.
         */
        private final Handler mHandler = new Handler();

        private Runnable mUpdateMicStatusTimer = () -> updateMicStatus();

        // Shows the current input level in decibels, refreshed every 100 ms
        private void updateMicStatus() {
            if (mMediaRecorder != null) {
                // getMaxAmplitude gives the peak since the previous call, from 0 to 32767. A peak
                // of 1000 gives 20 × log10(1000) = 60, and 32767 gives about 90. A peak of 0 or 1
                // leaves the level at 0.
                double ratio = mMediaRecorder.getMaxAmplitude() / 1.0;
                double db = 0;
                if (ratio > 1) {
                    db = 20 * Math.log10(ratio);
                }
                if (progressMic != null) {
                    progressMic.setProgress((int) db);
                }
                // Reschedules itself while a recorder exists; only stopRecord removes it.
                mHandler.postDelayed(mUpdateMicStatusTimer, 100);
            }
        }

        /**
         * The button's selected state is the running flag, also read by onTouch and by the
         * dialog's onStop; text, look and recording always change together.
         */
        public void changeMic() {
            if (btnMic.isSelected()) {
                btnMic.setText("检测麦克风");
                btnMic.setSelected(false);
                btnMic.setBackgroundResource(R.drawable.base_dialog_none);
                stopRecord();
            } else {
                btnMic.setText("请讲话测试");
                btnMic.setSelected(true);
                btnMic.setBackgroundResource(R.drawable.base_dialog_green);
                startRecord();
            }
        }

    }


    /**
     * Audio step. It plays a bundled test.wav so the user can judge the speaker, then records a
     * normal or exception verdict.
     */
    class VoiceDevice extends LinearLayout implements View.OnTouchListener, MediaPlayer.OnCompletionListener {
        View deviceView;
        TextView btnPlay;
        MediaPlayer mediaPlayer;
        Context context;

        public VoiceDevice(Context context) {
            super(context);
            this.context = context;
            titleView.setText("音频测试");
            deviceView = inflater.inflate(R.layout.item_voice_device, null);
            deviceView.findViewById(R.id.btn_left).setOnTouchListener(this);
            deviceView.findViewById(R.id.btn_right).setOnTouchListener(this);
            btnPlay = deviceView.findViewById(R.id.btn_play);
            btnPlay.setOnTouchListener(this);
            btnPlay.setSelected(false);
            try {
                // openFd needs the asset stored uncompressed in the package. If it throws,
                // mediaPlayer stays null; the play branch checks for that.
                AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd("test.wav");
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                // The completion callback returns the button to its idle state when the sample
                // ends.
                mediaPlayer.setOnCompletionListener(this);
                // Prepared once here: stop, and start after a pause or the end, need no new prepare.
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        public View getView() {
            return deviceView;
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Either verdict stops the sample before the view is swapped, so it does not keep
            // playing during the mic test.
            if (v.getId() == R.id.btn_left) {
                mediaPlayer.stop();
                resultVoiceStr = RESULT_EXCEPTION_STR;
                layoutContain.removeAllViews();
                if (mMicDevice == null) {
                    mMicDevice = new MicDevice(context);
                }
                layoutContain.addView(mMicDevice.getView(), 0);

            } else if (v.getId() == R.id.btn_right) {
                mediaPlayer.stop();
                resultVoiceStr = RESULT_NORMAL_STR;
                layoutContain.removeAllViews();
                if (mMicDevice == null) {
                    mMicDevice = new MicDevice(context);
                }
                layoutContain.addView(mMicDevice.getView(), 0);

            } else if (v.getId() == R.id.btn_play) {
                // Pause keeps the position, so the next tap resumes where playback stopped.
                if (btnPlay.isSelected()) {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    btnPlay.setText("播放音频");
                    btnPlay.setSelected(false);
                    btnPlay.setBackgroundResource(R.drawable.base_dialog_none);
                } else {
                    if (mediaPlayer != null) {
                        try {
                            // The player was prepared when the step was built. If start throws, the
                            // error is only logged and the button stays unselected.
                            mediaPlayer.start();
                            btnPlay.setText("播放中...");
                            btnPlay.setBackgroundResource(R.drawable.base_dialog_green);
                            btnPlay.setSelected(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            return false;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (btnPlay != null) {
                btnPlay.setText("播放音频");
                btnPlay.setSelected(false);
                btnPlay.setBackgroundResource(R.drawable.base_dialog_none);
            }
        }
    }
}
