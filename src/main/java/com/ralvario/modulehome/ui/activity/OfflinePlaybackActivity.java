/*
 * Shows the current user's downloaded playback sessions, lets the user open one in the playback
 * screen or delete it, and keeps each row's download state current as download callbacks arrive.
 * onCreate reads the user id from shared preferences, loads that user's DownloadInfo rows and
 * clears the new-download flag. It then builds the list and drops rows whose folder under the
 * app's external files directory is gone. The adapter, the click handlers and the
 * ProgressBarListener callbacks all share the same mOfflineSessionList, so each change to it is
 * followed by notifyDataSetChanged, and initView switches between the list and the empty view.
 */
package com.ralvario.modulehome.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.FileUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ralvario.librouter.Router;
import com.ralvario.librouter.Rule;
import com.ralvario.modulebase.db.DownloadDao;
import com.ralvario.modulebase.db.DownloadInfo;
import com.ralvario.modulebase.db.DownloadingDao;
import com.ralvario.modulebase.db.ProgressBarListener;
import com.ralvario.modulebase.mvp.p.BasePresender;
import com.ralvario.modulebase.ui.base.MvpBaseActivity;
import com.ralvario.modulebase.ui.base.system.AppManager;
import com.ralvario.modulehome.R;
import com.ralvario.modulehome.R2;
import com.ralvario.modulehome.mvp.p.DownloadManager;
import com.ralvario.modulehome.ui.adapter.OfflineListAdapter;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OfflinePlaybackActivity extends MvpBaseActivity implements ProgressBarListener {

    @BindView(R2.id.offline_recycler_view)
    XRecyclerView offlineRecyclerView;
    @BindView(R2.id.toolbar_right)
    TextView toolbarRight;
    @BindView(R2.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R2.id.layout_no_data)
    LinearLayout layoutNoData;

    /**
     * Obtained with this activity passed twice. In this class it is used only to pause a room's
     * download when that room's playback is deleted.
     */
    public DownloadManager mManager;
    private OfflineListAdapter mAdapter;
    /**
     * The same list object is passed to every adapter built in initRecyclerViewData. Row positions
     * in the click handlers index into it.
     */
    private List<DownloadInfo> mOfflineSessionList;
    private Context mContext;
    private DownloadDao mDao;
    private DownloadingDao mDownloadingDao;//查询downloading数据库操作类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_offline_playback_activity);

        //获取实例对象
        mManager = DownloadManager.getInstance(this, this, null);
        mDao = new DownloadDao(this);
        mDownloadingDao = new DownloadingDao(this);
        // userId comes from the "react-native" preferences file and falls back to "0" when
        // missing, so the query and the flag reset below then run for user "0".
        SharedPreferences pre = this.getSharedPreferences("react-native", Context.MODE_PRIVATE);
        String userId = pre.getString("userId", "0");
        mOfflineSessionList = mDao.query(userId);

        //清空是否有新视频的标志
        deleteNewDownloadFlag(userId);

        mContext = this;
        // Order matters: the adapter must exist before checkOfflineVideo, which otherwise returns
        // without refreshing the list.
        initToolbar();
        initRecyclerViewData();
        initView();
        checkOfflineVideo();
    }

    private void deleteNewDownloadFlag(String userId) {
        if (mDao != null) {
            mDao.deleteNewDownload(userId);
        }
    }


    /**
     * Walks the rows with an explicit Iterator so rows can be removed during the loop. A row whose
     * folder <external files dir>/<roomId>/ no longer exists is deleted from the database and from
     * the list. An unfinished row gets its ready size reloaded from the downloading table for that
     * room and user.
     */
    private void checkOfflineVideo() {
        if (mOfflineSessionList != null) {
            Iterator<DownloadInfo> iterator = mOfflineSessionList.iterator();
            while (iterator.hasNext()) {
                DownloadInfo bean = iterator.next();
                if (!FileUtils.isFileExists(mContext.getExternalFilesDir(null) + File.separator + bean.getRoomId() + File.separator)) {
                    mDao.delete(bean);
                    iterator.remove();
                }
                if (!bean.isFinished()) {
                    bean.setDownloadReadySize(mDownloadingDao.queryRoomId(bean.getRoomId(),String.valueOf(bean.getUserId())));
                }
            }
            // The list is refreshed only when an adapter exists; onCreate builds one before
            // calling here.
            if (mAdapter == null) {
                return;
            }
            mAdapter.notifyDataSetChanged();
            initView();
        }
    }


    private void initToolbar() {
        if (toolbarTitle != null) {
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarTitle.setText(R.string.home_offline_title);
        }

        if (toolbarRight != null) {
            toolbarRight.setVisibility(View.GONE);
            toolbarRight.setText(R.string.home_delete_selected);
        }
    }

    @Override
    public String returnToolBarTitle() {
        return null;
    }

    @Override
    protected BasePresender createPresenter() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        initRecyclerViewData();
    }


    //RecyclerView的相关初始化
    private void initRecyclerViewData() {
        // Runs from both onCreate and onResume, so each resume replaces the adapter and its
        // listeners with new ones over the same list.
        offlineRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        offlineRecyclerView.setPullRefreshEnabled(false);
        offlineRecyclerView.setLoadingMoreEnabled(false);
        offlineRecyclerView.setRefreshProgressStyle(22);
        //设置adapter，和构造函数的参数
        mAdapter = new OfflineListAdapter(this, mOfflineSessionList, R.layout.home_offline_playback_item, "查看回放");
        offlineRecyclerView.setAdapter(mAdapter);

        //给adapter添加点击事件
        mAdapter.setOnItemClickListener(new OfflineListAdapter.OnItemClickListener() {
            @Override
            public void ItemOnClick(int position) {
                DownloadInfo playbackBean = mOfflineSessionList.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("roomNo", playbackBean.getRoomId());
                bundle.putString("courseName", playbackBean.getCourseName());
                bundle.putString("sessionName", playbackBean.getSessionName());
                bundle.putString("teacherId", playbackBean.getTeacherId());
                bundle.putString("teacherName", playbackBean.getTeacherName());
                bundle.putString("teacherAvatarUrl", playbackBean.getImageTeacher());
                bundle.putString("teacherTag", "");
                Router
                        .create()
                        .buildRule(new Rule("playback", "main"))
                        .withExtra(bundle)
                        .navigate(mContext);
            }

            @Override
            public void ItemOnLongClick(int position) {

            }
        });

        //添加删除的事件
        mAdapter.setOnClickListener((view, position) -> {
            // The room's folder must be deleted first; if FileUtils.delete returns false, only
            // initView runs. position is one past the list index here, so a tap reported as
            // position 1 acts on mOfflineSessionList.get(0).
            if (FileUtils.delete(mContext.getExternalFilesDir(null) + File.separator + mOfflineSessionList.get(position - 1).getRoomId() + File.separator)) {
                // Pauses the room's download through the shared DownloadManager, then announces
                // the deletion with a broadcast carrying roomNo.
                mManager.pause(mOfflineSessionList.get(position - 1).getRoomId());
                //发送删除回放的广播
                Intent intent = new Intent("com.ralvario.broadcast.delete_playback");
                intent.putExtra("roomNo", mOfflineSessionList.get(position - 1).getRoomId());
                mContext.sendBroadcast(intent);

                //删除下载数据库
                mDao.delete(mOfflineSessionList.get(position - 1));
                // Removes both the finished-download row and the in-progress row for this room id
                // and user id, so checkOfflineVideo no longer finds this room.
                mDownloadingDao.delete(mOfflineSessionList.get(position - 1).getRoomId(),String.valueOf(mOfflineSessionList.get(position - 1).getUserId()));
                //清空 watchRoomNo
                if (mSharePre.getString("watchRoomNo", "").equals(mOfflineSessionList.get(position - 1).getRoomId())) {
                    SharedPreferences.Editor editor = mSharePre.edit();
                    editor.putString("watchRoomNo", "");
                    editor.commit();
                }
                //从列表移除并刷新adapter
                mOfflineSessionList.remove(position - 1);
                mAdapter.closeMenu();
                mAdapter.notifyDataSetChanged();
            }
            initView();
        });
    }

    /**
     * Shows the empty view when the list is null or empty and the RecyclerView otherwise. It is
     * called after every change to the list.
     */
    private void initView(){
        if(mOfflineSessionList != null && mOfflineSessionList.size()>0){
            layoutNoData.setVisibility(View.GONE);
            offlineRecyclerView.setVisibility(View.VISIBLE);
        }else{
            layoutNoData.setVisibility(View.VISIBLE);
            offlineRecyclerView.setVisibility(View.GONE);
        }
    }

    @OnClick({R2.id.toolbar_right, R2.id.toolbar_layout_left})
    public void onClick(View view) {
        if (view.getId() == R.id.toolbar_right) {

        } else if (view.getId() == R.id.toolbar_layout_left) {
            AppManager.getAppManager().finishActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is set to null after destroy, and both steps are skipped when it is already
        // null.
        if (offlineRecyclerView != null) {
            offlineRecyclerView.destroy();
            offlineRecyclerView = null;
        }
    }

    @Override
    public void onSuccess(String roomId) {
        // Marks only the first row whose roomId matches as finished.
        if (mOfflineSessionList != null && !mOfflineSessionList.isEmpty()) {
            for (DownloadInfo bean : mOfflineSessionList) {
                if (bean.getRoomId().equals(roomId)) {
                    bean.setFinished(true);
                    break;
                }
            }

            // The refresh is posted with runOnUiThread so it runs on the main thread whatever
            // thread reports the callback. Nothing is posted when the list is null or empty.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onStart(String roomId) {

    }

    @Override
    public void onDownloadProgress(Map<String, Map<String, String>> downloadProgress) {
        // downloadProgress maps a room id to string fields, and only the fields present are parsed
        // and copied. For example, {"r1": {"processSize": "512"}} sets downloadProgress to 512 on
        // the r1 row and leaves its other sizes unchanged. Room ids not in the list are ignored,
        // and a non-numeric value makes parseInt or parseLong throw NumberFormatException.
        if (mOfflineSessionList != null && !mOfflineSessionList.isEmpty()) {
            for (String roomId : downloadProgress.keySet()) {
                for (DownloadInfo bean : mOfflineSessionList) {
                    if (bean.getRoomId().equals(roomId)) {
                        if(downloadProgress.get(roomId).get("downloadReadySize") != null){
                            bean.setDownloadReadySize(Integer.parseInt(downloadProgress.get(roomId).get("downloadReadySize")));
                        }
                        if(downloadProgress.get(roomId).get("processSize") != null){
                            bean.setDownloadProgress(Long.parseLong(downloadProgress.get(roomId).get("processSize")));
                        }
                        if(downloadProgress.get(roomId).get("downloadSize") != null){
                            bean.setDownloadSize(Integer.parseInt(downloadProgress.get(roomId).get("downloadSize")));
                        }
                        break;
                    }
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onFail(String roomId) {

    }

    @Override
    public void onPause(String roomId) {
        if (mOfflineSessionList != null && !mOfflineSessionList.isEmpty()) {
            for (DownloadInfo bean : mOfflineSessionList) {
                if (bean.getRoomId().equals(roomId)) {
                    // The progress of a paused room is cleared to null, not to zero.
                    bean.setDownloadProgress(null);
                    break;
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
