/*
 * Keeps one shared manager that splits a room's download URLs into a video queue (type 4) and an
 * audio queue (every other type), and runs each queue on its own DownloadThread per room. init
 * records every URL as an unfinished row in the downloading table and stores the queues.
 * downloadRoom then starts, restarts or feeds the two workers, and pause stops the room through
 * the workers' shared pause flag. start rebuilds the queues from the rows queryRoomIdPause returns
 * and calls downloadRoom again. The queue and thread maps and the user id are static, so every
 * caller sees the same state.
 */
package com.ralvario.modulehome.mvp.p;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvario.modulebase.db.DownloadDao;
import com.ralvario.modulebase.db.DownloadInfo;
import com.ralvario.modulebase.db.DownloadingDao;
import com.ralvario.modulebase.db.DownloadingInfo;
import com.ralvario.modulebase.db.ProgressBarListener;
import com.ralvario.modulebase.db.bean.DownloadUrlBean;
import com.ralvario.modulehome.utils.Utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class DownloadManager {
    private static DownloadManager downloadManager;
    private static ProgressBarListener mListener;
    private Context context;
    private static Map<String, Queue<DownloadUrlBean>> mapQueueVideo;
    private static Map<String, Queue<DownloadUrlBean>> mapQueueAudio;
    private DownloadDao downloadDao;
    private DownloadingDao downloadingDao;
    private static Map<String, DownloadThread> mapThreadVideo;
    private static Map<String, DownloadThread> mapThreadAudio;
    private static int userId;

    private DownloadManager(Context context) {
        this.context = context;
        mapQueueVideo = new HashMap<>();
        mapQueueAudio = new HashMap<>();
        downloadDao = new DownloadDao(context);
        downloadingDao = new DownloadingDao(context);
        mapThreadVideo = new HashMap<>();
        mapThreadAudio = new HashMap<>();
        SharedPreferences preferences = context.getSharedPreferences("react-native", Context.MODE_PRIVATE);
        // A missing key gives "0", but a stored value that is not a whole number makes parseInt
        // throw, so construction fails.
        String storedUserId = preferences.getString("userId", "0");
        userId = Integer.parseInt(storedUserId);
    }

    public static DownloadManager getInstance(Context context, ProgressBarListener listener, ProgressBarListener rnListener) {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(context);
        }

        // The listener is replaced on every call, while the rn listener keeps its previous value
        // when null is passed.
        mListener = listener;
        DownloadThread.setListener(listener);
        if (rnListener != null) {
            DownloadThread.setRNListener(rnListener);
        }
        return downloadManager;
    }

    /**
     * Registers a fresh, unstarted worker for the room, replacing the earlier entry; the earlier
     * thread is only forgotten here, not stopped.
     */
    public DownloadThread createThread(String roomId, int type) {
        DownloadThread downloadThread;
        // type 4 goes to the video threads, everything else to the audio threads
        if (type == 4) {
            mapThreadVideo.remove(roomId);
            downloadThread = new DownloadThread(context);
            mapThreadVideo.put(roomId, downloadThread);
        } else {
            mapThreadAudio.remove(roomId);
            downloadThread = new DownloadThread(context);
            mapThreadAudio.put(roomId, downloadThread);
        }

        return downloadThread;
    }

    /**
     * Each URL gets a row with an empty path and zero bytes, so writeFile starts it from offset 0.
     * Both queues are stored under the room id of the last bean, so the list is expected to hold
     * one room. A room with only audio still gets an empty video queue, and a null or empty list
     * changes nothing.
     */
    public void init(List<DownloadUrlBean> urlBeans) {
        if (urlBeans != null && urlBeans.size() > 0) {
            String roomId = "";
            Queue<DownloadUrlBean> queueAudio = new LinkedList<>();
            Queue<DownloadUrlBean> queueVideo = new LinkedList<>();
            DownloadingInfo downloadingInfo;
            for (DownloadUrlBean bean : urlBeans) {
                downloadingInfo = new DownloadingInfo();
                if (bean.getType() == 4) {
                    queueVideo.add(bean);
                } else {
                    queueAudio.add(bean);
                }
                roomId = bean.getRoomId();
                downloadingInfo.setType(bean.getType());
                downloadingInfo.setUserId(userId);
                downloadingInfo.setRoomId(bean.getRoomId());
                downloadingInfo.setUrl(bean.getUrl());
                downloadingInfo.setPath("");
                downloadingInfo.setFinished(false);
                downloadingInfo.setDownloadSize(0);
                downloadingDao.save(downloadingInfo);
            }
            mapQueueAudio.put(roomId, queueAudio);
            mapQueueVideo.put(roomId, queueVideo);
        }
    }

    public void saveDownload(DownloadInfo downloadInfo) {
        downloadInfo.setFinished(false);
        downloadInfo.setUserId(userId);
        downloadDao.save(downloadInfo);
    }

    public void updateDownload(DownloadInfo downloadInfo, List<DownloadUrlBean> urlBeans) {
        // The size is worked out on a background thread, so the row is updated after this method
        // returns.
        new Thread(() -> {
            downloadInfo.setDownloadSize(Utils.getFileListLength(urlBeans));
            downloadDao.updateDownload(downloadInfo);
        }).start();
    }

    /**
     * pause(null) clears the pause flag shared by all workers first; otherwise a worker would stop
     * again at its next check.
     */
    public void downloadRoom(String roomId) {
        DownloadThread downloadThread = mapThreadVideo.get(roomId);
        if (downloadThread == null) {
            downloadThread = createThread(roomId, 4);
        }

        downloadThread.pause(null);
        Thread.State state = downloadThread.getState();
        // A new thread takes the room's queue object itself and is started. A terminated thread
        // cannot be started again, so it is replaced by a fresh one. A running thread only gets
        // the queue's elements appended, which its loop picks up.
        if (state == Thread.State.NEW) {
            downloadThread.setQueue(mapQueueVideo.get(roomId), userId)
                    .start();
        } else if (state == Thread.State.TERMINATED) {
            downloadThread = createThread(roomId, 4);
            downloadThread.pause(null);
            downloadThread.setQueue(mapQueueVideo.get(roomId), userId)
                    .start();
        } else {
            downloadThread.setQueue(mapQueueVideo.get(roomId), userId);
        }

        // The audio worker goes through the same three cases with the audio queue; type 0 selects
        // the audio map, as any type other than 4 would.
        downloadThread = mapThreadAudio.get(roomId);
        if (downloadThread == null) {
            downloadThread = createThread(roomId, 0);
        }

        downloadThread.pause(null);
        state = downloadThread.getState();
        if (state == Thread.State.NEW) {
            downloadThread.setQueue(mapQueueAudio.get(roomId), userId)
                    .start();
        } else if (state == Thread.State.TERMINATED) {
            downloadThread = createThread(roomId, 0);
            downloadThread.pause(null);
            downloadThread.setQueue(mapQueueAudio.get(roomId), userId)
                    .start();
        } else {
            downloadThread.setQueue(mapQueueAudio.get(roomId), userId);
        }
    }

    /**
     * The pause flag is static in DownloadThread, so an audio worker busy with this room stops
     * too. Dropping the video entry makes the next downloadRoom create a new video worker.
     */
    public void pause(String roomId) {
        DownloadThread downloadThread = mapThreadVideo.get(roomId);
        if (downloadThread != null) {
            downloadThread.pause(roomId);
        }
        mapThreadVideo.remove(roomId);

        if (mListener != null) {
            mListener.onPause(roomId);
        }
    }

    /**
     * The string userId is only for the dao query and shadows the static int, which the workers
     * still get. The rebuilt queues replace the room's old ones before downloadRoom hands them on.
     */
    public void start(String roomId, String userId) {
        List<DownloadUrlBean> urlBeans = downloadingDao.queryRoomIdPause(roomId, userId);
        Queue<DownloadUrlBean> queueAudio = new LinkedList<>();
        Queue<DownloadUrlBean> queueVideo = new LinkedList<>();
        for (DownloadUrlBean bean : urlBeans) {
            if (bean.getType() == 4) {
                queueVideo.add(bean);
            } else {
                queueAudio.add(bean);
            }
        }

        mapQueueVideo.put(roomId, queueVideo);
        mapQueueAudio.put(roomId, queueAudio);
        downloadRoom(roomId);
    }

}
