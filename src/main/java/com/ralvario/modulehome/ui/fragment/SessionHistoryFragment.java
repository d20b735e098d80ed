/*
 * Shows a paged list of a school user's past sessions and lets the user open a session's playback
 * or download it. onCreate parses the JSON argument into a map, and onCreateView takes the ids and
 * role from that map and asks the presenter for the first page of five. The presenter answers
 * through getHistoryDataSuccess or getDataFail. These build, replace or extend the list and
 * adapter according to mRefreshType, which the pull-to-refresh and load-more listeners set.
 * Download progress comes back through updateDownloadProgress, which changes rows only while
 * isUpdateAdapter is true, between onStart and onStop.
 */
package com.ralvario.modulehome.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ralvario.librouter.Router;
import com.ralvario.librouter.Rule;
import com.ralvario.modulebase.db.DownloadInfo;
import com.ralvario.modulebase.ui.base.MvpBaseFragment;
import com.ralvario.modulebase.ui.widget.ServiceDialog;
import com.ralvario.modulehome.R;
import com.ralvario.modulehome.R2;
import com.ralvario.modulehome.mvp.m.RoomModel;
import com.ralvario.modulehome.mvp.m.SessionModel;
import com.ralvario.modulehome.mvp.m.TokenModel;
import com.ralvario.modulehome.mvp.p.ClassDataPresender;
import com.ralvario.modulehome.mvp.v.IClassDataView;
import com.ralvario.modulehome.ui.adapter.HistoryListAdapter;
import com.ralvario.modulehome.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class SessionHistoryFragment extends MvpBaseFragment<ClassDataPresender> implements IClassDataView {

    @BindView(R2.id.recycler_view)
    XRecyclerView recyclerViewClassList;
    @BindView(R2.id.layout_no_data)
    LinearLayout layoutNoData;
    @BindView(R2.id.txt_no_class)
    TextView txtNoClass;
    @BindView(R2.id.txt_item_1)
    TextView txtItem1;
    @BindView(R2.id.layout_item_2)
    LinearLayout layoutItem2;
    @BindView(R2.id.layout_item_3)
    LinearLayout layoutItem3;
    private HistoryListAdapter mAdapter;
    private int mSchoolId;
    private String mRole;
    private String mSessions;
    private int mUserRoleId;
    /**
     * Start index of the next page request. It is 0 for the first page and after each refresh, and
     * each load-more raises it by LIMITS, so pages start at 0, 5, 10 and so on.
     */
    private int mOffset = 0;
    /**
     * Rows shown by the adapter. A first load or refresh replaces it, load-more appends to it, and
     * the click and download callbacks edit it in place, all indexing it by adapter position.
     */
    private List<SessionModel> mHistorySessionList;
    /**
     * Page size sent with every history request.
     */
    private static final int LIMITS = 5;
    /**
     * Decides how getHistoryDataSuccess merges the next result. The loading listener sets it
     * before its delayed request, and it goes back to DATA_TYPE_NORMAL once a refresh or load-more
     * result or failure arrives.
     */
    private int mRefreshType = DATA_TYPE_NORMAL;
    private static final int DATA_TYPE_NORMAL = 0;
    private static final int DATA_TYPE_REFRESH_DATA = 1;
    private static final int DATA_TYPE_LOAD_MORE_DATA = 2;
    /**
     * True only between onStart and onStop; while it is false, download progress callbacks change
     * nothing.
     */
    private boolean isUpdateAdapter;
    /**
     * Parsed school-user JSON. The code reads its "userRoleId", "schoolId" and "role" entries by
     * calling toString on each, and parses the two ids as integers, so all three must be present
     * and the ids must be integer text.
     */
    private HashMap mSchoolUserMap;

    public SessionHistoryFragment() {
    }

    /**
     * Stores the JSON under the key that onCreate reads back when the fragment is created.
     */
    public static SessionHistoryFragment newInstance(String schoolUserJson) {
        SessionHistoryFragment fragment = new SessionHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("schoolUserJson", schoolUserJson);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Replaces the map with a newly parsed one and sends no request. mRole and mSessions keep
     * their old values, but the refresh and load-more requests read the ids from the map when they
     * run, so they pick up the new ids. On IOException the previous map is kept.
     */
    public void update(String schoolUserJson) {
        try {
            mSchoolUserMap = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                    .readValue(schoolUserJson, HashMap.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On IOException the map stays null, and onCreateView then requests nothing.
        try {
            mSchoolUserMap = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                    .readValue(getArguments().getString("schoolUserJson"), HashMap.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContext = getContext();
        // With no parsed map the view is returned and no history is requested.
        if (mSchoolUserMap == null) {
            return mView;
        }
        mUserRoleId = Integer.parseInt(mSchoolUserMap.get("userRoleId").toString());
        mSchoolId = Integer.parseInt(mSchoolUserMap.get("schoolId").toString());
        // Role TEACHER maps to "teachers" and STUDENT to "students", both with "all-sessions". Any
        // other role maps to "users" with "sessions", and for that case initRecyclerViewData turns
        // load-more off.
        if (mSchoolUserMap.get("role").toString() != null && mSchoolUserMap.get("role").toString().equals("TEACHER")) {
            //老师
            mRole = "teachers";
            mSessions = "all-sessions";
        } else if (mSchoolUserMap.get("role").toString() != null && mSchoolUserMap.get("role").toString().equals("STUDENT")) {
            //学生
            mRole = "students";
            mSessions = "all-sessions";

        } else {
            mRole = "users";
            mSessions = "sessions";
        }
        // First page: offset 0, five rows. mRefreshType is still DATA_TYPE_NORMAL here, so the
        // result takes the last branch of getHistoryDataSuccess, which builds the adapter.
        mvpPresenter.getSessionHistoryList(mSchoolId, mRole, mUserRoleId, mSessions, mOffset, LIMITS, true);
        return mView;
    }

    /**
     * Init XRecyclerView UI and Data
     */
    private void initRecyclerViewData() {
        {
            recyclerViewClassList.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerViewClassList.setPullRefreshEnabled(true);
            recyclerViewClassList.setLoadingMoreEnabled(mRole.equals("users") ? false : true);
            recyclerViewClassList.setRefreshProgressStyle(22);
            mAdapter = new HistoryListAdapter(mContext, mHistorySessionList, R.layout.home_fragment_history_item, "查看回放");
            recyclerViewClassList.setAdapter(mAdapter);
            recyclerViewClassList.setRefreshProgressStyle(11);
            recyclerViewClassList.getDefaultFootView().setLoadingHint("正在加载...");
            recyclerViewClassList.getDefaultFootView().setNoMoreHint("已加载全部");

            mAdapter.setOnItemClickListener(new HistoryListAdapter.OnItemClickListener() {
                @Override
                public void ItemOnClick(int position) {
                }

                @Override
                public void ItemOnLongClick(int position) {
                }
            });
            mAdapter.setOnClickListener(new HistoryListAdapter.OnClickListener() {
                @Override
                public void btnJoinClassRoomClick(int position) {
                    //查看回放
                    if (mHistorySessionList != null && mHistorySessionList.size() > position && mHistorySessionList.get(position).getRecordingStatus().getValue() == 1) {
                        SessionModel sessionModel = mHistorySessionList.get(position);
                        Bundle bundle = new Bundle();
                        bundle.putString("roomNo", sessionModel.getRoomNo());
                        bundle.putString("courseName", sessionModel.getCourseName());
                        bundle.putString("sessionName", sessionModel.getSessionName());
                        bundle.putString("teacherId", sessionModel.getTeacherId());
                        bundle.putString("teacherName", sessionModel.getTeacherName());
                        bundle.putString("teacherAvatarUrl", sessionModel.getTeacherAvatar());
                        bundle.putString("teacherTag", "");
                        Router.create()
                                .buildRule(new Rule("playback", "main"))
                                .withExtra(bundle)
                                .navigate(mContext);
                    } else if (mHistorySessionList != null && mHistorySessionList.size() > position && mHistorySessionList.get(position).getRecordingStatus().getValue() == 2) {
                        topSnackBar("正在生成回放中...");
                    }
                }

                @Override
                public void onDownload(int position) {
                    // Marks the row as preparing and redraws it. It then copies the session's
                    // room, group name, times, teacher, course, class and session names into a new
                    // DownloadInfo, with zero downloaded size and watch time "0", and passes that
                    // to the presenter; progress later arrives through updateDownloadProgress.
                    String type = mHistorySessionList.get(position).getSessionGroup().getName();
                    Long startTime = mHistorySessionList.get(position).getStartTime();
                    Long endTime = mHistorySessionList.get(position).getEndTime();
                    String teacherName = mHistorySessionList.get(position).getTeacherName();
                    String courseName = mHistorySessionList.get(position).getCourseName();
                    String className = mHistorySessionList.get(position).getClassName();
                    String sessionName = mHistorySessionList.get(position).getSessionName();
                    String imageTeacher = mHistorySessionList.get(position).getTeacherAvatar();
                    String teacherId = mHistorySessionList.get(position).getTeacherId();
                    String roomNo = mHistorySessionList.get(position).getRoomNo();
                    mHistorySessionList.get(position).setDownloadSize("准备下载");
                    mAdapter.notifyDataSetChanged();
                    DownloadInfo downloadInfo = new DownloadInfo();
                    downloadInfo.setRoomId(roomNo);
                    downloadInfo.setDownloadSize(0);
                    downloadInfo.setType(type);
                    downloadInfo.setStartTime(String.valueOf(startTime));
                    downloadInfo.setEndTime(String.valueOf(endTime));
                    downloadInfo.setTeacherName(teacherName);
                    downloadInfo.setTeacherId(teacherId);
                    downloadInfo.setCourseName(courseName);
                    downloadInfo.setClassName(className);
                    downloadInfo.setSessionName(sessionName);
                    downloadInfo.setImageTeacher(imageTeacher);
                    downloadInfo.setWatchTime("0");
                    downloadInfo.setTeacherTag("");
                    mvpPresenter.downloadPlayback(downloadInfo);
                }
            });
            recyclerViewClassList.setLoadingListener(new XRecyclerView.LoadingListener() {

                @Override
                public void onRefresh() {
                    // A refresh always starts again from the first page.
                    mOffset = 0;
                    mRefreshType = DATA_TYPE_REFRESH_DATA;
                    // Both loading requests wait one second on a Handler before running. When they
                    // run, they read the ids from mSchoolUserMap rather than from mSchoolId and
                    // mUserRoleId.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // The last argument is false here, unlike the true passed by the first
                            // request in onCreateView.
                            mvpPresenter.getSessionHistoryList(Integer.parseInt(mSchoolUserMap.get("schoolId")
                                            .toString()), mRole,
                                    Integer.parseInt(mSchoolUserMap.get("userRoleId").toString()),
                                    mSessions, mOffset, LIMITS, false);
                        }
                    }, 1000);
                }

                @Override
                public void onLoadMore() {
                    mRefreshType = DATA_TYPE_LOAD_MORE_DATA;
                    // The offset moves forward before the request, for example from 0 to 5 for the
                    // second page. A failed request moves it back (getDataFail).
                    mOffset = mOffset + LIMITS;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            mvpPresenter.getSessionHistoryList(Integer.parseInt(mSchoolUserMap.get("schoolId").toString()),
                                    mRole,
                                    Integer.parseInt(mSchoolUserMap.get("userRoleId").toString()),
                                    mSessions, mOffset, LIMITS, false);
                        }
                    }, 1000);
                }
            });
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.home_viewpager_tab_item;
    }

    @Override
    protected ClassDataPresender createPresenter() {
        // The presenter gets this fragment as its view, so its results come back through the
        // IClassDataView methods below.
        return new ClassDataPresender(this, getContext());
    }

    @Override
    public void getJoinRoomSuccess(int userId, String fullName, String avatarURL, RoomModel roomModel, TokenModel tokenModel, String teacherId, String teacherName, Long beginTime) {
    }

    @Override
    public void getSessionDataSuccess(List<SessionModel> sessionList) {

    }

    @Override
    public void getHistoryDataSuccess(List<SessionModel> sessionList) {
        // Refresh result: the list is replaced and the adapter rebuilt before the spinner stops.
        if (mRefreshType == DATA_TYPE_REFRESH_DATA) {
            mHistorySessionList = sessionList;
            initRecyclerViewData();
            mAdapter.notifyDataSetChanged();
            if (recyclerViewClassList != null) {
                recyclerViewClassList.refreshComplete();
            }
            mRefreshType = DATA_TYPE_NORMAL;
        } else if (mRefreshType == DATA_TYPE_LOAD_MORE_DATA) {
            // Load-more result: the new page is appended. A non-empty page ends the loading
            // footer, and an empty one marks the footer as having no more. For example, after
            // three full pages of 15 rows, a fourth request at offset 15 that returns nothing sets
            // no-more.
            mHistorySessionList.addAll(sessionList);
            if (sessionList != null && sessionList.size() > 0) {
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
            mRefreshType = DATA_TYPE_NORMAL;
        } else {
            // First-load result: the list is taken as returned and the adapter is built.
            mHistorySessionList = sessionList;
            initRecyclerViewData();
            mAdapter.notifyDataSetChanged();
        }
        // With no rows, the empty layout shows a no-history message and its three hint items are
        // hidden; otherwise the empty layout is hidden.
        if (mHistorySessionList == null || mHistorySessionList.size() < 1) {
            layoutNoData.setVisibility(View.VISIBLE);
            txtNoClass.setText("暂无历史课程");
            txtItem1.setVisibility(View.GONE);
            layoutItem2.setVisibility(View.GONE);
            layoutItem3.setVisibility(View.GONE);

        } else {
            layoutNoData.setVisibility(View.GONE);
        }

    }

    @Override
    public void updateDownloadProgress(int status, long downloadedSize, int position, long totalSize, String m3u8Url) {
        // Status 1 clears the row text and 2 shows the bytes downloaded in a readable unit. Status
        // 3 shows the re-download label, and any other status shows a waiting label. Position -1
        // names no row, so no row text changes.
        if (isUpdateAdapter) {
            if (position != -1 && status == 1) {
                mHistorySessionList.get(position).setDownloadSize(null);
            } else if (position != -1 && status == 2) {
                mHistorySessionList.get(position).setDownloadSize(Utils.byte2FitMemorySize(downloadedSize));
            } else if (position != -1 && status == 3) {
                mHistorySessionList.get(position).setDownloadSize(getString(R.string.home_re_download));
            } else if (position != -1) {
                mHistorySessionList.get(position).setDownloadSize("等待下载");
            }
            // The row redraw is posted to the UI thread, and it is skipped once the list view has
            // been destroyed.
            getActivity().runOnUiThread(() -> {
                if (recyclerViewClassList != null) {
                    recyclerViewClassList.notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public void getDataFail(String msg) {
        // A failed refresh or load-more stops its spinner; a failed load-more gives back its
        // offset, so the next one asks for the same page again.
        if (mRefreshType == DATA_TYPE_REFRESH_DATA && recyclerViewClassList != null) {
            recyclerViewClassList.refreshComplete();
        } else if (mRefreshType == DATA_TYPE_LOAD_MORE_DATA) {
            mOffset -= LIMITS;
            if (recyclerViewClassList != null) {
                recyclerViewClassList.loadMoreComplete();
            }
        }
        mRefreshType = DATA_TYPE_NORMAL;
        topSnackBar(msg);
    }

    @Override
    public void onStart() {
        super.onStart();
        isUpdateAdapter = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter stays null until the first result arrives. After that, every row is redrawn on
        // resume, so the rows show any text set since they were last drawn.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        isUpdateAdapter = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroys the list view and nulls the field, which is why the result and progress
        // callbacks check recyclerViewClassList for null before using it.
        if (recyclerViewClassList != null) {
            recyclerViewClassList.destroy();
            recyclerViewClassList = null;
        }
    }

    /**
     * Both ids are bound here, but only the contact-teacher view has an action; a tap on the
     * join-room view does nothing.
     */
    @OnClick({R2.id.txt_join_room, R2.id.txt_connect_teacher})
    public void onClick(View view) {
        if (view.getId() == R.id.txt_connect_teacher) {
            //联系老师
            ServiceDialog.getInstance().dialog(mContext);
        }
    }
}
