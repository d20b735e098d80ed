/*
 * Loads a recorded class for playback, either from JSON and media files saved under the app's
 * external files directory or from the record API, and then turns each playback time the player
 * reports into presentation, whiteboard and chat state for the view. Loading is a chain in which
 * each step stores its result in fields and starts the next one: record times, presentations,
 * audio, whiteboard, chat, then cursor plus marks, then video, ending in getClassRoomSuccess. The
 * record start time must be set before any event timestamp is rebased, and the presentation list
 * must exist before whiteboard events are grouped by it. After loading, onUpdatePresentation reads
 * these fields on every tick and onUpdateCursor reuses the position it last chose.
 */
package com.ralvario.moduleplayback.mvp.p;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.internal.LinkedTreeMap;
import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.db.DownloadDao;
import com.ralvario.modulebase.mvp.p.BasePresender;
import com.ralvario.modulebase.retrofit.ApiCallback;
import com.ralvario.modulebase.retrofit.ApiCallback2;
import com.ralvario.modulebase.ui.base.system.Constant;
import com.ralvario.moduleplayback.bean.Message;
import com.ralvario.moduleplayback.bean.User;
import com.ralvario.moduleplayback.mvp.m.AudioModel;
import com.ralvario.moduleplayback.mvp.m.ChatModel;
import com.ralvario.moduleplayback.mvp.m.CursorModel;
import com.ralvario.moduleplayback.mvp.m.MarkModel;
import com.ralvario.moduleplayback.mvp.m.PresentationModel;
import com.ralvario.moduleplayback.mvp.m.SessionModel;
import com.ralvario.moduleplayback.mvp.m.TeacherModel;
import com.ralvario.moduleplayback.mvp.m.VideoModel;
import com.ralvario.moduleplayback.mvp.m.WhiteboardModel;
import com.ralvario.moduleplayback.mvp.v.IPlayBackView;
import com.ralvario.moduleplayback.retrofit.IPlaybackApi;
import com.ralvario.moduleplayback.utils.Util;
import com.ralvario.moduleplayback.widgets.PlayerViewAudio;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class PlaybackPresender extends BasePresender<IPlayBackView, IPlaybackApi> implements PlayerViewAudio.IPlaybackListener {
    /**
     * Receives the session and teacher info once the teacher lookup ends; tModel stays null there
     * if that lookup never succeeded.
     */
    public IListenerSessionInfo mListenerSessionInfo;
    /**
     * Share id read from element 0 of the first non-empty presentation group while loading.
     * onUpdatePresentation falls back to it when no presentation event precedes the time, and sets
     * it to the first presentation id when loading left it null.
     */
    private String mPresentationShare;
    /**
     * Starts empty, so the first tick that finds any presentation id treats it as a switch.
     */
    private String mCurrentPresId = "";
    /**
     * Presentation events of types 288, 258 and 260 with timestamps rebased to the record start,
     * in load order; each tick scans them until one lies past the time.
     */
    private List<PresentationModel> mListPresMove;
    /**
     * Presentation id to index in mPresentationsBeanList. It is built after de-duplication, so the
     * index matches the list handed to the view and is what the view receives as the current
     * position.
     */
    private Map<String, Integer> mPresentationsMap;
    private List<PresentationModel.DataBean.PresentationsBean> mPresentationsBeanList;
    /**
     * Whiteboard events keyed by presentation id, matched through the presentation's whiteboard
     * id. Presentations with no events get no entry, so get returns null for them.
     */
    private Map<String, List<WhiteboardModel>> mPresentationsWhiteboardMap;
    private List<WhiteboardModel> mCurrentPresWhiteboardListAll;
    /**
     * Shapes taken off the board by types 323, 325, 326 and 327, with 324 popping the last one
     * back. It is replaced on a presentation switch and on a backward seek.
     */
    private List<WhiteboardModel> mRedoWhiteboardList;
    /**
     * Whiteboard events other than draws (321) already applied, so that each takes effect once.
     * Emptied together with the current whiteboard.
     */
    private List<WhiteboardModel> mAppliedWhiteboardList = new ArrayList<>();
    /**
     * Shapes currently on the board. It starts null and is first created when a presentation is
     * selected; the view receives this list object itself.
     */
    private List<WhiteboardModel> mCurrentWhiteboardList;
    /**
     * Chat messages in load order. The history loops stop at the first message later than the
     * time, so they rely on this order being by second.
     */
    private List<Message> mMessages;

    private Context mContext;
    /**
     * Index sent to the view. Each tick resets it to -1, and it only holds a real index on a tick
     * where the presentation switches.
     */
    private int mCurrentPostion;
    /**
     * Unlike mCurrentPostion it is not reset each tick, so onUpdateCursor keeps the index of the
     * last switch.
     */
    private int mCursorCurrentPostion;

    /**
     * Whole second of the previous tick, used to tell a seek of more than 2 seconds from normal
     * progress.
     */
    private int mCurrentSecond = 0;
    /**
     * Set from the record length, then replaced by the number of top-level presentation groups
     * once presentations load.
     */
    private int mAudioCountSeconds;
    /**
     * Audio start minus record start in milliseconds, cast to int.
     */
    private int mBeforeMillSeconds;
    /**
     * Absolute record start in milliseconds; it is subtracted from every event timestamp, so it
     * must be loaded first.
     */
    private long mRecordStartTime;
    private long mRecordEndTime;

    /**
     * True only on a tick that follows a backward jump of more than 2 seconds.
     */
    private boolean isMoveBack;
    /**
     * Redraw flag for the view. It is set when an event is applied, on a backward seek, or
     * whenever the board holds any shape.
     */
    private boolean mUpdateWhitboard;
    /**
     * Draw event built for a type 327 to stand in for the shape it replaces.
     */
    private WhiteboardModel mTempWhiteboard;
    /**
     * Chat the view should show in full. It is replaced with an empty list every tick and filled
     * only when the time jumps.
     */
    public List<Message> mMessagesHistory;

    private String mAudioPath;

    /**
     * Starts at -1, so the first tick always scans for a message.
     */
    private long lastSecond = -1;  //检查时间差，相同则不更新
    /**
     * Message whose second equals the current second. It is cleared after each view update, so it
     * reaches the view once.
     */
    private Message nextMessage = null;

    private DownloadDao mDao;

    public PlaybackPresender(IPlayBackView view, Context context) {
        // mSharePre is an inherited field; it also supplies userId to the download check and the
        // mark request.
        mSharePre = context.getSharedPreferences("react-native", Context.MODE_PRIVATE);
        // Binds the view and builds the record API client used by every request below.
        attachViewRecordApi(view, IPlaybackApi.class);
        mContext = context;
        mMessagesHistory = new ArrayList<>();
        // mCurrentWhiteboardList is not created here; the first presentation switch creates it.
        mRedoWhiteboardList = new ArrayList<>();
        mDao = new DownloadDao(mContext);
    }

    /**
     * Zero until record data has been loaded.
     */
    public long getRecordStartTime() {
        return mRecordStartTime;
    }

    public void saveWatchRoomNo(String roomNo) {
        SharedPreferences.Editor edit = mSharePre.edit();
        edit.putString("watchRoomNo", roomNo);
        // commit writes synchronously and returns when the value is stored.
        edit.commit();
    }

    /**
     * 获取回放地址
     */
    public void getEventPlayRoom(String roomNo, Long startTime, IListenerSessionInfo sessionListener) {
        // Falls back to "0" when no preferences are available or no user id is stored.
        String userId = "0";
        if (mSharePre != null) {
            userId = mSharePre.getString("userId", "0");
        }

        mView.showLoading("正在准备回放课件...");
        Logger.d("正在准备回放课件...");

        // Stored before either branch, so the session callbacks on both paths can reach it.
        mListenerSessionInfo = sessionListener;

        //已下载则播放缓存录播
        boolean isDownloaded = mDao.isExistDownload(roomNo, userId);
        // A download is looked up by room and user. When one is found, playback comes from local
        // files, while session and teacher info are still fetched from the API for the listener.
        if(isDownloaded){
            //直接播放缓存
            saveWatchRoomNo(roomNo);
            getEventPresentationOffline(roomNo, startTime);
            // roomNo must have the form "type-id" with at least one '-'. Type "2" picks "sessions"
            // and any other type "vip-sessions"; for example "2-57" requests session "57" from
            // "sessions".
            String[] tmp = roomNo.split("-");
            String sessionType;
            if (tmp[0].equals("2")) {
                sessionType = "sessions";
            } else {
                sessionType = "vip-sessions";
            }
            addSubscription(apiClassRecordApi.getSessionInfo(tmp[1], sessionType), new ApiCallback<SessionModel>() {
                @Override
                public void onSuccess(SessionModel data) {
                    // The teacher request is nested because it needs the teacher id from the
                    // session response.
                    addSubscription(apiClassRecordApi.getTeacherInfo(data.getData().getTeacherId()), new ApiCallback<TeacherModel>() {
                        // Holds the teacher between onSuccess and onFinish of this one callback.
                        TeacherModel tModel;
                        @Override
                        public void onSuccess(TeacherModel data) {
                            tModel = data;
                        }

                        @Override
                        public void onFailure(String msg) {
                            Logger.d("获取老师信息失败：" + msg);
                        }

                        @Override
                        public void onFinish() {
                            // Called from onFinish, so the listener receives tModel as null when
                            // onSuccess never ran.
                            if (mListenerSessionInfo != null) {
                                mListenerSessionInfo.sessionInfo(data, tModel);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(String msg) {

                }

                @Override
                public void onFinish() {

                }
            });
        }else{

            //未下载，在线播放
            if (Constant.RECORD_URL_EVENT_FLAG) {
                // With the flag set, the record domain is tested first. A non-empty result
                // continues the load; an empty one shows a toast and the load goes no further.
                Constant.getConstant(mContext).onTestRecordDomain(result -> {
                    if (!result.isEmpty()) {
                        getEventPresentation(roomNo, startTime);
                    } else {
                        ToastUtils.showLong("回放域名访问失败，请联系技术支持");
                    }
                });
            } else {
                // Without the flag, the online load starts at once.
                getEventPresentation(roomNo, startTime);
            }

        }

    }

    /**
     * 离线回放课堂
     */
    public void getEventPresentationOffline(String roomNo, Long startTime) {
        // Every offline step reads from <external files dir>/<roomNo>/. Any exception in this step
        // hides the loading view, reports the exception text and stops the chain.
        try {
            String path = mContext.getExternalFilesDir(null) + File.separator + roomNo + File.separator;
            Logger.d("播放离线回放，缓存数据路径：" + path);
            // Without the room directory nothing can be read, so the chain stops here.
            if (!FileUtils.isDir(path)) {
                mView.hideLoading();
                mView.getDataFail("缓存文件被损坏，无法播放！",true);
                return;
            }

            //录播日志
            String recordJson = Util.readSaveFile(path+"record.json");
            // Unknown JSON properties are ignored. startTime and endTime are seconds in the file
            // and are multiplied by 1000, so startTime 120 becomes 120000 ms.
            LinkedTreeMap recordJsons = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(recordJson, new TypeReference<LinkedTreeMap>() {});
            // When length is missing, the three record fields keep their previous values, which
            // are zero on a new presenter.
            if (recordJsons!=null && recordJsons.get("length") != null) {
                mAudioCountSeconds = ((Number) recordJsons.get("length")).intValue();  //课堂结束时间（相对时间）
                mRecordStartTime = ((Number) recordJsons.get("startTime")).longValue() * 1000;  //录播开始时间（课堂开始的绝对时间）
                mRecordEndTime = ((Number) recordJsons.get("endTime")).longValue() * 1000;  //录播结束时间（课堂结束的绝对时间）
            }

            //课件
            String json = Util.readSaveFile(path+"presentation.json");
            List<List<PresentationModel>> jsons = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(json, new TypeReference<List<List<PresentationModel>>>() {});
            mPresentationsBeanList = new ArrayList<>();
            List<PresentationModel.DataBean> listPresShare = new ArrayList<>();
            List<PresentationModel> list = new ArrayList<>();
            // Flattens the grouped events and keeps only types 288, 258 and 260. Each kept event
            // is changed in place to milliseconds after record start, floored at 0: an event at
            // start + 3500 ms becomes 3500, and one before the start becomes 0.
            for (int i = 0; i < jsons.size(); i++) {
                if (jsons.get(i).size() > 0) {
                    for (int j = 0; j < jsons.get(i).size(); j++) {
                        // Only type 288 also contributes its data to listPresShare, which is the
                        // source of the presentation list.
                        if (jsons.get(i).get(j).getType() == 288) {
                            listPresShare.add(jsons.get(i).get(j).getData());
                            PresentationModel pres = jsons.get(i).get(j);
                            pres.getData().setTimestamp(Math.max(0, pres.getData().getTimestamp() - mRecordStartTime));
                            list.add(pres);
                        } else if (jsons.get(i).get(j).getType() == 258 || jsons.get(i).get(j).getType() == 260) {
                            PresentationModel pres = jsons.get(i).get(j);
                            pres.getData().setTimestamp(Math.max(0, pres.getData().getTimestamp() - mRecordStartTime));
                            list.add(pres);
                        }
                    }
                    // Set from element 0 of the first non-empty group whatever its type, and never
                    // overwritten after that.
                    if (mPresentationShare == null) {
                        mPresentationShare = jsons.get(i).get(0).getData().getPresentationShare();
                    }
                }
            }
            // pres_id is the share id of the first type 288 event in file order. The view receives
            // it together with the merged list.
            if (listPresShare.size() > 0) {
                String pres_id = null;
                for (int j = 0; j < listPresShare.size(); j++) {
                    if (pres_id == null) {
                        pres_id = listPresShare.get(j).getPresentationShare();
                    }
                    mPresentationsBeanList.addAll(listPresShare.get(j).getPresentations());
                }
                // Events repeat presentations, so the list is de-duplicated before the index map
                // is built.
                mPresentationsBeanList = Util.removeDuplicatePres(mPresentationsBeanList);

                mPresentationsMap = new HashMap<>();
                for (int p = 0; p < mPresentationsBeanList.size(); p++) {
                    mPresentationsMap.put(mPresentationsBeanList.get(p).getPresentationId(), p);
                }
                mListPresMove = list;
                mView.getPresentationSuccess(pres_id, mPresentationsBeanList);

                if (jsons != null) {
                    // Replaces the record length with the number of top-level groups in
                    // presentation.json; 3 groups give 3.
                    mAudioCountSeconds = jsons.size();
                }

                // watchRoomNo is passed on as "" and is only handed down the chain.
                getEventAudioOffline(roomNo, "", startTime);
            } else {
                // With no type 288 event there is no presentation list, so the chain stops with a
                // failure.
                mView.hideLoading();
                mView.getDataFail("未找到课件资源",true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mView.hideLoading();
            mView.getDataFail(e.toString(),true);
        }
    }

    /**
     * Takes the first element of the first non-empty group of audio.json as the audio to play.
     */
    public void getEventAudioOffline(String roomNo, String watchRoomNo, Long startTime) {
        mView.showLoading("正在准备回放音频...");
        Logger.d("正在准备离线回放音频...");

        try {
            String path = mContext.getExternalFilesDir(null) + File.separator + roomNo + File.separator;
            String json = Util.readSaveFile(path+"audio.json");
            List<List<AudioModel>> audios = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(json, new TypeReference<List<List<AudioModel>>>() {});
            AudioModel audio = null;
            for (List<AudioModel> item : audios) {
                if (item.size() > 0) {
                    audio = item.get(0);
                    break;
                }
            }

            if (audio != null) {
                mAudioPath = "file://"+path + audio.getFileName().get(0) + "." + audio.getFileName().get(1);

                // Util.getStartMillSecond derives the audio start from the path; subtracting the
                // record start gives the offset the view uses to line audio up with events.
                mBeforeMillSeconds = (int) (Util.getStartMillSecond(mAudioPath, ".m4a") - mRecordStartTime);
                getEventWhiteboardOffline(roomNo, watchRoomNo, startTime);
            } else {
                // No audio stops the chain before the whiteboard step.
                mView.getDataFail("未获取音频文件",true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mView.hideLoading();
            mView.getDataFail(e.toString(),true);
        }
    }

    /**
     * Flattens whiteboard.json and, for each presentation, gathers the events whose whiteboard id
     * equals that presentation's. Timestamps are rebased in place when an event matches.
     */
    private void getEventWhiteboardOffline(String roomNo, String watchRoomNo, Long startTime) {
        mView.showLoading("正在准备回放白板...");
        Logger.d("正在准备离线回放白板...");

        try {
            String path = mContext.getExternalFilesDir(null) + File.separator + roomNo + File.separator;

            String json = Util.readSaveFile(path+"whiteboard.json");
            List<List<WhiteboardModel>> jsons = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(json, new TypeReference<List<List<WhiteboardModel>>>() {});
            List<WhiteboardModel> list = new ArrayList<>();
            for (List<WhiteboardModel> item : jsons) {
                for (WhiteboardModel wb : item) {
                    list.add(wb);
                }
            }
            mPresentationsWhiteboardMap = new HashMap<>();
            // mPresentationsBeanList must already hold the merged presentations; the presentation
            // step sets it before this chain begins.
            for (PresentationModel.DataBean.PresentationsBean pb : mPresentationsBeanList) {
                List<WhiteboardModel> listWhiteboardModel = new ArrayList<>();
                for (WhiteboardModel wb : list) {
                    if (wb.getData().getWhiteboardId().equals(pb.getWhiteboardId())) {
                        wb.getData().setTimestamp(Math.max(0, wb.getData().getTimestamp() - mRecordStartTime));
                        listWhiteboardModel.add(wb);
                    }
                }
                // Presentations without events get no map entry, which onUpdatePresentation sees
                // as null.
                if (listWhiteboardModel.size() > 0) {
                    mPresentationsWhiteboardMap.put(pb.getPresentationId(),listWhiteboardModel);
                }
            }

            getEventChatOffline(roomNo, watchRoomNo, startTime);

        } catch (Exception e) {
            e.printStackTrace();
            mView.hideLoading();
            mView.getDataFail(e.toString(),true);
        }
    }

    /**
     * Builds messages from types 385 and 386 only. Date takes the absolute timestamp, while the
     * last Message argument is milliseconds after record start.
     */
    private void getEventChatOffline(String roomNo, String watchRoomNo, Long startTime) {
        mView.showLoading("正在准备回放聊天...");
        Logger.d("正在准备离线回放聊天...");

        try {
            String path = mContext.getExternalFilesDir(null) + File.separator + roomNo + File.separator;
            String json = Util.readSaveFile(path+"chat.json");
            List<List<ChatModel>> chats = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(json, new TypeReference<List<List<ChatModel>>>() {});
            List<Message> mListMessage = new ArrayList<>();
            Message message = null;
            for (List<ChatModel> item : chats) {
                for (ChatModel chat : item) {
                    if (chat.getType() == 385) {
                        // For type 385 the content is turned into text with toString.
                        User user = new User(chat.getData().getSourceId(),chat.getData().getOperatorUserName(),null,false);
                        message = new Message(chat.getData().getSourceId(),user,chat.getData().getContent().toString(),new Date(chat.getData().getTimestamp()),chat.getSecond(),chat.getData().getTimestamp() - mRecordStartTime);
                    } else if (chat.getType() == 386) {
                        User user = new User(chat.getData().getSourceId(), chat.getData().getOperatorUserName(), null,false);
                        message = new Message(chat.getData().getSourceId(),user,null,chat.getSecond(),chat.getData().getTimestamp() - mRecordStartTime);
                        // The offline JSON is read with Jackson, which turns untyped JSON objects
                        // into LinkedHashMap, hence this cast; the online path uses LinkedTreeMap
                        // instead.
                        message.setImage(new Message.Image((String) ((LinkedHashMap)chat.getData().getContent()).get("mediumUrl")));
                    } else {
                        continue;
                    }
                    mListMessage.add(message);
                }
            }
            // Set only when the whole file parses, so a failure leaves mMessages as it was.
            mMessages = mListMessage;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Called from finally, so a chat failure is only logged and the chain still goes on to
            // cursor and marks.
            getEventCursorOffline(roomNo);
            getEventMarkOffline(roomNo, watchRoomNo, startTime);
        }
    }

    /**
     * cursor.json is a flat list, not grouped like the other files. Only a non-empty list reaches
     * the view, and errors are only logged.
     */
    private void getEventCursorOffline(String roomNo) {
        mView.showLoading("正在准备魔棒信息...");
        Logger.d("正在准备离线魔棒信息...");

        try {
            String path = mContext.getExternalFilesDir(null) + File.separator + roomNo + File.separator;
            String json = Util.readSaveFile(path+"cursor.json");
            List<CursorModel> list = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(json, new TypeReference<List<CursorModel>>() {});
            if (list != null && list.size() > 0) {
                mView.getClassRoomCursorList(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取标记列表
    private void getEventMarkOffline(String roomNo, String watchRoomNo, Long startTime) {
        mView.showLoading("正在准备标记信息...");
        Logger.d("正在准备离线标记信息...");

        List<MarkModel> mListMarkModel = new ArrayList<>();
        try {
            String path = mContext.getExternalFilesDir(null) + File.separator + roomNo + File.separator;
            String json = Util.readSaveFile(path+"mark.json");
            List<List<MarkModel>> mark = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(json, new TypeReference<List<List<MarkModel>>>() {});
            if (mark != null && !mark.isEmpty()) {
                for (List<MarkModel> item : mark) {
                    mListMarkModel.add(item.get(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getEventVideoOffline(roomNo, watchRoomNo, startTime, mListMarkModel);
        }
    }

    //获取视频列表
    private void getEventVideoOffline(String roomNo, String watchRoomNo, Long startTime, List<MarkModel> mListMarkModel) {
        mView.showLoading("正在准备视频信息...");
        Logger.d("正在准备离线视频信息....");

        boolean videoExist = false;
        List<VideoModel> mListVideoTmpModel = new ArrayList<>();

        try {
            String path = mContext.getExternalFilesDir(null) + File.separator + roomNo + File.separator;
            String json = Util.readSaveFile(path+"video.json");

            List<List<VideoModel>> jsons = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(json, new TypeReference<List<List<VideoModel>>>() {});

            List<VideoModel> mListVideoModel = new ArrayList<>();

            for (List<VideoModel> item : jsons) {
                if (item != null && item.size() > 0) {
                    mListVideoModel.addAll(item);
                }
            }

            Logger.d("离线课堂所有视频:" + mListVideoModel.toString());
            for (VideoModel videoModel : mListVideoModel) {
                String videoUrl = "file://"+path + videoModel.getFileName().get(0).substring(videoModel.getFileName().get(0).lastIndexOf("/") + 1) + "." + videoModel.getFileName().get(1);
                // videoExist becomes true when any one video file is present on disk, and no later
                // file is checked after that.
                if (!videoExist)
                    videoExist = FileUtils.isFileExists(videoUrl.substring("file://".length()));
                videoModel.setVideoUrl(videoUrl);
                mListVideoTmpModel.add(videoModel);
            }
            Logger.d("离线课堂老师视频:" + mListVideoTmpModel.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mView.hideLoading();
            // When no video file exists, the view gets null instead of a list whose URLs point at
            // missing files.
            mView.getClassRoomSuccess(mAudioPath, mBeforeMillSeconds, mAudioCountSeconds, true, videoExist ? mListVideoTmpModel : null, mListMarkModel);
        }
    }

    /**
     * 获取回放地址
     *
     * @param roomId
     * @param startTime 根据会议开始的时间获取
     */
    public void getEventPresentation(String roomId, Long startTime) {

        // Same "type-id" rule as getEventPlayRoom: tmp[0] picks the session kind and tmp[1] is the
        // id.
        String[] tmp = roomId.split("-");
        String sessionType;
        if (tmp[0].equals("2")) {
            sessionType = "sessions";
        } else {
            sessionType = "vip-sessions";
        }
        addSubscription(apiClassRecordApi.getSessionInfo(tmp[1], sessionType), new ApiCallback<SessionModel>() {
            @Override
            public void onSuccess(SessionModel data) {
                // The teacher request and the record request below are both started from the
                // session response and run independently of each other.
                addSubscription(apiClassRecordApi.getTeacherInfo(data.getData().getTeacherId()), new ApiCallback<TeacherModel>() {
                    TeacherModel tModel;
                    @Override
                    public void onSuccess(TeacherModel data) {
                        tModel = data;
                    }

                    @Override
                    public void onFailure(String msg) {
                        Logger.d("获取老师信息失败：" + msg);
                    }

                    @Override
                    public void onFinish() {
                        if (mListenerSessionInfo != null) {
                            mListenerSessionInfo.sessionInfo(data, tModel);
                        }
                    }
                });
                // startTime arrives as a millisecond string; it is formatted as yyyyMMdd in the
                // Asia/Shanghai zone, and that date selects the record files on the server.
                String strLongTime = data.getData().getStartTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                String date = sdf.format(new Date(Long.valueOf(strLongTime)));
                addSubscription(apiClassRecordApi.getEventRecord(roomId, date), new ApiCallback2<LinkedTreeMap>() {
                    @Override
                    public void onSuccess(LinkedTreeMap data) {
                        // Same record fields as offline: seconds multiplied by 1000. When length
                        // is missing, the load stops with a snackbar.
                        if (data != null && data.get("length") != null) {
                            mAudioCountSeconds = ((Number) data.get("length")).intValue();
                            mRecordStartTime = ((Number) data.get("startTime")).longValue() * 1000;
                            mRecordEndTime = ((Number) data.get("endTime")).longValue() * 1000;
                            // startTime is in milliseconds and is sent as whole seconds; it is
                            // unboxed, so it must not be null.
                            addSubscription(apiClassRecordApi.getEventPresentation(roomId, date, startTime / 1000), new ApiCallback<List<List<PresentationModel>>>() {
                                @Override
                                public void onSuccess(List<List<PresentationModel>> data) {
                                    mPresentationsBeanList = new ArrayList<>();
                                    List<PresentationModel.DataBean> listPresShare = new ArrayList<>();
                                    List<PresentationModel> list = new ArrayList<>();
                                    for (int i = 0; i < data.size(); i++) {
                                        if (data.get(i).size() > 0) {
                                            // Each group is walked from last to first, unlike the
                                            // offline path, so pres_id comes from the last type
                                            // 288 event of the first group that holds one, and
                                            // mListPresMove holds each group's events in reverse.
                                            for (int j = data.get(i).size() - 1; j >= 0; j--) {
                                                if (data.get(i).get(j).getType() == 288) {
                                                    listPresShare.add(data.get(i).get(j).getData());
                                                    PresentationModel pres = data.get(i).get(j);
                                                    pres.getData().setTimestamp(Math.max(0, pres.getData().getTimestamp() - mRecordStartTime));
                                                    list.add(pres);
                                                } else if (data.get(i).get(j).getType() == 258 || data.get(i).get(j).getType() == 260) {
                                                    PresentationModel pres = data.get(i).get(j);
                                                    pres.getData().setTimestamp(Math.max(0, pres.getData().getTimestamp() - mRecordStartTime));
                                                    list.add(pres);
                                                }
                                            }
                                            // Still takes element 0 of the group, not the first
                                            // element visited.
                                            if (mPresentationShare == null) {
                                                mPresentationShare = data.get(i).get(0).getData().getPresentationShare();
                                            }
                                        }
                                    }
                                    if (listPresShare.size() > 0) {
                                        String pres_id = null;
                                        for (int j = 0; j < listPresShare.size(); j++) {
                                            if (pres_id == null) {
                                                pres_id = listPresShare.get(j).getPresentationShare();
                                            }
                                            mPresentationsBeanList.addAll(listPresShare.get(j).getPresentations());
                                        }
                                        mPresentationsBeanList = Util.removeDuplicatePres(mPresentationsBeanList);


                                        mPresentationsMap = new HashMap<>();
                                        for (int p = 0; p < mPresentationsBeanList.size(); p++) {
                                            mPresentationsMap.put(mPresentationsBeanList.get(p).getPresentationId(), p);
                                        }
                                        mListPresMove = list;
                                        mView.getPresentationSuccess(pres_id, mPresentationsBeanList);

                                        if (data != null) {
                                            mAudioCountSeconds = data.size();
                                        }
                                    } else {
                                        mView.hideLoading();
                                        mView.getDataFail("课件列表为空",true);
                                    }
                                }

                                @Override
                                public void onFailure(String msg) {
                                    Logger.d("getEventPresentation onFailure " + msg);
                                    mView.hideLoading();
                                    mView.getDataFail(msg,true);
                                }

                                // The audio step is started from onFinish rather than from
                                // onSuccess.
                                @Override
                                public void onFinish() {
                                    getEventAudio(roomId, date, startTime);
                                }
                            });
                        } else {
                            mView.topSnackBar("获取回放信息失败");
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                // A failed session lookup stops the whole online load.
                mView.hideLoading();
                mView.getDataFail(msg,true);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    //获取回放音频
    public void getEventAudio(String roomId, String date, Long startTime) {
        // Online counterpart of getEventAudioOffline; the result goes into mAudioPath and
        // mBeforeMillSeconds, followed by the whiteboard step.
        mView.showLoading("正在准备回放音频...");
        Logger.d("正在准备回放音频...");
        addSubscription(apiClassRecordApi.getEventAudio(roomId, date, startTime / 1000), new ApiCallback<List<List<AudioModel>>>() {
            @Override
            public void onSuccess(List<List<AudioModel>> data) {
                AudioModel audio = null;
                for (List<AudioModel> item : data) {
                    if (item.size() > 0) {
                        audio = item.get(0);
                        break;
                    }
                }
                if (audio != null) {
                    // With a url, trailing slashes are stripped from the base before appending it,
                    // so base "host/" and url "/r/a.m4a" give "host/r/a.m4a" with a single slash.
                    if (audio.getUrl() != null && !audio.getUrl().isEmpty()) {
                        mAudioPath = Constant.RECORD_URL_EVENT.replaceAll("/+$", "");
                        mAudioPath += audio.getUrl();
                    } else {

                        // Without a url the path is built under record/data/media/<roomId>/, which
                        // relies on the base ending in '/'.
                        mAudioPath = String.format("%srecord/data/media/%s/%s.%s", Constant.RECORD_URL_EVENT, roomId, audio.getFileName().get(0), audio.getFileName().get(1));
                    }

                    // Same offset as offline: audio start from the URL minus record start, in
                    // milliseconds.
                    mBeforeMillSeconds = (int) (Util.getStartMillSecond(mAudioPath, ".m4a") - mRecordStartTime);

                    getEventWhiteboard(roomId, date, startTime);
                } else {
                    // No audio entry stops the chain before the whiteboard step.
                    mView.getDataFail("音频文件加载失败",true);
                    mView.hideLoading();
                }
            }

            @Override
            public void onFailure(String msg) {
                Logger.d("getEventAudio onFailure " + msg);
                mView.hideLoading();
                mView.getDataFail(msg,true);
            }

            @Override
            public void onFinish() {

            }
        });

    }

    //获取回放白板
    private void getEventWhiteboard(String roomId, String date, Long startTime) {
        // Groups the fetched whiteboard events by presentation exactly as
        // getEventWhiteboardOffline does, rebasing timestamps in place.
        mView.showLoading("正在准备回放白板...");
        Logger.d("正在准备回放白板...");
        addSubscription(apiClassRecordApi.getEventWhiteboard(roomId, date, startTime / 1000), new ApiCallback<List<List<WhiteboardModel>>>() {
            @Override
            public void onSuccess(List<List<WhiteboardModel>> data) {
                List<WhiteboardModel> list = new ArrayList<>();
                for (List<WhiteboardModel> item : data) {
                    for (WhiteboardModel wb : item) {
                        list.add(wb);
                    }
                }
                mPresentationsWhiteboardMap = new HashMap<>();
                // Needs mPresentationsBeanList from the presentation step.
                for (PresentationModel.DataBean.PresentationsBean pb : mPresentationsBeanList) {
                    List<WhiteboardModel> listWhiteboardModel = new ArrayList<>();
                    for (WhiteboardModel wb : list) {
                        if (wb.getData().getWhiteboardId().equals(pb.getWhiteboardId())) {
                            wb.getData().setTimestamp(Math.max(0, wb.getData().getTimestamp() - mRecordStartTime));
                            listWhiteboardModel.add(wb);
                        }
                    }
                    if (listWhiteboardModel.size() > 0) {
                        mPresentationsWhiteboardMap.put(pb.getPresentationId(), listWhiteboardModel);
                    }
                }
                Logger.d("准备回放白板完成");

                getEventChat(roomId, date, startTime);
            }

            @Override
            public void onFailure(String msg) {
                Logger.d("getEventWhiteboard onFailure " + msg);
                mView.hideLoading();
                mView.getDataFail(msg,true);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    //获取回放聊天
    private void getEventChat(String roomId, String date, Long startTime) {
        mView.showLoading("正在准备回放聊天...");
        Logger.d("正在准备回放聊天...");
        // Online chat load; unlike offline, a null text content becomes "" instead of going
        // through toString.
        addSubscription(apiClassRecordApi.getEventChat(roomId, date, startTime / 1000), new ApiCallback<List<List<ChatModel>>>() {
            @Override
            public void onSuccess(List<List<ChatModel>> data) {
                try {
                    List<Message> mListMessage = new ArrayList<>();
                    Message message = null;
                    for (List<ChatModel> item : data) {
                        for (ChatModel chat : item) {
                            if (chat.getType() == 385) {
                                User user = new User(chat.getData().getSourceId(), chat.getData().getOperatorUserName(), null, false);
                                message = new Message(chat.getData().getSourceId(), user, chat.getData().getContent() != null ? chat.getData().getContent().toString() : "", new Date(chat.getData().getTimestamp()), chat.getSecond(), chat.getData().getTimestamp() - mRecordStartTime);
                            } else if (chat.getType() == 386) {
                                User user = new User(chat.getData().getSourceId(), chat.getData().getOperatorUserName(), null, false);
                                message = new Message(chat.getData().getSourceId(), user, null, chat.getSecond(), chat.getData().getTimestamp() - mRecordStartTime);
                                // The API response is parsed by Gson, so an image message's
                                // content is a LinkedTreeMap whose mediumUrl key holds the image
                                // address.
                                message.setImage(new Message.Image((String) ((LinkedTreeMap) chat.getData().getContent()).get("mediumUrl")));
                            } else {
                                continue;
                            }

                            mListMessage.add(message);
                        }
                    }
                    mMessages = mListMessage;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("chat image error:" + e.toString());
                    // A parse error reports with false as the second argument, where the failures
                    // that stop the chain pass true.
                    mView.getDataFail("聊天列表加载失败",false);
                } finally {
                    Logger.d("准备回放聊天完成");
                    // Called from finally and also from onFailure, so cursor and marks load
                    // whether or not chat did.
                    getEventCursor(roomId, date, startTime);
                    getEventMark(roomId, date, startTime);
                }
            }

            @Override
            public void onFailure(String msg) {
                Logger.d("getEventChat onFailure " + msg);
                mView.hideLoading();
                mView.getDataFail(msg,false);
                getEventCursor(roomId, date, startTime);
                getEventMark(roomId, date, startTime);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    //获取魔棒
    private void getEventCursor(String roomId, String date, Long startTime) {
        mView.showLoading("正在准备魔棒信息...");
        Logger.d("正在准备标记信息...");
        // Only roomId and date are sent; startTime is accepted but not used in this request.
        addSubscription(apiClassRecordApi.getEventCursor(roomId, date), new ApiCallback<List<CursorModel>>() {
            @Override
            public void onSuccess(List<CursorModel> data) {
                if (data != null && data.size() > 0) {
                    mView.getClassRoomCursorList(data);
                }
            }

            @Override
            public void onFailure(String msg) {
                Logger.d("魔棒文件获取失败:" + msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    //获取标记列表
    private void getEventMark(String roomId, String date, Long startTime) {
        mView.showLoading("正在准备标记信息...");
        Logger.d("正在准备标记信息...");
        // Created before the request and captured by the callback, which fills it; it is passed to
        // getEventVideo on both success and failure.
        List<MarkModel> mListMarkModel = new ArrayList<>();
        String userId = "0";
        if (mSharePre != null) {
            // Marks are requested per user, with "0" when no user id is stored.
            userId = mSharePre.getString("userId", "0");
        }
        addSubscription(apiClassRecordApi.getEventMark(roomId, date, userId), new ApiCallback<List<List<MarkModel>>>() {
            @Override
            public void onSuccess(List<List<MarkModel>> data) {
                try {
                    if (data != null && data.size() > 0) {
                        Logger.d("获取到的标记数组" + data.get(0).toString());
                        for (List<MarkModel> item : data) {
                            // Keeps the first mark of each group; an empty group throws and leaves
                            // the marks gathered before it.
                            mListMarkModel.add(item.get(0));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d("获取标记异常错误:" + e.toString());
                } finally {
                    Logger.d("准备标记信息完成");
                    getEventVideo(roomId, date, startTime, mListMarkModel);
                }

            }

            @Override
            public void onFailure(String msg) {
                Logger.d("标记文件获取失败:" + msg);

                getEventVideo(roomId, date, startTime, mListMarkModel);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    //获取视频列表
    private void getEventVideo(String roomId, String date, Long startTime, List<MarkModel> mListMarkModel) {
        mView.showLoading("正在准备视频信息...");
        Logger.d("正在准备视频信息....");
        // Filled by the callback and passed to getClassRoomSuccess on success, on a parse error
        // and on failure.
        List<VideoModel> mListVideoTmpModel = new ArrayList<>();
        addSubscription(apiClassRecordApi.getEventVideo(roomId, date, startTime / 1000), new ApiCallback<List<List<VideoModel>>>() {
            @Override
            public void onSuccess(List<List<VideoModel>> data) {
                try {
                    List<VideoModel> mListVideoModel = new ArrayList<>();
                    for (List<VideoModel> item : data) {
                        if (item != null && item.size() > 0) {
                            mListVideoModel.addAll(item);
                        }
                    }

                    Logger.d("课堂所有视频:" + mListVideoModel.toString());
                    for (VideoModel videoModel : mListVideoModel) {

                        String videoUrl = "";

                        if (videoModel.getUrl() != null && !videoModel.getUrl().isEmpty()) {

                            videoUrl = Constant.RECORD_URL_EVENT.replaceAll("/+$", "");
                            videoUrl += videoModel.getUrl();
                        } else {
                            // Without a url the path is record/data/video/<name>.<ext> under the
                            // base, with no room directory, unlike the audio path.
                            videoUrl = String.format("%srecord/data/video/%s.%s", Constant.RECORD_URL_EVENT, videoModel.getFileName().get(0), videoModel.getFileName().get(1));
                        }

                        videoModel.setVideoUrl(videoUrl);
                        mListVideoTmpModel.add(videoModel);
                    }
                    Logger.d("课堂老师视频:" + mListVideoTmpModel.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("chat image error:" + e.toString());
                    mView.getDataFail("视频文件加载异常:"+e.toString(),false);
                } finally {
                    mView.hideLoading();
                    Logger.d("准备视频信息完成");
                    // Finishes the online load with the first flag false, where the offline load
                    // passes true.
                    mView.getClassRoomSuccess(mAudioPath, mBeforeMillSeconds, mAudioCountSeconds, false, mListVideoTmpModel, mListMarkModel);
                }

            }

            @Override
            public void onFailure(String msg) {
                Logger.d("getEventVideo onFailure " + msg);
                mView.hideLoading();
                mView.getDataFail(msg,false);
                // A failed video request still completes the load, with an empty video list.
                mView.getClassRoomSuccess(mAudioPath, mBeforeMillSeconds, mAudioCountSeconds, false, mListVideoTmpModel, mListMarkModel);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public synchronized void onUpdatePresentation(long time) {
        try {
            mCurrentPostion = -1;
            mUpdateWhitboard = false;
            isMoveBack = false;

            //每次updateTime都清空一次list
            mMessagesHistory = new ArrayList<>();
            // The latest presentation event not after time wins: type 258 gives its presentation
            // id, and types 260 and 288 give their share id when it is present. With events at 0 s
            // (288, share A) and 30 s (258, B), time 45000 gives B and time 20000 gives A.
            String pres_id = "";
            for (PresentationModel pm : mListPresMove) {
                // getSecond is in seconds and time in milliseconds, hence the multiplication.
                if (pm.getSecond()*1000 > time) {
                    break;
                } else {
                    if (pm.getType() == 258) {
                        pres_id = pm.getData().getPresentationId();
                    } else if ((pm.getType() == 260 || pm.getType() == 288) && pm.getData().getPresentationShare() != null) {
                        pres_id = pm.getData().getPresentationShare();
                    }
                }
            }

            // With no event before time, the order is the share id from loading, then, when
            // loading found none, the first presentation in the list. Each branch runs only when
            // its id differs from the current one, so lists are cleared only on a real switch.
            if (pres_id == "" && mPresentationShare != null && !mPresentationShare.equals(mCurrentPresId)) {
                Logger.d("有分享ID" + mPresentationShare);
                mCurrentPresId = mPresentationShare;
                // Unboxes the index; an id missing from mPresentationsMap throws here, the outer
                // catch logs it and the tick sends nothing to the view.
                mCurrentPostion = mPresentationsMap.get(mCurrentPresId);
                mCursorCurrentPostion = mCurrentPostion;
                mCurrentWhiteboardList = new ArrayList<>(); //当切换课件时，清空白板列表
                mRedoWhiteboardList = new ArrayList<>(); //当切换课件时，清空撤回列表
                mAppliedWhiteboardList = new ArrayList<>();
            } else if (pres_id == "" && mPresentationShare == null && mPresentationsBeanList!=null && mPresentationsBeanList.size() > 0 && !mCurrentPresId.equals(mPresentationsBeanList.get(0).getPresentationId())) {
                Logger.d("第一个课件为当前课件" + mPresentationShare);
                // Remembering the first id as the share makes later ticks with no event use the
                // first branch, which sees the same id and does not switch again.
                mPresentationShare =  mPresentationsBeanList.get(0).getPresentationId();
                mCurrentPresId = mPresentationsBeanList.get(0).getPresentationId();
                mCurrentPostion = mPresentationsMap.get(mCurrentPresId);
                mCursorCurrentPostion = mCurrentPostion;
                mCurrentWhiteboardList = new ArrayList<>(); //当切换课件时，清空白板列表
                mRedoWhiteboardList = new ArrayList<>(); //当切换课件时，清空撤回列表
                mAppliedWhiteboardList = new ArrayList<>();
            } else if (pres_id != "" && !mCurrentPresId.equals(pres_id)) {
                Logger.d("获取指定的课件" + mPresentationShare);
                mCurrentPresId = pres_id;
                mCurrentPostion = mPresentationsMap.get(mCurrentPresId);
                mCursorCurrentPostion = mCurrentPostion;
                mCurrentWhiteboardList = new ArrayList<>(); //当切换课件时，清空白板列表
                mRedoWhiteboardList = new ArrayList<>(); //当切换课件时，清空撤回列表
                mAppliedWhiteboardList = new ArrayList<>();
            }

            // A jump back of more than 2 seconds (from second 100 to time 95000: 100 - 95 = 5)
            // clears every whiteboard list so the loop below replays the board from the start, and
            // the chat history is rebuilt up to second 95.
            if(mCurrentSecond-time/1000>2){
                isMoveBack = true;
                mCurrentWhiteboardList = new ArrayList<>();
                mUpdateWhitboard = true;
                mRedoWhiteboardList = new ArrayList<>();
                mAppliedWhiteboardList = new ArrayList<>();
                if(mMessages!=null) {
                    for (Message c : mMessages) {
                        if (c.getSecond() <= time/1000) {
                            mMessagesHistory.add(c);
                        }else{
                            break;
                        }
                    }
                }
            }else if(mCurrentSecond-time/1000<-2){
                if(mMessages!=null) {
                    for (Message c : mMessages) {
                        if (c.getSecond() <= time/1000) {
                            if(!mMessagesHistory.contains(c)){
                                mMessagesHistory.add(c);
                            }
                        }else{
                            break;
                        }
                    }
                }
            }
            // time / 1000 is integer division, so 95999 ms counts as second 95.
            mCurrentSecond = (int) (time/1000);

            // Whiteboard events are applied only once a presentation has been selected and the
            // whiteboard map is loaded.
            if (mPresentationsWhiteboardMap != null && mCurrentPresId != "") {
                mCurrentPresWhiteboardListAll = mPresentationsWhiteboardMap.get(mCurrentPresId);
                //依次遍历当前白板
                if (mCurrentPresWhiteboardListAll != null) {
                    for (WhiteboardModel wbm : mCurrentPresWhiteboardListAll) {
                        // Events up to time are applied in list order. An event already in the
                        // current list or already applied is skipped, so a drawn shape is not
                        // added twice and an undo, redo, delete or update not repeated on later
                        // ticks.
                        if (wbm.getSecond() * 1000 <= time && !mCurrentWhiteboardList.contains(wbm) && !mAppliedWhiteboardList.contains(wbm)) {
                            mUpdateWhitboard = true;
                            // Moves the first current shape whose shapeId matches the event to the
                            // redo list. The break right after the removal ends the loop before
                            // the iterator is advanced again.
                            if (wbm.getType() == 323) {
                                for (WhiteboardModel w : mCurrentWhiteboardList) {
                                    if (w.getData().getShapeId() != null && w.getData().getShapeId().equals(wbm.getData().getShapeId())) {
                                        mCurrentWhiteboardList.remove(w);
                                        mRedoWhiteboardList.add(w);
                                        break;
                                    }
                                }
                            } else if (wbm.getType() == 324 && mRedoWhiteboardList.size() > 0) {
                                // Restores the most recently removed entry: after removing s1 and
                                // then s2, redo holds [s1, s2] and this brings back s2.
                                mCurrentWhiteboardList.add(mRedoWhiteboardList.get(mRedoWhiteboardList.size() - 1));
                                mRedoWhiteboardList.remove(mRedoWhiteboardList.size() - 1);
                            } else if (wbm.getType() == 325 && !mRedoWhiteboardList.contains(wbm)) {
                                // Puts the event itself and then every current shape on the redo
                                // list and empties the board.
                                mRedoWhiteboardList.add(wbm);
                                for (WhiteboardModel w : mCurrentWhiteboardList) {
                                    mRedoWhiteboardList.add(w);
                                }
                                mCurrentWhiteboardList.clear();
                            } else if (wbm.getType() == 321 && !mRedoWhiteboardList.contains(wbm)) {
                                // A draw is skipped when it is already in the redo list, so a
                                // shape removed earlier is not redrawn on a later tick.
                                mCurrentWhiteboardList.add(wbm);
                            } else if (wbm.getType() == 326) {
                                for (WhiteboardModel w : new ArrayList<>(mCurrentWhiteboardList)) {
                                    // Type 326 carries an array of shape ids. Every current shape
                                    // matching any of them is moved to the redo list; the loop
                                    // walks a copy, which avoids ConcurrentModificationException.
                                    if (w.getData().getShapeId() != null && Arrays.asList(wbm.getData().getShapesId()).contains(w.getData().getShapeId())) {
                                        mCurrentWhiteboardList.remove(w);
                                        mRedoWhiteboardList.add(w);
                                    }
                                }
                            } else if (wbm.getType() == 327 && wbm.getData().getShapes().length > 0) {
                                // Swaps the first current shape whose id matches shapes[0] for a
                                // new type 321 event built from shapes[0], which carries this
                                // event's timestamp; the old shape goes to the redo list. Only
                                // shapes[0] is used, and the break follows the change just as in
                                // the 323 branch.
                                for (WhiteboardModel w : mCurrentWhiteboardList) {
                                    if (w.getData().getShapeId() != null && w.getData().getShapeId().equals(wbm.getData().getShapes()[0].getShapeId())) {
                                        mCurrentWhiteboardList.remove(w);
                                        mRedoWhiteboardList.add(w);
                                        mTempWhiteboard = new WhiteboardModel();
                                        mTempWhiteboard.setData(wbm.getData().getShapes()[0]);
                                        mTempWhiteboard.getData().setTimestamp(wbm.getData().getTimestamp());
                                        mTempWhiteboard.setType(321);
                                        mCurrentWhiteboardList.add(mTempWhiteboard);
                                        break;
                                    }
                                }
                            }
                            // Draws are recognised as done by being in the current or the redo
                            // list; every other type is remembered here so it runs once.
                            if (wbm.getType() != 321) {
                                mAppliedWhiteboardList.add(wbm);
                            }

                        } else if(wbm.getSecond() * 1000 > time){
                            //超出当前时间则跳出循环
                            break;
                        }
                    }
                }
            }
            //取当前秒的新消息
            if (mMessages != null) {
                // The scan for a new message runs once per distinct second: ticks at 9800 and
                // 10300 ms give seconds 9 and 10. Only the first message of that exact second is
                // picked, and a second skipped between ticks delivers none.
                long curTime = time / 1000;  // 当前时间（s）
                if (curTime != lastSecond) {
                    for (Message c : mMessages) {
                        if (c.getSecond() == curTime) {
                            nextMessage = c;
                            break;
                        }
                    }
                    lastSecond = curTime;
                }
            }


            // While the board holds any shape the view is told to redraw on every tick, not only
            // when an event is applied.
            if(mCurrentWhiteboardList!=null&&mCurrentWhiteboardList.size()>0){
                mUpdateWhitboard = true;
            }
            if (mView != null) {
                // The view gets the presenter's own lists, which later ticks keep changing or
                // replacing.
                mView.updateTime(mCurrentPostion, mCurrentWhiteboardList, mMessagesHistory, mUpdateWhitboard, nextMessage, isMoveBack, time);
            }
            //重置聊天信息
            nextMessage = null;
        } catch (Exception e) {
            // An error here only logs, and the view is not updated on that tick.
            e.printStackTrace();
            Logger.e("error:" + e.toString());
        }


    }

    @Override
    public void onUpdateCursor(long time) {
        if (mView != null) {
            mView.onUpdateCursor(mCursorCurrentPostion, time);
        }
    }

    /**
     * Implemented by the caller of getEventPlayRoom to receive session info and the teacher, which
     * may be null.
     */
    public interface IListenerSessionInfo {
        void sessionInfo(SessionModel data, TeacherModel teacher);
    }


}
