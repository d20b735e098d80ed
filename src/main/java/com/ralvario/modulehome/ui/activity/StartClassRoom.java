/*
 * Helper with no UI of its own that starts classroom entry and playback downloads for callers that
 * hold only a Context. joinClassRoom sends a room string containing both "#*#" and "-" straight to
 * the playback screen. Any other string shows a progress dialog and asks ClassDataPresender for
 * room info, after which getJoinRoomSuccess routes to the live room and hides the dialog. The
 * startDownloadPlayback overloads build a DownloadInfo for a session: one hands it to the
 * presenter along with a ProgressBarListener, and the other keeps an IDownloadProgress that
 * updateDownloadProgress feeds with formatted ratios.
 */
package com.ralvario.modulehome.ui.activity;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.ralvario.librouter.Router;
import com.ralvario.librouter.Rule;
import com.ralvario.modulebase.db.DownloadDao;
import com.ralvario.modulebase.db.DownloadInfo;
import com.ralvario.modulebase.db.ProgressBarListener;
import com.ralvario.modulehome.mvp.m.RoomModel;
import com.ralvario.modulehome.mvp.m.SchoolModel;
import com.ralvario.modulehome.mvp.m.SessionModel;
import com.ralvario.modulehome.mvp.m.TokenModel;
import com.ralvario.modulehome.mvp.p.ClassDataPresender;
import com.ralvario.modulehome.mvp.v.IClassDataView;
import com.ralvario.modulehome.mvp.v.ISchoolView;

import java.text.DecimalFormat;
import java.util.List;

public class StartClassRoom implements IClassDataView, ISchoolView {

    private Context mContext;
    private int mUserId;
    private String mNickName;
    private String mAvatarUrl;
    private ClassDataPresender mvpPresenter;

    private ProgressDialog progressDialog;
    private String mRoomPwd;
    private ClipboardManager cm;
    private ClipData mClipData;

    /**
     * Always two decimal places, so a ratio of 0.5 becomes "0.50".
     */
    private DecimalFormat df = new DecimalFormat("0.00");//格式化小数,不足的补0

    /**
     * Set by the IDownloadProgress overload of startDownloadPlayback; while it is null,
     * updateDownloadProgress reports nothing.
     */
    private IDownloadProgress mConsumer;

    private DownloadDao downloadDao;

    /**
     * Every field set here is overwritten on each call, so one instance follows only the latest
     * join.
     */
    public void joinClassRoom(int userId, String nickName, String avatarURL, String roomNo, Context context) {
        // A new presenter is created on every call, with this object as its view.
        mvpPresenter = new ClassDataPresender(this, context);
        mUserId = userId;
        mNickName = nickName;
        mAvatarUrl = avatarURL;
        mRoomPwd = roomNo;
        mContext = context;

        // Both markers must be present. "#*#12-34" opens playback for room "12-34" after "#*#" is
        // removed and the result trimmed, while "#*#1234" has no dash and goes to getRoomInfo
        // unchanged.
        if (mRoomPwd.contains("#*#") && mRoomPwd.contains("-")) {
            try {

                Bundle bundle = new Bundle();
                bundle.putString("roomNo", mRoomPwd.replace("#*#", "").trim());
                bundle.putString("courseName", "Test");
                bundle.putString("sessionName", "Test");
                bundle.putString("teacherId", "0");
                bundle.putString("teacherName", "Test");
                bundle.putString("teacherAvatarUrl", "http://edu-logo.example/img/logo.jpg");
                bundle.putString("teacherTag", "");
                Router
                        .create()
                        .buildRule(new Rule("playback", "main"))
                        .withExtra(bundle)
                        .navigate(mContext);

            } catch (Error error) {
                // Only Error subclasses are caught here; an Exception thrown while routing
                // propagates to the caller.
                Logger.e("error：" + error.toString());
                Toast.makeText(mContext, "请输入正确的密码.", Toast.LENGTH_LONG).show();
            }
        } else {
            showLoading("获取房间信息...");
            Logger.d("获取房间信息");
            // The result arrives later in getJoinRoomSuccess or getDataFail. In this class
            // hideLoading is called only from getJoinRoomSuccess.
            mvpPresenter.getRoomInfo(mRoomPwd, mUserId, mNickName, mAvatarUrl);
        }
    }

