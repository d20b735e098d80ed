/*
 * Runs the live classroom screen on top of RoomPresender. User actions call the presenter's
 * webSocket and send methods, and the presenter answers through the IRoomView callbacks, which
 * update the screen. The page list, the kept whiteboard shapes, the redo stacks, the participants,
 * the pending chat images and the marks live in fields shared by these callbacks. The pages are
 * drawn by the CoursewareViewPagerAdapter that showCourseware rebuilds. onCreate must wire the
 * views and the chat adapter before initRoomData starts the session, and logout sends its message
 * at most once per screen.
 */
package com.ralvario.moduleroom;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.allen.library.SuperTextView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.tabs.TabLayout;
import com.ralvario.modulebase.ui.base.MvpBaseActivity;
import com.ralvario.modulebase.ui.widget.NetworkIcon;
import com.ralvario.modulebase.ui.widget.OViewPager;
import com.ralvario.modulechat.messages.MessageHolders;
import com.ralvario.modulechat.messages.MessageInput;
import com.ralvario.modulechat.messages.MessagesList;
import com.ralvario.modulechat.messages.MessagesListAdapter;
import com.ralvario.moduleroom.bean.Message;
import com.ralvario.moduleroom.mvp.m.SocketResponseModel;
import com.ralvario.moduleroom.mvp.m.TeacherModel;
import com.ralvario.moduleroom.mvp.m.UserListModel;
import com.ralvario.moduleroom.mvp.p.RoomPresender;
import com.ralvario.moduleroom.mvp.v.IRoomView;
import com.ralvario.moduleroom.ui.adapter.CoursewareViewPagerAdapter;
import com.ralvario.moduleroom.widgets.DragLinearLayout;
import com.ralvario.moduleroom.widgets.DrawTools;
import com.ralvario.moduleroom.widgets.PopMenus;
import com.ralvario.moduleroom.widgets.UserVideoListDialog;
import com.ralvario.moduleroom.widgets.viewpage.HackyViewPager;
import com.ralvario.moduleuser.view.UserBottomView;
import com.ralvario.moduleuser.view.UserTopView;
import com.ralvario.moduleuser.widgets.UserListDialog;
import com.ralvario.whiteboard.bean.StrokeRecord;
import com.ralvario.whiteboard.model.WhiteboardModel;
import com.ralvario.whiteboard.view.SketchView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The live classroom (route room/room_main): slides with the whiteboard, chat and marks, teacher
 * card and likes, participants, camera/microphone states and page turns, all over RoomPresender's
 * socket. No video or voice engine is run: the video panes carry the names and camera states that
 * the socket reports.
 */
