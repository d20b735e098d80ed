/*
 * Drives an ExoPlayer audio track against a millisecond timeline shown on a seek bar, where the
 * audio begins beforeAudioDuration ms into the timeline and audio position is timeline position
 * minus that offset. Two timers post messages to a main-thread handler. One advances
 * mSeekBarCurrentMilliSec by 100 per tick and refreshes labels and buffering through syncProgress;
 * the other reports the timeline every 5 ms through syncCursor. Play, pause, seek and speed
 * changes go through startPlay, pausePlay, seekToAudio and switchSpeedX, and a source is prepared
 * only when startPlay finds isReloadPending set. Audio starts after buffering or seeking through a
 * 700 ms debounced check in tryStartPlayback, which also waits on the video flags, while touch
 * gestures change position, volume or brightness.
 */
package com.ralvario.moduleplayback.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.orhanobut.logger.Logger;
import com.ralvario.ijkplayer.adapter.StreamSelectAdapter;
import com.ralvario.ijkplayer.bean.VideoijkBean;
import com.ralvario.ijkplayer.listener.OnPlayerBackListener;
import com.ralvario.ijkplayer.widget.LayoutQuery;
import com.ralvario.moduleplayback.R;
import com.ralvario.moduleplayback.mvp.m.MarkModel;
import com.ralvario.moduleplayback.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for both play icons, the speed label, the back icon and the replay
 * icon. It holds one SimpleExoPlayer from construction until onDestroy releases it.
 */
public class PlayerViewAudio implements View.OnClickListener {

    private final View brightnessControllerContainer, volumeControllerContainer, settingsContainer;
    private final SeekBar brightnessController;
    private final AppCompatSeekBar volumeController;
    /**
     * Captured once at construction. A scroll starting right of half this width adjusts volume and
     * one starting left of it adjusts brightness.
     */
    private final int screenWidthPixels;
    protected final Activity mActivity;
    protected final Context mContext;
    protected final LayoutQuery query;
    /**
     * 是否有出现控制面板
     */
    private boolean isShowControlPanl = false;
    private final View rl_box;
    private AudioManager audioManager;
    /**
     * 系统最大音量
     */
    private int mMaxVolume;
    /**
     * 当前音量
     */
    private int volume = -1;
    /**
     * Window brightness captured at the start of a slide; -1 means no baseline yet. endGesture and
     * the brightness controller reset it, so the next gesture reads the window value afresh.
     */
    private float brightness = -1.0f;
    /**
     * Speed menu entries, rebuilt by setPlaySpeed and shared with streamSelectAdapter, so an index
     * here is also a list row position.
     */
    private List<VideoijkBean> listSpeeds = new ArrayList<>();
    private LinearLayout speedSelectView;//速度选择区域
    private ListView streamSelectListView;//速度列表

    /**
     * Current bar visibility, which lets hideHideTopBar and hideBottonBar skip repeated calls
     * without replaying their animations.
     */
    private boolean isHideTopBar;
    private boolean isHideBottonBar;
    private View ll_topbar;
    private View ll_bottombar;
    private ImageView iv_back;
    private ImageView iv_bar_player;
    private ImageView iv_player;
    private StreamSelectAdapter streamSelectAdapter;
    private TextView tv_steam;
    private TextView tv_speed;
    /**
     * Its visibility doubles as a pause signal: the progress timer does not advance the timeline
     * while this loading view is shown.
     */
    private LinearLayout ll_video_loading;
    private OSeekBar seekBar;
    /**
     * Set by onPause to 0 if audio was playing and to 1 otherwise.
     */
    private int bgState;
    /**
     * URL given to setPlaySource; it is parsed and built into a media source only when startPlay
     * reloads.
     */
    private String currentUrl;
    /**
     * When true, the next startPlay sets a new media source, prepares it, seeks to the timeline
     * position minus beforeAudioDuration and then clears the flag. Speed changes, replay, the
     * restart message and the audio-start check in syncProgress set it.
     */
    private boolean isReloadPending;
    private int duration;
    /**
     * Row index of the chosen speed; the list click handler ignores taps on this row.
     */
    private int currentSelect;
    private boolean isForbidTouch;
    private IPlaybackListener mPlaybackListener;
    private IOnClickChangeSpeedListener mOnClickChangeSpeedListener;
    private IOnTouchMoveListener mOnTouchMoveListener;
    private IOnClickPlayPauseListener mOnClickPlayPauseListener;
    private IOnVideoSeekBarChangeListener onVideoSeekBarChangeListener;
    private IOnVideoSyncProgressListener onVideoSyncProgressListener;
    private IOnVideoStartPlayListener onVideoStartPlayListener;

    private OnPlayerBackListener mPlayerBack;

    protected static final int MESSAGE_HIDE_CENTER_BOX = 4;
    protected static final int MESSAGE_RESTART_PLAY = 5;
    protected static final int MESSAGE_SEEK_BAR_PROGRESS = 6;
    protected static final int MESSAGE_CURSOR_PROGRESS = 7;

    /**
     * Timeline position in ms across the whole seek bar, including the stretch before the audio
     * starts. The progress timer, seek bar drags, swipes and mark picks all write it.
     */
    protected int mSeekBarCurrentMilliSec = 0;
    /**
     * Length in ms of the timeline before the audio begins. For example, 12000 on the timeline
     * with a 5000 offset means audio position 7000.
     */
    protected int beforeAudioDuration;

    /**
     * True while the timeline should advance and audio should run. startPlay sets it; pausePlay,
     * onPause and reaching the bar maximum clear it.
     */
    protected Boolean mSeekBarPlay = false;
    /**
     * Two Timer threads: one ticks progress every 100/speedX ms and the other ticks the cursor
     * every 5 ms. Both only post messages, so view work runs on the main looper.
     */
    private Timer mTimer = new Timer();
    private Timer mCursorTimer = new Timer();

    private static TimerTask mTimerTask;
    private static TimerTask mCursorTimerTask;

    /**
     * Single player built in the constructor, reused across source reloads and released in
     * onDestroy.
     */
    protected SimpleExoPlayer audioPlayer;

    // 状态跟踪变量
    protected boolean mVideoLoading = false;
    /**
     * The video flags are only read here, holding audio start until the video side is ready. The
     * audio flags follow this player's buffering and seek callbacks and seekToAudio.
     */
    protected boolean mVideoSeeking = false;
    protected boolean mAudioLoading = false;
    protected boolean mAudioSeeking = false;

