/*
 * Extends the audio player view with an ExoPlayer video that follows the audio timeline. Each
 * clip's timeline start is the timestamp in its file name plus a fixed correction, minus the
 * activity's recording start. Seek, speed, play/pause and periodic sync callbacks from the parent
 * are mapped to clip positions by subtracting that start. The sync callback hides the video
 * container outside the current clip's span and reseeks when the video drifts too far from the
 * audio.
 */
package com.ralvario.moduleplayback.widgets;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.orhanobut.logger.Logger;
import com.ralvario.moduleplayback.PlaybackActivity;
import com.ralvario.moduleplayback.R;
import com.ralvario.moduleplayback.mvp.m.VideoModel;
import com.ralvario.moduleplayback.utils.Util;

import java.util.List;

public class PlayerViewVideo extends PlayerViewAudio {

    private final SimpleExoPlayer videoPlayer;
    /**
     * Set just before startVideoPlay so that the new source is loaded once, then cleared there.
     */
    private boolean isReloadPending;
    /**
     * 课程片段所在文件名 + 不修复时间 = 当前播放片段开始时间
     **/
    private String currentVideoUrl;
    /**
     * 记录播放到的地方
     **/
    private String playerVideoUrl = "";
    /**
     * 修复值
     **/
    private int fixedMilliseconds;
    /**
     * Timeline millisecond at which the current clip starts; the clip position is the timeline
     * position minus this value.
     */
    private int currentStartMillSecond;
    private List<VideoModel> mVideoLists;
    /**
     * Last chosen speed, applied again whenever a new source is loaded.
     */
    private float mSpeedX = 1.f;
    /**
     * Set by seekToVideo and cleared when the video reaches STATE_READY, so that the sync callback
     * issues at most one seek per buffering cycle.
     */
    private boolean debounceVideo = false;
    /**
     * Clip-relative target of the last sync seek; another sync seek needs a target more than 2000
     * ms away from it.
     */
    private int preSynVideoMillSecond = 0;
    private PlayerView playerView;

