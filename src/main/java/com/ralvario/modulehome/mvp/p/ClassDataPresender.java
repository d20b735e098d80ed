/*
 * Presents class-session lists, joins a live classroom and downloads a recorded class for offline
 * playback, reporting every outcome to an IClassDataView. Joining is a chain of requests:
 * getRoomInfo resolves the room, optionally swaps in a school-specific user through
 * SchoolPresender, then joinRoom, which starts getToken and getNetworkInfo; getNetworkInfo ends in
 * uploadDeviceInfo. Downloading is a second chain: downloadPlayback, downloadURL,
 * getEventPresentation, getEventAudio and getEventVideo each append entries to one shared URL list
 * before downloadFile hands it to DownloadManager. Each request is registered through
 * addSubscription on the base presenter. Shared state is the context, the preferences read in the
 * constructors and the progress listener passed to the download manager.
 */
package com.ralvario.modulehome.mvp.p;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.db.DownloadInfo;
import com.ralvario.modulebase.db.ProgressBarListener;
import com.ralvario.modulebase.db.bean.DownloadUrlBean;
import com.ralvario.modulebase.mvp.m.BaseModel;
import com.ralvario.modulebase.mvp.p.BasePresender;
import com.ralvario.modulebase.retrofit.ApiCallback;
import com.ralvario.modulebase.retrofit.ApiCallback2;
import com.ralvario.modulebase.ui.base.system.Constant;
import com.ralvario.modulebase.utils.Util;
import com.ralvario.modulehome.mvp.m.NetworkModel;
import com.ralvario.modulehome.mvp.m.RoomModel;
import com.ralvario.modulehome.mvp.m.SessionModel;
import com.ralvario.modulehome.mvp.m.TokenModel;
import com.ralvario.modulehome.mvp.v.IClassDataView;
import com.ralvario.modulehome.mvp.v.ISchoolView;
import com.ralvario.modulehome.retrofit.IClassDataApi;
import com.ralvario.modulehome.utils.Utils;
import com.ralvario.moduleplayback.mvp.m.AudioModel;
import com.ralvario.moduleplayback.mvp.m.PresentationModel;
import com.ralvario.moduleplayback.mvp.m.VideoModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.functions.Func1;

/**
 * 课程列表数据处理
 */
public class ClassDataPresender extends BasePresender<IClassDataView, IClassDataApi> {

    /**
     * Used for preferences, dialogs, the external files directory and, in downloadPlayback, a cast
     * to Activity, so it must be an Activity when the record-domain probe is enabled.
     */
    private Context mContext;

    /**
     * Rebuilt from scratch on every successful presentation response and holds the deduplicated
     * slides of the last room whose presentations were fetched.
     */
    private List<PresentationModel.DataBean.PresentationsBean> mPresentationsBeanList;

    /**
     * Only created when the view also implements ISchoolView; getRoomInfo treats a null value like
     * a missing room.
     */
    private SchoolPresender mSchoolPresender;

    /**
     * Holds the builder of the most recently shown dialog; each getMaterialDialog call replaces
     * it.
     */
    public AlertDialog.Builder materialDialog;

    /**
     * Passed to DownloadManager in downloadFile and told onStart when the video step succeeds, so
     * it should be set before downloadPlayback is called.
     */
    private ProgressBarListener progressListener;

    public ProgressBarListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressBarListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * The view must implement IClassDataView, or the cast throws ClassCastException; preferences
     * are read before the API stores are attached so later calls can use them.
     */
    public ClassDataPresender(Object view, Context context) {
        mContext = context;
        mSharePre = mContext.getSharedPreferences("react-native", Context.MODE_PRIVATE);
        IClassDataView tempView = (IClassDataView) view;
        attachViewApiMobile(tempView, IClassDataApi.class);
        attachViewClassRoom(tempView, IClassDataApi.class);
        attachViewRecordApi(tempView, IClassDataApi.class);
        attachViewDownloadApi(tempView, IClassDataApi.class);
        if (view instanceof ISchoolView) {
            mSchoolPresender = new SchoolPresender((ISchoolView) view, context);
        }
    }