    /**
     * Same flow as the overload above, except the presenter is built with fastApiIp and the log
     * line includes it.
     */
    public void joinClassRoom(int userId, String nickName, String avatarURL, String roomNo, Context context,String fastApiIp) {
        mvpPresenter = new ClassDataPresender(this, context,fastApiIp);
        mUserId = userId;
        mNickName = nickName;
        mAvatarUrl = avatarURL;
        mRoomPwd = roomNo;
        mContext = context;

        if (mRoomPwd.contains("#*#") && mRoomPwd.contains("-")) {
            try {

                Bundle bundle = new Bundle();
                bundle.putString("roomNo", mRoomPwd.replace("#*#", "").trim());
                bundle.putString("courseName", "Test");
                bundle.putString("sessionName", "Test");
                bundle.putString("teacherId", "0");
                bundle.putString("teacherName", "Test");
                bundle.putString("teacherAvatarUrl", "http://edu-logo.example/img/logo.jpg");
                bundle.putString("teacherTag", "");
                Router
                        .create()
                        .buildRule(new Rule("playback", "main"))
                        .withExtra(bundle)
                        .navigate(mContext);

            } catch (Error error) {
                Logger.e("error：" + error.toString());
                Toast.makeText(mContext, "请输入正确的密码", Toast.LENGTH_LONG).show();
            }
        } else {
            showLoading("获取房间信息...");
            Logger.d("获取房间信息 fastApiIp"+fastApiIp);
            mvpPresenter.getRoomInfo(mRoomPwd, mUserId, mNickName, mAvatarUrl);
        }
    }


    /**
     * 设置下载进度回调
     *
     *
     * @param userId
     * @param type
     * @param startTime
     * @param endTime
     * @param classTeacher
     * @param courseName
     * @param className
     * @param sessionName
     * @param teacherAvatarUrl
     * @param teacherId
     * @param teacherTag
     * @param roomNo
     * @param context
     * @param mConsumer
     */
    public void startDownloadPlayback(int userId,String type, Long startTime, Long endTime, String classTeacher, String courseName, String className, String sessionName, String teacherAvatarUrl, String teacherId, String teacherTag, String roomNo, Context context, IDownloadProgress mConsumer) {
        downloadDao = new DownloadDao(context);
        this.mUserId = userId;
        ClassDataPresender mPresender = new ClassDataPresender(this, context);

        DownloadInfo mSessionDataBean = new DownloadInfo();
        mSessionDataBean.setRoomId(roomNo);
        mSessionDataBean.setDownloadSize(0);
        mSessionDataBean.setType(type);
        mSessionDataBean.setStartTime(String.valueOf(startTime));
        mSessionDataBean.setEndTime(String.valueOf(endTime));
        mSessionDataBean.setTeacherName(classTeacher);
        mSessionDataBean.setTeacherId(teacherId);
        mSessionDataBean.setCourseName(courseName);
        mSessionDataBean.setClassName(className);
        mSessionDataBean.setSessionName(sessionName);
        mSessionDataBean.setImageTeacher(teacherAvatarUrl);
        mSessionDataBean.setWatchTime("0");
        mSessionDataBean.setTeacherTag(teacherTag);
        mSessionDataBean.setUserId(userId);

        // updateDownloadProgress reports ratios for any room to this consumer, and a later call
        // replaces it.
        this.mConsumer = mConsumer;
    }

    /**
     * 下载课程回放
     * @param userId
     * @param type
     * @param startTime
     * @param endTime
     * @param classTeacher
     * @param courseName
     * @param className
     * @param sessionName
     * @param teacherAvatarUrl
     * @param teacherId
     * @param teacherTag
     * @param roomNo
     * @param context
     * @param mListener
     */
    public void startDownloadPlayback(int userId,String type, Long startTime, Long endTime, String classTeacher, String courseName, String className, String sessionName, String teacherAvatarUrl, String teacherId, String teacherTag, String roomNo, Context context, ProgressBarListener mListener) {
        downloadDao = new DownloadDao(context);
        this.mUserId = userId;
        ClassDataPresender mPresender = new ClassDataPresender(this, context);

        // A new download starts with downloadSize 0 and watchTime "0". String.valueOf turns a null
        // startTime or endTime into the text "null".
        DownloadInfo mSessionDataBean = new DownloadInfo();
        mSessionDataBean.setRoomId(roomNo);
        mSessionDataBean.setDownloadSize(0);
        mSessionDataBean.setType(type);
        mSessionDataBean.setStartTime(String.valueOf(startTime));
        mSessionDataBean.setEndTime(String.valueOf(endTime));
        mSessionDataBean.setTeacherName(classTeacher);
        mSessionDataBean.setTeacherId(teacherId);
        mSessionDataBean.setCourseName(courseName);
        mSessionDataBean.setClassName(className);
        mSessionDataBean.setSessionName(sessionName);
        mSessionDataBean.setImageTeacher(teacherAvatarUrl);
        mSessionDataBean.setWatchTime("0");
        mSessionDataBean.setTeacherTag(teacherTag);
        mSessionDataBean.setUserId(userId);

        // The presenter receives this row to download, and the listener for its progress callbacks
        // is set right after.
        mPresender.downloadPlayback(mSessionDataBean);

        mPresender.setProgressListener(mListener);
    }

