/*
 * Worker thread that takes download entries from its queue one at a time and writes each URL into
 * a file under the app's external files directory, in a folder named after the room. A file
 * resumes from the byte count stored in the downloading table. Its length is fetched first, then a
 * Range request continues from that offset, the count is saved about every 50 KiB and the row is
 * marked finished at the end. Once no unfinished row is left for the room, the room is marked
 * finished and the listeners get onSuccess. Everything but the queue, path and summary row is
 * static and shared by all workers: user id, daos, listeners, pause room and per-room progress
 * map. One ThreadSecond ticker, started by the first worker to run, hands that map to the
 * listeners about every 1.5 s and resets the per-tick counters.
 */
package com.ralvario.modulehome.mvp.p;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.db.DownloadDao;
import com.ralvario.modulebase.db.DownloadInfo;
import com.ralvario.modulebase.db.DownloadingDao;
import com.ralvario.modulebase.db.DownloadingInfo;
import com.ralvario.modulebase.db.ProgressBarListener;
import com.ralvario.modulebase.db.bean.DownloadUrlBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载视频的线程 下载比较耗时,放在线程
 */
public class DownloadThread extends Thread {
    private Queue<DownloadUrlBean> queue;
    private String path;
    /**
     * Static, so the last setQueue call on any worker sets it for all of them.
     */
    private static int userId;
    private static DownloadingDao downloadingDao;
    private DownloadInfo downloadInfo;
    private static DownloadDao downloadDao;
    /**
     * Per room, as strings: "processSize" is the bytes read since the last tick,
     * "downloadReadySize" is the room total written so far, and "downloadSize" is the value read
     * back from the download dao at each tick.
     */
    private static Map<String, Map<String, String>> mapSecondLength = Collections.synchronizedMap(new HashMap<>());
    private static ThreadSecond threadSecond;
    private static ProgressBarListener mListener;
    private static ProgressBarListener mRNListener;
    /**
     * One room for all workers, with null meaning nothing is paused; volatile so running workers
     * see a change at their next check.
     */
    private static volatile String pauseRoomId;
    private static Context mContext;

    public DownloadThread(Context context) {
        mContext = context;
        // Files go to this directory plus roomId and name. The trailing separator lets those parts
        // be appended directly, and the same directory is the base for isInsideDirectory.
        this.path = context.getExternalFilesDir(null) + File.separator;
        downloadingDao = new DownloadingDao(context);
        downloadDao = new DownloadDao(context);
        threadSecond = ThreadSecond.getInstance();
    }

    /**
     * The first call keeps the caller's queue object itself. Later calls copy the elements of
     * another queue in; the same queue again adds nothing. The worker polls under the same lock.
     */
    public synchronized DownloadThread setQueue(Queue<DownloadUrlBean> queue, int userId) {
        if (this.queue == null) {
            this.queue = queue;
        } else if (this.queue != queue) {
            this.queue.addAll(queue);
        }

        DownloadThread.userId = userId;
        return this;
    }

    @Override
    public void run() {
        super.run();
        // keeps polling while the queue is empty, so entries added later through setQueue are still picked up
        while (true) {
            // the audio and the video worker start together: only one of them may start it
            synchronized (ThreadSecond.class) {
                if (threadSecond.getState() == State.NEW) {
                    threadSecond.start();
                }
            }

            // Before setQueue the queue is null and the loop spins without work. A null from poll
            // ends the thread.
            if (queue != null && queue.size() > 0) {
                DownloadUrlBean urlBean;
                synchronized (this) {
                    urlBean = queue.poll();
                }
                if (urlBean == null) {
                    return;
                }

                DownloadingInfo downloadingInfo = new DownloadingInfo();
                downloadingInfo.setUserId(userId);
                downloadingInfo.setRoomId(urlBean.getRoomId());
                downloadingInfo.setUrl(urlBean.getUrl());
                downloadingInfo.setPath(path + urlBean.getRoomId() + File.separator + urlBean.getName());
                // A pause ends the thread here with the polled bean already out of the queue; its
                // row stays unfinished, and the thread becomes TERMINATED, so downloadRoom builds
                // a new worker.
                if (pauseRoomId != null && downloadingInfo.getRoomId().equals(pauseRoomId)) {
                    return;
                }
                writeFile(downloadingInfo);
            }
        }
    }

