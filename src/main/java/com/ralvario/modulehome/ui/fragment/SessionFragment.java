/*
 * Shows a paged list of sessions for one school user and lets the user enter a session's room.
 * onCreate parses the school-user JSON from the arguments into a map. onCreateView reads the ids
 * and the role from that map, turns the role into a path segment and a session kind, and asks the
 * presenter for the first page. The presenter replies through getSessionDataSuccess, which
 * replaces or extends the list depending on mRefreshType. mRefreshType is set by the
 * pull-to-refresh and load-more listeners, and getDataFail undoes that state. A row's join button
 * asks the presenter for room info, and getJoinRoomSuccess packs the reply into a bundle and
 * routes to the room screen.
 */
package com.ralvario.modulehome.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ralvario.librouter.Router;
import com.ralvario.librouter.Rule;
import com.ralvario.modulebase.ui.base.MvpBaseFragment;
import com.ralvario.modulebase.ui.widget.ServiceDialog;
import com.ralvario.modulehome.R;
import com.ralvario.modulehome.R2;
import com.ralvario.modulehome.mvp.m.RoomModel;
import com.ralvario.modulehome.mvp.m.SchoolModel;
import com.ralvario.modulehome.mvp.m.SessionModel;
import com.ralvario.modulehome.mvp.m.TokenModel;
import com.ralvario.modulehome.mvp.p.ClassDataPresender;
import com.ralvario.modulehome.mvp.v.IClassDataView;
import com.ralvario.modulehome.mvp.v.ISchoolView;
import com.ralvario.modulehome.ui.adapter.HomeListAdapter;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 加入课堂的fragment
 */

public class SessionFragment extends MvpBaseFragment<ClassDataPresender> implements IClassDataView, ISchoolView {

    /**
     * Page size: each request asks for this many items, and load-more moves the offset by it,
     * giving offsets 0, 5, 10 and so on.
     */
    private static final int LIMITS = 5;
    /**
     * Map parsed from the school-user JSON; it stays null if parsing in onCreate fails, and
     * onCreateView then makes no request.
     */
    private HashMap mSchoolUserMap;
    private int mUserRoleId;    //用户在某学校学校所拥有的角色Id
    private int mUserId;    //用户Id
    private int mSchoolId;    //选中的学校Id
    private String mRole;//角色类型
    private String mRoomPwd;//房间密码
    /**
     * Item offset of the next request: refresh sets it to 0, load-more adds LIMITS, and a failed
     * load-more takes LIMITS back off.
     */
    private int mOffset = 0;//当前加载偏移数量

    /**
     * Either "all-sessions" or "sessions" depending on the role; it is sent with every list
     * request.
     */
    private String mSessions;
    @BindView(R2.id.recycler_view)
    XRecyclerView recyclerViewClassList;
    @BindView(R2.id.layout_no_data)
    LinearLayout layoutNoData;


    private HomeListAdapter mAdapter;
    private List<SessionModel> mSessionList;//当前加载的课程列表
    private int mRefreshType = 0;//0为默认不刷新，1为刷新，2为加载更多

    //   通过静态方法调用构造创建fragment,接收过来的值暂存到bundle，更新时避免数据遗失
    public static SessionFragment newInstance(String schoolUserJson) {
        SessionFragment fragment = new SessionFragment();
        Bundle args = new Bundle();
        args.putString("schoolUserJson", schoolUserJson);
        fragment.setArguments(args);
        return fragment;
    }