    /**
     * Same setup as the other constructor, except that the mobile API and the school presenter are
     * pointed at the given url.
     */
    public ClassDataPresender(Object view, Context context, String url) {
        mContext = context;
        mSharePre = mContext.getSharedPreferences("react-native", Context.MODE_PRIVATE);
        IClassDataView tempView = (IClassDataView) view;
        attachViewApiMobile(tempView, IClassDataApi.class, url);
        attachViewClassRoom(tempView, IClassDataApi.class);
        attachViewRecordApi(tempView, IClassDataApi.class);
        attachViewDownloadApi(tempView, IClassDataApi.class);
        if (view instanceof ISchoolView) {
            mSchoolPresender = new SchoolPresender((ISchoolView) view, context, url);
        }
    }


    //获取课程列表信息
    public void getAllSessionsList(int schoolId, int userRoleId, String userRole, String sessions, int offset, int limits, boolean initLoading) {
        // The spinner is only shown and hidden when initLoading is true, so paging loads with
        // false update the list without it.
        if (initLoading) {
            mView.showLoading();
        }

        // This method takes userRoleId before userRole, but the API call receives them in the
        // opposite order, matching getSessionHistoryList's own parameter order.
        addSubscription(apiMobileStores.getAllSessionsList(schoolId, userRole, userRoleId, sessions, offset, limits),
                new ApiCallback<List<SessionModel>>() {

                    @Override
                    public void onSuccess(List<SessionModel> model) {
                        mView.getSessionDataSuccess(model);
                        if (initLoading) {
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        Logger.d("getAllSessionsList onFailure " + msg);
                        mView.getDataFail(msg);
                    }

                    @Override
                    public void onFinish() {
                        if (initLoading) {
                            mView.hideLoading();
                        }
                    }
                });
    }

    //获取历史课程列表信息
    public void getSessionHistoryList(int schoolId, String userRole, int userRoleId, String sessions, int offset, int limits, boolean initLoading) {
        // Same flow as getAllSessionsList, but success is delivered to getHistoryDataSuccess.
        if (initLoading) {
            mView.showLoading();
        }
        addSubscription(apiMobileStores.getSessionHistoryList(schoolId, userRole, userRoleId, sessions, offset, limits),
                new ApiCallback<List<SessionModel>>() {

                    @Override
                    public void onSuccess(List<SessionModel> model) {
                        if (initLoading) {
                            mView.hideLoading();
                        }
                        mView.getHistoryDataSuccess(model);
                    }

                    @Override
                    public void onFailure(String msg) {
                        Logger.d("getSessionHistoryList onFailure " + msg);
                        mView.getDataFail(msg);
                    }

                    @Override
                    public void onFinish() {
                        if (initLoading) {
                            mView.hideLoading();
                        }
                    }
                });
    }


    // 获取room信息
    public void getRoomInfo(String roomPwd, int userId, String fullName, String avatarURL) {
        // The spinner stays up across the whole join chain; it is hidden on failures here, in
        // joinRoom, or when getToken finishes, which is why onFinish below does nothing.
        mView.showLoading();
        String path = com.ralvario.modulebase.utils.Util.format(Constant.getUserRoomInfo(), null);
        addSubscription(apiMobileStores.getRoomInfo(path, roomPwd),
                new ApiCallback<BaseModel<RoomModel>>("获取房间信息") {
                    @Override
                    public void onSuccess(BaseModel<RoomModel> model) {
                        Logger.d("获取房间信息返回结果");
                        // Proceeds only when the return code is exactly SUCCESS; any other code
                        // shows the server's message.
                        if (model.getReturncode() != null && model.getReturncode().equals("SUCCESS")) {
                            // A null data or school id, or no school presenter because the view is
                            // not an ISchoolView, all end in the room-not-found snackbar.
                            if (model.getData() != null && model.getData().getSchoolId() != null && mSchoolPresender != null) {
                                mSchoolPresender.getSchoolUserInfoBySchoolIdUserId(model.getData().getSchoolId(), String.valueOf(userId), (schoolUserId, schoolFullName, schoolAvatarURL) -> {
                                    // All three school-specific values must be non-null to use
                                    // them; otherwise the caller's own user id, name and avatar
                                    // are used to join.
                                    if (schoolFullName != null && schoolAvatarURL != null && schoolUserId != null) {
                                        Logger.d("获取课堂语种对应的用户名id加入课堂");
                                        joinRoom(Integer.parseInt(schoolUserId), schoolFullName, model.getData().getRoom().getPassword(), model.getData().getRoom().getRoomNo(), schoolAvatarURL, model.getData().getTeacherId(), model.getData().getStartTime(), model.getData().getTeacherName());
                                    } else {
                                        Logger.d("获取课堂语种对应的用户名id为null，使用默认的用户名id进入课堂");
                                        joinRoom(userId, fullName, model.getData().getRoom().getPassword(), model.getData().getRoom().getRoomNo(), avatarURL, model.getData().getTeacherId(), model.getData().getStartTime(), model.getData().getTeacherName());
                                    }
                                });
                            } else {
                                mView.hideLoading();
                                mView.topSnackBar("课程不存在, RoomId不存在!");
                            }
                        } else {
                            Logger.d("获取房间信息失败" + model.getMessage());
                            mView.hideLoading();
                            mView.topSnackBar(model.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String s) {
                        Logger.d("getRoomInfo onFailure " + s);
                        mView.hideLoading();
                        mView.getDataFail(s);
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * Builds a JSON body with user and room ids plus device, hardware, network and software
     * sections and posts it; results are only logged, so joining never depends on it. Any
     * exception while building is caught and logged.
     */
    private void uploadDeviceInfo(int userid, String roomId, NetworkModel ntModel) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userid);
            jsonObject.put("roomId", roomId);

            JSONObject device = new JSONObject();
            device.put("type", "mobile");
            device.put("system", "android " + DeviceUtils.getModel());
            device.put("version", "Android-" + DeviceUtils.getSDKVersionName());
            device.put("systemVersion", "SDK-" + DeviceUtils.getSDKVersionCode());
            jsonObject.put("device", device);

            JSONObject hardware = new JSONObject();
            hardware.put("soundCount", 1);
            hardware.put("micCount", 1);
            jsonObject.put("hardware", hardware);

            JSONObject network = new JSONObject();
            String serverIp = "";
            String def = "https://classroom.example/";
            // The fastNode preference wins when present and non-empty; a missing preference or an
            // empty stored value both fall back to def.
            if (mSharePre != null){
                serverIp = mSharePre.getString("fastNode", def);
            }
            network.put("serverIp", serverIp.length() == 0 ? def:serverIp);
            // With no network model, for example after getNetworkInfo failed, the network section
            // carries only serverIp.
            if (ntModel!=null){
                network.put("userIp", ntModel.getRequestIp());
                network.put("supplier", ntModel.getIsp());
                network.put("location", ntModel.getAddress());
            }
            jsonObject.put("network", network);

            JSONObject software = new JSONObject();
            // Hard-coded defaults used only when the BuildConfig lookup returns null; the version
            // code is sent under the buildDate key.
            String version = "1.6.1";
            int buildNum = 134;
            if (Util.getBuildConfigValue("VERSION_NAME") != null) {
                version = (String) Util.getBuildConfigValue("VERSION_NAME");
            }
            if (Util.getBuildConfigValue("VERSION_CODE") != null) {
                buildNum = (int) Util.getBuildConfigValue("VERSION_CODE");
            }
            software.put("version", version);
            software.put("buildDate", buildNum);
            jsonObject.put("software", software);

            // The body is sent as application/json with the serialized object as its text.
            final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            addSubscription(apiClassRoomStores.uploadDeviceInfo(requestBody), new ApiCallback<BaseModel>() {
                @Override
                public void onSuccess(BaseModel model) {
                    if (model.getReturncode().equals("SUCCESS")) {
                        Logger.d("设备上传信息成功, " + model.toString());
                    } else {
                        Logger.d("设备上传信息失败, " + model.toString());
                    }
                }

                @Override
                public void onFailure(String msg) {
                    Logger.d("设备上传信息失败, msg:" + msg);
                }

                @Override
                public void onFinish() {
                    Logger.d("设备上传信息结束");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("uploadDeviceInfo:" + e.toString());
        }
    }

    //进入房间
    public void joinRoom(int userId, String fullName, String password, String roomNo, String avatarURL, String teacherId, Long beginTime, String teacherName) {
        // The current time in milliseconds is sent with the join request.
        Long timestamp = new Date().getTime();// 时间戳
        addSubscription(apiClassRoomStores.joinRoom(userId, fullName, password, timestamp, roomNo, avatarURL, "checksum"),
                new ApiCallback<RoomModel>("进入房间") {
                    @Override
                    public void onSuccess(RoomModel model) {
                        if (model.getReturncode().equals("SUCCESS")) {
                            Logger.d("进入房间成功");
                            // Both follow-up requests are started together; the token result
                            // decides what the view sees, while the network lookup only feeds the
                            // device upload.
                            getToken(userId, fullName, avatarURL, roomNo, model, teacherId, teacherName, beginTime);
                            getNetworkInfo(userId, roomNo);
                        } else {
                            Logger.d("进入房间失败" + model.getMessage());
                            mView.hideLoading();
                            mView.topSnackBar(model.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        mView.hideLoading();
                        Logger.d("onFailure 进入房间失败" + msg);
                        mView.getDataFail(msg);
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * The callback keeps the model in its own field so onFinish can upload device info whether the
     * lookup succeeded or not; this relies on onFinish running after onSuccess or onFailure.
     */
    public void getNetworkInfo(int userId, String roomId) {
        addSubscription(apiClassRoomStores.getNetworkInfo(), new ApiCallback<NetworkModel>() {
            NetworkModel ntModel = null;
            @Override
            public void onSuccess(NetworkModel model) {
                ntModel = model;
            }

            @Override
            public void onFailure(String msg) {
                Logger.d("获取网络信息失败！！！" + msg);
            }
            @Override
            public void onFinish() {
                // ntModel is still null here if the lookup failed, and uploadDeviceInfo then omits
                // the user IP, supplier and location.
                uploadDeviceInfo(userId, roomId, ntModel);
            }
        });
    }

    /**
     * Ends the join chain: loading is hidden on every outcome and the view gets getJoinRoomSuccess
     * only when the result code equals 20000; other codes show the server message.
     */
    public void getToken(int userId, String fullName, String avatarURL, String roomNo, RoomModel roomModel, String teacherId, String teacherName, Long beginTime) {
        addSubscription(apiClassRoomStores.getToken(roomNo, userId),
                new ApiCallback<TokenModel>("获取声网token") {

                    @Override
                    public void onSuccess(TokenModel model) {

                        Logger.d("获取声网token" + model.getResultCode());
                        mView.hideLoading();
                        if (model.getResultCode() == 20000) {
                            mView.getJoinRoomSuccess(userId, fullName, avatarURL, roomModel, model, teacherId, teacherName, beginTime);
                        } else {
                            mView.topSnackBar(model.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        mView.hideLoading();
                        Logger.d("onFailure 获取声网token失败" + msg);
                        mView.getDataFail(msg);
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * Starts the download chain for one recorded room; bean's start time must be a string of epoch
     * milliseconds and the stored userId a decimal integer, or Long.valueOf or Integer.parseInt
     * throws.
     */
    public void downloadPlayback(DownloadInfo bean) {
        Logger.d("开始下载回放" + bean.toString());
        String roomId = bean.getRoomId();
        // Without preferences the user id stays "0", which is also what ends up in the mark file
        // URL.
        String userId = "0";
        if (mSharePre != null) {
            userId = mSharePre.getString("userId", "0");
        }
        bean.setUserId(Integer.parseInt(userId));
        // The start time is reduced to a yyyyMMdd day string in a fixed time zone, so every server
        // path for the room is keyed by that calendar day rather than the device's local day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String format = sdf.format(new Date(Long.valueOf(bean.getStartTime())));
        // When the flag is off, the download goes ahead at once with the current record URL and no
        // probe.
        if (Constant.RECORD_URL_EVENT_FLAG) {
            String finalUserId = userId;
            // The domain probe answers the record URL it found ("" when every host failed). The
            // callback is moved to the UI thread before continuing, which needs mContext to be an
            // Activity. If the probe fails, nothing is downloaded.
            Constant.getConstant(mContext).onTestRecordDomain(s -> {
                if (!s.isEmpty()) { // 回放域名测试成功
                    ((Activity) mContext).runOnUiThread(() -> {
                        downloadURL(bean, roomId, finalUserId, format);
                    });
                } else {
                    Logger.d("回放域名访问失败");
                    ToastUtils.showLong("回放域名访问失败，请联系技术支持");
                }
            });
        } else {
            downloadURL(bean, roomId, userId, format);
        }
    }

    /**
     * Each URL is built as record URL + record/event/ + day + / + room id + / + file name, with
     * transfer type 1 for these event files.
     */
    private void downloadURL(DownloadInfo bean, String roomId, String userId, String format) {
        List<DownloadUrlBean> urls = new ArrayList<>();
        urls.add(new DownloadUrlBean(String.format("%srecord/event/%s/%s/audio.json", Constant.RECORD_URL_EVENT, format, roomId), "audio.json", 1, roomId));
        urls.add(new DownloadUrlBean(String.format("%srecord/event/%s/%s/chat.json", Constant.RECORD_URL_EVENT, format, roomId), "chat.json", 1, roomId));
        urls.add(new DownloadUrlBean(String.format("%srecord/event/%s/%s/done.json", Constant.RECORD_URL_EVENT, format, roomId), "done.json", 1, roomId));
        urls.add(new DownloadUrlBean(String.format("%srecord/event/%s/%s/presentation.json", Constant.RECORD_URL_EVENT, format, roomId), "presentation.json", 1, roomId));
        urls.add(new DownloadUrlBean(String.format("%srecord/event/%s/%s/record.json", Constant.RECORD_URL_EVENT, format, roomId), "record.json", 1, roomId));
        urls.add(new DownloadUrlBean(String.format("%srecord/event/%s/%s/status.json", Constant.RECORD_URL_EVENT, format, roomId), "status.json", 1, roomId));
        urls.add(new DownloadUrlBean(String.format("%srecord/event/%s/%s/user.json", Constant.RECORD_URL_EVENT, format, roomId), "user.json", 1, roomId));
        urls.add(new DownloadUrlBean(String.format("%srecord/event/%s/%s/video.json", Constant.RECORD_URL_EVENT, format, roomId), "video.json", 1, roomId));
        urls.add(new DownloadUrlBean(String.format("%srecord/event/%s/%s/whiteboard.json", Constant.RECORD_URL_EVENT, format, roomId), "whiteboard.json", 1, roomId));
        // Only the mark file is per-user: the stored user id is inserted into the remote name
        // while it is saved locally as mark.json.
        urls.add(new DownloadUrlBean(String.format("%srecord/event/%s/%s/mark_%s.json", Constant.RECORD_URL_EVENT, format, roomId, userId), "mark.json", 1, roomId));
        urls.add(new DownloadUrlBean(String.format("%srecord/event/%s/%s/cursor.json", Constant.RECORD_URL_EVENT, format, roomId), "cursor.json", 1, roomId));
        // The list first passes through Utils.fileExist and the rest of the chain starts on a new
        // thread.
        new Thread(() -> {
            getEventPresentation(bean, Utils.fileExist(urls), format);
        }).start();
    }

    //获取回放幻灯片
    private void getEventPresentation(DownloadInfo bean, List<DownloadUrlBean> urls, String format) {
        // Failure here ends the chain with a snackbar: audio, video and the download itself are
        // not started.
        String roomNo = bean.getRoomId();
        addSubscription(apiClassRecordApi.getEventPresentation(roomNo, format, 0L),
                new ApiCallback2<List<List<PresentationModel>>>("presentation.json") {
                    @Override
                    public void onSuccess(List<List<PresentationModel>> model) {
                        String teacherId = null;
                        mPresentationsBeanList = new ArrayList<>();
                        List<PresentationModel.DataBean> list = new ArrayList<>();
                        // The response is a list of lists; empty inner lists are skipped and every
                        // entry is examined.
                        for (int i = 0; i < model.size(); i++) {
                            if (model.get(i).size() > 0) {
                                for (int j = 0; j < model.get(i).size(); j++) {
                                    // Entries of type 288 contribute presentation data; the source
                                    // of the first entry of type 258 becomes the teacher id used
                                    // later to pick the teacher's videos.
                                    if (model.get(i).get(j).getType() == 288) {
                                        list.add(model.get(i).get(j).getData());
                                    } else if (model.get(i).get(j).getType() == 258 && teacherId == null) {
                                        teacherId = model.get(i).get(j).getSource();
                                    }
                                }
                            }
                        }

                        if (list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                mPresentationsBeanList.addAll(list.get(i).getPresentations());
                            }
                            // Slides repeated across several presentation entries are collapsed
                            // before download so each file is queued once.
                            mPresentationsBeanList = com.ralvario.moduleplayback.utils.Util.removeDuplicatePres(mPresentationsBeanList);
                            for (PresentationModel.DataBean.PresentationsBean presentationsBean : mPresentationsBeanList) {
                                // The suffix is everything after the last dot; for slide
                                // a/b/deck.png with presentation id 7 the local name is 7.png. A
                                // slide with no dot uses the whole string as its suffix.
                                String suffix = presentationsBean.getSlide().substring(presentationsBean.getSlide().lastIndexOf(".") + 1);
                                urls.add(new DownloadUrlBean(presentationsBean.getSlide(), presentationsBean.getPresentationId() + "." + suffix, 2, roomNo));
                            }
                        }

                        // The chain continues even when no slides were found, and teacherId may
                        // still be null.
                        getEventAudio(bean, urls, teacherId, format);
                    }

                    @Override
                    public void onFailure(String msg) {
                        Logger.d("getEventPresentation onFailure " + msg);
                        mView.topSnackBar("课件下载失败:" + msg);
                    }

                    @Override
                    public void onFinish() {
                        Logger.d("download presentations urls: " + urls.toString());
                    }
                });
    }

    //获取回放音频文件
    private void getEventAudio(DownloadInfo bean, List<DownloadUrlBean> urls, String teacherId, String format) {
        // Audio is optional: both success and failure continue to getEventVideo, so the download
        // still happens without it.
        String roomNo = bean.getRoomId();
        addSubscription(apiClassRecordApi.getEventAudio(roomNo, format, 0L),
                new ApiCallback2<List<List<AudioModel>>>("audio.json") {
                    @Override
                    public void onSuccess(List<List<AudioModel>> model) {
                        AudioModel audioModel = null;
                        // Only the first entry of the first non-empty inner list is used, so at
                        // most one audio file is queued.
                        for (int i = 0; i < model.size(); i++) {
                            if (model.get(i).size() > 0) {
                                audioModel = model.get(i).get(0);
                                break;
                            }
                        }

                        if (audioModel != null) {
                            // The file name is joined from the first two parts of getFileName, for
                            // example abc and mp3 give abc.mp3.
                            String fileName = audioModel.getFileName().get(0) + "." + audioModel.getFileName().get(1);
                            // A non-empty url is appended to the record URL; otherwise the path
                            // falls back to record/data/media/ + room + / + file name. Audio is
                            // queued with type 3.
                            if (audioModel.getUrl() != null && !audioModel.getUrl().isEmpty()) {
                                urls.add(new DownloadUrlBean(Constant.RECORD_URL_EVENT + audioModel.getUrl(), fileName, 3, roomNo));
                            } else {
                                urls.add(new DownloadUrlBean(String.format("%srecord/data/media/%s/%s", Constant.RECORD_URL_EVENT, roomNo, fileName), fileName, 3, roomNo));
                            }
                        }
                        getEventVideo(bean, urls, teacherId, format);
                    }

                    @Override
                    public void onFailure(String msg) {
                        Logger.d("getEventAudio onFailure " + msg);
                        mView.getDataFail("音频文件下载失败: " + msg);
                        getEventVideo(bean, urls, teacherId, format);
                    }

                });
    }

    /**
     * Builds and shows a dialog at once and returns its builder; setCancelable(false) means the
     * user can only close it with a button.
     */
    public AlertDialog.Builder getMaterialDialog(String title, String content, String negativeText, String positiveText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        materialDialog = new AlertDialog.Builder(mContext);
        // An empty title becomes the default prompt title and an empty or null negative label
        // becomes the default cancel label.
        materialDialog.setTitle(title.isEmpty() ? "提示" : title);
        materialDialog.setMessage(content);
        materialDialog.setNegativeButton(negativeText != null && !negativeText.isEmpty() ? negativeText : "取消", negativeListener);
        // The positive button is added only when positive text is given, so a dialog can have just
        // the negative button.
        if (positiveText != null && !positiveText.isEmpty()) {
            materialDialog.setPositiveButton(positiveText, positiveListener);
        }
        materialDialog.setCancelable(false);
        materialDialog.show();
        return materialDialog;
    }

    // 获取回放视频文件
    private void getEventVideo(DownloadInfo bean, List<DownloadUrlBean> urls, String teacherId, String format) {
        // Files are stored in a per-room folder under the app's external files directory; the
        // trailing separator is kept in the path saved on the bean.
        String path = mContext.getExternalFilesDir(null) + File.separator + bean.getRoomId() + File.separator;
        Logger.d("下载文件路径:" + path);
        List<DownloadUrlBean> finalUrls = new ArrayList<>();
        // The mapping function runs on the response before onSuccess and fills finalUrls with the
        // teacher's videos; with a null teacherId it adds nothing and the list passes through
        // unchanged.
        addSubscription(apiClassRecordApi.getEventVideo(bean.getRoomId(), format, 0L), (Func1<List<List<VideoModel>>, List<List<VideoModel>>>) list -> {
            // 收集老师的视频文件地址
            if (teacherId != null) {
                for (List<VideoModel> videoModels : list) {
                    if (videoModels != null && videoModels.size() > 0) {
                        for (VideoModel videoModel : videoModels) {
                            // Only videos whose user id matches the teacher id found in the
                            // presentation data are kept.
                            if (videoModel.getUserId().equals(teacherId)) {
                                // The local name keeps only the part after the last slash: parts
                                // v/12 and mp4 give v/12.mp4, saved as 12.mp4. Videos are queued
                                // with type 4.
                                String fileName = videoModel.getFileName().get(0) + "." + videoModel.getFileName().get(1);
                                if (videoModel.getUrl() != null && !videoModel.getUrl().isEmpty()) {
                                    finalUrls.add(new DownloadUrlBean(Constant.RECORD_URL_EVENT + videoModel.getUrl(), fileName.substring(fileName.lastIndexOf("/") + 1), 4, bean.getRoomId()));
                                } else {
                                    finalUrls.add(new DownloadUrlBean(String.format("%srecord/data/video/%s", Constant.RECORD_URL_EVENT, fileName), fileName.substring(fileName.lastIndexOf("/") + 1), 4, bean.getRoomId()));
                                }
                            }
                        }
                    }
                }
            }
            return list;
        }, new ApiCallback2<List<List<VideoModel>>>("视频文件下载") {
            @Override
            public void onSuccess(List<List<VideoModel>> model) {
                // The listener is told the room has started before the folder is created and
                // before the user chooses whether to include video.
                if (progressListener != null) {
                    progressListener.onStart(bean.getRoomId());
                }
                // If the folder cannot be created nothing is downloaded and the bean's path is
                // left unset.
                if (FileUtils.createOrExistsDir(path)) {
                    bean.setPath(path);
                    if (finalUrls != null && finalUrls.size() > 0) {
                        Logger.d("video url:" + finalUrls.toString());
                        // The negative slot carries the confirm label and runs the second lambda,
                        // which adds the teacher videos; the positive slot carries the decline
                        // label and runs the first lambda, which downloads without them.
                        getMaterialDialog("", "是否下载直播时的老师画面？\n\ntip:这可能需要更长的下载时间", "确定下载", "不下载", (dialog, which) -> {
                            //不下载老师视频
                            downloadFile(bean, urls);
                        }, (dialog, which) -> {
                            //同时下载老师视频
                            urls.addAll(finalUrls);
                            // Video URLs are appended after the event, slide and audio entries, so
                            // they come last in the list.
                            downloadFile(bean, urls);
                        });
                    } else {
                        //没有老师视频，直接下载
                        downloadFile(bean, urls);
                    }
                } else {
                    Logger.d("create file failed!");
                    mView.topSnackBar("创建本地文件失败");
                }
            }

            @Override
            public void onFailure(String msg) {
                Logger.d("getEventVideo onFailure " + msg);
                mView.getDataFail(msg);
            }
        });
    }

    private void downloadFile(DownloadInfo bean, List<DownloadUrlBean> urls) {
        // The manager is obtained with this presenter's progress listener, so progress for this
        // room goes to whatever listener was set beforehand.
        DownloadManager manager = DownloadManager.getInstance(mContext, null, progressListener);
        manager.init(urls);
        manager.saveDownload(bean);
        // The URLs and the download record are registered before the download starts because
        // downloadRoom receives only the room id.
        manager.updateDownload(bean, urls);
        Logger.d("download info: " + bean.toString());
        Logger.d("download urls: " + urls.toString());
        // 根据id去下载文件
        manager.downloadRoom(bean.getRoomId());
    }

    /**
     * Callback carrying a school-specific user id, full name and avatar URL; the lambda in
     * getRoomInfo receives the same three values and treats any null as a reason to use the
     * caller's defaults.
     */
    public interface ISchoolUserInfo {
        void userInfo(String userId, String fullName, String avatarURL);
    }
}
