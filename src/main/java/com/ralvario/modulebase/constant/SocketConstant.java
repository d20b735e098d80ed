/*
 * Holds the shared constants for socket traffic: integer message type codes, logout reason strings
 * and permission bit masks. All of them are compile-time constants, so the compiler copies their
 * values into the classes that use them, and changing a value needs those classes rebuilt too.
 * Some codes in the numbering have no constant here, such as 0x65, 0x66 and 0xA6.
 */
package com.ralvario.modulebase.constant;

/**
 * socket常量
 *
 */

public class SocketConstant {
    /**
     * Each type name ends with the decimal form of its hex value, so 0x41 is 65, 0xA0 is 160 and
     * 0x1C1 is 449; a new constant should follow the same pattern so the name and value agree.
     */
    public static final int SOCKET_TYPE_65= 0x00000041;
    //OnClose
    public static final int SOCKET_TYPE_96= 0x00000060;
    public static final int SOCKET_TYPE_97= 0x00000061;
    public static final int SOCKET_TYPE_98= 0x00000062;
    public static final int SOCKET_TYPE_99= 0x00000063;

    public static final int SOCKET_TYPE_100= 0x00000064;//老师下课 class end
    public static final int SOCKET_TYPE_129= 0x00000081;//禁止上课提示
    //ProcessTstudentIdentity
    public static final int SOCKET_TYPE_130= 0x00000082;
    public static final int SOCKET_TYPE_131= 0x00000083;
    //ProcessClassBegin
    public static final int SOCKET_TYPE_160= 0x000000A0;
    public static final int SOCKET_TYPE_161= 0x000000A1;
    //上课摄像头权限改变
    public static final int SOCKET_TYPE_162= 0x000000A2;
    //麦克风权限下发
    public static final int SOCKET_TYPE_163= 0x000000A3;
    //推送遮罩权限，是否隐藏白板
    public static final int SOCKET_TYPE_164= 0x000000A4;
    //ESocketType_ChangePeiyifangxiang,//陪益方向改变
    public static final int SOCKET_TYPE_165= 0x000000A5;
    //开关图书白板（类似于抢答按钮的位置）,
    public static final int SOCKET_TYPE_167= 0x000000A7;
    //切换老师视角
    public static final int SOCKET_TYPE_168= 0x000000A8;
    //图书横向老师人数变化
    public static final int SOCKET_TYPE_169= 0x000000A9;
    //ProcessReBroadCast开始录屏到房间内
    public static final int SOCKET_TYPE_193 = 0x000000C1;
    //ProcessReStopBroadCast停止录屏到房间内
    public static final int SOCKET_TYPE_194 = 0x000000C2;
    //ProcessBeginToShareScreen,//当老师开始分享屏幕时，通知房间内所有人到白板上组件
    public static final int SOCKET_TYPE_195 = 0x000000C3;
    //ProcessSendNoticeToTagbBoard,//通知房间内所有人有人发来消息
    public static final int SOCKET_TYPE_224 = 0x000000E0;

    //PermissionListResponse
    public static final int SOCKET_TYPE_257 = 0x00000101;
    //PermissionResponse
    public static final int SOCKET_TYPE_258 = 0x00000102;
    //hands up
    public static final int SOCKET_TYPE_259 = 0x00000103;
    public static final int SOCKET_TYPE_260 = 0x00000104;
    //CreateWhiteBoard
    public static final int SOCKET_TYPE_261 = 0x00000105;
    //开关键值 电源、摄像头、麦克风、广播、捕获图片, 抢答, 举牌
    public static final int SOCKET_TYPE_288 = 0x00000120;
    public static final int SOCKET_TYPE_289 = 0x00000121;
    //接收 白板切换图片操作 (bgType://bgType 0空白 1图片 2文档)；接收到的老师id包含自己，把老师图片设为空。 B转发N服务器接收白板通道索引变更消息，复制转发客户端	 现阶段开启翻转图片通道，老师接收到同步翻转图片
    public static final int SOCKET_TYPE_321 = 0x00000141;
    //图书课白板翻阅上下页	ESocketType_OpenClosePage
    public static final int SOCKET_TYPE_323 = 0x00000143;
    public static final int SOCKET_TYPE_324 = 0x00000144;
    //发送者用户已打开白板区，通知接收者自动打开白板区
    public static final int SOCKET_TYPE_325 = 0x00000145;
    //白板传递摄像头画面
    public static final int SOCKET_TYPE_326 = 0x00000146;
    //翻转图书指定页数_B to H
    public static final int SOCKET_TYPE_327 = 0x00000147;
    //老播的收集作业，开关作业的抢答类型417	B转发N服务器接收收集 /取消收集作业消息，复制转发客户端	B转发N服务器接收收集 /取消收集作业消息，复制转发客户端
    public static final int SOCKET_TYPE_352 = 0x00000160;
    //白板举牌/收牌	B转发N服务器接收举牌/收牌消息，复制转发客户端
    public static final int SOCKET_TYPE_417 = 0x000001A1;
    //PythonByteBuffer
    public static final int SOCKET_TYPE_420 = 0x000001A4;
    //python big string
    public static final int SOCKET_TYPE_421= 0x000001A5;
    /**
     * The two chat message types below keep the same hex-to-decimal naming but use their own
     * SOCKET_CHAT_MESSAGE_TYPE prefix.
     */
    public static final int SOCKET_TYPE_449 = 0x000001C1;
    //发送普通消息到白板区域
    public static final int SOCKET_CHAT_MESSAGE_TYPE_385 = 0x00000181;
    //发送贴图消息到白板区域
    public static final int SOCKET_CHAT_MESSAGE_TYPE_386 = 0x00000182;

    /**
     * Logout reasons are plain strings, compared by value, so callers should compare them with
     * equals rather than ==.
     */
    public static final String LOGOUT_KICKEDLOGOUT  = "kickedLogout";//KickedLogout：被踢 / 换端登录
    public static final String LOGOUT_NORMALLOGOUT  = "normalLogout";//NormalLogout：正常退出
    public static final String LOGOUT_ROOMENDLOGOUT = "roomEndLogout";//RoomEndLogout：教室结束
    public static final String LOGOUT_ABNORMALLOGOUT = "abnormalLogout";//AbnormalLogout：异常退出

    /**
     * Each permission is a single bit in a long: 0x10 is bit 4 and 0x200 is bit 9. Several rights
     * can therefore be held in one value, combined with | and tested with (mask &
     * PERMISSION_0x00000020) != 0. For example, 0x30 means both 0x10 and 0x20 are set.
     */
    public final static long PERMISSION_0x00000001 = 0x00000001;// 老师/来宾
    public final static long PERMISSION_0x00000004 = 0x00000004;// 老师/来宾
    public final static long PERMISSION_0x00000010 = 0x00000010;// 老师/来宾 拥有白板权限
    public final static long PERMISSION_0x00000020 = 0x00000020;// 老师/来宾 拥有音频权限
    public final static long PERMISSION_0x00000040 = 0x00000040;// 老师/来宾 拥有视频权限
    public final static long PERMISSION_0x00000080 = 0x00000080;// 老师/来宾	拥有听力权限
    public final static long PERMISSION_0x00000100 = 0x00000100;// 老师/来宾	拥有踢人权限
    public final static long PERMISSION_0x00000200 = 0x00000200;// 允许其他来宾拥有最高权限
}