    /**
     * null clears the flag for every worker. A room id sets it and drops that room's progress
     * entry, which the ticker also removes at each tick while the flag is set.
     */
    public void pause(String roomId) {
        pauseRoomId = roomId;
        if (roomId != null) {
            mapSecondLength.remove(roomId);
        }
    }

    private void writeFile(DownloadingInfo downloadingInfo) {
        InputStream is = null;
        RandomAccessFile raf = null;
        try {
            // The dao's byte total for the whole room is the base for downloadReadySize, while
            // hasDown is this URL's own saved count.
            int length = downloadingDao.queryRoomId(downloadingInfo.getRoomId(), String.valueOf(userId));
            Logger.d(downloadingInfo.getRoomId() + " 回放总大小： " + length);
            int hasDown = downloadingDao.query(downloadingInfo);
            Logger.d(downloadingInfo.getUrl() + " 已经下载大小： " + hasDown);
            File file = new File(downloadingInfo.getPath());
            // Canonical paths resolve ".." in a bean's name, so a name leading out of the files
            // directory fails the file instead of writing elsewhere.
            if (!isInsideDirectory(new File(path), file)) {
                throw new IOException("Download path outside files directory: " + downloadingInfo.getPath());
            }
            long fileSize = getContentLength(downloadingInfo.getUrl());
            Logger.d(downloadingInfo.getUrl() + " 文件的大小： " + fileSize);
            // -1 when the length request failed or the length is unknown: reported as a failure.
            if (fileSize < 0) {
                throw new IOException("No length for " + downloadingInfo.getUrl());
            }
            // A file whose stored count has reached its length is marked finished without a
            // request, e.g. hasDown 5000 with fileSize 5000.
            if (hasDown >= fileSize) {
                onDownloadFinishedFile(downloadingInfo, (int) fileSize);
                onDownloadFinishedRoomFiles(downloadingInfo);
                return;
            }

            // Resuming after 40960 saved bytes sends "bytes=40960-" plus the length and, through
            // seek, writes from offset 40960.
            Request request = new Request.Builder()
                    .addHeader("RANGE", "bytes=" + hasDown + "-" + fileSize)
                    .url(downloadingInfo.getUrl())
                    .build();
            Response response = new OkHttpClient().newCall(request).execute();
            if (null == response) {
                return;
            }
            // An error, or a whole body (200) where a resume needs the range (206), is not
            // written into the file but reported as a failure.
            if (!response.isSuccessful() || (hasDown > 0 && response.code() != 206)) {
                response.close();
                throw new IOException("HTTP " + response.code() + " for " + downloadingInfo.getUrl());
            }

            is = response.body().byteStream();
            raf = new RandomAccessFile(file, "rw");
            raf.seek(hasDown);
            byte[] buffer = new byte[1024];
            int readCount;
            int notifyProcess = 0;
            while ((readCount = is.read(buffer)) != -1) {
                hasDown += readCount;
                raf.write(buffer, 0, readCount);
                //系统定时会处理剩余下载量，只需要处理增量
                Map<String, String> map;
                // processSize builds up between ticks, and ThreadSecond resets it to 0. The entry
                // is recreated if a pause removed it. Under the map's lock, which ThreadSecond
                // holds while it reads the entries.
                synchronized (mapSecondLength) {
                    if (mapSecondLength.containsKey(downloadingInfo.getRoomId())) {
                        map = mapSecondLength.get(downloadingInfo.getRoomId());
                        int processSize = Integer.parseInt(map.get("processSize"));
                        processSize += readCount;
                        map.put("processSize", String.valueOf(processSize));
                    } else {
                        map = new HashMap<>();
                        map.put("processSize", String.valueOf(readCount));
                    }
                    mapSecondLength.put(downloadingInfo.getRoomId(), map);
                    //系统定时监测不再处理该值
                    length += readCount;
                    map.put("downloadReadySize", String.valueOf(length));
                }

                notifyProcess += readCount;
                // The row is saved once at least 51200 bytes (50 * 1024) have been read, about 50
                // full 1024-byte reads; reads can be shorter, hence >=.
                if (notifyProcess >= 50 * 1024) {
                    downloadingInfo.setFileSize((int) fileSize);
                    downloadingInfo.setFinished(false);
                    /*已下载大小*/
                    downloadingInfo.setDownloadSize(hasDown);
                    downloadingDao.update(downloadingInfo);
                    notifyProcess = 0;
                }

                // On pause the file stays unfinished. Bytes read since the last save are fetched
                // again on resume and written over the same offsets, because seek uses the saved
                // count.
                if (pauseRoomId != null && downloadingInfo.getRoomId().equals(pauseRoomId)) {
                    return;
                }
            }

            onDownloadFinishedFile(downloadingInfo, (int) fileSize);
            onDownloadFinishedRoomFiles(downloadingInfo);
            response.body().close();
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.onFail(downloadingInfo.getRoomId());
            }
            if (mRNListener != null) {
                mRNListener.onFail(downloadingInfo.getRoomId());
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appending the separator stops a sibling such as ".../files2/x" from matching the base
     * ".../files".
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    private void onDownloadFinishedFile(DownloadingInfo downloadingInfo, int fileSize) {
        downloadingInfo.setFinished(true);
        downloadingInfo.setFileSize(fileSize);
        downloadingInfo.setDownloadSize(fileSize);
        downloadingDao.update(downloadingInfo);
    }

    /**
     * Runs after every finished file. Only when the dao reports no unfinished row for the room are
     * the summary row marked finished, the room's downloading rows for this user deleted and its
     * progress entry dropped, before onSuccess.
     */
    private void onDownloadFinishedRoomFiles(DownloadingInfo downloadingInfo) {
        boolean notFinished = downloadingDao.isNotFinishedRoom(downloadingInfo);
        if (!notFinished) {
            Logger.d("下载完成:" + downloadingInfo.toString());
            downloadInfo = new DownloadInfo();
            downloadInfo.setRoomId(downloadingInfo.getRoomId());
            downloadInfo.setUserId(downloadingInfo.getUserId());
            downloadInfo.setFinished(true);
            downloadDao.update(downloadInfo);
            downloadingDao.delete(downloadingInfo.getRoomId(), String.valueOf(downloadingInfo.getUserId()));
            mapSecondLength.remove(downloadingInfo.getRoomId());
            if (mListener != null) {
                mListener.onSuccess(downloadingInfo.getRoomId());
            }
            if (mRNListener != null) {
                mRNListener.onSuccess(downloadingInfo.getRoomId());
            }
        } else {
            Logger.d("downloading表中还存在未下载完成");
        }
    }

    /**
     * Separate request only to learn the length. The body is closed unread. -1 when the request
     * fails, the status is not a success or the length is unknown.
     */
    private long getContentLength(String downloadUrl) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(downloadUrl)
                .build();
        try {
            Response response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                response.body().close();

                return contentLength;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return -1;
    }

    public static void setListener(ProgressBarListener mListener) {
        DownloadThread.mListener = mListener;
    }

    public static void setRNListener(ProgressBarListener mRNListener) {
        DownloadThread.mRNListener = mRNListener;
    }

    static class ThreadSecond extends Thread {
        /**
         * Lazily creates the single ticker and stores it in the outer static field, so every
         * worker shares it.
         */
        public static ThreadSecond getInstance() {
            Object obj = new Object();
            if (null == threadSecond) {
                synchronized (obj) {
                    if (null == threadSecond) {
                        threadSecond = new ThreadSecond();
                    }
                }
            }

            return threadSecond;
        }

        @Override
        public void run() {
            while (true) {
                try {
                    // An interrupt only cuts the wait short; the loop never ends.
                    sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The listeners and the loop read the map under its lock, so no worker or pause
                // changes it meanwhile.
                synchronized (mapSecondLength) {
                    // A paused room is dropped before reporting, so listeners don't receive it.
                    if (pauseRoomId != null) {
                        mapSecondLength.remove(pauseRoomId);
                    }
                    if (mListener != null) {
                        mListener.onDownloadProgress(mapSecondLength);
                    }
                    if (mRNListener != null) {
                        mRNListener.onDownloadProgress(mapSecondLength);
                    }

                    // Listeners have already seen processSize when it is reset, so each tick
                    // reports only new bytes; three 1024-byte reads between ticks show "3072".
                    // Putting an existing key again leaves the key set unchanged, so the loop over
                    // it is not disturbed.
                    for (String roomId : mapSecondLength.keySet()) {
                        Map<String, String> map = mapSecondLength.get(roomId);
                        String downloadSizeStr = String.valueOf(downloadDao.query(roomId, userId));
                        map.put("downloadSize", downloadSizeStr);

                        // 本周期的增量清零
                        map.put("processSize", "0");

                        Logger.d("==回放roomId =" + roomId + " 总大小: " + downloadSizeStr);

                        mapSecondLength.put(roomId, map);
                    }
                }
            }
        }
    }
}