    private boolean audioFinished;
    /**
     * Kept apart from mHandler so tryStartPlayback can cancel its own pending start without
     * touching timer messages.
     */
    protected final Handler mHandlerSeek = new Handler(Looper.getMainLooper());

    private int mAudioStatus = 330;
    /**
     * Runs on the main looper, so the timer threads and the auto-hide task reach views only
     * through these messages.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_CURSOR_PROGRESS: {
                    syncCursor();
                    break;
                }
                case MESSAGE_SEEK_BAR_PROGRESS: {
                    syncProgress();
                    break;
                }
                case MESSAGE_RESTART_PLAY: {
                    // Forces a fresh source and a seek to the current timeline point before
                    // resuming.
                    isReloadPending = true;
                    startPlay();
                    break;
                }
                // Posted 500 ms after a gesture ends to clear the volume, brightness and seek
                // hints.
                case MESSAGE_HIDE_CENTER_BOX: {
                    query.id(R.id.app_video_volume_box).gone();
                    query.id(R.id.app_video_brightness_box).gone();
                    query.id(R.id.app_video_fastForward_box).gone();
                    break;
                }
            }
        }
    };

    /**
     * Target timeline ms picked by a horizontal swipe; -1 means no swipe is pending, and
     * endGesture applies it and resets it.
     */
    private int newCurrentPosition = -1;

    /**
     * True while the user holds the seek bar thumb. syncProgress then stops advancing the
     * timeline, and the auto-hide task won't close the panel.
     */
    private boolean isDragging;
    /**
     * Current speed factor, which sets the progress timer period: at 2.0 the timeline gains 100 ms
     * every 50 ms.
     */
    private float speedX = 1;

