/*
 * React Native bridge that starts classroom, playback and download screens from JavaScript calls,
 * and sends native download and deletion activity back to JavaScript as device events. The
 * constructor registers a receiver for the delete-playback action. cancelDownload sends that same
 * action, so cancellations come back through getUpdateNetMessage as "delete_playback" events. The
 * download side calls the ProgressBarListener methods with this module as listener: progress and
 * success become "download_playback" JSON events, and onStart replies through the callback stored
 * by the latest downloadOfflineRoom call. Every method works through the static context.
 */
package com.mivenia.module.ralvario;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.orhanobut.logger.Logger;
import com.mivenia.app.client.R;
import com.ralvario.librouter.Router;
import com.ralvario.librouter.Rule;
import com.ralvario.modulebase.db.DownloadDao;
import com.ralvario.modulebase.db.DownloadInfo;
import com.ralvario.modulebase.db.ProgressBarListener;
import com.ralvario.modulehome.mvp.p.DownloadManager;
import com.ralvario.modulehome.ui.activity.OfflinePlaybackActivity;
import com.ralvario.modulehome.ui.activity.StartClassRoom;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Bridge module registered with JavaScript as "RalvaRioModule". It also receives delete-playback
 * broadcasts and download progress, and re-emits both to JavaScript as device events.
 */
public class RalvaRioModule extends ReactContextBaseJavaModule implements PlayBackBroadcastReceive.IMessage, ProgressBarListener {
    /**
     * Static and shared by all instances: each new module instance overwrites it with its own
     * ReactApplicationContext.
     */
    private static ReactContext context;
    /**
     * Set by downloadOfflineRoom and used by onStart. A later download request replaces it.
     */
    private Callback rnCallbackStartDownload;
    /**
     * Registered in the constructor and unregistered in invalidate.
     */
    private PlayBackBroadcastReceive playBackBroadcastReceive;
    @Override
    public String getName() {
        return "RalvaRioModule";
    }

