/*
 * Holds the app's server endpoints and, once created through getConstant, refreshes them from
 * remote properties files. Construction stores two paths under the app files directory, starts a
 * download of the servers file whose result arrives in mHandler, and starts a background probe for
 * the playback (record) domain. mHandler copies a successful download over the in-use file,
 * rebuilds IP_URL_MAP from that file's node list, and then broadcasts BROADCASTRECEIVE_UPDATENET.
 * The static URL getters reread the in-use file on every call and fall back to fixed addresses
 * under SERVER_URL_API when it cannot be read.
 */
package com.ralvario.modulebase.ui.base.system;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.blankj.utilcode.util.FileUtils;
import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.utils.Util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Constant {

    private static final String NODE_ISPLIST = "node.ispList";
    private static final String CLASSROOM_SERVERS = "classroom.servers.";
    private static final boolean rc = false;

    public static final String BROADCASTRECEIVE_UPDATENET = "com.mivenia.broadcastreceive.LOGINNETSPINNERRECEIVE";

    /**
     * Maps a node name to its host. LinkedHashMap keeps insertion order, so "Auto" from the static
     * block stays first, and a later put with the same key replaces the value without moving the
     * entry. mHandler fills it from the downloaded list, or initIpUrlMap fills it on failure.
     */
    public static final Map<String, String> IP_URL_MAP = new LinkedHashMap<String, String>();
    /**
     * Playback base URL, which onTestRecordDomain rewrites with a trailing "/"; until that thread
     * finishes, readers see this initial value.
     */
    public static String RECORD_URL_EVENT = "https://record.lesson.example/";
    /**
     * Set to true only when every record host in the fallback probe fails; nothing shown sets it
     * back to false.
     */
    public static boolean RECORD_URL_EVENT_FLAG = false;

    public static final String WEBSOCKET_APP = "classroom.lesson.example";
    public static final String WEBSOCKET_ECHO = "wss://%s/websocket/echo";
    /**
     * The placeholders are filled in order: host, user id, room id, user name, token.
     */
    public static final String WEBSOCKET_APP_AUTO_NODE = "wss://%s/websocket/apps?userid=%s&roomid=%s&username=%s&token=%s";
    public static final String OUNA_UPDATE_VERSION_URL = "https://classroom.lesson.example/ouna-android.properties";
    public static final String SERVER_URL_CLASSROOM = "https://classroom.lesson.example/";
    public static final String SERVER_URL_File_CLASSROOM = "http://file.classroom.lesson.example/";
    public static final String SERVER_URL_API = "https://api.lesson.example/";
    public static final String SERVER_URL_SSO_API = "https://cas.lesson.example/";
    private static final String OUNA_SERVERS_URL = "https://classroom.lesson.example/ouna-servers.properties";
    private static final String RECORD_URL_PROPERTIES = "https://record.lesson.example/ouna-record.properties";
    /**
     * Download target for the remote servers file; it is set only in the constructor, so it is
     * null until getConstant has run.
     */
    private static String OUNA_SERVERS_LOCAL_PATH;
    /**
     * The copy that every getter reads. A fresh download is copied over it, so a failed download
     * leaves the last good copy in use.
     */
    private static String OUNA_SERVERS_LOCAL_PATH_USED;

    public static final String PREFERENCES_SCHOOL_USER = "react-native";

    static {
        IP_URL_MAP.put("Auto", "classroom.lesson.example");
    }

    private static Constant instance;

    private Context mContext;

    /**
     * Private, so instances come only from getConstant. Field initializers run before this body,
     * so mHandler already exists when it is passed to the download.
     */
    private Constant(Context context) {
        try {
            mContext = context;
            Logger.d("初始化常量数据");
            OUNA_SERVERS_LOCAL_PATH = mContext.getFilesDir() + "/properties/ouna-servers.properties";
            OUNA_SERVERS_LOCAL_PATH_USED = mContext.getFilesDir() + "/properties/servers.properties";
            Util.downloadRemoteFile(OUNA_SERVERS_URL, OUNA_SERVERS_LOCAL_PATH, mHandler).start();
            onTestRecordDomain(null);

        } catch (Exception e) {
            Logger.e("初始化常量数据异常：" + e);
            e.printStackTrace();
            // If setup throws, the fixed node list is loaded so IP_URL_MAP holds more than "Auto";
            // in that case mHandler may never run and send its broadcast.
            initIpUrlMap();
        }
    }

    /**
     * 回放域名检测结果回调
     */
    public interface ITestRecordListener {
        void onResult(String url);
    }

    /**
     * 检测可用的回放域名
     */
    public void onTestRecordDomain(final ITestRecordListener listener) {
        final String[] recordHosts = {"record1.lesson.example", "record2.lesson.example", "record3.lesson.example", "record4.lesson.example", "record5.lesson.example"};
        new Thread(() -> {
            String recordUrl = "";
            Properties properties = Util.readFile(RECORD_URL_PROPERTIES);
            if (properties != null && properties.getProperty("record.data.event.url.v2") != null) {
                RECORD_URL_EVENT = Util.getDomainPort(properties.getProperty("record.data.event.url.v2")) + "/";
                Logger.d("常量最终默认回放域名：" + RECORD_URL_EVENT);
                if (listener != null) {
                    listener.onResult(RECORD_URL_EVENT);
                }
                return;
            }

            // Hosts are tried in array order and the first one whose properties contain the key is
            // kept. If none answers, RECORD_URL_EVENT keeps its previous value and the listener
            // gets an empty recordUrl.
            for (String host : recordHosts) {
                String url = "https://" + host;
                Properties connectResult = Util.readFile(url + "/ouna-record.properties");
                if (connectResult != null && connectResult.getProperty("record.data.event.url.v2") != null) {
                    recordUrl = url + "/";
                    Logger.d("常量最终回放域名：" + recordUrl);
                    break;
                }
            }
            if (recordUrl.isEmpty()) {
                Logger.d("常量最终回放域名都访问失败");
                RECORD_URL_EVENT_FLAG = true;
            } else {
                RECORD_URL_EVENT = recordUrl;
            }

            if (listener != null) {
                listener.onResult(recordUrl);
            }
        }).start();
    }

    /**
     * 初始化为默认节点地址
     */
    private void initIpUrlMap() {
        // Adds five fixed nodes after "Auto". Calling it again only rewrites the same keys, so no
        // entry is duplicated.
        if (IP_URL_MAP != null) {
            IP_URL_MAP.put("ct.bj", "203.0.113.1");
            IP_URL_MAP.put("cnc.sh", "203.0.113.2");
            IP_URL_MAP.put("cnc.sz", "203.0.113.3");
            IP_URL_MAP.put("cnc.hk", "203.0.113.4");
            IP_URL_MAP.put("cnc.us", "203.0.113.5");
        }
    }

    /**
     * Creates the single instance on first use; only the first call's context is kept, and later
     * calls ignore their argument. Construction is what sets the file paths the getters need and
     * starts both downloads.
     */
    public static Constant getConstant(Context context) {
        if (instance == null) {
            instance = new Constant(context);
        }
        return instance;
    }

    /**
     * Like every getter below, it reloads the in-use file on each call. Any exception returns the
     * fixed default, including a missing file or a null path before getConstant has run. A file
     * that loads but lacks the key returns null instead of the default.
     */
    public static String getUserLoginUrl() {
        try {
            Properties properties = new Properties();
            InputStream inputStream = new BufferedInputStream(new FileInputStream(OUNA_SERVERS_LOCAL_PATH_USED));
            properties.load(inputStream);
            inputStream.close();
            return properties.getProperty("user.login");
        } catch (Exception e) {
            e.printStackTrace();
            return SERVER_URL_API + "user/login";
        }
    }

    public static String getUserIdUrl() {
        try {
            Properties properties = new Properties();
            InputStream inputStream = new BufferedInputStream(new FileInputStream(OUNA_SERVERS_LOCAL_PATH_USED));
            properties.load(inputStream);
            inputStream.close();
            return properties.getProperty("school.user.id");
        } catch (Exception e) {
            e.printStackTrace();
            // The default keeps its {schoolId} and {oldUserId} placeholders unfilled.
            return SERVER_URL_API + "schools/{schoolId}/user-ids?old-user-id={oldUserId}";
        }
    }

    public static String getUserRolesUrl() {
        try {
            Properties properties = new Properties();
            InputStream inputStream = new BufferedInputStream(new FileInputStream(OUNA_SERVERS_LOCAL_PATH_USED));
            properties.load(inputStream);
            inputStream.close();
            return properties.getProperty("user.roles");
        } catch (Exception e) {
            e.printStackTrace();
            return SERVER_URL_API + "users/{userId}/roles";
        }
    }

    public static String getUserInfoUrl() {
        try {
            Properties properties = new Properties();
            InputStream inputStream = new BufferedInputStream(new FileInputStream(OUNA_SERVERS_LOCAL_PATH_USED));
            properties.load(inputStream);
            inputStream.close();
            return properties.getProperty("user.info");
        } catch (Exception e) {
            e.printStackTrace();
            return SERVER_URL_API + "users/{userId}/info";
        }
    }

    public static String getSchoolsUrl() {
        try {
            Properties properties = new Properties();
            InputStream inputStream = new BufferedInputStream(new FileInputStream(OUNA_SERVERS_LOCAL_PATH_USED));
            properties.load(inputStream);
            inputStream.close();
            return properties.getProperty("schools");
        } catch (Exception e) {
            e.printStackTrace();
            return SERVER_URL_API + "schools";
        }
    }

    public static String getSessionTeacherInfoUrl() {
        try {
            Properties properties = new Properties();
            InputStream inputStream = new BufferedInputStream(new FileInputStream(OUNA_SERVERS_LOCAL_PATH_USED));
            properties.load(inputStream);
            inputStream.close();
            return properties.getProperty("session.teacher.info");
        } catch (Exception e) {
            e.printStackTrace();
            return SERVER_URL_API + "teachers/{teacherId}/info";
        }
    }

    public static String getUserRoomInfo() {
        try {
            Properties properties= new Properties();
            InputStream inputStream = new BufferedInputStream(new FileInputStream(OUNA_SERVERS_LOCAL_PATH_USED));
            properties.load(inputStream);
            inputStream.close();
            return properties.getProperty("user.room.info");
        } catch (Exception e) {
            e.printStackTrace();
            return SERVER_URL_API + "all-sessions?password={password}";
        }
    }

    public static String getVipSessionInfoUrl() {
        try {
            Properties properties = new Properties();
            InputStream inputStream = new BufferedInputStream(new FileInputStream(OUNA_SERVERS_LOCAL_PATH_USED));
            properties.load(inputStream);
            inputStream.close();
            return properties.getProperty("vip-session.info");
        } catch (Exception e) {
            e.printStackTrace();
            return SERVER_URL_API + "vip-sessions/{sessionId}";
        }
    }

    public static String getSessionInfoUrl() {
        try {
            Properties properties = new Properties();
            InputStream inputStream = new BufferedInputStream(new FileInputStream(OUNA_SERVERS_LOCAL_PATH_USED));
            properties.load(inputStream);
            inputStream.close();
            return properties.getProperty("session.info");
        } catch (Exception e) {
            e.printStackTrace();
            return SERVER_URL_API + "sessions/{sessionId}";
        }
    }

    /**
     * Returns 300 when the key is absent or empty, or when reading or Integer.parseInt fails; for
     * example, a value of "abc" also yields 300.
     */
    public static int getAgoraAudioVolumeInterval() {
        try {
            Properties properties = new Properties();
            InputStream inputStream = new BufferedInputStream(new FileInputStream(OUNA_SERVERS_LOCAL_PATH_USED));
            properties.load(inputStream);
            inputStream.close();
            String interval = properties.getProperty("agora.audio.volume.interval");
            if (interval == null || interval.isEmpty()) return 300;
            return Integer.parseInt(interval);
        } catch (Exception e) {
            e.printStackTrace();
            return 300;
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
     * that constructs Constant and runs there; that thread must have a Looper. The message's data
     * bundle carries a "value" flag that is true when the download succeeded.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            try {
                if (bundle.getBoolean("value")) {
                    Logger.d("ouna-servers.properties 下载成功, 将ouna-servers覆盖servers");
                    FileUtils.copy(OUNA_SERVERS_LOCAL_PATH, OUNA_SERVERS_LOCAL_PATH_USED);
                }
                if (FileUtils.isFileExists(OUNA_SERVERS_LOCAL_PATH_USED)) {
                    Properties properties = new Properties();
                    InputStream inputStream = new BufferedInputStream(new FileInputStream(OUNA_SERVERS_LOCAL_PATH_USED));
                    properties.load(inputStream);
                    inputStream.close();
                    List<String> list;

                    // node.ispList is split on "|": "ct.bj|cnc.sh" puts ct.bj and cnc.sh, each
                    // with its classroom.servers.<name> value. If the list key is missing, this
                    // line throws and the catch loads the fixed nodes; if a per-node key is
                    // missing, null is stored for that node.
                    list = Arrays.asList(properties.getProperty(NODE_ISPLIST).split("\\|"));

                    for (String val : list) {
                        IP_URL_MAP.put(val, properties.getProperty(CLASSROOM_SERVERS + val));
                    }
                } else {
                    initIpUrlMap();
                }
            }catch (Exception e) {
                e.printStackTrace();
                initIpUrlMap();
            }finally {
                // Sent in finally, so receivers are told of the update whether the map came from
                // the file, from the fixed list, or from an error path.
                Intent intent = new Intent(BROADCASTRECEIVE_UPDATENET);
                mContext.sendBroadcast(intent);
            }
        }
    };
}