    @Override
    public void getSessionDataSuccess(List<SessionModel> sessionList) {

    }

    @Override
    public void getHistoryDataSuccess(List<SessionModel> historyList) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void getJoinRoomSuccess(int userId, String fullName, String avatarURL, RoomModel roomInfoModel, TokenModel tokenModel, String teacherId, String teacherName, Long startTime) {
        Logger.d("加入课堂成功, 进入房间");
        // Builds the extras the room screen reads. putLong unboxes startTime, so a null startTime
        // throws NullPointerException before navigation.
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        bundle.putString("fullName", fullName);
        // roomId, role, token and roomType come from the room info. channelKey and appId come from
        // tokenModel.
        bundle.putString("roomId", roomInfoModel.getData().getRoomId());
        bundle.putString("role", roomInfoModel.getData().getRoleCode());
        bundle.putString("avatarURL", avatarURL);
        bundle.putString("channelKey", tokenModel.getChannelKey());
        bundle.putString("appId", tokenModel.getAppId());
        bundle.putString("token", roomInfoModel.getData().getToken());
        bundle.putString("teacherId", teacherId);
        bundle.putString("teacherName", teacherName);
        bundle.putString("roomType", roomInfoModel.getData().getRoomType());
        bundle.putLong("beginTime", startTime);
        Logger.d("加入课堂成功, 进入房间 参数：" + bundle.toString());
        Router
                .create()
                .buildRule(new Rule("room", "room_main"))
                .withExtra(bundle)
                .navigate(mContext);

        // The dialog is hidden only after navigation has been requested.
        hideLoading();
    }

    @Override
    public void getDataSuccess(List<SchoolModel> schoolList) {

    }

    @Override
    public void getDataFail(String fail) {
        // A failure only shows a toast; the loading dialog from joinClassRoom stays open.
        Toast.makeText(mContext, fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getChangeSchoolDataSuccess(String userRoleId, String role, String nickName, String avatarUrl) {

    }

    @Override
    public void showLoading(String loadingText) {
        // A new dialog is made when none exists or the last one is no longer showing. A dialog
        // already on screen is reused, and only its message changes.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage(loadingText);
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // The dismissed dialog stays referenced, and the next showLoading replaces it because it
        // is no longer showing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void topSnackBar(String errorText) {
        Toast.makeText(mContext, errorText, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void bottomSnackBar(String errorText) {

    }

    /**
     * 下载进度的接口
     */
    public interface IDownloadProgress {
        /**
         * ratio is "1" when sizes match, otherwise a two-decimal fraction such as "0.25". roomId
         * names the session it belongs to.
         */
        public void accept(String ratio,String roomId);
    }

    /**
     * 下载进度 回调
     *
     * @param status
     * @param currentSize
     * @param downloadReadySize
     * @param totalSize
     * @param roomId
     */
    @Override
    public void updateDownloadProgress(int status, long currentSize, int downloadReadySize, long totalSize, String roomId) {
        // 状态为3时不回调进度
        if (status == 3) {
            return;
        }
        // 计算百分比 返回 0.00
        if (mConsumer != null) {
            // Equal sizes report exactly "1", which also covers 0 of 0. Otherwise 250 of 1000, for
            // example, gives 0.25, formatted as "0.25".
            if (currentSize == totalSize) {
                mConsumer.accept("1",roomId);
            } else {
                mConsumer.accept(df.format(((double) currentSize) / totalSize),roomId);
            }
        }
    }
}
