/*
 * React Native module that opens classroom, playback and offline-download screens from JS and
 * reports download progress and playback changes back as device events. The constructor registers
 * a receiver for the delete-playback broadcast with this module as its listener, and invalidate
 * removes it. Most entry points catch any exception and show its text in a long toast instead of
 * reporting it to JS.
 */
package com.mivenia.app.client.ralvario;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.mivenia.app.client.R;
import com.ralvario.librouter.Router;
import com.ralvario.librouter.Rule;
import com.ralvario.modulehome.ui.activity.OfflinePlaybackActivity;
import com.ralvario.modulehome.ui.activity.StartClassRoom;

public class RalvaRioModule extends ReactContextBaseJavaModule implements PlayBackBroadcastReceive.IMessage {
    /**
     * Static, so each new module instance overwrites it, and every instance then uses the most
     * recently created React context.
     */
    private static ReactContext context;
    private PlayBackBroadcastReceive broadcastReceiver;
    public RalvaRioModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
        // Listens for deleted playbacks so JS can be notified
        broadcastReceiver = new PlayBackBroadcastReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralvario.broadcast.delete_playback");
        // RECEIVER_NOT_EXPORTED keeps other apps from sending this receiver the delete action;
        // ContextCompat applies the flag in a way that works on older API levels.
        ContextCompat.registerReceiver(context, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Routes the receiver's callbacks to getUpdateNetMessage below.
        broadcastReceiver.setMessage(this);

    }

    // The React instance goes away (reload or destroy): its receiver goes with it.
    @Override
    public void invalidate() {
        context.unregisterReceiver(broadcastReceiver);
    }

    @NonNull
    @Override
    public String getName() {
        return "RalvaRioModule";
    }

    @ReactMethod
    public void startRalvaRioRoomApp(String className,String oappId,String openId,String token){
        try {
            StartClassRoom startClassRoomApp = new StartClassRoom();
            // className must be numeric: "1024" becomes 1024, while "abc" throws
            // NumberFormatException, which ends in the toast below.
            startClassRoomApp.joinClassRoom(Integer.parseInt(className), oappId,openId,token,context.getCurrentActivity());
        }catch (Exception e){
            e.printStackTrace();
            ToastUtils.showLong(e.toString());
        }
    }

    @ReactMethod
    public void startRalvaRioPlayBackApp(String roomNo,String courseName,String sessionName,
                                          String teacherId,String teacherName,String teacherAvatarUrl,String teacherTag){
        // Each argument is stored in the bundle under a key with the same name as the argument.
        Bundle bundle = new Bundle();
        bundle.putString("roomNo",roomNo);
        bundle.putString("courseName",courseName);
        bundle.putString("sessionName",sessionName);
        bundle.putString("teacherId",teacherId);
        bundle.putString("teacherName",teacherName);
        bundle.putString("teacherAvatarUrl",teacherAvatarUrl);
        bundle.putString("teacherTag",teacherTag);
        // Navigates to the route built from the rule "playback"/"main", starting from the current
        // activity, with the bundle as extras.
        Router.create().buildRule(new Rule("playback", "main")).withExtra(
                bundle
        ).navigate(context.getCurrentActivity());
    }

    @ReactMethod
    public void startDownloadOunaPlayBack(String roomNo,String videoStart,String videoEnd,String courseName,
                                          String sessionName,String teacherId,String teacherName,String teacherAvatarUrl,
                                          String title,String videoUrl,String durationTime){
        try {
            StartClassRoom startClassRoomApp = new StartClassRoom();
            // videoStart and videoEnd are parsed as longs, so "1500" becomes 1500L. A non-numeric
            // value throws before the download starts and is shown as a toast.
            startClassRoomApp.startDownloadPlayback(roomNo,Long.parseLong(videoStart),Long.parseLong(videoEnd),
                    courseName,sessionName,teacherId,teacherName,teacherAvatarUrl,title,videoUrl,durationTime,
                    context.getCurrentActivity(), (progress, progressRoomNo) -> {
                        // Each progress update becomes a JSON object such as
                        // {"progress":"42","roomNo":"..."}, with progress turned into a string. It
                        // is emitted as JSON text, so JS has to parse it.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("progress",String.valueOf(progress));
                        jsonObject.put("roomNo",progressRoomNo);
                    context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("download_playback", jsonObject.toJSONString());
            });
        }catch (Exception e){
            e.printStackTrace();
            ToastUtils.showLong(e.toString());
        }
    }

    @ReactMethod
    public void startDownloadListActivity(){
        try {
            // A null current activity raises a NullPointerException here, which the catch turns
            // into a toast.
            context.getCurrentActivity().startActivity(new Intent(context.getCurrentActivity(), OfflinePlaybackActivity.class));
            // Must follow startActivity to apply the custom enter and exit animations to that
            // transition.
            context.getCurrentActivity().overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
        }catch (Exception e){
            e.printStackTrace();
            ToastUtils.showLong(e.toString());
        }
    }

    @Override
    public void getUpdateNetMessage(String roomNo) {
        // Called by the receiver and forwards the deleted room number to JS as a "delete_playback"
        // event.
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("delete_playback", roomNo);
    }

    @ReactMethod
    public void cancelDownload(String roomNo){
        try {
            StartClassRoom startClassRoomApp = new StartClassRoom();
            startClassRoomApp.cancelDownloadPlayback(roomNo,context.getCurrentActivity());
            // Emitted only when cancelDownloadPlayback returns normally; if it throws, JS gets a
            // toast but no event.
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("cancel_download_playback", roomNo);
        }catch (Exception e){
            e.printStackTrace();
            ToastUtils.showLong(e.toString());
        }
    }
}
