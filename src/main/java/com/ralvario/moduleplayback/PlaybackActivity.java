/*
 * Hosts playback of a recorded class: teacher details, a courseware pager with whiteboard and
 * cursor drawing, a chat list and an optional video panel, all around one PlayerViewVideo.
 * onCreate reads the room number from the intent extras, hands the player to the presenter as its
 * playback listener, and asks the presenter for the room. The presenter answers through the
 * IPlayBackView methods here with courseware, audio and video sources, cursor events and time
 * updates. getClassRoomCursorList groups cursor events by presentation id so that onUpdateCursor
 * can replay them against the playback position. Back presses and picture-in-picture changes also
 * end up here, and the player is resumed, paused and released from the lifecycle callbacks.
 */
package com.ralvario.moduleplayback;

import android.app.PictureInPictureParams;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.orhanobut.logger.Logger;
import com.ralvario.emoji.util.SystemUtil;
import com.ralvario.ijkplayer.listener.OnPlayerBackListener;
import com.ralvario.modulebase.ui.base.system.AppManager;
import com.ralvario.modulebase.ui.widget.OViewPager;
import com.ralvario.modulechat.messages.MessageHolders;
import com.ralvario.modulechat.messages.MessagesList;
import com.ralvario.modulechat.messages.MessagesListAdapter;
import com.ralvario.moduleplayback.bean.Message;
import com.ralvario.moduleplayback.mvp.m.CursorModel;
import com.ralvario.moduleplayback.mvp.m.MarkModel;
import com.ralvario.moduleplayback.mvp.m.PresentationModel;
import com.ralvario.moduleplayback.mvp.m.SessionModel;
import com.ralvario.moduleplayback.mvp.m.TeacherModel;
import com.ralvario.moduleplayback.mvp.m.VideoModel;
import com.ralvario.moduleplayback.mvp.m.WhiteboardModel;
import com.ralvario.moduleplayback.mvp.p.PlaybackPresender;
import com.ralvario.moduleplayback.mvp.v.IPlayBackView;
import com.ralvario.moduleplayback.ui.MvpPlaybackBaseActivity;
import com.ralvario.moduleplayback.ui.adapter.CoursewareViewPagerAdapter;
import com.ralvario.moduleplayback.widgets.PlayerViewVideo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaybackActivity extends MvpPlaybackBaseActivity<PlaybackPresender> implements IPlayBackView, OnPlayerBackListener {


    @BindView(R2.id.image_list_viewpager)
    OViewPager imageListViewPager;
    @BindView(R2.id.teacher_info)
    TextView teacherInfo;
    @BindView(R2.id.teacher_name)
    TextView teacherName;
    @BindView(R2.id.image_teacher_avatar)
    ImageView teacherAvatar;
    @BindView(R2.id.messagesList)
    MessagesList messagesList;
    @BindView(R2.id.app_video_show)
    ImageView appVideoShow;

    private PlayerViewVideo mPlayerViewVideo;
    private CoursewareViewPagerAdapter mViewPageAdapter;
    private List<PresentationModel.DataBean.PresentationsBean> mPresentationsBeanList;
    private String mRoomNo;
    private List<CursorModel> mCursors;
    private String mTeacherName;
    private String mTeacherAvatarUrl;
    private String mTeacherTag;
    private String mLikeCount;
    @BindView(R2.id.video_view_container)
    RelativeLayout videoViewContainer;
    @BindView(R2.id.img_min_fullscreen)
    ImageView imgMinFullscreen;
    @BindView(R2.id.layout_right)
    LinearLayout layoutRight;

    /**
     * Maps a presentation id to its cursor events in the order they came from
     * getClassRoomCursorList; the shown code only appends to it and never removes entries.
     */
    private Map<String, List<CursorModel>> mWhiteboardCursorMap = new HashMap<>();


    /**
     * Lays the content out behind the status and navigation bars and hides both; with the sticky
     * immersive flag an edge swipe shows the bars for a moment, after which they hide again.
     */
    private void hideSystemBars() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater();
        // Inflated by hand rather than by layout id so that the same root View can be passed to
        // PlayerViewVideo below.
        View rootView = LayoutInflater.from(this).inflate(R.layout.playback_activity_main, null);
        hideSystemBars();

        //获取参数
        Bundle extras = getIntent().getExtras();
        // setContentView has to come before any use of the bound views further down, such as
        // imageListViewPager and videoViewContainer.
        setContentView(rootView);
        // The activity has to be started with extras, since they are used without a null check; if
        // the roomNo key is missing the room number becomes an empty string.
        mRoomNo = extras.getString("roomNo", "");
        Logger.d("进入回放页面，roomId = " + mRoomNo);


        initAdapter();
        // Users cannot swipe pages, so the page changes only through setCurrentItem in
        // getPresentationSuccess and updateTime.
        imageListViewPager.disableScroll(true);//禁止滑动
        mPlayerViewVideo = new PlayerViewVideo(this, rootView);
        // Playback callbacks from the player go to the presenter, while back presses from the
        // player reach onPlayerBack here.
        mPlayerViewVideo.setPlaybackListener(mvpPresenter);
        mPlayerViewVideo.setPlayerBackListener(this);
        // The callback's first argument gives the teacher name and the session name, and the
        // second gives the like count, avatar URL and tags; the player title is set from the
        // session name with touch enabled and the progress and duration shown in portrait layout.
        mvpPresenter.getEventPlayRoom(mRoomNo, 0L, (s1, s2) -> {
            Logger.d("初始化老师信息");
            if (teacherName != null && s1 != null) {
                //初始化老师用户名
                mTeacherName = s1.getData().getTeacherName();
                teacherName.setText(mTeacherName);
            }
            if (s2 != null) {
                mLikeCount = s2.getData().getLikeCount();
                mTeacherAvatarUrl = s2.getData().getAvatarUrl();
                if (s2.getData().getTags() != null) {
                    // Tags are joined with commas, so ["math", "grade 3"] becomes "math,grade 3";
                    // with no tags mTeacherTag keeps its earlier value.
                    mTeacherTag = TextUtils.join(",", s2.getData().getTags());
                }
                initTeacherInfo();
            }
            mPlayerViewVideo.setTitle(s1.getData().getSessionName())
                    .forbidTouch(false)
                    .setProcessDurationOrientation(Configuration.ORIENTATION_PORTRAIT);
        });

        // A tap enlarges the video panel to fill its parent. The width >= 0 test only passes for
        // an exact size, since MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so a panel
        // that is already enlarged keeps its params. The shrink button is then shown.
        videoViewContainer.setOnClickListener(view -> {
            ViewGroup.LayoutParams videoViewLayoutParams = videoViewContainer.getLayoutParams();
            if (videoViewLayoutParams.width >= 0) {
                videoViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            videoViewContainer.setLayoutParams(videoViewLayoutParams);
            imgMinFullscreen.setVisibility(View.VISIBLE);
        });

        // Shrinks the panel back to width 0 and a fixed height: 166dp when the smallest screen
        // width is at least 600dp, 90dp otherwise. The shrink button is then hidden until the next
        // enlarge.
        imgMinFullscreen.setOnClickListener(view -> {
            ViewGroup.LayoutParams videoViewLayoutParams = videoViewContainer.getLayoutParams();
            videoViewLayoutParams.width = 0;
            boolean isPad = getResources().getConfiguration().smallestScreenWidthDp >= 600;
            if (isPad) {    //平板
                videoViewLayoutParams.height = SystemUtil.dp2px(this, 166);
            } else {
                videoViewLayoutParams.height = SystemUtil.dp2px(this, 90);
            }

            videoViewContainer.setLayoutParams(videoViewLayoutParams);
            imgMinFullscreen.setVisibility(View.GONE);
        });

    }

    /**
     * Returns 0 until the presenter exists; onUpdateCursor reads the same start time from the
     * presenter to turn absolute cursor timestamps into offsets.
     */
    public long getRecordStartTime() {
        if (mvpPresenter != null) {
            return mvpPresenter.getRecordStartTime();
        }
        return 0;
    }

    @Override
    protected PlaybackPresender createPresenter() {
        return new PlaybackPresender(this, this);
    }

    /**
     * 初始化老师信息
     */
    private void initTeacherInfo() {
        // Only called from the room callback right after the like count, avatar URL and tags have
        // been assigned, so this reads the values of that response.
        Logger.d("初始化老师信息");

        if (teacherInfo != null && mTeacherTag != "") {//老师标签
            if (mPlayerViewVideo != null) {
                mPlayerViewVideo.setVideoName(mTeacherName, mLikeCount);//老师视频播放页名称与赞数
            }
            teacherInfo.setText(mTeacherTag);
        }

        // Picasso loads the avatar asynchronously into the view; no request is made when the URL
        // is null or empty.
        if (teacherAvatar != null && !TextUtils.isEmpty(mTeacherAvatarUrl)) {//老师用户头像
            Picasso.get()
                    .load(mTeacherAvatarUrl)//获取老师头像
                    .into(teacherAvatar);//填充的控件
        }
    }

    /**
     * messagesAdapter, imageLoader and mSharePre are not declared in this class and come from the
     * base activity. The user id falls back to "0" when there are no shared preferences or no
     * stored userId.
     */
    private void initAdapter() {
        Logger.d("消息模块初始化");
        MessageHolders holders = new MessageHolders();
        String userId;
        if (mSharePre != null) {
            userId = mSharePre.getString("userId", "0");
        } else {
            userId = "0";
        }
        messagesAdapter = new MessagesListAdapter<>(userId, holders, imageLoader);
        messagesAdapter.setDateHeadersFormatter(super.getMessageDate());
        messagesList.setAdapter(messagesAdapter);
    }

    /**
     * Replaces the pager adapter with one over the new list and moves to the page whose id equals
     * currPresentationId; if no id matches, the pager stays where the new adapter puts it.
     * onUpdateCursor indexes into this same list. Any exception is logged and swallowed, which can
     * leave the pager partly set up.
     */
    @Override
    public void getPresentationSuccess(String currPresentationId, List<PresentationModel.DataBean.PresentationsBean> presentationList) {
        try {
            Logger.d("课件初始化");
            this.mPresentationsBeanList = presentationList;
            mViewPageAdapter = new CoursewareViewPagerAdapter(mPresentationsBeanList, null, mRoomNo);
            imageListViewPager.setAdapter(mViewPageAdapter);

            if (presentationList != null) {
                for (int i = 0; i < presentationList.size(); i++) {
                    if (presentationList.get(i).getPresentationId().equals(currPresentationId)) {
                        //定位到当前课件
                        imageListViewPager.setCurrentItem(i);
                        break;
                    }
                }

            }
        } catch (Exception ex) {
            Logger.e("getPresentationSuccess error:" + ex);
            Logger.e(Log.getStackTraceString(ex));
        }
    }

    /**
     * Sets the audio source, then chooses how to handle video. With no videos, the panel and its
     * toggle are hidden. With videos and isPermitLoadVideos set, the list is loaded and shown.
     * Otherwise a dialog asks the user: its first listener continues without video and its second
     * loads the list. In each case startSeekbarProgress runs only after that choice, so while the
     * dialog is open the seekbar has not started.
     */
    @Override
    public void getClassRoomSuccess(String audioUrl, int beforeAudioDuration, int lessonDuration, boolean isPermitLoadVideos, List<VideoModel> videoModelList, List<MarkModel> marks) {
        ToastUtils.showShort(R.string.playback_jupe_class_before);
        try {
            //播放器sdk初始化
            mPlayerViewVideo.setPlaySource(audioUrl);//设置url视频路径
            Logger.d("提示是否加载视频文件");
            if (videoModelList != null && videoModelList.size() > 0) {//加载视频
                if (!isPermitLoadVideos) {
                    getMaterialDialog("", "是否加载回放中的视频文件？\n\ntip:这可能需要更长的加载时间", "确定加载", "不加载", (dialog, which) -> {
                        videoViewContainer.setVisibility(View.GONE);
                        appVideoShow.setVisibility(View.GONE);
                        // A selected toggle means the video panel is hidden; onClick relies on
                        // this when it flips the state.
                        appVideoShow.setSelected(true);
                        mPlayerViewVideo.startSeekbarProgress(beforeAudioDuration, lessonDuration, marks);
                    }, (dialog, which) -> {
                        mPlayerViewVideo.setSourceList(videoModelList);//设置URL视频列表
                        mPlayerViewVideo.startSeekbarProgress(beforeAudioDuration, lessonDuration, marks);
                        videoViewContainer.setVisibility(View.VISIBLE);
                        appVideoShow.setVisibility(View.VISIBLE);
                        appVideoShow.setSelected(false);
                    });
                } else {
                    mPlayerViewVideo.setSourceList(videoModelList);//设置URL视频列表
                    mPlayerViewVideo.startSeekbarProgress(beforeAudioDuration, lessonDuration, marks);
                    videoViewContainer.setVisibility(View.VISIBLE);
                    appVideoShow.setVisibility(View.VISIBLE);
                    appVideoShow.setSelected(false);
                }
            } else {//无视频
                videoViewContainer.setVisibility(View.GONE);
                appVideoShow.setVisibility(View.GONE);
                appVideoShow.setSelected(true);
                mPlayerViewVideo.startSeekbarProgress(beforeAudioDuration, lessonDuration, marks);

            }
        } catch (Exception ex) {
            Logger.e("getClassRoomSuccess:" + ex.toString());
            ex.printStackTrace();
            // Failures are logged and also shown to the user in a snackbar; the activity stays
            // open.
            topSnackBar(ex.toString());
        }
    }

    @Override
    public void getClassRoomCursorList(List<CursorModel> cursorModels) {
        mCursors = cursorModels;
        // Keeps arrival order within each group; the forward scan in onUpdateCursor expects each
        // group to be in ascending timestamp order. For ids p1, p2, p1 the map becomes p1 → [c0,
        // c2] and p2 → [c1].
        for (CursorModel cursor : cursorModels) {
            String presentationId = cursor.getData().getPresentationId();
            List<CursorModel> positionCursors = mWhiteboardCursorMap.get(presentationId);
            if (positionCursors == null) {
                positionCursors = new ArrayList<>();
                mWhiteboardCursorMap.put(presentationId, positionCursors);
            }
            positionCursors.add(cursor);
        }

    }

    /**
     * When closeScreen is true the activity is closed through AppManager and the message is toasted.
     * Otherwise the screen stays and shows a snackbar.
     */
    @Override
    public void getDataFail(String msg, boolean closeScreen) {
        if (closeScreen) {
            AppManager.getAppManager().finishActivity();
            toastShow(msg);
        } else {
            topSnackBar(msg);
        }

    }

    /**
     * True when the last request to enter picture-in-picture succeeded; onStop pauses the player
     * only in that case. It is written only in onUserLeaveHint.
     */
    private boolean pipMode = false;

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // The user leaving through home or recents asks for a 4:3 picture-in-picture window; the
        // player controls are hidden whether or not the request succeeds.
        PictureInPictureParams pictureInPictureParams = new PictureInPictureParams.Builder()
                .setAspectRatio(new Rational(4, 3))
                .build();
        pipMode = enterPictureInPictureMode(pictureInPictureParams);
        mPlayerViewVideo.hideAll();

        Logger.d("画中画启动结果：" + pipMode);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // In picture-in-picture only the player area stays visible. On leaving it the right-hand
        // column is shown again, and if the activity is finishing at that moment the player is
        // also paused.
        if (isInPictureInPictureMode) {
            layoutRight.setVisibility(View.GONE);

        } else {
            if (isFinishing()) {
                layoutRight.setVisibility(View.VISIBLE);

                if (mPlayerViewVideo != null) {
                    mPlayerViewVideo.onPause();
                }
            } else {
                layoutRight.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("PlaybackActivity onResume");
        // mPlayerViewVideo is null after onDestroy, hence the check.
        if (mPlayerViewVideo != null) {
            mPlayerViewVideo.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stop after picture-in-picture was entered pauses playback; in other cases onStop does
        // not touch the player.
        if (pipMode && mPlayerViewVideo != null) {
            mPlayerViewVideo.onPause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and clears the field so the null-checked callbacks above skip it
        // afterwards.
        if (mPlayerViewVideo != null) {
            mPlayerViewVideo.onDestroy();
            mPlayerViewVideo = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super.onKeyDown; it opens the exit confirmation from onPlayerBack
        // instead.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onPlayerBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Position in the current page's cursor list where the next scan starts.
     */
    int lastCursorIndex = 0;
    /**
     * 白板光标进度同步
     *
     * @param presentationIndex 课件下标
     * @param millSecond        当前播放进度
     */
    @Override
    public void onUpdateCursor(int presentationIndex, long millSecond) {
        // A negative index means there is no page to draw on.
        if (presentationIndex < 0)
            return;

        // Any jump of more than 1 ms from the previous call restarts the scan from the first
        // cursor. For example, going from 2000 to 2500 gives a difference of 500, so the index is
        // reset to 0.
        if (Math.abs(millSecond - mMillSecond) > 1) {
            lastCursorIndex = 0;
        }

        mMillSecond = millSecond;

        // presentationIndex refers to the list from getPresentationSuccess, so that method must
        // have run first.
        String presentationId = mPresentationsBeanList.get(presentationIndex).getPresentationId();
        List<CursorModel> cursors = mWhiteboardCursorMap.get(presentationId);

        if (cursors == null || cursors.isEmpty())
            return;

        long startTime = mvpPresenter.getRecordStartTime();
        int size = cursors.size();
        // Applies, in order, every cursor whose offset from the record start is at most millSecond,
        // and stops at the first later one. With start 1000, timestamps 1500, 2500 and 4000, and
        // millSecond 2000, the offsets are 500, 1500 and 3000. The first two are applied and
        // lastCursorIndex becomes 1, so that cursor is applied again on the next tick.
        for (int i = lastCursorIndex; i < size; i++) {
            CursorModel cursor = cursors.get(i);
            if (cursor.getTimestamp() - startTime <= millSecond) {
                lastCursorIndex = i;
                mViewPageAdapter.onCursorMove(cursor.getData().getCursorX().intValue(),
                        cursor.getData().getCursorY().intValue(),
                        cursor.getData().getDiameter(),
                        presentationIndex);
            } else {
                break;
            }
        }
    }

    /**
     * Playback position from the previous onUpdateCursor call, used to detect jumps.
     */
    long mMillSecond = 0;

    /**
     * Order: page and whiteboard, chat clear, message replacement, new message prepend, then
     * whiteboard redraw. A chat clear is done by passing an empty list to the same call that loads
     * messages.
     */
    @Override
    public synchronized void updateTime(int currPresentationIndex, List<WhiteboardModel> whiteboardList, List<Message> messageList, boolean whiteboardChanged, Message newMessage, boolean clearChat, long currentMillSecond) {
        // An index of -1 means the page stays as it is; any other index animates the pager to that
        // page and replaces that page's whiteboard list.
        if (currPresentationIndex != -1) {
            imageListViewPager.setCurrentItem(currPresentationIndex, true);
            mViewPageAdapter.updateWhiteboardList(whiteboardList, currPresentationIndex);
            mViewPageAdapter.notifyDataSetChanged();
        }

        if (clearChat) {
            messagesAdapter.addClear(new ArrayList<>(), true, true);
        }

        if (messageList != null && messageList.size() > 0) {
            // A non-empty list replaces the whole chat, while a null or empty one leaves it
            // unchanged; that is why clearing needs its own flag.
            messagesAdapter.addClear(messageList, true, true);
        }

        if (newMessage != null) {
            messagesAdapter.addToStart(newMessage, true);
        }

        if (whiteboardChanged) {
            // When the page index is set and whiteboardChanged is true, the same list is applied a
            // second time with the same arguments.
            mViewPageAdapter.updateWhiteboardList(whiteboardList, currPresentationIndex);
            mViewPageAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public String returnToolBarTitle() {
        return null;
    }

    @Override
    public void onPlayerBack() {
        // Only the listener passed here finishes the activity; the other button gets null.
        getMaterialDialog("", "确定要退出？", "", "是的，确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }, null);
    }

    @OnClick(R2.id.app_video_show)
    public void onClick(View view) {
        // Flips between hidden (selected, disabled icon) and shown (not selected, video icon);
        // getClassRoomSuccess sets the starting selected state.
        if (view.getId() == R.id.app_video_show) {
            if (!appVideoShow.isSelected()) {
                appVideoShow.setSelected(true);
                videoViewContainer.setVisibility(View.GONE);
                appVideoShow.setImageResource(R.mipmap.ic_playback_viedio_disable);
            } else {
                appVideoShow.setSelected(false);
                videoViewContainer.setVisibility(View.VISIBLE);
                appVideoShow.setImageResource(R.mipmap.ic_playback_video);
            }
        }
    }
}