public class MainActivity extends MvpBaseActivity<RoomPresender> implements IRoomView,
        UserTopView.UserTopOnClickListener, UserBottomView.UserBottomOnClickListener, DrawTools.ToolOnClickListener,
        DragLinearLayout.IDragLinearLayoutListener, PopMenus.IPopMenusListener, UserVideoListDialog.IOnItemListener,
        CoursewareViewPagerAdapter.ItemListener, SketchView.DrawWhiteBoardCallback {

    /**
     * Request code for the image picker, checked again in onActivityResult.
     */
    private static final int REQUEST_PICTURE = 1;
    /**
     * Bit masks tested against the permission value of a limits-change event.
     */
    private static final int PERMISSION_WHITEBOARD = 0x10;
    private static final int PERMISSION_VIDEO = 0x40;

    ImageView imageMute;
    DragLinearLayout layoutMute;
    TextView txtPageNumber;
    OViewPager imageListViewPager;
    MessagesList messagesList;
    MessageInput messageInput;
    UserBottomView userBottomView;
    UserTopView userTopView;
    LinearLayout layoutRight;
    ImageView imageUserAvatar;
    TextView userName;
    TextView userInfo;
    RelativeLayout layoutTeacherInfo;
    FrameLayout localVideoViewContainer;
    FrameLayout remoteVideoViewContainer;
    FrameLayout remoteVideoViewContainerFullScreen;
    ImageView imgMinFullScreen;
    ProgressBar audioProgressBar;
    TextView remoteVideoName;
    TextView localVideoName;
    SuperTextView stvSayMode;
    TextView txtVideoCount;
    ConstraintLayout remoteVideoLayout;
    ConstraintLayout localVideoLayout;
    HackyViewPager imageViewPager;
    TabLayout tabChatMark;
    LinearLayout linearMark;
    LinearLayout linearChat;
    LinearLayout linearChatInput;
    RecyclerView recyclerMarkList;
    TextView txtLikeCount;
    ImageView imageLike;
    DrawTools roomDrawTools;
    ImageView imgNextPage;
    ImageView imgPrePage;
    NetworkIcon networkIconUp;
    NetworkIcon networkIconDownload;

    /**
     * The user's own id; it is compared as text with ids from the socket, for example 42 against
     * "42".
     */
    public int mUserId;
    private String mFullName, mRoomId, mToken, mTeacherId, mTeacherName, mRemoteUserId;
    private boolean mLoggedOut;
    private MessagesListAdapter<Message> messagesAdapter;
    private CoursewareViewPagerAdapter mAdapter;
    private PopMenus mPopMenus;
    private final MarkAdapter mMarkAdapter = new MarkAdapter();
    /**
     * Pages of the shared courseware. A page's index here is its pager position, and mWhiteboards
     * is kept aligned with this list by index.
     */
    private List<SocketResponseModel.DataBean.PresentationsBean> mPresentations = new ArrayList<>();
    private List<WhiteboardModel> mWhiteboards = new ArrayList<>();
    /** Shapes taken off a board by undo, per whiteboard id, for redo. */
    private final Map<String, List<WhiteboardModel.ShapeListBean>> mUndone = new HashMap<>();
    private final List<UserListModel.UserListBean> mUsers = new ArrayList<>();
    /** Own pictures shown while they upload, replaced in order by the server's 386 echoes. */
    private final List<Message> mPendingImages = new ArrayList<>();
    /**
     * Marks in the order they arrive; they back MarkAdapter.
     */
    private final List<SocketResponseModel.DataBean> mMarks = new ArrayList<>();
    /**
     * Turns participants into JSON text or maps for UserTopView.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_activity_main);
        // Reads the launch extras; getInt yields 0 when userId is absent.
        Bundle extras = getIntent().getExtras();
        mUserId = extras.getInt("userId");
        mFullName = extras.getString("fullName");
        mRoomId = extras.getString("roomId");
        mToken = extras.getString("token");
        mTeacherId = extras.getString("teacherId");
        mTeacherName = extras.getString("teacherName");
        // The remote pane starts on the teacher until onItemClick picks another participant.
        mRemoteUserId = mTeacherId;
        // role, avatarURL, appId, channelKey, roomType and beginTime would go to a video engine;
        // none is run here.

        userName.setText(mTeacherName);
        remoteVideoName.setText(mTeacherName);
        localVideoName.setText(mFullName);
        stvSayMode.setCenterString(getString(R.string.room_press_say));
        userTopView.setUserTopOnClickListener(this, this);
        userBottomView.setUserBottomOnClickListener(this, this);
        roomDrawTools.setToolOnClickListener(this);
        layoutMute.setDragLinearListener(this);
        mPopMenus = new PopMenus(this);
        mPopMenus.setPopMenusListener(this);
        UserVideoListDialog.getInstance().setOnItemListener(this);

        // The chat adapter gets the user's own id as text, and chat images load through Picasso.
        messagesAdapter = new MessagesListAdapter<>(String.valueOf(mUserId), new MessageHolders(),
                (imageView, url) -> Picasso.get().load(url).into(imageView));
        messagesAdapter.setDateHeadersFormatter(date -> new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date));
        messagesList.setAdapter(messagesAdapter);
        // When the presenter throws while sending, the error is shown and the listener returns
        // false.
        messageInput.setInputListener(input -> {
            try {
                mvpPresenter.webSocketSendChatMessage(input.toString());
                return true;
            } catch (Exception e) {
                topSnackBar(e.toString());
                return false;
            }
        });
        messageInput.setAttachmentsListener(() -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE));

        tabChatMark.addTab(tabChatMark.newTab().setText(R.string.room_tab_chat));
        tabChatMark.addTab(tabChatMark.newTab().setText(R.string.room_tab_mark));
        tabChatMark.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the chat tab; any other position shows the marks and hides the
                // chat input.
                boolean chat = tab.getPosition() == 0;
                linearChat.setVisibility(chat ? View.VISIBLE : View.GONE);
                linearChatInput.setVisibility(chat ? View.VISIBLE : View.GONE);
                linearMark.setVisibility(chat ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        recyclerMarkList.setLayoutManager(new LinearLayoutManager(this));
        recyclerMarkList.setAdapter(mMarkAdapter);

        imageListViewPager.disableScroll(true);
        imageListViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each page has its own SketchView, so the stroke callback is moved to the newly
                // shown page and the page counter is refreshed.
                showPageNumber();
                bindSketchView();
            }
        });
        // Called last, so the adapters and listeners are in place before any presenter callback
        // arrives.
        mvpPresenter.initRoomData(String.valueOf(mUserId), mRoomId, mFullName, mToken, mTeacherId);
    }

    @Override
    protected RoomPresender createPresenter() {
        return new RoomPresender(this, this);
    }

    @Override
    public String returnToolBarTitle() {
        return getString(R.string.room_title);
    }

    @Override
    protected void onDestroy() {
        // Goes through logout, which sends nothing if the user has already logged out or been
        // removed.
        logout("normalLogout");
        UserVideoListDialog.getInstance().release(this);
        UserListDialog.getInstance().release(this);
        super.onDestroy();
    }

    private void logout(String reason) {
        // The flag lets the logout message go out only once, whether it comes from the back button
        // or from onDestroy; the kick and other-device events set it too, so nothing is sent after
        // them.
        if (!mLoggedOut) {
            mLoggedOut = true;
            try {
                mvpPresenter.webSocketUserLogout(reason);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.messagesList || id == R.id.layout_right) {
            hideKeyBoard();
        } else if (id == R.id.remote_video_layout || id == R.id.local_video_layout) {
            remoteVideoViewContainerFullScreen.setVisibility(View.VISIBLE);
            imgMinFullScreen.setVisibility(View.VISIBLE);
        } else if (id == R.id.remote_video_view_container_fullscreen || id == R.id.img_min_fullscreen) {
            remoteVideoViewContainerFullScreen.setVisibility(View.GONE);
            imgMinFullScreen.setVisibility(View.GONE);
        } else if (id == R.id.stv_say_mode) {
            mPopMenus.getPopWindow().showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } else if (id == R.id.txt_video_count) {
            UserVideoListDialog.getInstance().dialog(this, mUsers);
        } else if (id == R.id.image_like) {
            try {
                mvpPresenter.webSocketZan(mTeacherId, mTeacherName);
            } catch (Exception e) {
                topSnackBar(e.toString());
            }
        } else if (id == R.id.img_next_page) {
            turnPage(1);
        } else if (id == R.id.img_pre_page) {
            turnPage(-1);
        }
    }

    // ---- pages and whiteboard ----

    private void turnPage(int step) {
        // On page 0 with step -1 the position is -1, so nothing happens, and the same holds past
        // the last page. Otherwise the edit view is removed before the pager moves, and the new
        // page's id is then sent through the presenter.
        int position = imageListViewPager.getCurrentItem() + step;
        if (mAdapter == null || position < 0 || position >= mPresentations.size()) {
            return;
        }
        mAdapter.removeEditView();
        imageListViewPager.setCurrentItem(position);
        try {
            mvpPresenter.sendChangePresentation(mPresentations.get(position).getPresentationId());
        } catch (Exception e) {
            topSnackBar(e.toString());
        }
    }

    private void showPageNumber() {
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        // Shows the one-based position over the page count: current item 2 of 5 pages gives "3/5".
        // With no adapter the count is 0.
        txtPageNumber.setText((imageListViewPager.getCurrentItem() + 1) + "/" + count);
    }

    /**
     * Linear search by id that returns -1 when the id is absent; callers either clamp that to page
     * 0 or ignore the event.
     */
    private int indexOf(String presentationId) {
        for (int i = 0; i < mPresentations.size(); i++) {
            if (mPresentations.get(i).getPresentationId().equals(presentationId)) {
                return i;
            }
        }
        return -1;
    }

    /** The page shown's SketchView, with this screen as its stroke callback. */
    private SketchView bindSketchView() {
        SketchView sketchView = mAdapter == null ? null : mAdapter.getSketchView();
        if (sketchView != null) {
            sketchView.setDrawWhiteBoardCallback(this);
        }
        return sketchView;
    }

    /**
     * Builds a new adapter from the current page and board lists, so every page is redrawn; an
     * unknown id opens page 0.
     */
    private void showCourseware(String presentationId) {
        mAdapter = new CoursewareViewPagerAdapter(mPresentations, mWhiteboards);
        mAdapter.setItemListener(this);
        imageListViewPager.setAdapter(mAdapter);
        imageListViewPager.setCurrentItem(Math.max(0, indexOf(presentationId)), false);
        showPageNumber();
    }

    /**
     * When no board has the id, a new WhiteboardModel is returned that is not added to
     * mWhiteboards, so changes made to it are not kept.
     */
    private WhiteboardModel board(String whiteboardId) {
        for (WhiteboardModel board : mWhiteboards) {
            if (board.getWhiteboardId().equals(whiteboardId)) {
                return board;
            }
        }
        return new WhiteboardModel();
    }

    /** 7 undo, 8 redo, 9 clear on the kept boards, then the pages are drawn again from them. */
    private void boardOperation(String whiteboardId, int type) {
        // Example: with shapes [a, b, c], undo leaves [a, b] and a redo stack of [c], and redo
        // then moves c back. Undo on an empty board, or redo with an empty stack, changes nothing,
        // and clear empties both lists. The redo stack for an id is created the first time that id
        // is used.
        List<WhiteboardModel.ShapeListBean> shapes = board(whiteboardId).getShapeList();
        List<WhiteboardModel.ShapeListBean> undone = mUndone.get(whiteboardId);
        if (undone == null) {
            mUndone.put(whiteboardId, undone = new ArrayList<>());
        }
        if (type == 7 && !shapes.isEmpty()) {
            undone.add(shapes.remove(shapes.size() - 1));
        } else if (type == 8 && !undone.isEmpty()) {
            shapes.add(undone.remove(undone.size() - 1));
        } else if (type == 9) {
            shapes.clear();
            undone.clear();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void toolOnClick(String tag, int color, boolean isSelect) {
        // Every tool acts on the shown page's SketchView and first rebinds its callback; with no
        // page shown, the click is ignored.
        SketchView sketchView = bindSketchView();
        if (sketchView == null) {
            return;
        }
        switch (tag) {
            case DrawTools.TOOL_CLOSE:
                roomDrawTools.closeTools(true);
                // Closing the tools sets the stroke type to 0 and turns drawing off.
                setDrawing(sketchView, 0, false);
                break;
            case DrawTools.TOOL_WAND:
                setDrawing(sketchView, 4, isSelect);
                break;
            case DrawTools.TOOL_PEN:
                setDrawing(sketchView, 2, isSelect);
                break;
            case DrawTools.TOOL_TEXT:
                setDrawing(sketchView, 10, isSelect);
                break;
            case DrawTools.TOOL_LINE:
                setDrawing(sketchView, 3, isSelect);
                break;
            case DrawTools.TOOL_RECT:
                setDrawing(sketchView, 5, isSelect);
                break;
            case DrawTools.TOOL_ERASER:
                // The eraser turns drawing on whatever isSelect says.
                setDrawing(sketchView, 1, true);
                break;
            case DrawTools.TOOL_PRO:
                sketchView.undo();
                break;
            case DrawTools.TOOL_NEXT:
                sketchView.redo();
                break;
            case DrawTools.TOOL_TRASH:
                sketchView.erase();
                break;
            case DrawTools.TOOL_COLOR:
                sketchView.setTouchStrokeColor(color);
                break;
            case DrawTools.TOOL_ZOOM_BIG:
                mAdapter.onZoom(1.25f);
                break;
            case DrawTools.TOOL_ZOOM_SMALL:
                mAdapter.onZoom(0.8f);
                break;
        }
    }

    private void setDrawing(SketchView sketchView, int strokeType, boolean on) {
        // Any open text editor is closed before the stroke type changes. Turning drawing on goes
        // through the adapter; turning it off acts on this SketchView.
        mAdapter.removeEditView();
        sketchView.setTouchStrokeType(strokeType);
        if (on) {
            mAdapter.setDrawWhiteBoardTouch();
        } else {
            sketchView.setIsDrawWhiteBoard(false);
        }
    }

    @Override
    public void onDraw(StrokeRecord stroke, LinkedHashMap<Object, Object> map) {
        // The stroke is sent for the page shown at the moment the stroke finishes.
        String presentationId = mAdapter.getPrimaryItemPresentationId();
        try {
            mvpPresenter.sendDraw(presentationId, stroke, map);
        } catch (Exception e) {
            topSnackBar(e.toString());
        }
        // Undo, redo and clear strokes are also applied to the kept board. The board id drops the
        // first two characters of the page id and adds the prefix "w_", so "p_12" gives "w_12". A
        // null page id skips this step.
        if (stroke.type >= 7 && stroke.type <= 9 && presentationId != null) {
            boardOperation("w_" + presentationId.substring(2), stroke.type);
        }
    }

    @Override
    public void itemOnClick() {
        if (userBottomView.getBottomVisibility() == View.VISIBLE) {
            userTopView.setOutAnim();
            userBottomView.setOutAnim();
        } else {
            userTopView.setInAnim();
            userBottomView.setInAnim();
        }
    }

    @Override
    public void getSocketCoursewareSuccess(SocketResponseModel model) {
        SocketResponseModel.DataBean data = (SocketResponseModel.DataBean) model.getData();
        // A null list becomes an empty one, so the pager shows no pages instead of failing.
        mPresentations = data.getPresentations() != null ? data.getPresentations() : new ArrayList<>();
        showCourseware(data.getPresentationShare());
    }

    @Override
    public void getSocketRemoveCoursewareSuccess(SocketResponseModel model) {
        int index = indexOf(((SocketResponseModel.DataBean) model.getData()).getPresentationId());
        if (index >= 0) {
            // The shown page's id is taken before the removal, clamped to the last index. If the
            // removed page was the one shown, indexOf misses it and showCourseware opens page 0.
            // The board at the same index is removed too, so both lists stay aligned.
            String current = mPresentations.get(Math.min(imageListViewPager.getCurrentItem(), mPresentations.size() - 1)).getPresentationId();
            mPresentations.remove(index);
            if (index < mWhiteboards.size()) {
                mWhiteboards.remove(index);
            }
            showCourseware(current);
        }
    }

    @Override
    public void getSocketOffsetPageSuccess(SocketResponseModel.DataBean data) {
        int index = indexOf(data.getPresentationId());
        // Page changes for unknown ids, or before any courseware is shown, are ignored.
        if (index >= 0 && mAdapter != null) {
            mAdapter.removeEditView();
            imageListViewPager.setCurrentItem(index);
        }
    }

    @Override
    public void getSocketWhiteBoardHistorySuccess(List<WhiteboardModel> whiteboards) {
        mWhiteboards = whiteboards;
        // The redo stacks are cleared because they hold shapes of the boards being replaced.
        mUndone.clear();
        if (mAdapter != null) {
            mAdapter.updateWhiteboardList(whiteboards);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void getSocketWhiteBoardSuccess(WhiteboardModel.ShapeListBean shape, boolean isOther) {
        // The shape is always stored on its board, but the pages are redrawn only for another
        // user's shape.
        board(shape.getWhiteboardId()).getShapeList().add(shape);
        if (isOther && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void undoSocketWhiteBoardSuccess(WhiteboardModel.ShapeListBean shape) {
        boardOperation(shape.getWhiteboardId(), 7);
    }

    @Override
    public void redoSocketWhiteBoardSuccess(WhiteboardModel.ShapeListBean shape) {
        boardOperation(shape.getWhiteboardId(), 8);
    }

    @Override
    public void cleanSocketWhiteBoardSuccess(WhiteboardModel.ShapeListBean shape) {
        boardOperation(shape.getWhiteboardId(), 9);
    }

    @Override
    public void eraserSocketWhiteBoardSuccess(WhiteboardModel.ShapeListBean shape) {
        List<WhiteboardModel.ShapeListBean> shapes = board(shape.getWhiteboardId()).getShapeList();
        // Walks backwards so that removing an entry does not skip the next one; every shape whose
        // id is listed in shapesId is removed.
        for (int i = shapes.size() - 1; i >= 0; i--) {
            if (shape.getShapesId() != null && shape.getShapesId().contains(shapes.get(i).getShapeId())) {
                shapes.remove(i);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void moveTextSocketWhiteBoardSuccess(WhiteboardModel.ShapeListBean shape) {
        List<WhiteboardModel.ShapeListBean> shapes = board(shape.getWhiteboardId()).getShapeList();
        // The first entry of shapes carries the moved text. It replaces each kept shape with the
        // same id in place, so the order is kept.
        WhiteboardModel.ShapeListBean moved = shape.getShapes().get(0);
        for (int i = 0; i < shapes.size(); i++) {
            if (shapes.get(i).getShapeId().equals(moved.getShapeId())) {
                shapes.set(i, moved);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void getSocketWhiteBoardMouseSuccess(WhiteboardModel.ShapeListBean shape) {
        if (mAdapter != null) {
            mAdapter.updateMouse(shape);
        }
    }

    // ---- chat ----

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The picked image is copied into a cache file named with the current millisecond time, so
        // repeated picks get distinct names.
        File file = new File(getCacheDir(), "chat_" + System.currentTimeMillis() + ".png");
        try (InputStream in = getContentResolver().openInputStream(data.getData()); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            topSnackBar(e.toString());
            // If the copy fails, the error is shown and nothing is sent.
            return;
        }
        // The image is shown in the chat first and then uploaded.
        mvpPresenter.sendLocalImageToChart(file.getPath());
        mvpPresenter.uploadChatImage(file.getPath());
    }

    @Override
    public void getSocketChatHistorySuccess(List<Message> messages, List<Object> messageUrls) {
        // Pending uploads are dropped because the whole chat list is replaced.
        mPendingImages.clear();
        messagesAdapter.addClear(messages, true, true);
    }

    @Override
    public void getSocketChatMessageSuccess(Message message, LinkedHashMap image) {
        messagesAdapter.addToStart(message, true);
        if (image != null && "".equals(image.get("mediumUrl"))) {
            mPendingImages.add(message);
        }
    }

    @Override
    public void getSocketMineChatMessageImageSuccess(Message message, LinkedHashMap image) {
        // Echoes of the user's own images replace pending pictures oldest first. With none
        // pending, or when update finds nothing to replace, the echo is added as a new message.
        if (mPendingImages.isEmpty() || !messagesAdapter.update(mPendingImages.remove(0), message)) {
            messagesAdapter.addToStart(message, true);
        }
    }

    // ---- teacher card and likes ----

    @Override
    public void getDataSuccess(TeacherModel model) {
        hideLoading();
        // A null model only hides the loading indicator. Otherwise only non-empty fields replace
        // what onCreate showed.
        if (model == null) {
            return;
        }
        if (!TextUtils.isEmpty(model.getNickName())) {
            userName.setText(model.getNickName());
        }
        if (!TextUtils.isEmpty(model.getAvatarUrl())) {
            Picasso.get().load(model.getAvatarUrl()).into(imageUserAvatar);
        }
        if (model.getTags() != null) {
            // Tags are joined by commas: ["math", "grade 3"] gives "math,grade 3".
            userInfo.setText(TextUtils.join(",", model.getTags()));
        }
    }

    @Override
    public void getDataFail(String msg) {
        hideLoading();
        topSnackBar(msg);
    }

    @Override
    public void getSocketLikedCountSuccess(SocketResponseModel model) {
        // The like count from the socket replaces the number on screen.
        txtLikeCount.setText(String.valueOf(((SocketResponseModel.DataBean) model.getData()).getLikedCount()));
    }

    @Override
    public void getSocketLikedSuccess(SocketResponseModel model) {
        SocketResponseModel.DataBean data = (SocketResponseModel.DataBean) model.getData();
        txtLikeCount.setText(String.valueOf(data.getLikedCount()));
        // A successful like also shows the server's message at the bottom; a failed one shows it
        // at the top.
        bottomSnackBar(data.getMessage());
    }

    @Override
    public void getSocketLikedFailed(SocketResponseModel model) {
        topSnackBar(((SocketResponseModel.DataBean) model.getData()).getMessage());
    }

    // ---- participants, camera, microphone ----

    @Override
    public void getSocketUserListSuccess(UserListModel model) {
        // The list is replaced whole, and a null list leaves it empty.
        mUsers.clear();
        if (model.getUserList() != null) {
            mUsers.addAll(model.getUserList());
        }
        try {
            // The whole list goes to the top bar as JSON text; a serialisation error is shown
            // instead.
            userTopView.setUserList(mapper.writeValueAsString(mUsers));
        } catch (Exception e) {
            topSnackBar(e.toString());
        }
        showVideoStates();
    }

    @Override
    public void getSocketLoginUserSuccess(UserListModel.UserListBean user) {
        // Removing the id first keeps a user who logs in again from being listed twice.
        removeUser(user.getUserId());
        mUsers.add(user);
        // Unlike the full list, a single new user is passed as a map.
        userTopView.addUserList(mapper.convertValue(user, HashMap.class));
        showVideoStates();
    }

    @Override
    public void getSocketNormalLogoutSuccess(String userId) {
        removeUser(userId);
        userTopView.updateUserList(userId, null, null);
        showVideoStates();
    }

    private void removeUser(String userId) {
        for (int i = mUsers.size() - 1; i >= 0; i--) {
            if (mUsers.get(i).getUserId().equals(userId)) {
                mUsers.remove(i);
            }
        }
    }

    @Override
    public void getSocketUserCameraMicSuccess(SocketResponseModel.DataBean data) {
        // Events with a name report a camera or microphone change: only "camera" changes isCamera,
        // and any value but "close" counts as on. Events without a name say who is speaking. The
        // user's own speaking is ignored, and for others the bar is set to 100 when alive is
        // "true" and to 0 otherwise.
        if (data.getName() != null) {
            userTopView.updateUserList(data.getOperatorId(), data.getName(), data.getValue());
            for (UserListModel.UserListBean user : mUsers) {
                if (user.getUserId().equals(data.getOperatorId()) && "camera".equals(data.getName())) {
                    user.setCamera(!"close".equals(data.getValue()));
                }
            }
            showVideoStates();
        } else if (data.getSpeakerUserId() != null && !data.getSpeakerUserId().equals(String.valueOf(mUserId))) {
            audioProgressBar.setProgress("true".equals(data.getAlive()) ? 100 : 0);
        }
    }

    /** Camera-on count, and the panes' colours: green with the camera on, grey with it off. */
    private void showVideoStates() {
        int count = 0;
        // Both panes are reset to dark grey first, so a pane whose user has turned the camera off
        // or left goes back to grey.
        localVideoViewContainer.setBackgroundColor(Color.DKGRAY);
        remoteVideoViewContainer.setBackgroundColor(Color.DKGRAY);
        // Example: the user and one other person have cameras on, and the remote pane shows a user
        // whose camera is off. The count is then 2, the local pane is green and the remote pane is
        // grey.
        for (UserListModel.UserListBean user : mUsers) {
            if (user.isCamera()) {
                count++;
                if (user.getUserId().equals(String.valueOf(mUserId))) {
                    localVideoViewContainer.setBackgroundColor(0xFF2E7D32);
                }
                if (user.getUserId().equals(mRemoteUserId)) {
                    remoteVideoViewContainer.setBackgroundColor(0xFF2E7D32);
                }
            }
        }
        txtVideoCount.setText(String.valueOf(count));
        UserVideoListDialog.getInstance().notifyUserList(mUsers);
    }

    @Override
    public void onItemClick(String userId, String userName) {
        // The chosen participant takes the remote pane, and its colour is recomputed at once.
        mRemoteUserId = userId;
        remoteVideoName.setText(userName);
        showVideoStates();
    }

    @Override
    public void getSocketChangeLimitsSuccess(SocketResponseModel model) {
        SocketResponseModel.DataBean data = (SocketResponseModel.DataBean) model.getData();
        // Limit changes for other users are ignored.
        if (!String.valueOf(mUserId).equals(data.getUserId())) {
            return;
        }
        // Each permission is one bit of the value: 0x50 has both the 0x10 and the 0x40 bit set.
        boolean whiteboard = (data.getPermission() & PERMISSION_WHITEBOARD) != 0;
        userBottomView.setEnableDrawTools(!whiteboard);
        userBottomView.setEnableCamera((data.getPermission() & PERMISSION_VIDEO) == 0);
        if (!whiteboard) {
            roomDrawTools.closeTools(true);
            SketchView sketchView = bindSketchView();
            if (sketchView != null) {
                sketchView.setIsDrawWhiteBoard(false);
            }
        }
    }

    @Override
    public void onControlVideo(Boolean isVideo) {
        sendCameraMicrophone("camera", isVideo);
    }

    private void sendCameraMicrophone(String name, boolean on) {
        try {
            // On is sent as "open" and off as "close", the same words that
            // getSocketUserCameraMicSuccess reads back.
            mvpPresenter.webSocketCameraMicrophone(name, on ? "open" : "close");
        } catch (Exception e) {
            topSnackBar(e.toString());
        }
    }

    @Override
    public void getSocketChangeAutoKeyDownSuccess(SocketResponseModel model) {
        // The server's flag picks the mode, and both paths also report the microphone state.
        if (((SocketResponseModel.DataBean) model.getData()).isAutoKeyDown()) {
            autoSay();
        } else {
            pressSay();
        }
    }

    @Override
    public void pressSay() {
        // Press mode shows the hold-to-talk button and reports the microphone closed; autoSay
        // hides the button and reports it open.
        layoutMute.setVisibility(View.VISIBLE);
        stvSayMode.setCenterString(getString(R.string.room_press_say));
        sendCameraMicrophone("microphone", false);
    }

    @Override
    public void autoSay() {
        layoutMute.setVisibility(View.GONE);
        stvSayMode.setCenterString(getString(R.string.room_auto_say));
        sendCameraMicrophone("microphone", true);
    }

    @Override
    public void popCancel() {
    }

    @Override
    public void onDown() {
        // Holding the button marks it selected and reports speaking; releasing it, whether as a
        // click or not, reverses both.
        imageMute.setSelected(true);
        sendSpeaking(true);
    }

    @Override
    public void onUp(boolean isClick) {
        imageMute.setSelected(false);
        sendSpeaking(false);
    }

    private void sendSpeaking(boolean alive) {
        try {
            mvpPresenter.webSocketSpeaking(alive);
        } catch (Exception e) {
            topSnackBar(e.toString());
        }
    }

    // ---- bars ----

    @Override
    public void onBackClick() {
        logout("normalLogout");
    }

    @Override
    public void onRefreshClick() {
        // Reconnects the socket through the presenter.
        mvpPresenter.initWebSocket();
    }

    @Override
    public void onMarkClick() {
        EditText input = new EditText(this);
        new AlertDialog.Builder(this).setTitle(R.string.room_mark_add).setView(input)
                .setPositiveButton(R.string.room_ok, (dialog, which) -> {
                    int position = imageListViewPager.getCurrentItem();
                    // The mark records the shown page's slide, or an empty string when the
                    // position is past the list, together with the current time in milliseconds.
                    String slide = position < mPresentations.size() ? mPresentations.get(position).getSlide() : "";
                    try {
                        mvpPresenter.webSocketSendMarkMessage(input.getText().toString(), slide, System.currentTimeMillis());
                    } catch (Exception e) {
                        topSnackBar(e.toString());
                    }
                })
                .setNegativeButton(R.string.room_cancel, null).show();
    }

    @Override
    public void onFullScreenClick() {
        // Shows or hides the right-hand panel.
        layoutRight.setVisibility(layoutRight.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBtnToolsClick() {
        // When the tools end up hidden, drawing on the shown page is turned off.
        boolean shown = roomDrawTools.setVisibleTools();
        SketchView sketchView = bindSketchView();
        if (!shown && sketchView != null) {
            sketchView.setIsDrawWhiteBoard(false);
        }
    }

    // ---- marks ----

    @Override
    public void getSocketMarkEvent(int type, SocketResponseModel.DataBean data) {
        // Type 167 replaces the whole list. Any other type first removes the marks with the
        // event's uuid, and type 168 then adds the event's mark at the end, so a 168 for a uuid
        // already listed replaces that mark instead of adding a second one.
        if (type == 167) {
            mMarks.clear();
            if (data.getMarks() != null) {
                mMarks.addAll(data.getMarks());
            }
        } else {
            for (int i = mMarks.size() - 1; i >= 0; i--) {
                if (mMarks.get(i).getUuid().equals(data.getUuid())) {
                    mMarks.remove(i);
                }
            }
            if (type == 168) {
                mMarks.add(data);
            }
        }
        mMarkAdapter.notifyDataSetChanged();
    }

    class MarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.room_mark_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Time is shown as HH:mm:ss, or empty when missing, and the slide image loads only
            // when a URL is present. The delete button only asks the presenter; the list itself
            // changes only in getSocketMarkEvent.
            SocketResponseModel.DataBean mark = mMarks.get(position);
            ((TextView) holder.itemView.findViewById(R.id.txt_mark_message)).setText(mark.getMarkMessage());
            ((TextView) holder.itemView.findViewById(R.id.txt_mark_time)).setText(mark.getMarkTimestamp() == null ? ""
                    : new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(mark.getMarkTimestamp()));
            ImageView slide = holder.itemView.findViewById(R.id.image_mark_slide);
            if (!TextUtils.isEmpty(mark.getPresentationUrl())) {
                Picasso.get().load(mark.getPresentationUrl()).into(slide);
            }
            holder.itemView.findViewById(R.id.txt_mark_delete).setOnClickListener(v -> {
                try {
                    mvpPresenter.webSocketDeleteMarkMessage(mark.getUuid());
                } catch (Exception e) {
                    topSnackBar(e.toString());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Backed directly by mMarks, so every change to that list must be followed by a notify
            // call, as getSocketMarkEvent does.
            return mMarks.size();
        }
    }

    // ---- connection and leaving ----

    @Override
    public void getSocketConnectingSuccess(boolean success) {
        // Only a lost connection is shown; a successful one changes nothing.
        if (!success) {
            topSnackBar(getString(R.string.room_disconnected));
        }
    }

    @Override
    public void getSocketKickedLogoutSuccess() {
        // Marking the user as logged out keeps onDestroy from sending a logout after the server
        // has already removed the user.
        mLoggedOut = true;
        toastShow(getString(R.string.room_kicked));
        finish();
    }

    @Override
    public void getSocketOtherDeviceLoginSuccess() {
        // Marked as logged out for the same reason as a kick, so onDestroy sends no logout.
        mLoggedOut = true;
        toastShow(getString(R.string.room_other_device));
        finish();
    }
}