    //传递过来参数的更新
    public void update(String json) {
        // Only the map is replaced. The fields filled in onCreateView keep their old values, but
        // refresh and load-more read schoolId and userRoleId from the map again, so they use the
        // new values. If parsing throws, the previous map is kept.
        try {
            mSchoolUserMap = new ObjectMapper()
                    .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                    .readValue(json, HashMap.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // On an IOException the map stays null, and onCreateView returns the view without
            // loading anything.
            mSchoolUserMap = new ObjectMapper()
                    .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                    .readValue(getArguments().getString("schoolUserJson"), HashMap.class);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContext = getContext();
        // Without a map no request is made, and the list and adapter are never set up.
        if (mSchoolUserMap == null) {
            return mView;
        }
        // Values go through toString, so both JSON numbers and numeric strings parse; a missing
        // key throws NullPointerException and a non-numeric value throws NumberFormatException.
        mUserRoleId = Integer.parseInt(mSchoolUserMap.get("userRoleId").toString());
        mUserId = Integer.parseInt(mSchoolUserMap.get("userId").toString());
        mSchoolId = Integer.parseInt(mSchoolUserMap.get("schoolId").toString());
        mRole = mSchoolUserMap.get("role").toString();
        // Example: "TEACHER" becomes "teachers" with "all-sessions", "STUDENT" becomes "students"
        // with "all-sessions", and any other role becomes "users" with "sessions".
        if (mRole != null && mRole.equals("TEACHER")) {
            mRole = "teachers";
            mSessions = "all-sessions";//老师获取全部课程
        } else if (mRole != null && mRole.equals("STUDENT")) {
            mRole = "students";
            mSessions = "all-sessions";//学生获全部课程
        } else {
            mRole = "users";
            mSessions = "sessions";//其他获取当事课堂
        }
        // mRefreshType is still 0 here, so the reply takes the initial-load branch of
        // getSessionDataSuccess.
        mvpPresenter.getAllSessionsList(mSchoolId, mUserRoleId, mRole, mSessions, mOffset, LIMITS, true);
        return mView;
    }


    //初始化Recycler列表View
    private void initRecyclerViewData() {
        // Runs on the first load and again on every refresh, so each call builds a new adapter and
        // registers the listeners again.
        recyclerViewClassList.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewClassList.setPullRefreshEnabled(true);
        // Load-more is turned off for the "users" role.
        recyclerViewClassList.setLoadingMoreEnabled(!mRole.equals("users"));
        recyclerViewClassList.setRefreshProgressStyle(22);
        mAdapter = new HomeListAdapter
                (mSessionList, R.layout.home_fragment_home_item, "进入课堂");
        recyclerViewClassList.setAdapter(mAdapter);
        recyclerViewClassList.setRefreshProgressStyle(11);
        recyclerViewClassList.getDefaultFootView().setLoadingHint("正在加载...");
        recyclerViewClassList.getDefaultFootView().setNoMoreHint("已加载全部");
        //条目点击事件回调
        mAdapter.setOnItemClickListener(new HomeListAdapter.OnItemClickListener() {
            @Override
            public void ItemOnClick(int position) {
            }

            @Override
            public void ItemOnLongClick(int position) {
            }
        });
        //进入课堂按钮点击回调
        mAdapter.setOnClickListener(new HomeListAdapter.OnClickListener() {
            @Override
            public void btnJoinClassRoomClick(int position) {
                mSessionList.get(position).getRoomNo();
                // The room password is what the presenter's room lookup receives; the name and
                // avatar come from shared preferences and are empty strings when there are none.
                String roomPwd = mSessionList.get(position).getRoomPwd();
                String userName = mSharePre != null ? mSharePre.getString("nickName", "") : "";
                String avatarUrl = mSharePre != null ? mSharePre.getString("avatarUrl", "") : "";
                mvpPresenter.getRoomInfo(roomPwd, mUserId, userName, avatarUrl);
            }
        });
        recyclerViewClassList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The offset is reset before the delayed request so that it fetches the first
                // page, and type 1 makes the reply replace the list.
                mOffset = 0;
                mRefreshType = 1;
                //延迟1秒后重新请求课程列表
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mvpPresenter.getAllSessionsList(
                                Integer.parseInt(mSchoolUserMap.get("schoolId").toString()),
                                Integer.parseInt(mSchoolUserMap.get("userRoleId").toString()),
                                mRole, mSessions, mOffset, LIMITS, false);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                mRefreshType = 2;
                // The offset moves before the request: after the first page it goes from 0 to 5,
                // so the next request starts at item 5.
                mOffset += LIMITS;
                //延迟1秒后请求下一页课程
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mvpPresenter.getAllSessionsList(
                                Integer.parseInt(mSchoolUserMap.get("schoolId").toString()),
                                Integer.parseInt(mSchoolUserMap.get("userRoleId").toString()),
                                mRole, mSessions, mOffset, LIMITS, false);
                    }
                }, 1000);
            }
        });
    }


    @Override
    protected int getLayout() {
        return R.layout.home_viewpager_tab_item;
    }

    @Override
    protected ClassDataPresender createPresenter() {
        return new ClassDataPresender(this, getContext());
    }

    //获取到课程信息成功后 刷新listView
    @Override
    public void getSessionDataSuccess(List<SessionModel> sessionModelList) {
        // mRefreshType goes back to 0 once its result is in, so a later failure (a join, say) is
        // not taken for a failed refresh or load-more.
        if (mRefreshType == 1) {
            // Refresh replaces the list and rebuilds the adapter, then stops the pull spinner.
            mSessionList = sessionModelList;
            initRecyclerViewData();
            mAdapter.notifyDataSetChanged();
            if (recyclerViewClassList != null) {
                recyclerViewClassList.refreshComplete();
            }
        } else if (mRefreshType == 2) {
            mSessionList.addAll(sessionModelList);
            // An empty page marks the end of the list: setNoMore shows the "已加载全部" hint set in
            // initRecyclerViewData.
            if (sessionModelList != null && sessionModelList.size() > 0) {
                if (recyclerViewClassList != null) {
                    recyclerViewClassList.loadMoreComplete();
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                if (recyclerViewClassList != null) {
                    recyclerViewClassList.setNoMore(true);
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // Initial load from onCreateView, with mRefreshType still 0.
            mSessionList = sessionModelList;
            initRecyclerViewData();
            mAdapter.notifyDataSetChanged();
        }
        // Checked after every branch: the empty-state layout shows when the list is null or empty.
        if (mSessionList == null || mSessionList.size() < 1) {
            layoutNoData.setVisibility(View.VISIBLE);
        } else
            layoutNoData.setVisibility(View.GONE);
        mRefreshType = 0;
    }

    //加入房间按钮点击后跳转房间的回调
    @Override
    public void getJoinRoomSuccess(int userId, String userName, String avatarUrl,
                                   RoomModel roomModel, TokenModel tokenModel, String teacherId,
                                   String teacherName, Long beginTime) {
        Bundle bundle = new Bundle();
        // The user that joined (that of the room's school) as an int; the join_room route in
        // onClick sends userId as a String.
        bundle.putInt("userId", userId);
        bundle.putString("fullName", userName);
        // roomModel.getData() and tokenModel supply the room id, role, token, room type and
        // channel values for the room screen.
        bundle.putString("roomId", roomModel.getData().getRoomId());
        bundle.putString("role", roomModel.getData().getRoleCode());
        bundle.putString("avatarURL", avatarUrl);
        bundle.putString("channelKey", tokenModel.getChannelKey());
        bundle.putString("appId", tokenModel.getAppId());
        bundle.putString("token", roomModel.getData().getToken());
        bundle.putString("teacherId", teacherId);
        bundle.putString("teacherName", teacherName);
        bundle.putString("roomType", roomModel.getData().getRoomType());
        bundle.putLong("beginTime", beginTime);
        // Opens the room screen through the router rule ("room", "room_main"), with the bundle as
        // its extras.
        Router.create().buildRule(new Rule("room", "room_main")).withExtra(bundle).navigate(mContext);
    }

    @Override
    public void getDataFail(String msg) {
        // A failed refresh or load-more stops its spinner; a failed load-more gives back its
        // offset, so the next one asks for the same page again.
        if (mRefreshType == 1 && recyclerViewClassList != null) {
            recyclerViewClassList.refreshComplete();
        } else if (mRefreshType == 2) {
            mOffset -= LIMITS;
            if (recyclerViewClassList != null) {
                recyclerViewClassList.loadMoreComplete();
            }
        }
        mRefreshType = 0;
        // The error message is shown in a snackbar after the list state has been reset.
        topSnackBar(msg);
    }

    @OnClick({R2.id.txt_join_room, R2.id.txt_connect_teacher})
    public void onClick(View v) {
        if (v.getId() == R.id.txt_join_room) {
            // The join-room screen gets the user id as a String and the avatar under the key
            // "avatarUrl", while the room bundle uses "avatarURL".
            String userName = mSharePre != null ? mSharePre.getString("nickName", "") : "";
            String avatarUrl = mSharePre != null ? mSharePre.getString("avatarUrl", "") : "";
            Bundle bundle = new Bundle();
            bundle.putString("userId", String.valueOf(mUserId));
            bundle.putString("fullName", userName);
            bundle.putString("avatarUrl", avatarUrl);
            Router.create().buildRule(new Rule("setting", "join_room")).withExtra(bundle).navigate(mContext);
        } else if (v.getId() == R.id.txt_connect_teacher) {
            // The contact-teacher view opens the shared ServiceDialog instead of starting a
            // request.
            ServiceDialog.getInstance().dialog(mContext);
        }
    }

    /**
     * Required by the view interfaces; this fragment ignores school-change, school-list and
     * history results.
     */
    @Override
    public void getChangeSchoolDataSuccess(String userRoleId, String role, String nickName, String avatarUrl) {

    }

    @Override
    public void getDataSuccess(List<SchoolModel> list) {

    }

    @Override
    public void getHistoryDataSuccess(List<SessionModel> list) {

    }
}