    /**
     * Every view id looked up from v must exist in its layout. The player, gestures and
     * controllers are wired here, and hideAll leaves the panel hidden.
     */
    public PlayerViewAudio(Activity activity, View v) {
        Logger.d("PlayerViewAudio 开始初始化");
        mActivity = activity;
        mContext = activity;
        screenWidthPixels = activity.getResources().getDisplayMetrics().widthPixels;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Maximum STREAM_MUSIC index; slide fractions and controller percentages are scaled to it.
        mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        query = new LayoutQuery(activity, v);
        rl_box = v.findViewById(R.id.app_video_box);
        settingsContainer = v.findViewById(R.id.simple_player_settings_container);
        settingsContainer.setVisibility(View.GONE);
        volumeControllerContainer = v.findViewById(R.id.simple_player_volume_controller_container);
        volumeController = v.findViewById(R.id.simple_player_volume_controller);
        // Volume and brightness controllers both work in percent, 0 to 100.
        volumeController.setMax(100);
        volumeController.setOnSeekBarChangeListener(onVolumeControllerChangeListener);
        brightnessControllerContainer = v.findViewById(R.id.simple_player_brightness_controller_container);
        brightnessController = v.findViewById(R.id.simple_player_brightness_controller);
        brightnessController.setMax(100);
        try {
            // System brightness is stored as 0 to 255, so dividing by 255 turns 128 into about
            // 0.50 and the window starts at the system level. If the setting is missing, the
            // window keeps its default.
            int autoBrightness = android.provider.Settings.System.getInt(activity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
            float valueBrightness = autoBrightness * 1f / 255;
            final WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            layoutParams.screenBrightness = valueBrightness;
            activity.getWindow().setAttributes(layoutParams);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        brightnessController.setOnSeekBarChangeListener(onBrightnessControllerChangeListener);

        speedSelectView = v.findViewById(R.id.simple_player_select_stream_container);
        streamSelectListView = v.findViewById(R.id.simple_player_select_streams_list);
        ll_topbar = v.findViewById(R.id.app_video_top_box);
        ll_bottombar = v.findViewById(R.id.ll_bottom_bar);
        iv_back = v.findViewById(R.id.app_video_finish);
        iv_bar_player = v.findViewById(R.id.app_video_play);
        iv_player = v.findViewById(R.id.play_icon);
        tv_steam = v.findViewById(R.id.app_video_stream);
        tv_speed = v.findViewById(R.id.app_video_speed);
        ll_video_loading = v.findViewById(R.id.app_video_loading);
        seekBar = v.findViewById(R.id.app_video_seekBar);
        // Max stays 0 until startSeekbarProgress sets it from the duration.
        seekBar.setMax(0);
        seekBar.setOnSeekBarChangeListener(mSeekListener);
        iv_bar_player.setOnClickListener(this);
        iv_player.setOnClickListener(this);
        tv_steam.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        query.id(R.id.app_video_netTie_icon).clicked(this);
        query.id(R.id.app_video_replay_icon).clicked(this);

        audioPlayer = new SimpleExoPlayer.Builder(mActivity).build();

        // Buffering shows the loading view and marks audio as loading. Ready clears that and asks
        // for a start only if no video load or seek is running. At the end the player is paused
        // and audioFinished is set.
        audioPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_BUFFERING) {
                    Logger.d("=====音频 缓冲开始");
                    mAudioLoading = true;
                    query.id(R.id.app_video_loading).visible();
                } else if (state == Player.STATE_READY) {
                    Logger.d("======音频 缓冲结束");
                    mAudioLoading = false;
                    if (!mVideoLoading && !mVideoSeeking && !mAudioSeeking) {
                        tryStartPlayback();
                    }
                } else if (state == Player.STATE_ENDED) {
                    Logger.d("======音频 播放完成");
                    audioPlayer.pause();
                    audioFinished = true;
                }
            }
        });
        // Each completed seek clears mAudioSeeking and asks for a debounced start.
        audioPlayer.addListener(new Player.Listener() {
            @Override
            public void onSeekProcessed() {
                Logger.d("====音频 seek 完成");
                mAudioSeeking = false;
                tryStartPlayback();
            }
        });

        // The adapter reads listSpeeds directly, so notifyDataSetChanged is enough after selection
        // flags change.
        streamSelectAdapter = new StreamSelectAdapter(mContext, listSpeeds);
        streamSelectListView.setAdapter(streamSelectAdapter);
        streamSelectListView.setOnItemClickListener((parent, view, position, id) -> {
            hideSpeedSelectView();

            // A tap on the current row only closes the list.
            if (currentSelect == position) return;
            currentSelect = position;
            switchSpeedX(position);
            // Only the tapped row stays selected, because switchSpeedX marks its own row but does
            // not clear the others.
            for (int i = 0; i < listSpeeds.size(); i++) {
                if (i == position) {
                    listSpeeds.get(i).setSelect(true);
                } else {
                    listSpeeds.get(i).setSelect(false);
                }

            }
            streamSelectAdapter.notifyDataSetChanged();
            // switchSpeedX sets isReloadPending, so this startPlay reloads the source at the
            // current timeline position.
            startPlay();
            // Called after the reload so the owner can restart its own playback.
            if (onVideoStartPlayListener != null) {
                onVideoStartPlayListener.onVideoStartPlay();
            }
        });

        final GestureDetector gestureDetector = new GestureDetector(mContext, new PlayerGestureListener());
        rl_box.setClickable(true);
        // ACTION_DOWN stops auto-hide so the panel stays up while the user touches. The detector
        // handles taps and scrolls, and when it does not consume the up event, as after a scroll,
        // endGesture commits the swipe and hides the hints.
        rl_box.setOnTouchListener((v1, event) -> {
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                if (mAutoHideRunnable != null) {
                    mAutoHideRunnable.stop();
                }
            }
            if (gestureDetector.onTouchEvent(event))
                return true;

            // 处理手势结束
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    endGesture();
                    break;
                default:
                    break;
            }
            return false;
        });
        hideAll();
        Logger.d("PlayerViewAudio 初始化结束");
    }


    private AutoHideRunnable mAutoHideRunnable = new AutoHideRunnable();

    /**
     * 手势监听类
     */
    private class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * isDownTouch marks the first scroll after a press. That scroll fixes the direction and
         * the screen side for the whole gesture in isHorizontal and isVolume.
         */
        private boolean isDownTouch;
        private boolean isVolume;
        private boolean isHorizontal;

        @Override
        public boolean onDown(MotionEvent e) {
            isDownTouch = true;
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // With touch forbidden, a tap is consumed but the panel does not toggle.
            if (isForbidTouch)
                return true;
            operatorPanl();
            return true;
        }

        /**
         * Double taps are consumed with no action.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        /**
         * 滑动
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!isForbidTouch) {
                float mOldX = e1.getX(), mOldY = e1.getY();
                // deltaY is the vertical delta (positive when dragging up) and deltaX the
                // horizontal delta (positive when dragging left).
                float deltaY = mOldY - e2.getY();
                float deltaX = mOldX - e2.getX();
                if (isDownTouch) {
                    // Direction comes from the first scroll step only, and equal horizontal and
                    // vertical steps count as horizontal.
                    isHorizontal = Math.abs(distanceX) >= Math.abs(distanceY);
                    // Right half of the screen means volume and the left half means brightness.
                    isVolume = mOldX > screenWidthPixels * 0.5f;
                    isDownTouch = false;
                }

                if (isHorizontal) {
                    // Negating deltaX gives a positive fraction when dragging right; for example,
                    // 300 px right in a 1000 px box gives 0.3.
                    onProgressSlide(-deltaX / rl_box.getWidth());
                } else {
                    // Fractions are measured from the gesture's start point, not from the last
                    // step, which is why the slide methods add them to a baseline captured once
                    // per gesture.
                    float percent = deltaY / rl_box.getHeight();
                    if (isVolume) {
                        onVolumeSlide(percent);
                    } else {
                        onBrightnessSlide(percent);
                    }
                }
            }
            // The default result is false, so the detector does not report scroll events as
            // consumed.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }


    /**
     * Each setter stores one listener and replaces any earlier one.
     */
    public PlayerViewAudio setPlayerBackListener(OnPlayerBackListener back) {
        this.mPlayerBack = back;
        return this;
    }

    public PlayerViewAudio setPlaybackListener(IPlaybackListener listener) {
        this.mPlaybackListener = listener;
        return this;

    }

    public void setOnTouchMoveListener(IOnTouchMoveListener onTouchMoveListener) {
        this.mOnTouchMoveListener = onTouchMoveListener;
    }

    public void setOnClickPlayPauseListener(IOnClickPlayPauseListener onClickPlayPauseListener) {
        this.mOnClickPlayPauseListener = onClickPlayPauseListener;
    }

    public void setOnClickChangeSpeedListener(IOnClickChangeSpeedListener onClickChangeSpeedListener) {
        this.mOnClickChangeSpeedListener = onClickChangeSpeedListener;
    }

    public void setOnVideoSeekBarChangeListener(IOnVideoSeekBarChangeListener onVideoSeekBarChangeListener) {
        this.onVideoSeekBarChangeListener = onVideoSeekBarChangeListener;
    }

    public void setOnVideoStartPlayListener(IOnVideoStartPlayListener onVideoStartPlayListener) {
        this.onVideoStartPlayListener = onVideoStartPlayListener;
    }

    public void setOnVideoSyncProgressListener(IOnVideoSyncProgressListener onVideoSyncProgressListener) {
        this.onVideoSyncProgressListener = onVideoSyncProgressListener;
    }

    /**
     * 尝试开始播放，确保两个解码器都准备就绪
     */
    public synchronized void tryStartPlayback() {
        // Removing the pending runnable first debounces calls: a burst of ready and seek callbacks
        // gives one check, made 700 ms after the last call.
        if (mSeekRunnable != null) {
            mHandlerSeek.removeCallbacks(mSeekRunnable);
        }
        mSeekRunnable = () -> {
            synchronized (this) {
                // Video loading, video seeking and audio loading block the start; audio seeking is
                // not part of this check.
                if (!mVideoLoading && !mVideoSeeking && !mAudioLoading) {
                    Logger.d("=====播放启动 ✅");
                    query.id(R.id.app_video_loading).gone();
                    // Resumes only when the timeline is meant to run, so a paused player stays
                    // paused after buffering.
                    if (mSeekBarPlay) {
                        mOnClickPlayPauseListener.onPlayVideo();
                        // Before the audio's start the timeline starts it when it gets there.
                        if (mSeekBarCurrentMilliSec >= beforeAudioDuration)
                            audioPlayer.play();
                    }
                } else {
                    Logger.d("等待中: mVideoSeeking=" + mVideoSeeking
                            + ", mVideoLoading=" + mVideoLoading
                            + ", mAudioLoading=" + mAudioLoading);
                }
            }
        };

        mHandlerSeek.postDelayed(mSeekRunnable, 700);
    }

    /**
     * Last scheduled start check, kept so the next call can cancel it.
     */
    protected Runnable mSeekRunnable;

    /**
     * Rebuilds the four entries 1.0x, 1.5x, 1.75x and 2.0x and applies the first, which resets
     * speed to 1 and marks a reload as pending.
     */
    private PlayerViewAudio setPlaySpeed() {
        Logger.d("初始化倍速播放菜单：");
        listSpeeds.clear();
        final VideoijkBean speed100 = new VideoijkBean();
        speed100.setStream("1.0x");
        speed100.setSpeedX(1f);
        listSpeeds.add(speed100);

        final VideoijkBean speed150 = new VideoijkBean();
        speed150.setStream("1.5x");
        speed150.setSpeedX(1.5f);
        listSpeeds.add(speed150);

        final VideoijkBean speed175 = new VideoijkBean();
        speed175.setStream("1.75x");
        speed175.setSpeedX(1.75f);
        listSpeeds.add(speed175);

        final VideoijkBean speed200 = new VideoijkBean();
        speed200.setStream("2.0x");
        speed200.setSpeedX(2f);
        listSpeeds.add(speed200);
        switchSpeedX(0);
        return this;
    }

    /**
     * Stores the URL only. The player is not prepared until startPlay sees isReloadPending.
     */
    public PlayerViewAudio setPlaySource(String url) {
        Logger.d("加载音频文件：" + url);
        this.currentUrl = url;
        // Each new source resets the speed menu and the speed to 1.0x.
        setPlaySpeed();
        return this;
    }

    public PlayerViewAudio setTitle(String title) {
        query.id(R.id.app_video_title).text(title);
        return this;
    }

    /**
     * 播放选项
     */
    public void seekToAudio(long exoAudioPosition) {
        // Loading is shown first. For in-range targets, the player's ready and seek callbacks hide
        // it again through tryStartPlayback.
        mAudioLoading = true;
        query.id(R.id.app_video_loading).visible();
        // A target at or past the audio's end seeks to the end and stays paused; for example,
        // 95000 on a 90000 ms track seeks to 90000.
        if (exoAudioPosition >= audioPlayer.getDuration()) {
            audioPlayer.seekTo(audioPlayer.getDuration());
            audioPlayer.pause();
            query.id(R.id.app_video_loading).gone();
        } else if (exoAudioPosition <= 0) {
            // A target at or before 0, such as a timeline point before the audio begins, parks the
            // audio at its start, paused.
            audioPlayer.seekTo(0);
            audioPlayer.pause();
            query.id(R.id.app_video_loading).gone();
        } else {
            // Pausing before the seek keeps audio silent until tryStartPlayback restarts it.
            audioPlayer.pause();
            audioPlayer.seekTo(exoAudioPosition);
        }
    }

    /**
     * 针对该任务开启光标
     */
    public void startSeekbarProgress(int beforeAudioDuration, int duration, List<MarkModel> marks) {
        // beforeAudioDuration is in ms but duration is in seconds, so the bar max is duration *
        // 1000. The timeline starts at the audio's start, not at 0.
        this.beforeAudioDuration = beforeAudioDuration;
        seekBar.setMax(duration * 1000);
        mSeekBarCurrentMilliSec = beforeAudioDuration;
        mSeekBarPlay = true;
        // Both tasks run at once. The progress period is 100/speedX ms, which truncates to 66 ms
        // at 1.5x.
        mTimerTask = getTimerTask();
        mTimer.schedule(mTimerTask, 0, (long) (100 / speedX));
        mCursorTimerTask = getCursorTimerTask();
        mCursorTimer.schedule(mCursorTimerTask, 0, 5);
        // Start flag as a fraction of the bar; a 10000 ms offset on a 120 s timeline gives about
        // 0.083.
        float flagLeft = ((float) (this.beforeAudioDuration) / (duration * 1000));
        seekBar.drawStartFlag(flagLeft);
        seekBar.invalidate();
        if (marks != null && !marks.isEmpty()) {
            Logger.d("标记列表:" + marks.toString());
            for (MarkModel mark : marks) {
                // Mark seconds divided by duration seconds give the fraction, so 30 s on 120 s
                // draws at 0.25.
                seekBar.addMark(((float) (mark.getSecond()) / (duration)));
            }
            seekBar.invalidate();
            seekBar.setMarkListListener(() -> {
                MarkViewPageDialog.showAlertDialog((Activity) mContext, false, second -> {
                    // A picked mark's seconds become timeline ms. The audio seeks to that value
                    // minus the offset, and the timeline jumps to the mark.
                    if (second >= 0) {
                        int milliSec = second * 1000;
                        seekToAudio(milliSec - this.beforeAudioDuration);
                        mSeekBarCurrentMilliSec = milliSec;
                    }
                }, marks);
            });
        }
    }


    /**
     * 切换速度
     */
    public PlayerViewAudio switchSpeedX(int position) {
        // Positions outside the list do nothing.
        if (listSpeeds.size() > position) {// 安全锁
            tv_steam.setText(listSpeeds.get(position).getStream());
            // Marks only this row; the list click handler clears the others.
            listSpeeds.get(position).setSelect(true);
            // A speed change marks a reload as pending, so the next startPlay rebuilds the source
            // at the current timeline point.
            isReloadPending = true;
            speedX = listSpeeds.get(position).getSpeedX();
            // The speed goes to the audio player and, through the listener, to the video side.
            audioPlayer.setPlaybackSpeed(speedX);
            if (mOnClickChangeSpeedListener != null) {
                mOnClickChangeSpeedListener.onChangeSpeed(speedX);
            }
            // The progress timer is rescheduled only when a task exists and the timer is not
            // destroyed. At 2.0x it ticks every 50 ms, still adding 100 ms per tick, so the
            // timeline runs twice as fast as wall time.
            if (mTimer != null) {
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                    mTimerTask = getTimerTask();
                    mTimer.schedule(mTimerTask, 0, (long) (100 / speedX));
                }
            }
        }
        return this;
    }

    /**
     * Runs on the Timer thread and only checks state and posts to the main handler, where
     * syncProgress does the work. Ticks are skipped while the loading view is visible. At or past
     * the bar maximum, the task stops the timeline and pins it to the maximum.
     */
    private synchronized TimerTask getTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                if (mSeekBarPlay && ll_video_loading.getVisibility() != View.VISIBLE) {
                    if (mSeekBarCurrentMilliSec < seekBar.getMax()) {
                        mHandler.sendEmptyMessage(MESSAGE_SEEK_BAR_PROGRESS);
                    } else {
                        if (mSeekBarCurrentMilliSec >= seekBar.getMax()) {
                            mSeekBarPlay = false;
                            mSeekBarCurrentMilliSec = seekBar.getMax();
                        }
                    }
                }
            }
        };
    }

    /**
     * Posts a cursor update on every 5 ms tick, whatever the play state.
     */
    private synchronized TimerTask getCursorTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MESSAGE_CURSOR_PROGRESS);
            }
        };
    }

    /**
     * Reloads when pending, then chooses one case from the timeline position. With a 5000 offset
     * and a 60000 ms track, timeline 20000 plays, 70000 pauses a playing player, and 3000 parks a
     * playing player at 0 through seekToAudio.
     */
    public PlayerViewAudio startPlay() {
        mSeekBarPlay = true;

        if (isReloadPending) {
            // A negative result, when the timeline is before the audio starts, is clamped to 0 for
            // the seek.
            int exoAudioPosition = mSeekBarCurrentMilliSec - beforeAudioDuration;
            MediaSource audioSource = buildMediaSource(Uri.parse(currentUrl));
            audioPlayer.setMediaSource(audioSource);
            audioPlayer.prepare();
            audioPlayer.seekTo(exoAudioPosition > 0 ? exoAudioPosition : 0);
            isReloadPending = false;
        }
        // Right after a reload the duration is still C.TIME_UNSET, so the range check is skipped
        // and audio plays once the timeline has reached the offset.
        if (audioPlayer.getDuration() == C.TIME_UNSET && mSeekBarCurrentMilliSec >= beforeAudioDuration) {
            query.id(R.id.app_video_loading).gone();
            audioPlayer.play();
        } else if (mSeekBarCurrentMilliSec >= beforeAudioDuration && (mSeekBarCurrentMilliSec - beforeAudioDuration) <= audioPlayer.getDuration()) {
            // The timeline is within the audio's span, so the audio plays.
            query.id(R.id.app_video_loading).gone();
            audioPlayer.play();
        } else if ((mSeekBarCurrentMilliSec - beforeAudioDuration) > audioPlayer.getDuration() && audioPlayer.isPlaying()) {
            // Past the audio's end while still playing, the audio pauses.
            query.id(R.id.app_video_loading).gone();
            audioPlayer.pause();
        } else if (audioPlayer.isPlaying()) {
            // Before the offset while playing, the audio is parked at 0, paused. A player that is
            // not playing before the offset is left alone until syncProgress starts it.
            seekToAudio(0);
        }
        return this;
    }

    /**
     * The timer keeps running, but its ticks do nothing while mSeekBarPlay is false.
     */
    public PlayerViewAudio pausePlay() {
        mSeekBarPlay = false;
        audioPlayer.pause();
        return this;
    }

    /**
     * Adds the offset to turn player position into timeline ms; 7000 of audio with a 5000 offset
     * gives 12000.
     */
    public int getCurrentPosition() {
        return (int) audioPlayer.getCurrentPosition() + beforeAudioDuration;
    }

    /**
     * 禁用触摸
     */
    public PlayerViewAudio forbidTouch(boolean forbid) {
        // Checked on taps, scrolls and in the auto-hide task.
        this.isForbidTouch = forbid;
        return this;
    }

    /**
     * 隐藏ActionBar
     */
    public PlayerViewAudio hideHideTopBar(boolean ishide) {
        // Skips when nothing changes, so the slide animation isn't replayed.
        if (ishide == isHideTopBar) {
            return this;
        }
        isHideTopBar = ishide;
        ll_topbar.setVisibility(isHideTopBar ? View.GONE : View.VISIBLE);
        Animation anim = isHideTopBar ? AnimationUtils.loadAnimation(mContext, R.anim.top_out) : AnimationUtils.loadAnimation(mContext, R.anim.top_in);
        ll_topbar.setAnimation(anim);
        return this;
    }

    /**
     * 隐藏bottomBar（包括进度条，全屏按钮，码率等）
     */
    public PlayerViewAudio hideBottonBar(boolean ishide) {
        if (ishide == isHideBottonBar) {
            return this;
        }
        isHideBottonBar = ishide;
        ll_bottombar.setVisibility(isHideBottonBar ? View.GONE : View.VISIBLE);
        Animation anim = isHideBottonBar ? AnimationUtils.loadAnimation(mContext, R.anim.bottom_out) : AnimationUtils.loadAnimation(mContext, R.anim.bottom_in);
        ll_bottombar.setAnimation(anim);
        return this;
    }

    /*控制面板操作*/
    public PlayerViewAudio operatorPanl() {
        // Each call toggles the panel and closes the settings and speed views. Showing arms the
        // auto-hide timer and hiding disarms it.
        isShowControlPanl = !isShowControlPanl;
        query.id(R.id.simple_player_settings_container).gone();
        query.id(R.id.simple_player_select_stream_container).gone();

        if (isShowControlPanl) {
            hideBottonBar(false);
            hideHideTopBar(false);
            query.id(R.id.app_video_process_panl).visible();
            iv_player.setVisibility(View.VISIBLE);
            updatePausePlay();
            mAutoHideRunnable.start();
        } else {
            hideHideTopBar(true);
            hideBottonBar(true);
            iv_player.setVisibility(View.GONE);
            mAutoHideRunnable.stop();
        }
        return this;
    }

    /**
     * @param orientation 2 landscape | 1 portrait
     * @return current player info controller btn
     */
    public PlayerViewAudio setProcessDurationOrientation(int orientation) {
        // Any value other than landscape or portrait shows the centered layout.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            query.id(R.id.app_video_currentTime_full).gone();
            query.id(R.id.app_video_endTime_full).gone();
            query.id(R.id.app_video_center).gone();
            query.id(R.id.app_video_lift).visible();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            query.id(R.id.app_video_currentTime_full).visible();
            query.id(R.id.app_video_endTime_full).visible();
            query.id(R.id.app_video_center).gone();
            query.id(R.id.app_video_lift).gone();
        } else {
            query.id(R.id.app_video_currentTime_full).gone();
            query.id(R.id.app_video_endTime_full).gone();
            query.id(R.id.app_video_center).visible();
            query.id(R.id.app_video_lift).gone();
        }
        return this;
    }

    /**
     * Shows the replay overlay with the given text; hideStatusUI hides it again.
     */
    protected void showStatus(String statusText) {
        query.id(R.id.app_video_replay).visible();
        query.id(R.id.app_video_status_text).text(statusText);
    }

    @Override
    public void onClick(View v) {
        // Play buttons at or past the bar maximum restart from the audio's start instead of
        // toggling. Otherwise the video listener is told first and the audio follows.
        int i = v.getId();
        if (i == R.id.app_video_stream) {
            showSpeedSelectView();
        } else if (i == R.id.app_video_play || i == R.id.play_icon) {
            /*当视频播放完成后*/
            if (mSeekBarCurrentMilliSec >= seekBar.getMax()) {
                rePlayback();
            } else {
                if (mSeekBarPlay) {
                    if (mOnClickPlayPauseListener != null) {
                        mOnClickPlayPauseListener.onPauseVideo();
                    }
                    pausePlay();
                } else {
                    if (mOnClickPlayPauseListener != null) {
                        mOnClickPlayPauseListener.onPlayVideo();
                    }
                    startPlay();
                }
                updatePausePlay();
            }

        } else if (i == R.id.app_video_finish) {
            if (mPlayerBack != null) {
                mPlayerBack.onPlayerBack();
            }
        } else if (i == R.id.app_video_replay_icon) {
            rePlayback();
        }
    }

    /**
     * Returns without resuming; playback restarts through startPlay or the play buttons.
     */
    public PlayerViewAudio onResume() {
        return this;
    }


    public PlayerViewAudio onPause() {
        // Records whether audio was playing before the forced pause.
        bgState = audioPlayer.isPlaying() ? 0 : 1;
        audioPlayer.pause();
        mSeekBarPlay = false;
        return this;
    }

    public PlayerViewAudio onDestroy() {
        // Queued timer messages are removed, the player is stopped and released, and both timers
        // are cancelled and set to null, which the null check in switchSpeedX relies on.
        mHandler.removeMessages(MESSAGE_RESTART_PLAY);
        mHandler.removeMessages(MESSAGE_SEEK_BAR_PROGRESS);
        mHandler.removeMessages(MESSAGE_CURSOR_PROGRESS);
        audioPlayer.stop();
        audioPlayer.release();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mCursorTimer != null) {
            mCursorTimer.cancel();
            mCursorTimer = null;
        }
        mTimerTask = null;
        mCursorTimerTask = null;
        return this;
    }

    // 重新播放，从那个点播放
    private void rePlayback() {
        // The restart point is the audio's start on the timeline, not 0, and a reload is forced.
        mSeekBarCurrentMilliSec = beforeAudioDuration;
        isReloadPending = true;
        hideStatusUI();
        this.startPlay();
        updatePausePlay();
    }

    /**
     * Hides the center icon, the menus, the replay overlay and the loading view.
     */
    private void hideStatusUI() {
        iv_player.setVisibility(View.GONE);
        query.id(R.id.simple_player_settings_container).gone();
        query.id(R.id.simple_player_select_stream_container).gone();
        query.id(R.id.app_video_replay).gone();
        query.id(R.id.app_video_loading).gone();
    }

    public void hideAll() {
        hideBottonBar(true);
        hideHideTopBar(true);
        hideStatusUI();
    }

    private void showSpeedSelectView() {
        speedSelectView.setVisibility(View.VISIBLE);
        streamSelectListView.setItemsCanFocus(true);
    }

    private void hideSpeedSelectView() {
        speedSelectView.setVisibility(View.GONE);
    }


    private void syncCursor() {
        if (mPlaybackListener != null) {
            mPlaybackListener.onUpdateCursor(mSeekBarCurrentMilliSec);
        }
    }

    /**
     * 同步进度条与时间显示
     */
    private long syncProgress() {
        // The presentation listener gets the timeline position before any early return, so it
        // updates even while the user is dragging.
        if (mPlaybackListener != null) {
            mPlaybackListener.onUpdatePresentation(mSeekBarCurrentMilliSec);
        }
        // While the thumb is held the user owns the position, so the timeline does not advance.
        if (isDragging) {
            return 0;
        }
        // When the timeline is in the same whole second as the audio start and audio isn't
        // playing, the source is reloaded and started. An offset of 5300 triggers this for
        // timeline 5000 to 5999, on each tick in that second until audio plays.
        if (mSeekBarCurrentMilliSec / 1000 == (beforeAudioDuration / 1000) && !audioPlayer.isPlaying()) {
            isReloadPending = true;
            startPlay();
        }

        // Once past the offset, a player ahead of the bar pulls the timeline to the player's
        // position. Otherwise the timeline adds a fixed 100 ms, which follows speed through the
        // 100/speedX period.
        if (getCurrentPosition() > seekBar.getProgress() && seekBar.getProgress() > beforeAudioDuration) {
            mSeekBarCurrentMilliSec = getCurrentPosition();
        } else {
            mSeekBarCurrentMilliSec += 100;
        }
        if (onVideoSyncProgressListener != null) {
            if (mSeekBarCurrentMilliSec / 100 % 1 == 0) {
                onVideoSyncProgressListener.onVideoSyncProgress();
            }
        }
        // Secondary progress shows buffered audio shifted by the offset: 50 percent of a 60000 ms
        // track with a 5000 offset gives 35000. When the scaled buffered value reaches the
        // duration, the whole bar is marked as buffered.
        long duration = audioPlayer.getDuration();
        if (seekBar != null) {
            seekBar.setProgress(mSeekBarCurrentMilliSec);
            if (duration > (mSeekBarCurrentMilliSec - beforeAudioDuration) || audioPlayer.getCurrentPosition() == 0) {
                int percent = audioPlayer.getBufferedPercentage();
                int oPercent = (int) (((double) percent / (double) 99) * duration);
                if (oPercent >= duration) {
                    seekBar.setSecondaryProgress(seekBar.getMax());
                } else {
                    seekBar.setSecondaryProgress((int) (((double) percent / (double) 100) * duration) + beforeAudioDuration);
                }
            }
        }
        // The three label sets, one per layout, show the same time. End time comes from the bar
        // maximum, not from the audio duration.
        query.id(R.id.app_video_currentTime).text(Util.generateTime(mSeekBarCurrentMilliSec));
        query.id(R.id.app_video_currentTime_full).text(Util.generateTime(mSeekBarCurrentMilliSec));
        query.id(R.id.app_video_currentTime_left).text(Util.generateTime(mSeekBarCurrentMilliSec));
        query.id(R.id.app_video_endTime).text(Util.generateTime(seekBar.getMax()));
        query.id(R.id.app_video_endTime_full).text(Util.generateTime(seekBar.getMax()));
        query.id(R.id.app_video_endTime_left).text(Util.generateTime(seekBar.getMax()));
        return mSeekBarCurrentMilliSec;
    }

    /**
     * Icons follow mSeekBarPlay, so callers change that flag first.
     */
    public void updatePausePlay() {
        if (mSeekBarPlay) {
            iv_bar_player.setImageResource(R.drawable.simple_player_icon_media_pause);
            iv_player.setImageResource(R.drawable.simple_player_center_pause);
        } else {
            iv_bar_player.setImageResource(R.drawable.simple_player_arrow_white_24dp);
            iv_player.setImageResource(R.drawable.simple_player_center_play);
        }
    }

    /**
     * 手势结束:隐藏浮动提示
     */
    private void endGesture() {
        // Clearing the baselines makes the next slide read volume and brightness afresh.
        volume = -1;
        brightness = -1f;

        // Commits a pending swipe: the timeline jumps to the target and the audio seeks to the
        // target minus the offset.
        if (newCurrentPosition >= 0) {
            // 这些是要存储的，也就是当前时间
            mSeekBarCurrentMilliSec = newCurrentPosition;
            seekToAudio(mSeekBarCurrentMilliSec - beforeAudioDuration);
            if (mOnTouchMoveListener != null) {
                mOnTouchMoveListener.setOnTouchMove();
            }
            newCurrentPosition = -1;
        }
        // Rescheduling replaces any earlier hide, so hints stay for 500 ms after the last gesture.
        mHandler.removeMessages(MESSAGE_HIDE_CENTER_BOX);
        mHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_CENTER_BOX, 500);
        // Rearms the auto-hide that ACTION_DOWN stopped; start does nothing if it is already
        // armed.
        if (mAutoHideRunnable != null) {
            mAutoHideRunnable.start();
        }
    }

    /**
     * 滑动改变声音大小
     *
     */
    private void onVolumeSlide(float percent) {
        // Baseline volume is read once per gesture.
        if (volume == -1) {
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume < 0)
                volume = 0;
        }

        // Example: max 15, baseline 5 and fraction 0.4 give 6 + 5 = 11 steps, shown as 73%.
        // Results are clamped to 0 through max.
        int index = (int) (percent * mMaxVolume) + volume;
        if (index > mMaxVolume)
            index = mMaxVolume;
        else if (index < 0)
            index = 0;

        // 变更声音
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

        // Zero percent is shown as off, with the mute icon.
        int i = (int) (index * 1.0 / mMaxVolume * 100);
        String s = i + "%";
        if (i == 0) {
            s = "off";
        }
        // 显示
        query.id(R.id.app_video_volume_icon).image(i == 0 ? R.drawable.simple_player_volume_off_white_36dp : R.drawable.simple_player_volume_up_white_36dp);
        query.id(R.id.app_video_brightness_box).gone();
        query.id(R.id.app_video_volume_box).visible();
        query.id(R.id.app_video_volume_box).visible();
        query.id(R.id.app_video_volume).text(s).visible();
    }

    /**
     * 滑动改变播放进度
     */
    private void onProgressSlide(float percent) {
        // Swipe range is the smaller of 100 s and the time left to the end, in both directions. At
        // 20000 of 120000, a 0.5 fraction gives +50000, so the target is 70000, shown as +50s.
        int position = mSeekBarCurrentMilliSec;
        int duration = seekBar.getMax();
        long deltaMax = Math.min(MAX_VIDEO_SEEK_SCALE, duration - position);
        long delta = (long) (deltaMax * percent);
        newCurrentPosition = (int) (delta + position);
        // Targets past the end stop at the maximum. At or below zero they stop at 0, and the shown
        // delta becomes the full way back.
        if (newCurrentPosition > duration) {
            newCurrentPosition = duration;
        } else if (newCurrentPosition <= 0) {
            newCurrentPosition = 0;
            delta = -position;
        }
        int showDelta = (int) delta / 1000;
        // Moves under one second show no hint.
        if (showDelta != 0) {
            String text = showDelta > 0 ? "+" + showDelta : "" + showDelta;
            query.id(R.id.app_video_fastForward_box).visible();
            query.id(R.id.app_video_fastForward).text(text + "s");
            query.id(R.id.app_video_fastForward_target).text(Util.generateTime(newCurrentPosition) + "/");
            query.id(R.id.app_video_fastForward_all).text(Util.generateTime(duration));
        }
    }

    /**
     * 滑动改变亮度
     */
    private void onBrightnessSlide(float percent) {

        // The baseline is captured once per gesture. A window value of 0 or below, which includes
        // the default that follows the system, starts at 0.5.
        if (brightness < 0) {
            brightness = mActivity.getWindow().getAttributes().screenBrightness;
            if (brightness <= 0.00f)
                brightness = 0.50f;
            if (brightness < 0.01f)
                brightness = 0.01f;
        }
        Log.d(this.getClass().getSimpleName(), "brightness:" + brightness + ",percent:" + percent);
        query.id(R.id.app_video_brightness_box).visible();
        WindowManager.LayoutParams lpa = mActivity.getWindow().getAttributes();
        // The fraction is added to the baseline and clamped to 0.01 through 1.0; 0.5 plus a 0.2
        // upward drag gives 0.7, shown as 70%.
        lpa.screenBrightness = brightness + percent;
        if (lpa.screenBrightness > 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f)
            lpa.screenBrightness = 0.01f;
        query.id(R.id.app_video_brightness).text(((int) (lpa.screenBrightness * 100)) + "%");
        mActivity.getWindow().setAttributes(lpa);
    }

    /**
     * 构建媒体源
     */
    public MediaSource buildMediaSource(Uri uri) {
        // Reads go through the shared cache. FLAG_BLOCK_ON_CACHE waits when another reader holds
        // the cache lock, and FLAG_IGNORE_CACHE_ON_ERROR reads straight from upstream after a
        // cache error.
        SimpleCache simpleCache = ExoPlayerCacheManager.getInstance(mActivity).getCache();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mActivity, com.google.android.exoplayer2.util.Util.getUserAgent(mActivity, "AudioVideoSyncPlayer"));
        CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory()
                .setCache(simpleCache)
                .setUpstreamDataSourceFactory(dataSourceFactory)
                .setFlags(CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        return new ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * 自动隐藏控制器任务
     */
    private class AutoHideRunnable implements Runnable {

        /**
         * Delay in ms before the panel is toggled closed.
         */
        private int AUTO_HIDE_INTERVAL = 15000;

        /**
         * Armed flag. start returns early while it is armed, so repeated starts don't push back
         * the deadline.
         */
        private boolean mShouldAutoHide = false;

        public void start() {
            if (mShouldAutoHide) {
                return;
            }
            mShouldAutoHide = true;
            PlayerViewAudio.this.mHandler.removeCallbacks(this);
            PlayerViewAudio.this.mHandler.postDelayed(this, AUTO_HIDE_INTERVAL);
        }

        public void stop() {
            if (mShouldAutoHide) {
                PlayerViewAudio.this.mHandler.removeCallbacks(this);
                mShouldAutoHide = false;
            }
        }

        @Override
        public void run() {
            // A run that arrives while disarmed does nothing.
            if (!mShouldAutoHide) {
                return;
            }
            PlayerViewAudio.this.mHandler.removeCallbacks(this);
            // With touch forbidden or the thumb held, the task returns without hiding.
            if (isForbidTouch || isDragging) {
                return;
            } else {
                // 隐藏
                operatorPanl();
            }
        }
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Releasing at the end stops playback and shows the end status. Releasing anywhere
            // else seeks the audio to the dragged timeline point minus the offset and tells the
            // video listener.
            if (mSeekBarCurrentMilliSec >= seekBar.getMax()) {
                mSeekBarPlay = false;
                hideAll();
                showStatus("播放结束");
            } else {
                seekToAudio(mSeekBarCurrentMilliSec - beforeAudioDuration);
                if (onVideoSeekBarChangeListener != null) {
                    onVideoSeekBarChangeListener.onStopTrackingTouch(seekBar);
                }
            }
            isDragging = false;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isDragging = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (onVideoSeekBarChangeListener != null) {
                onVideoSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
            }
            // Progress set in code, as by syncProgress, only checks for the end; reaching the
            // maximum stops the timeline and shows the end overlay.
            if (!fromUser) {
                if (progress >= seekBar.getMax()) {
                    mSeekBarPlay = false;
                    hideAll();
                    showStatus("播放结束");
                }
                return;
            }
            // User drags move the timeline directly, and the audio seeks only in
            // onStopTrackingTouch.
            mSeekBarCurrentMilliSec = progress;
            String timeCurrent = Util.generateTime(mSeekBarCurrentMilliSec);
            query.id(R.id.app_video_currentTime).text(timeCurrent);
            query.id(R.id.app_video_currentTime_full).text(timeCurrent);
            query.id(R.id.app_video_currentTime_left).text(timeCurrent);
        }
    };

    private final SeekBar.OnSeekBarChangeListener onBrightnessControllerChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Resets the slide baseline so the next gesture reads the new window brightness.
            brightness = -1f;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            final WindowManager.LayoutParams layoutParams = mActivity.getWindow().getAttributes();
            if (brightness < 0) {
                brightness = mActivity.getWindow().getAttributes().screenBrightness;
                if (brightness <= 0.00f)
                    brightness = 0.50f;
                if (brightness < 0.01f)
                    brightness = 0.01f;
            }
            // Progress is clamped to 1 through 100 and divided by 100, so the window never goes
            // below 0.01; for example, 40 gives 0.40.
            if (progress < 1) {
                progress = 1;
            }
            if (progress > 100) {
                progress = 100;
            }
            layoutParams.screenBrightness = progress * 1f / 100;
            if (layoutParams.screenBrightness > 1.0f)
                layoutParams.screenBrightness = 1.0f;
            else if (layoutParams.screenBrightness < 0.01f)
                layoutParams.screenBrightness = 0.01f;
            mActivity.getWindow().setAttributes(layoutParams);
        }
    };

    private final SeekBar.OnSeekBarChangeListener onVolumeControllerChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Resets the slide baseline so the next gesture reads the new stream volume.
            volume = -1;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Converts percent to stream steps with truncation: 50 percent of a 15-step max gives
            // 7.
            int index = (int) (mMaxVolume * progress * 0.01);
            if (index > mMaxVolume) {
                index = mMaxVolume;
            } else if (index < 0) {
                index = 0;
            }
            // 变更声音
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        }
    };

    /**
     * Cap in ms on the distance of a single swipe seek.
     */
    private static final int MAX_VIDEO_SEEK_SCALE = 100000;

    /**
     * Both callbacks receive timeline ms: onUpdateCursor on every 5 ms cursor tick and
     * onUpdatePresentation on every progress tick.
     */
    public interface IPlaybackListener {
        public void onUpdateCursor(long totalMilliSec);

        public void onUpdatePresentation(long totalMilliSec);
    }

    /**
     * onPlayVideo is also called by tryStartPlayback after buffering, when the timeline is
     * running.
     */
    public interface IOnClickPlayPauseListener {
        public void onPlayVideo();

        public void onPauseVideo();
    }

    public interface IOnTouchMoveListener {
        public void setOnTouchMove();
    }

    public interface IOnClickChangeSpeedListener {
        public void onChangeSpeed(float speed);
    }

    public interface IOnVideoSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        public void onStopTrackingTouch(SeekBar seekBar);
    }

    public interface IOnVideoStartPlayListener {
        public void onVideoStartPlay();
    }

    public interface IOnVideoSyncProgressListener {
        public void onVideoSyncProgress();
    }
}