    //构造函数
    public RalvaRioModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Assigned first because the receiver registration just below goes through this static
        // field.
        context = reactContext;
        //注册广播
        playBackBroadcastReceive = new PlayBackBroadcastReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralvario.broadcast.delete_playback");
        context.registerReceiver(playBackBroadcastReceive,intentFilter);
        // Routes each received room number back to this module's getUpdateNetMessage.
        playBackBroadcastReceive.setMessage(this);
    }

    // The React instance goes away (reload or destroy): its receiver goes with it.
    @Override
    public void invalidate() {
        // Pairs with the registration in the constructor.
        context.unregisterReceiver(playBackBroadcastReceive);
    }

    //进入课堂APP
    @ReactMethod
    public void startRalvaRioRoomApp(String userId, String userName, String avatarUrl, String roomNo, String ip) {
        try {
            // The room number is checked before the user id. If either is empty, a toast is shown
            // and nothing is joined.
            if(roomNo == null || roomNo.isEmpty()){
                ToastUtils.showLong("课堂密码为空！");
                return;
            }

            if(userId == null || userId.isEmpty()){
                ToastUtils.showLong("用户id为空！");
                return;
            }

            StartClassRoom startClassRoom = new StartClassRoom();
            Logger.d("开始进入课堂");
            // A non-empty ip picks the joinClassRoom overload that takes an explicit node.
            // Otherwise the default-node overload is used.
            if(ip != null && !ip.isEmpty()){
                Logger.d("开始进入课堂 最优节点：" + ip);
                // Integer.parseInt throws on a non-numeric id such as "abc". The catch below turns
                // that into an error toast.
                startClassRoom.joinClassRoom(Integer.parseInt(userId), userName, avatarUrl,
                        roomNo, context.getCurrentActivity(), ip);
            }else{
                Logger.d("开始进入课堂 使用默认节点");

                startClassRoom.joinClassRoom(Integer.parseInt(userId), userName,
                        avatarUrl, roomNo, context.getCurrentActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showLong("进入课堂错误：" + e.toString());
        }
    }
    //进入回放APP
    @ReactMethod
    public void startRalvaRioPlayBackApp(String roomNo) {
        // The room number travels as a "roomNo" bundle extra on a router rule ("playback",
        // "main"), navigated from the current activity.
        Bundle bundle = new Bundle();
        bundle.putString("roomNo", roomNo);
        Rule rule = new Rule("playback", "main");
        Router.create()
                .buildRule(rule)
                .withExtra(bundle)
                .navigate(context.getCurrentActivity());
    }
    //取消下载
    @ReactMethod
    public void cancelDownload(String roomNo) {
        // Pauses the room's download in the DownloadManager singleton, then broadcasts the delete
        // action with the room number. The receiver registered in the constructor picks it up, and
        // JavaScript gets a "delete_playback" event.
        DownloadManager.getInstance(context, this, null).pause(roomNo);
        Intent intentdelete = new Intent("com.ralvario.broadcast.delete_playback");
        intentdelete.putExtra("roomNo",roomNo);
        context.sendBroadcast(intentdelete);
    }

    /**
     * 开始下载课堂
     */
    @ReactMethod
    public void downloadOfflineRoom(String userId, String type, String startTime, String endTime,
                                           String teacherName, String courseName, String className,
                                           String sessionName, String imageTeacher, String teacherId, String teacherTag, String roomNo, Callback callback){
        try {
            StartClassRoom startClassRoom = new StartClassRoom();
            // userId is parsed as int and both times as Long. Any parse failure jumps to the
            // catch, and the callback below is then not stored.
            startClassRoom.startDownloadPlayback(Integer.parseInt(userId), type, Long.valueOf(startTime), Long.valueOf(endTime),
                    teacherName, courseName, className, sessionName, imageTeacher, teacherId, teacherTag, roomNo,
                    context.getCurrentActivity(),this);
            // Stored only after startDownloadPlayback has returned without throwing.
            rnCallbackStartDownload = callback;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showLong(e.toString());
        }
    }

    //开始下载进入后台触发回调
    @Override
    public void onStart(String roomNo) {
        // Called by the download side when a download starts. It returns the room number through
        // the callback from downloadOfflineRoom.
        rnCallbackStartDownload.invoke(roomNo);
    }

    /**
     * Pause and failure notifications (see onFail) are accepted but produce no event.
     */
    @Override
    public void onPause(String s) {

    }

    //进入下载管理列表
    @ReactMethod
    public void startDownloadListActivity() {
        try {
            // getCurrentActivity returns null when no activity is current. The resulting exception
            // is caught and shown as a toast.
            context.getCurrentActivity().startActivity(new Intent(context.getCurrentActivity(), OfflinePlaybackActivity.class));
            context.getCurrentActivity().overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showLong(e.toString());
        }

    }
    /**
     * 获取回放列表
     */
    @ReactMethod
    public void getDownloadOfflineList(Promise promise) {
        try {
            DownloadDao dao = new DownloadDao(context);
            // The user id comes from the "react-native" preferences, defaulting to "0" when
            // absent.
            SharedPreferences sharedPreferences = context.getSharedPreferences("react-native", Activity.MODE_PRIVATE); //私有数据
            String userId = sharedPreferences.getString("userId", "0");
            List<DownloadInfo> queryList = dao.query(userId);
            DownloadInfo downloadInfo = null;
            WritableArray array = Arguments.createArray();
            // Only finished downloads are listed. For example, three records with two finished
            // resolve to an array of those two room ids.
            for (int i = 0, size = queryList.size(); i < size; i++){
                downloadInfo = queryList.get(i);
                if(downloadInfo.isFinished()){
                    array.pushString(downloadInfo.getRoomId());
                }
            }
            promise.resolve(array);
        } catch (Exception e) {
            Logger.e("获取下载回放列表异常" + e.toString());
            e.printStackTrace();
            // On any error, the promise is rejected instead of resolved.
            promise.reject(e);
        }
    }

    /**
     * 获取是否有新下载完毕的回放
     */
    @ReactMethod
    public void isHasNewDownload(Callback callback) {
        // Uses the same preferences lookup as getDownloadOfflineList, and passes the DAO's boolean
        // straight to the callback.
        DownloadDao dao = new DownloadDao(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences("react-native", Activity.MODE_PRIVATE); //私有数据
        String userId = sharedPreferences.getString("userId", "0");
        boolean isHasNewDownload = dao.isHasNewDownload(userId);
        callback.invoke(isHasNewDownload);
    }

    /**
     * 获取文件夹大小
     * @param file File类型
     * @return size Long类型 返回文件夹的大小
     */
    private long getFolderSize(File file){
        // Sums file lengths, recursing into subdirectories. listFiles returns null for a
        // non-directory or on an I/O error. The exception this causes is caught, and the size
        // counted so far (0 at top level) is returned.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length ; i++){
                if (fileList[i].isDirectory()){
                    size = size + getFolderSize(fileList[i]);
                }else{
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e){
            Logger.e("获取文件夹大小异常" + e.toString());
            e.printStackTrace();
        }
        return size;
    }

    @Override
    public void getUpdateNetMessage(String roomNo) {
        // Sends the room number to JavaScript as a "delete_playback" device event.
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("delete_playback", roomNo);
    }

    /**
     * 下载管理列表进度回调
     */
    @Override
    public void onDownloadProgress(Map<String, Map<String, String>> progressMap) {
        // Emits one event per room. Progress is downloadReadySize divided by downloadSize as a
        // float string: for example, 512 of 2048 gives "0.25". A missing or non-positive
        // downloadSize gives "0".
        for (String  roomNo : progressMap.keySet()){
            JSONObject jsonObject = new JSONObject();
            if (progressMap.get(roomNo).get("downloadSize")==null || Integer.parseInt(progressMap.get(roomNo).get("downloadSize")) <= 0){
                jsonObject.put("progress", "0");
            } else {
                jsonObject.put("progress", String.valueOf(Integer.parseInt(progressMap.get(roomNo).get("downloadReadySize")) / Float.valueOf(progressMap.get(roomNo).get("downloadSize"))));
            }
            jsonObject.put("roomNo", roomNo);
            // The payload is a JSON string with "progress" and "roomNo", the same shape onSuccess
            // sends.
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("download_playback", jsonObject.toJSONString());
        }
    }

    @Override
    public void onFail(String s) {

    }

    /**
     * 下载前台进度触发回调
     */
    @Override
    public void onSuccess(String roomNo) {
        // Completion is reported as progress "1" in the same event format used by
        // onDownloadProgress.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("progress", "1");
        jsonObject.put("roomNo", roomNo);
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("download_playback", jsonObject.toJSONString());
    }
}