    private final IOnVideoSeekBarChangeListener mSeekListener = new IOnVideoSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (currentVideoUrl == null || currentVideoUrl.length() == 0 || query.id(R.id.app_video_show).selected())
                return;
            // Progress is in timeline milliseconds, while updateUrl expects seconds.
            updateUrl(progress / 1000);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (currentVideoUrl == null || currentVideoUrl.length() == 0)
                return;
            // Seeks only if the bar position lies within the clip, from its start to start plus
            // duration. E.g. start 10000, duration 60000 and bar 25000 seek the video to 15000.
            if ((mSeekBarCurrentMilliSec - currentStartMillSecond <= videoPlayer.getDuration()) &&
                    mSeekBarCurrentMilliSec >= currentStartMillSecond) {
                seekToVideo(mSeekBarCurrentMilliSec - currentStartMillSecond);
            } else {
                playerVideoUrl = "";
            }
        }
    };

    public PlayerViewVideo(Activity activity, View view) {
        super(activity, view);
        Logger.d("PlayerViewVideo 初始化");
        videoPlayer = new SimpleExoPlayer.Builder(activity).build();
        playerView = mActivity.findViewById(R.id.ijk_video_view);
        playerView.setPlayer(videoPlayer);
        videoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_BUFFERING) {
                    Logger.d("=====视频 缓冲开始");
                } else if (playbackState == Player.STATE_READY) {
                    Logger.d("======视频 缓冲结束" + (!mAudioLoading + "" + !mVideoSeeking + "" + !mAudioSeeking));
                    // Buffering is over, so loading ends and the sync callback may seek again.
                    mVideoLoading = false;
                    debounceVideo = false;
                    if (!mAudioLoading && !mVideoSeeking && !mAudioSeeking) {
                    }
                }
            }
        });

        videoPlayer.addListener(new Player.Listener() {
            @Override
            public void onSeekProcessed() {
                Logger.d("===== 视频seek完成");
                // Lets the parent know that the video seek has finished.
                mVideoSeeking = false;
            }
        });

        super.setOnVideoSeekBarChangeListener(mSeekListener);
        super.setOnTouchMoveListener(() -> {
            if (currentVideoUrl == null || currentVideoUrl.length() == 0 || query.id(R.id.app_video_show).selected())
                return;
            if ((mSeekBarCurrentMilliSec - currentStartMillSecond <= videoPlayer.getDuration()) &&
                    mSeekBarCurrentMilliSec >= currentStartMillSecond) {
                seekToVideo(mSeekBarCurrentMilliSec - currentStartMillSecond);
            } else {
                playerVideoUrl = "";
            }
        });

        super.setOnClickChangeSpeedListener(speedX -> {
            if (currentVideoUrl == null || currentVideoUrl.length() == 0)
                return;
            videoPlayer.setPlaybackSpeed(speedX);
            mSpeedX = speedX;
        });
        super.setOnVideoStartPlayListener(() -> {
            if (currentVideoUrl == null || currentVideoUrl.length() == 0 || query.id(R.id.app_video_show).selected())
                return;
            // Uses strict bounds, unlike the drag path. Outside the clip the video is also paused.
            if ((mSeekBarCurrentMilliSec > currentStartMillSecond) && mSeekBarCurrentMilliSec < (videoPlayer.getDuration() + currentStartMillSecond)) {
                seekToVideo(mSeekBarCurrentMilliSec - currentStartMillSecond);
            } else {
                playerVideoUrl = "";
                videoPlayer.pause();
            }
        });
        super.setOnVideoSyncProgressListener(() -> {
            if (query.id(R.id.app_video_show).selected())
                return;

            // The container is hidden before the clip starts, or after it ends once a positive
            // duration is known.
            if ((getCurrentPosition() < currentStartMillSecond) || (getCurrentPosition() > currentStartMillSecond + videoPlayer.getDuration() && videoPlayer.getDuration() > 0)) {
                if (view.findViewById(R.id.video_view_container).getVisibility() == View.VISIBLE)
                    query.id(R.id.video_view_container).gone();
                return;
            } else {
                if (view.findViewById(R.id.video_view_container).getVisibility() == View.GONE)
                    query.id(R.id.video_view_container).visible();
            }
            // Audio timeline position minus the video's timeline position, so a positive offset
            // means the video lags.
            long offset = getCurrentPosition() - (videoPlayer.getCurrentPosition() + currentStartMillSecond);
            // The threshold is 200 ms at 1x and grows with speed, e.g. 700 ms at 1.5x. A clip must
            // also be loaded, and the target must be over 2 s from the last sync target.
            if (Math.abs(offset) >= 200 + (mSpeedX - 1) * 1000 && videoPlayer.getDuration() > -1 && playerVideoUrl != "" && Math.abs(preSynVideoMillSecond - (getCurrentPosition() - currentStartMillSecond)) > 2000) {
                if (!debounceVideo) {
                    debounceVideo = true;
                    preSynVideoMillSecond = getCurrentPosition() - currentStartMillSecond;
                    seekToVideo(getCurrentPosition() - currentStartMillSecond);
                }
            }
            Logger.d("======音视频矫正，相差（毫秒）：" + offset);
        });
        super.setOnClickPlayPauseListener(new IOnClickPlayPauseListener() {
            @Override
            public void onPauseVideo() {
                if (currentVideoUrl == null || currentVideoUrl.length() == 0)
                    return;
                videoPlayer.pause();
            }

            @Override
            public void onPlayVideo() {
                if (currentVideoUrl == null || currentVideoUrl.length() == 0)
                    return;
                videoPlayer.play();
            }
        });
        Logger.d("PlayerViewVideo 初始化结束");
    }

    public void seekToVideo(long msec) {
        // Setting the flag here suppresses sync seeks until the video is ready again.
        debounceVideo = true;
        videoPlayer.seekTo(msec);
    }


    @Override
    public PlayerViewAudio onDestroy() {
        // Releases the video player before the parent's teardown runs.
        videoPlayer.release();
        return super.onDestroy();
    }

    /**
     * 设置视频源列表以及状态
     */
    public PlayerViewVideo setSourceList(List<VideoModel> videoModels) {
        if (videoModels == null || videoModels.size() <= 0)
            return this;
        this.mVideoLists = videoModels;
        //加载第一个视频
        currentVideoUrl = videoModels.get(0).getVideoUrl();
        fixedMilliseconds = videoModels.get(0).getFixedMilliseconds();
        // E.g. a file-name time T, a correction of 500 and a recording start R give a start of T +
        // 500 - R, truncated to int. The video is loaded right away only if beforeAudioDuration
        // has already reached that start.
        currentStartMillSecond = (int) (Util.getStartMillSecond(currentVideoUrl, ".mp4") + (fixedMilliseconds - ((PlaybackActivity) mActivity).getRecordStartTime()));
        if (beforeAudioDuration >= currentStartMillSecond) {
            playerVideoUrl = currentVideoUrl;
            isReloadPending = true;
            startVideoPlay();
        }
        return this;
    }

    public void updateUrl(int second) {
        if (mVideoLists == null)
            return;
        // Scans from the end and takes the highest-index clip whose second is at most the given
        // second; if none matches, nothing changes. The start offset and URL are updated even for
        // the same clip, but a reload happens only when the URL differs from the one loaded.
        for (int i = mVideoLists.size() - 1; i >= 0; i--) {
            if (second >= mVideoLists.get(i).getSecond()) {
                currentStartMillSecond = (int) (Util.getStartMillSecond(mVideoLists.get(i).getVideoUrl(), ".mp4") + (mVideoLists.get(i).getFixedMilliseconds() - ((PlaybackActivity) mActivity).getRecordStartTime()));
                String tUrl = mVideoLists.get(i).getVideoUrl();
                currentVideoUrl = tUrl;
                if (!tUrl.equals(playerVideoUrl)) {
                    playerVideoUrl = currentVideoUrl;
                    fixedMilliseconds = mVideoLists.get(i).getFixedMilliseconds();
                    isReloadPending = true;
                    startVideoPlay();
                }
                break;
            }
        }
    }

    private PlayerViewVideo startVideoPlay() {
        // Without the pending flag, repeated calls would reload and restart the same source.
        if (isReloadPending && currentVideoUrl != null) {
            MediaSource mediaSource = buildMediaSource(Uri.parse(currentVideoUrl));
            videoPlayer.setPlaybackSpeed(mSpeedX);
            videoPlayer.setMediaSource(mediaSource);
            videoPlayer.prepare();
            videoPlayer.play();
            isReloadPending = false;
        }
        return this;
    }

    /**
     * 设置老师名字
     */
    public PlayerViewVideo setVideoName(String name, String likeCount) {
        // The name is shown with a prefix. The like-count row is made visible only for a non-empty
        // count and is never hidden here.
        if (name != null && !name.isEmpty())
            query.id(R.id.video_teacher_name).text("老师:" + name);
        if (likeCount != null && !likeCount.isEmpty()) {
            mActivity.findViewById(R.id.ll_like_count).setVisibility(View.VISIBLE);
            query.id(R.id.video_teacher_like_count).text(likeCount);
        }
        return this;
    }
}
