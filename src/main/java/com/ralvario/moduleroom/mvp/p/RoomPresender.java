/*
 * Runs the client side of a live classroom: it opens a room WebSocket, sends JSON request frames,
 * and turns the server's typed frames into calls on an IRoomView. Call initRoomData first. It
 * stores the user, room, name, token and teacher ids that every later frame carries, then starts
 * the socket. When the socket opens, onOpen calls initWebSocket, which logs the user in and
 * requests the courseware, chat history, whiteboard history, user list, marks, like count and
 * teacher details. Replies and broadcasts arrive in onMessage, which reads the numeric type first
 * and then re-parses the payload into the data class for that type. Chat images go up over HTTP
 * through uploadChatImage; the whiteboard, chat, marks, likes and media state go as socket frames
 * built by the webSocket and send methods.
 */
package com.ralvario.moduleroom.mvp.p;

import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.mvp.m.BaseModel;
import com.ralvario.modulebase.mvp.p.BasePresender;
import com.ralvario.modulebase.retrofit.ApiCallback;
import com.ralvario.modulebase.ui.base.system.Constant;
import com.ralvario.modulebase.utils.Util;
import com.ralvario.moduleroom.bean.Message;
import com.ralvario.moduleroom.bean.User;
import com.ralvario.moduleroom.mvp.m.ChatModel;
import com.ralvario.moduleroom.mvp.m.SocketRequestDrawModel;
import com.ralvario.moduleroom.mvp.m.SocketRequestModel;
import com.ralvario.moduleroom.mvp.m.SocketResponseModel;
import com.ralvario.moduleroom.mvp.m.TeacherModel;
import com.ralvario.moduleroom.mvp.m.UserListModel;
import com.ralvario.moduleroom.mvp.v.IRoomView;
import com.ralvario.moduleroom.retrofit.IRoomApi;
import com.ralvario.whiteboard.bean.StrokeRecord;
import com.ralvario.whiteboard.model.WhiteboardModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.ByteString;

/**
 * mView, wsManager, apiStores, apiFileClassRoomStores, mSharePre and addSubscription are inherited
 * from BasePresender. mView may be null, which is why most callbacks here check it before use.
 */
public class RoomPresender extends BasePresender<IRoomView, IRoomApi> {

    private final String TAG = RoomPresender.class.getSimpleName();

    /**
     * Kept so that onReconnect can call attachSocketConnect again with the same context as the
     * first connection.
     */
    private Context mContext;

    /**
     * Set by initRoomData and read by every frame builder, so calling any send method before
     * initRoomData sends null ids.
     */
    private String mUserId;
    private String mRoomId;
    private String mFullName;
    private String mToken;
    /**
     * Rebuilt on each chat-history frame (417). It holds the raw content of each image entry, in
     * history order, and is handed to the view with messages.
     */
    private List<Object> messageUrls;
    /**
     * Rebuilt on each chat-history frame (417). It holds text and image entries; entries of any
     * other message type are skipped.
     */
    private List<Message> messages;
    /**
     * Kept as a string because it is sent as likedUserId in the like-count request. initWebSocket
     * also parses it as an int for the teacher-info HTTP call.
     */
    private String mTeacherId;

    public RoomPresender(IRoomView view, Context context) {
        // The base class receives the "react-native" preferences before any of the three API
        // stores are attached.
        super.mSharePre = context.getSharedPreferences("react-native", Context.MODE_PRIVATE);
        attachViewClassRoom(view, IRoomApi.class);
        attachViewFileClassRoom(view, IRoomApi.class);
        attachViewApi(view, IRoomApi.class);
        mContext = context;
    }

    /**
     * 发送图片
     *
     * @param filePath
     */
    public void uploadChatImage(String filePath) {
        // The file is sent as a single image/png part, whatever its real format.
        File file = new File(filePath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), file);
        Map<String, RequestBody> params = new HashMap<>();
        // This key is used as the part name. It carries a quoted filename clause, so a file named
        // photo.png produces the name file";filename="photo.png. The part header then carries both
        // a field name and the file name.
        String key = "file" + "\";filename=\"" + file.getName();
        params.put(key, requestFile);

        // The room and user ids go as separate form parts next to the file map, using the values
        // initRoomData stored.
        RequestBody roomIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), mRoomId);
        RequestBody userIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), mUserId);

        addSubscription(apiFileClassRoomStores.uploadChatImage(params, roomIdBody, userIdBody), new ApiCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel model) {
                // Nothing is shown on success. onMessage later logs image conversion progress for
                // type 420, and forwards a type 421 result to webSocketSendChartImage, which
                // broadcasts it as a 386 image message.
                if (model.getReturncode().equals("SUCCESS")) {

                } else {
                    Logger.d("图片上传失败");
                    if (mView != null) {
                        // The server's own message text is appended so that the user sees why the
                        // upload was refused.
                        mView.topSnackBar("发送图片失败" + model.getMessage());
                    }

                }
            }

            @Override
            public void onFailure(String msg) {
                Logger.d("发送图片失败, msg=" + msg.toString());
                if (mView != null) {
                    mView.topSnackBar(msg);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 老师详细信息
     *
     * @param teacherId
     */
    public void getTeacherInfo(int teacherId) {
        Map<String, Object> params = new HashMap<>();
        // The id is put in a map and merged into the teacher-info URL template by Util.format. The
        // full URL is then passed to the API call rather than a path parameter.
        params.put("teacherId", teacherId);
        String url = Util.format(Constant.getSessionTeacherInfoUrl(), params);
        addSubscription(apiStores.getTeacherInfo(url), new ApiCallback<BaseModel<TeacherModel>>() {
            @Override
            public void onSuccess(BaseModel<TeacherModel> model) {
                Logger.d("获取课堂老师信息结果");
                // The TeacherModel payload goes straight to the view's generic getDataSuccess
                // callback.
                mView.getDataSuccess(model.getData());
            }

            @Override
            public void onFailure(String msg) {
                Logger.d("getTeacherInfo onFailure " + msg);
                if (mView != null) {
                    mView.getDataFail(msg);
                    // Loading is hidden here because initWebSocket shows it before this request is
                    // made.
                    mView.hideLoading();
                }
            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * 初始化房间
     *
     * @param userId     userId
     * @param roomId     roomId
     * @param fullName   fullName
     * @param token      token
     * @param teacherId  teacherId
     */
    public void initRoomData(String userId, String roomId, String fullName, String token, String teacherId) {
        // These fields must be set before attachSocketConnect. The connection's onOpen runs
        // initWebSocket, which reads all of them, and onReconnect reuses them to reconnect.
        mUserId = userId;
        mRoomId = roomId;
        mFullName = fullName;
        mToken = token;
        mTeacherId = teacherId;
        attachSocketConnect(mContext, userId, roomId, fullName, token);
    }

    @Override
    public void onOpen(Response response) {
        super.onOpen(response);
        // The view is told the socket is up before the initial requests go out, and those requests
        // then show the loading state.
        mView.getSocketConnectingSuccess(true);
        Logger.d("打开 websocket");
        initWebSocket();
    }

    @Override
    public void onMessage(String text) {
        super.onMessage(text);
        Logger.d("收到服务器返回-socket消息：" + text);

        // Declared outside the try block so that both catch blocks can report the type of a frame
        // that failed after its first parse.
        SocketResponseModel socketModel = null;
        WhiteboardModel.ShapeListBean shapeListBean;
        try {
            // Unknown JSON properties are ignored, so the same text can be parsed once as a bare
            // envelope and again with a typed data payload.
            ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            // This first parse is only used to read the type. Each case then parses the text again
            // with the TypeReference that matches its data, because the generic envelope alone
            // cannot tell Jackson which class getData holds.
            socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel>() {
            });
            int type = socketModel.getType();
            switch (type) {
                case 352://白板绘制历史
                    Logger.d("收到服务器返回-白板绘制历史");
                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });
                    List<WhiteboardModel> list = ((SocketResponseModel.DataBean) socketModel.getData()).getWhiteboards();
                    if (mView != null) {
                        // An empty or missing whiteboard list is dropped, so the view is only
                        // called when there is at least one board to draw.
                        if (list != null && list.size() > 0)
                            mView.getSocketWhiteBoardHistorySuccess(list);
                    }
                    break;
                case 98://点赞总数
                    Logger.d("收到服务器返回-消息获取点赞总数");
                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });
                    if (mView != null) {
                        mView.getSocketLikedCountSuccess(socketModel);
                    }
                    break;
                case 417://聊天历史
                    Logger.d("收到服务器返回-消息聊天历史记录");
                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });

                    Logger.d("收到服务器返回-消息数据再次反序列化成功");
                    List<ChatModel> chatHistory = ((SocketResponseModel.DataBean) socketModel.getData()).getChatHistory();
                    // Both lists are replaced, not cleared, so any list previously handed to the
                    // view keeps its old contents.
                    messages = new ArrayList<>();
                    messageUrls = new ArrayList<>();

                    Logger.d("收到服务器返回-消息聊天历史记录-整理消息结构");
                    // On a null or empty history the method returns before the view callback, so
                    // the view gets no chat-history call at all for this frame.
                    if(chatHistory == null){
                        return;
                    }
                    if(chatHistory.size() <= 0){
                        return;
                    }
                    Message message = null;
                    for (final ChatModel chatModel : chatHistory) {
                        message = null;
                        // In history, 385 entries become text messages whose id is the sender's
                        // id. Prepending an empty string turns whatever content object arrived
                        // into its string form.
                        if (chatModel.getMessageType() == 385){
                            User u = new User(chatModel.getSourceId(), chatModel.getOperatorUserName(), null, false);
                            message = new Message(chatModel.getSourceId(), u,  "" + chatModel.getContent(), new Date(chatModel.getTimestamp()));
                        }
                        else if(chatModel.getMessageType() == 386){
                            User user = new User(chatModel.getSourceId(), chatModel.getOperatorUserName(), null, false);
                            message = new Message(chatModel.getSourceId(), user, null, new Date(chatModel.getTimestamp()));
                            try {
                                // The raw content is added before mediumUrl is read. If the read
                                // then throws, the content is still in messageUrls and the message
                                // is still added, only without an image.
                                messageUrls.add(chatModel.getContent());
                                // Image content arrives untyped, and Jackson deserialises a JSON
                                // object held in an Object field as a LinkedHashMap, so the URL is
                                // read by key.
                                final String mediumUrl = ((LinkedHashMap)chatModel.getContent()).get("mediumUrl").toString();
                                message.setImage(new Message.Image(mediumUrl));
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.e("chat image error:" + e);
                            }
                        }

                        if (message != null) {
                            messages.add(message);
                        }
                    }

                    Logger.d("收到服务器返回-消息结构数据发送到页面展示");
                    if (mView != null) {
                        mView.getSocketChatHistorySuccess(messages, messageUrls);
                    }
                    break;
                case 193:
                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });
                    if (mView != null) {
                        mView.getSocketChangeLimitsSuccess(socketModel);
                    }
                    break;
                case 321://在白板上绘制
                    Logger.d("收到服务器返回-在白板上绘制");

                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<WhiteboardModel.ShapeListBean>>() {
                    });
                    shapeListBean = (WhiteboardModel.ShapeListBean) socketModel.getData();
                    if (mView != null) {
                        // The second argument is true only when another user drew the shape. The
                        // sender's own stroke echoes back with false, so the view can tell the two
                        // apart.
                        mView.getSocketWhiteBoardSuccess(shapeListBean, !shapeListBean.getOperatorId().equals(mUserId));
                    }
                    break;
                case 385://聊天文字消息
                    Logger.d("收到服务器返回-聊天文字消息");

                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<ChatModel<String>>>() {
                    });
                    ChatModel chatModel = (ChatModel) socketModel.getData();
                    User user = new User(chatModel.getSourceId(), chatModel.getOperatorUserName(), null, false);
                    // Unlike history entries, a live text message gets an empty id. The null
                    // second argument marks it as having no image content.
                    message = new Message("", user, (String) chatModel.getContent(), new Date(chatModel.getTimestamp()));

                    //返回数据
                    if (mView != null) {
                        mView.getSocketChatMessageSuccess(message, null);
                    }
                    break;
                case 99://点赞反馈失败
                    Logger.d("收到服务器返回-发起点赞反馈失败");

                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });
                    if (mView != null) {
                        mView.getSocketLikedFailed(socketModel);
                    }
                    break;
                case 65://消息发送点赞动作
                    Logger.d("收到服务器返回-发起点赞动作");

                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });
                    if (mView != null) {
                        mView.getSocketLikedSuccess(socketModel);
                    }

                    break;
                case 129://用户上线
                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<UserListModel.UserListBean>>() {
                    });
                    Logger.d("收到服务器返回-用户上线"+text);
                    if (mView != null) {
                        mView.getSocketLoginUserSuccess((UserListModel.UserListBean) socketModel.getData());
                    }

                    break;
                case 130://用户下线
                    Logger.d("收到服务器返回-用户下线"+text);

                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<UserListModel.UserListBean>>() {
                    });
                    if (mView != null) {
                        mView.getSocketNormalLogoutSuccess(((UserListModel.UserListBean) socketModel.getData()).getUserId());
                    }

                    break;
                case 161://用户列表
                    Logger.d("收到服务器返-回用户列表"+text);

                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<UserListModel>>() {
                    });
                    if (mView != null) {
                        mView.getSocketUserListSuccess((UserListModel) socketModel.getData());
                    }

                    break;
                case 160://教师踢出用户
                    Logger.d("收到服务器返回-老师踢出用户"+text);

                    // On a teacher kick, the client first sends its own 130 logout frame, with
                    // reason kickedLogout in the data type field, and then tells the view.
                    webSocketUserLogout("kickedLogout");
                    if (mView != null) {
                        mView.getSocketKickedLogoutSuccess();
                    }
                    break;
                case 163://用户在其他地方登陆
                    Logger.d("收到服务器返回-用户在其他段登录"+text);

                    if (mView != null) {
                        mView.getSocketOtherDeviceLoginSuccess();
                    }
                    break;
                case 194:
                case 195:
                    Logger.d("收到服务器返回-用户开关自己的麦克风，摄像头"+text);

                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });
                    if (mView != null) {
                        mView.getSocketUserCameraMicSuccess((SocketResponseModel.DataBean) socketModel.getData());
                    }
                    break;
                case 96://消息心跳保活
                    Logger.d("收到服务器返回-消息心跳保活");

                    // The raw frame is passed on, because the reply copies its dest and
                    // data.userId from it.
                    webSocketHearBeat(text);
                    break;
                case 386://图片消息
                    Logger.d("收到服务器返回-图片消息");

                    // The content is typed as Object so that an image's JSON object stays a
                    // LinkedHashMap that can be checked with instanceof below.
                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<ChatModel<Object>>>() {
                    });
                    chatModel = (ChatModel) socketModel.getData();
                    user = new User(chatModel.getSourceId(), chatModel.getOperatorUserName(), null, false);
                    // This constructor takes no date, unlike the history and text paths, which
                    // pass the frame timestamp.
                    message = new Message(chatModel.getSourceId(), user, null);
                    if (chatModel.getContent() instanceof LinkedHashMap) {
                        String mediumUrl = ((LinkedHashMap) chatModel.getContent()).get("mediumUrl").toString();
                        message.setImage(new Message.Image(mediumUrl));
                        //别人发送的图片与自己发送的图片分开展示
                        if (!chatModel.getSourceId().equals(mUserId)) {
                            if (mView != null) {
                                mView.getSocketChatMessageSuccess(message, (LinkedHashMap) chatModel.getContent());
                            }
                        } else if (mView != null) {
                            mView.getSocketMineChatMessageImageSuccess(message, (LinkedHashMap) chatModel.getContent());
                        }
                    } else if (mView != null) {
                        // Content that is not a JSON object cannot supply mediumUrl, so the user
                        // sees a parse-error snackbar instead of a message.
                        mView.topSnackBar("消息格式解析错误");
                    }
                    break;
                case 224://修改用户按键说话
                    Logger.d("收到服务器返回-修改用户按键说话");

                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });
                    if(mView != null){
                        mView.getSocketChangeAutoKeyDownSuccess(socketModel);
                    }
                    break;
                case 421://消息图片转换结果
                    Logger.d("收到服务器返回-消息图片转换结果");

                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<SocketResponseModel.ChatUploadImageDataBean>>() {
                    });
                    // The conversion result is not shown here. It is relayed at once as a 386
                    // image frame to the room, and every member, including this user, receives it
                    // through case 386.
                    webSocketSendChartImage((SocketResponseModel.ChatUploadImageDataBean) socketModel.getData());
                    break;
                case 420://消息图片发送进度
                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<SocketResponseModel.ChatUploadImageDataBean>>() {
                    });
                    // Progress frames are only logged. The view gets no progress callback.
                    Logger.d("收到服务器返回-消息图片转换进度" + ((SocketResponseModel.ChatUploadImageDataBean) socketModel.getData()).getProgress());
                    break;
                case 167:
                case 168:
                case 169://增加，删除标记事件
                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });
                    if (mView != null) {
                        // 167 (list), 168 (add or edit) and 169 (delete) share one callback, so
                        // the frame type is passed along for the view to branch on.
                        mView.getSocketMarkEvent(socketModel.getType(), (SocketResponseModel.DataBean)socketModel.getData());
                    }
                    break;
                case 288://获取历史课件
                    Logger.d("收到服务器返回-获取历史课件"+text);

                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });
                    if (mView != null) {
                        mView.getSocketCoursewareSuccess(socketModel);
                    }
                    break;
                case 257://删除课件列表中的一件课件
                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });
                    if (mView != null) {
                        mView.getSocketRemoveCoursewareSuccess(socketModel);
                    }
                    break;
                case 258://翻页
                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });
                    if (mView != null) {
                        // A page turn is applied only when someone else made it. The local user's
                        // own change is already shown, because sendChangePresentation sends 258
                        // after the local page turn.
                        if(!((SocketResponseModel.DataBean) socketModel.getData()).getOperatorId().equals(mUserId)){
                            mView.getSocketOffsetPageSuccess((SocketResponseModel.DataBean)socketModel.getData());
                        }
                    }
                    break;
                case 323:
                case 325:
                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<WhiteboardModel.ShapeListBean>>() {
                    });
                    shapeListBean = (WhiteboardModel.ShapeListBean) socketModel.getData();
                    // 323 is what sendDraw sends for undo (one shape) and 325 for clear all.
                    if (mView != null && !shapeListBean.getOperatorId().equals(mUserId)) {
                        if (type == 323) mView.undoSocketWhiteBoardSuccess(shapeListBean);
                        else mView.cleanSocketWhiteBoardSuccess(shapeListBean);
                    }
                    break;
                case 324:
                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<WhiteboardModel.ShapeListBean>>() {
                    });
                    shapeListBean = (WhiteboardModel.ShapeListBean) socketModel.getData();
                    if (mView != null && !shapeListBean.getOperatorId().equals(mUserId)) {
                        mView.redoSocketWhiteBoardSuccess(shapeListBean);
                    }
                    break;
                case 326:
                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<WhiteboardModel.ShapeListBean>>() {
                    });
                    shapeListBean = (WhiteboardModel.ShapeListBean) socketModel.getData();
                    if (mView != null && !shapeListBean.getOperatorId().equals(mUserId)) {
                        mView.eraserSocketWhiteBoardSuccess(shapeListBean);
                    }
                    break;
                case 327:
                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<WhiteboardModel.ShapeListBean>>() {
                    });
                    shapeListBean = (WhiteboardModel.ShapeListBean) socketModel.getData();
                    // Unlike 323 to 326, text moves are passed to the view whatever the
                    // operatorId, including this user's own.
                    if (mView != null) {
                        mView.moveTextSocketWhiteBoardSuccess(shapeListBean);
                    }
                    break;
                case 261://移动光标，旁边圆墨水点
                    socketModel = mapper.readValue(text, new TypeReference<SocketResponseModel<WhiteboardModel.ShapeListBean>>() {
                    });
                    shapeListBean = (WhiteboardModel.ShapeListBean) socketModel.getData();
                    // The type is forced to circle so that the view draws the remote cursor as a
                    // dot. This frame is filtered on the envelope's source, not on
                    // data.operatorId.
                    shapeListBean.setType("circle");
                    if (mView != null && !socketModel.getSource().equals(mUserId)) {
                        mView.getSocketWhiteBoardMouseSuccess(shapeListBean);
                    }
                    break;
                case 259:
                case 260://重新获取课件列表和白板历史
                    // Both lists are requested again with the same frames initWebSocket sends
                    // (288, then 352). Their replies come back through cases 288 and 352.
                    webSocketGetCoursewareList();
                    webSocketGetCoursewareHistoryList();
                    break;
            }

        } catch (IOException e) {
            Logger.e("收到服务器返回-异常error:" + e.toString());
            // For example, text that is not JSON fails on the first readValue, so socketModel is
            // still null and the toast ends with socketModel=null. A bad payload fails on the
            // second parse, so the toast shows the type.
            ToastUtils.showShort(e.toString() + ", " + (socketModel != null ? "type=" + socketModel.getType() : "socketModel=null"));
            e.printStackTrace();
        } catch (Exception e1) {
            Logger.e("收到服务器返回-异常error:" + e1.toString());
            ToastUtils.showShort(e1.toString() + ", " + (socketModel != null ? "type=" + socketModel.getType() : "socketModel=null"));
            e1.printStackTrace();
        }
    }

    @Override
    public void onMessage(ByteString bytes) {
        super.onMessage(bytes);
        Logger.d("onMessage");
    }

    @Override
    public void onReconnect() {
        super.onReconnect();
        Logger.d("onReconnect");
        if (mView != null) {
            // Loading is shown while the connection is rebuilt with the ids saved by initRoomData.
            mView.showLoading();
        }
        attachSocketConnect(mContext, mUserId, mRoomId, mFullName, mToken);
        // If the manager reports status -1 straight after the reconnect attempt, loading is hidden
        // and a network-interrupted message is shown, rather than waiting for onOpen.
        if (wsManager.getCurrentStatus() == -1 && mView != null) {
            mView.hideLoading();
            mView.getDataFail("连接中断请检查网络");
        }
    }

    @Override
    public void onClosing(int code, String reason) {
        super.onClosing(code, reason);
        Logger.d("onClosing");
    }

    @Override
    public void onClosed(int code, String reason) {
        super.onClosed(code, reason);
        Logger.d("onClosed");
    }

    @Override
    public void onFailure(Throwable t, Response response) {
        super.onFailure(t, response);
        Logger.d("socket 连接失败:" + t, response);
        if (mView != null) {
            // Only failures whose text contains this abort phrase get the network-interrupted
            // message. Every failure, when a view is attached, hides loading and reports the
            // socket as not connected.
            if (t.toString().contains("Software caused connection abort")) {
                mView.getDataFail("连接中断请检查网络");
            }
            mView.hideLoading();
            mView.getSocketConnectingSuccess(false);
        }
    }

    /**
     * 初始化
     */
    public void initWebSocket() {
        try {
            Logger.d("initWebSocket.....");
            if (mView != null) {
                mView.showLoading();
            }
            // Login goes first so that the server sees the token before the queries that follow.
            // All the requests share one try block, so an exception stops the rest.
            webSocketUserLogin();
            webSocketGetCoursewareList();
            webSocketGetChatHistory();
            webSocketGetCoursewareHistoryList();
            webSocketGetUserList();
            webSocketGetMarkMessageList();
            webSocketGetZanCount(mTeacherId);
            // A teacher id that is not a number throws NumberFormatException here. The catch below
            // shows it in a snackbar and hides loading.
            getTeacherInfo(Integer.parseInt(mTeacherId));

        } catch (Exception e) {
            if (mView != null) {
                mView.topSnackBar(e.toString());
                mView.hideLoading();
            }
            e.printStackTrace();
            Logger.e("initWebSocket error:" + e.toString());
        }
    }

    /**
     * 用户列表
     */
    private void webSocketGetUserList() throws JsonProcessingException {
        // Query frames like this one address both dest and source to the user, so only the
        // requester gets the reply. Broadcasts such as chat and drawing use the room id as dest.
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketModel = new SocketRequestModel();
        socketModel.setType(161);
        socketModel.setDest(mUserId);
        socketModel.setSource(mUserId);

        SocketRequestModel.DataBean dataBean = new SocketRequestModel.DataBean();
        dataBean.setOperatorId(mUserId);
        dataBean.setRoomId(mRoomId);
        socketModel.setData(dataBean);

        String socketJSON = mapper.writeValueAsString(socketModel);
        Logger.d("发送获取用户列表消息：" + socketJSON);
        // Each sender skips the send when the socket manager has not been created. The frame is
        // then dropped, with no error and no retry.
        if (wsManager != null) {
            wsManager.sendMessage(socketJSON);
        }

    }

    /**
     * 获取课程列表
     */
    private void webSocketGetCoursewareList() throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketModel = new SocketRequestModel();
        // The reply arrives as type 288, which onMessage passes to getSocketCoursewareSuccess.
        socketModel.setType(288);
        socketModel.setDest(mUserId);
        socketModel.setSource(mUserId);

        SocketRequestModel.DataBean dataBean = new SocketRequestModel.DataBean();
        dataBean.setOperatorId(mUserId);
        dataBean.setRoomId(mRoomId);
        socketModel.setData(dataBean);
        String socketJSON = mapper.writeValueAsString(socketModel);
        Logger.d("发送课件列表请求消息：" + socketJSON);
        if (wsManager != null) {
            wsManager.sendMessage(socketJSON);
        }
    }

    /**
     * 获取历史记录绘制消息
     */
    private void webSocketGetCoursewareHistoryList() throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketModel = new SocketRequestModel();
        // The reply returns as type 352, the whiteboard drawing history, and reaches the view only
        // when its list is non-empty.
        socketModel.setType(352);
        socketModel.setDest(mUserId);
        socketModel.setSource(mUserId);

        SocketRequestModel.DataBean dataBean = new SocketRequestModel.DataBean();
        dataBean.setOperatorId(mUserId);
        dataBean.setRoomId(mRoomId);
        dataBean.setWhiteboardId("");
        socketModel.setData(dataBean);
        String socketJSON = mapper.writeValueAsString(socketModel);
        Logger.d("发送白板历史记录请求消息：" + socketJSON);
        if (wsManager != null) {
            wsManager.sendMessage(socketJSON);
        }


    }

    /**
     * 获取聊天历史记录
     */
    private void webSocketGetChatHistory() throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketModel = new SocketRequestModel();
        socketModel.setType(417);
        socketModel.setDest(mUserId);
        socketModel.setSource(mUserId);

        SocketRequestModel.DataBean dataBean = new SocketRequestModel.DataBean();
        // This request names the user as requesterId, not operatorId as the other queries do. The
        // reply is handled by onMessage case 417.
        dataBean.setRequesterId(mUserId);
        dataBean.setRoomId(mRoomId);
        socketModel.setData(dataBean);
        String socketJSON = mapper.writeValueAsString(socketModel);
        if (wsManager != null) {
            wsManager.sendMessage(socketJSON);
        }
    }


    /**
     * 聊天消息（已用）
     */
    public void webSocketSendChatMessage(String message) throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketModel = new SocketRequestModel();
        socketModel.setType(385);
        // Chat goes to the room. The data repeats the room as destId and carries the sender's
        // display name, so receivers can build a User without looking the sender up.
        socketModel.setDest(mRoomId);
        socketModel.setSource(mUserId);

        SocketRequestModel.DataBean dataBean = new SocketRequestModel.DataBean();
        dataBean.setContent(message);
        dataBean.setDestId(mRoomId);
        dataBean.setOperatorUserName(mFullName);
        dataBean.setSourceId(mUserId);
        // The literal public is the chat scope the receiving side reads in data.type.
        dataBean.setType("public");
        socketModel.setData(dataBean);
        String socketJSON = mapper.writeValueAsString(socketModel);
        if (wsManager != null) {
            wsManager.sendMessage(socketJSON);
        }
    }

    /**
     * 心跳
     */
    private void webSocketHearBeat(String data) throws IOException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // The incoming heartbeat is parsed as a request model so that its dest and data.userId can
        // be copied into the reply.
        SocketRequestModel socketModel = mapper.readValue(data, SocketRequestModel.class);
        SocketRequestModel sendModel = new SocketRequestModel();
        sendModel.setType(96);
        sendModel.setDest("-1");
        // The reply's source is whatever dest the server put on the heartbeat it sent. Its dest is
        // the fixed -1, and its timestamp is the client's current time in milliseconds.
        sendModel.setSource(socketModel.getDest());

        SocketRequestModel.DataBean dataBean = new SocketRequestModel.DataBean();
        dataBean.setTimestamp(new Date().getTime());
        dataBean.setUserId(socketModel.getData().getUserId());
        sendModel.setData(dataBean);
        String socketJSON = mapper.writeValueAsString(sendModel);
        Logger.d("客户端发送心跳:" + socketJSON);
        if (wsManager != null) {
            wsManager.sendMessage(socketJSON);
        }
    }

    /**
     * 用户上线
     */
    private void webSocketUserLogin() throws IOException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketModel = new SocketRequestModel();
        socketModel.setType(129);
        socketModel.setDest(mRoomId);
        socketModel.setSource(mUserId);

        SocketRequestModel.DataBean dataBean = new SocketRequestModel.DataBean();
        dataBean.setOperatorId(mUserId);
        dataBean.setRoomId(mRoomId);
        // The session token goes inside the login frame's data, next to the user and room ids.
        dataBean.setToken(mToken);
        socketModel.setData(dataBean);
        String socketJSON = mapper.writeValueAsString(socketModel);
        // 消息中含有token, 不写入日志
        Logger.d("发送用户上线消息:");
        if (wsManager != null) {
            wsManager.sendMessage(socketJSON);
        }
    }

    /**
     * 用户下线
     */
    public void webSocketUserLogout(String reason) throws IOException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketModel = new SocketRequestModel();
        socketModel.setType(130);
        socketModel.setDest(mRoomId);
        socketModel.setSource(mUserId);

        SocketRequestModel.DataBean dataBean = new SocketRequestModel.DataBean();
        dataBean.setRoomId(mRoomId);
        dataBean.setTimestamp(new Date().getTime());
        // The reason, such as kickedLogout from onMessage case 160, travels in the data type
        // field.
        dataBean.setType(reason);
        dataBean.setUserId(mUserId);
        socketModel.setData(dataBean);
        String socketJSON = mapper.writeValueAsString(socketModel);
        Logger.d("发送用户下线消息:" + socketJSON);
        if (wsManager != null) {
            wsManager.sendMessage(socketJSON);
        }
    }

    /**
     * 用户摄像头和麦克风（已用）
     */
    public void webSocketCameraMicrophone(String name, String value) throws IOException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketModel = new SocketRequestModel();
        // A camera or microphone toggle is sent as type 194 with a name and value pair. It returns
        // to room members as 194, which the view gets through getSocketUserCameraMicSuccess.
        socketModel.setType(194);
        socketModel.setDest(mRoomId);
        socketModel.setSource(mUserId);


        SocketRequestModel.DataBean dataBean = new SocketRequestModel.DataBean();
        dataBean.setName(name);
        dataBean.setValue(value);
        dataBean.setOperatorId(mUserId);
        dataBean.setRoomId(mRoomId);
        socketModel.setData(dataBean);
        String socketJSON = mapper.writeValueAsString(socketModel);
        Logger.d("发送用户开关摄像头和麦克风消息:" + socketJSON);
        if (wsManager != null) {
            wsManager.sendMessage(socketJSON);
        }
    }

    /**
     * 用户发送说话状态消息
     */
    public void webSocketSpeaking(boolean isAlive) throws IOException {

        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketModel = new SocketRequestModel();
        // Speaking state uses type 195, which onMessage handles in the same case as the 194 camera
        // and microphone frames.
        socketModel.setType(195);
        socketModel.setDest(mRoomId);
        socketModel.setSource(mUserId);

        SocketRequestModel.DataBean dataBean = new SocketRequestModel.DataBean();
        // The speaking state goes as the string "true" or "false", not as a JSON boolean.
        dataBean.setAlive(isAlive ? "true" : "false");
        dataBean.setSpeakerUserId(mUserId);
        dataBean.setRoomId(mRoomId);
        socketModel.setData(dataBean);
        String socketJSON = mapper.writeValueAsString(socketModel);
        Logger.d("发送用户发送说话状态消息:" + socketJSON);
        if (wsManager != null) {
            wsManager.sendMessage(socketJSON);
        }
    }

    /**
     * 用户发送消息图片的消息
     */
    public void webSocketSendChartImage(SocketResponseModel.ChatUploadImageDataBean image) throws IOException {

        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketModel = new SocketRequestModel();
        socketModel.setType(386);
        socketModel.setDest(mRoomId);
        socketModel.setSource(mUserId);

        SocketRequestModel.DataBean dataBean = new SocketRequestModel.DataBean();
        dataBean.setDestId(mRoomId);
        dataBean.setOperatorUserName(mFullName);
        dataBean.setSourceId(mUserId);
        dataBean.setType("public");
        // The converted-image bean from a 421 frame is sent as content unchanged, so receivers
        // find its mediumUrl under that key when it returns as 386.
        dataBean.setContent(image);
        socketModel.setData(dataBean);
        String socketJSON = mapper.writeValueAsString(socketModel);
        Logger.d("发送用户发送消息图片的消息:" + socketJSON);
        if (wsManager != null) {
            wsManager.sendMessage(socketJSON);
        }
    }

    /**
     * 本地图片展示
     *
     * @param filePath
     */
    public void sendLocalImageToChart(String filePath) {
        // A placeholder with no URLs is shown at once for the user's own picture, before the
        // upload and conversion finish.
        SocketResponseModel.ChatUploadImageDataBean image = new SocketResponseModel.ChatUploadImageDataBean();
        image.setMediumUrl("");
        image.setNormalUrl("");
        image.setSlideUrl("");
        User user = new User(mUserId, mFullName, null, false);
        Message message = new Message(mUserId, user, null);
        message.setImage(new Message.Image(""));
        ObjectMapper mapper = new ObjectMapper();
        // convertValue turns the bean into a map of its properties, the same LinkedHashMap shape
        // that a 386 frame's content has. The view can then handle the local placeholder and real
        // images alike.
        LinkedHashMap<String, String> map = mapper.convertValue(image, LinkedHashMap.class);
        if (mView != null) {
            mView.getSocketChatMessageSuccess(message, map);
        }

    }

    /**
     * 获取标记列表
     */
    public void webSocketGetMarkMessageList() throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketModel = new SocketRequestModel();
        // 167 is both the mark-list request and the type of its reply, which onMessage routes to
        // getSocketMarkEvent.
        socketModel.setType(167);
        socketModel.setDest(mUserId);
        socketModel.setSource(mUserId);

        SocketRequestModel.DataBean dataBean = new SocketRequestModel.DataBean();
        dataBean.setUserId(mUserId);
        dataBean.setRoomId(mRoomId);
        socketModel.setData(dataBean);
        String socketJSON = mapper.writeValueAsString(socketModel);
        Logger.d("发送获取标记列表消息:" + socketJSON);
        if (wsManager != null) {
            wsManager.sendMessage(socketJSON);
        }
    }

    /**
     * 添加，编辑标记
     *
     * @param markMessage
     * @param presentationUrl
     * @param markTimestamp
     */
    public void webSocketSendMarkMessage(String markMessage, String presentationUrl, Long markTimestamp) throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketModel = new SocketRequestModel();
        socketModel.setType(168);
        socketModel.setDest(mUserId);
        socketModel.setSource(mUserId);

        SocketRequestModel.DataBean dataBean = new SocketRequestModel.DataBean();
        // The mark id joins the user id and the current millisecond time, for example user u1 at
        // 123 ms gives u1_123. Two marks made by one user in the same millisecond would get the
        // same id.
        dataBean.setUuid(mUserId + "_" + String.valueOf(new Date().getTime()));
        dataBean.setRoomId(mRoomId);
        dataBean.setOperatorId(mUserId);
        dataBean.setPresentationUrl(presentationUrl);
        dataBean.setMarkMessage(markMessage);
        dataBean.setMarkTimestamp(markTimestamp);
        socketModel.setData(dataBean);
        String socketJSON = mapper.writeValueAsString(socketModel);
        Logger.d("发送添加/编辑标记消息:" + socketJSON);
        if (wsManager != null) {
            wsManager.sendMessage(socketJSON);
        }
    }

    /**
     * 删除标记
     */
    public void webSocketDeleteMarkMessage(String uuid) throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketModel = new SocketRequestModel();
        socketModel.setType(169);
        socketModel.setDest(mUserId);
        socketModel.setSource(mUserId);

        SocketRequestModel.DataBean dataBean = new SocketRequestModel.DataBean();
        // Deletion identifies the mark by the uuid it was created with in
        // webSocketSendMarkMessage.
        dataBean.setUuid(uuid);
        dataBean.setRoomId(mRoomId);
        dataBean.setUserId(mUserId);
        socketModel.setData(dataBean);
        String socketJSON = mapper.writeValueAsString(socketModel);
        Logger.d("发送删除标记消息:" + socketJSON);
        if (wsManager != null) {
            wsManager.sendMessage(socketJSON);
        }
    }

    /**
     * 获取点赞次数
     */
    public void webSocketGetZanCount(String teacherId) throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketModel = new SocketRequestModel();
        socketModel.setType(98);
        socketModel.setDest(mUserId);
        socketModel.setSource(mUserId);

        SocketRequestModel.DataBean dataBean = new SocketRequestModel.DataBean();
        dataBean.setOperatorId(mUserId);
        // The count is asked for the given teacher. initWebSocket passes mTeacherId, and the reply
        // arrives as type 98.
        dataBean.setLikedUserId(teacherId);
        dataBean.setRoomId(mRoomId);
        dataBean.setTimestamp(new Date().getTime());
        socketModel.setData(dataBean);
        String socketJSON = mapper.writeValueAsString(socketModel);
        Logger.d("发送获取所有点赞消息:" + socketJSON);
        if (wsManager != null) {
            wsManager.sendMessage(socketJSON);
        }
    }

    /**
     * 对老师点赞
     */
    public void webSocketZan(String teacherId, String teacherName) throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketModel = new SocketRequestModel();
        socketModel.setType(99);
        socketModel.setDest(mUserId);
        socketModel.setSource(mUserId);

        SocketRequestModel.DataBean dataBean = new SocketRequestModel.DataBean();
        dataBean.setLikedUserId(teacherId);
        // The congratulation text is built on the client from the teacher's name and sent in the
        // frame. A refused like comes back as type 99 through getSocketLikedFailed.
        dataBean.setMessage("恭喜" + teacherName + "老师获得一个赞");
        dataBean.setOperatorId(mUserId);
        dataBean.setOperatorUserName(mFullName);
        dataBean.setTimestamp(new Date().getTime());
        socketModel.setData(dataBean);
        String socketJSON = mapper.writeValueAsString(socketModel);
        Logger.d("发送用户点赞消息:" + socketJSON);
        if (wsManager != null) {
            wsManager.sendMessage(socketJSON);
        }
    }


    /**
     * 发送白板操作
     */
    public void sendDraw(String whiteboardId, StrokeRecord strokeRecord, LinkedHashMap<Object, Object> pointsMap) throws JsonProcessingException {
        // Maps the local stroke kind to a socket type. Shapes, pencil and text go as 321, cursor
        // as 261, undo as 323, redo as 324 and clear all as 325. Receivers skip 323 to 326 frames
        // whose operatorId is their own, so the sender has to apply its own change locally.
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestDrawModel socketModel = new SocketRequestDrawModel();

        SocketRequestDrawModel.DataBean dataBean = new SocketRequestDrawModel.DataBean();
        socketModel.setDest(mRoomId);
        socketModel.setSource(mUserId);
        dataBean.setOperatorId(mUserId);
        dataBean.setRoomId(mRoomId);


        if (strokeRecord.type == 2) {//画笔
            socketModel.setType(321);
            // The mask 0xFFFFFF drops the alpha byte and %06X writes the RGB part as six
            // upper-case hex digits, so opaque red 0xFFFF0000 becomes #FF0000.
            dataBean.setColor(String.format("#%06X", (0xFFFFFF & strokeRecord.paint.getColor())));
            // Thickness is always sent as 3, whatever width the local paint uses.
            dataBean.setThickness(3);
            // Each new shape gets a random UUID with its dashes removed, giving 32 hex characters.
            dataBean.setShapeId(UUID.randomUUID().toString().replace("-", ""));
            // The first two characters of the board id are replaced with w_, so ab12 becomes w_12.
            // The id therefore needs at least two characters, or substring throws.
            dataBean.setWhiteboardId("w_" + whiteboardId.substring(2));
            dataBean.setType("pencil");
            // A pencil stroke sends the whole point list under points as-is. This branch reads
            // pointsMap without a null check.
            List<LinkedHashMap<Object, Object>> points = (List<LinkedHashMap<Object, Object>>) pointsMap.get("points");
            dataBean.setPoints(points);
        } else if (strokeRecord.type == 5) {//矩形
            socketModel.setType(321);
            dataBean.setColor(String.format("#%06X", (0xFFFFFF & strokeRecord.paint.getColor())));
            dataBean.setThickness(3);
            dataBean.setShapeId(UUID.randomUUID().toString().replace("-", ""));
            dataBean.setWhiteboardId("w_" + whiteboardId.substring(2));
            dataBean.setType("rectangle");
            // Rectangles, lines and text return without sending anything when pointsMap is null.
            // Each coordinate is set only if its key is present, and its value must be a Float for
            // the cast to succeed.
            if (pointsMap == null) return;
            if (pointsMap.get("startX") != null)
                dataBean.setStartX((float) pointsMap.get("startX"));
            if (pointsMap.get("startY") != null)
                dataBean.setStartY((float) pointsMap.get("startY"));
            if (pointsMap.get("width") != null)
                dataBean.setWidth((float) pointsMap.get("width"));
            if (pointsMap.get("height") != null)
                dataBean.setHeight((float) pointsMap.get("height"));
        } else if (strokeRecord.type == 3) {//画线
            socketModel.setType(321);
            dataBean.setColor(String.format("#%06X", (0xFFFFFF & strokeRecord.paint.getColor())));
            dataBean.setThickness(3);
            dataBean.setShapeId(UUID.randomUUID().toString().replace("-", ""));
            dataBean.setWhiteboardId("w_" + whiteboardId.substring(2));
            dataBean.setType("line");
            if (pointsMap == null) return;
            if (pointsMap.get("startX") != null)
                dataBean.setStartX((float) pointsMap.get("startX"));
            if (pointsMap.get("startY") != null)
                dataBean.setStartY((float) pointsMap.get("startY"));
            if (pointsMap.get("endX") != null)
                dataBean.setEndX((float) pointsMap.get("endX"));
            if (pointsMap.get("endY") != null)
                dataBean.setEndY((float) pointsMap.get("endY"));
        } else if (strokeRecord.type == 4) {//移动光标
            // The cursor frame is tied to a presentation id (p_ plus the rest of the board id),
            // not to a whiteboard id, with a fixed diameter of 5.
            socketModel.setType(261);
            dataBean.setDiameter(5);
            dataBean.setPresentationId("p_" + whiteboardId.substring(2));
            dataBean.setCursorX((Float) pointsMap.get("cursorX"));
            dataBean.setCursorY((Float) pointsMap.get("cursorY"));
        } else if (strokeRecord.type == 7) {//撤销一笔
            // Undo, redo and clear carry only the board id and the operator. Receivers decide
            // which shape to undo or redo from their own history.
            dataBean.setWhiteboardId("w_" + whiteboardId.substring(2));
            socketModel.setType(323);
        } else if (strokeRecord.type == 8) {//取消撤销
            dataBean.setWhiteboardId("w_" + whiteboardId.substring(2));
            socketModel.setType(324);
        } else if (strokeRecord.type == 9) {//清空所有画笔
            dataBean.setWhiteboardId("w_" + whiteboardId.substring(2));
            socketModel.setType(325);
        } else if (strokeRecord.type == 10) {//输入文本
            socketModel.setType(321);
            // Text uses the text paint's colour, masked to RGB in the same way as shapes, and a
            // fixed font size of 18.
            dataBean.setTextColor(String.format("#%06X", (0xFFFFFF & strokeRecord.textPaint.getColor())));
            dataBean.setFontSize(18);
            dataBean.setText(strokeRecord.text);
            dataBean.setShapeId(UUID.randomUUID().toString().replace("-", ""));
            dataBean.setWhiteboardId("w_" + whiteboardId.substring(2));
            dataBean.setType("text");
            if (pointsMap == null) return;
            if (pointsMap.get("x") != null)
                dataBean.setX((float) pointsMap.get("x"));
            if (pointsMap.get("y") != null)
                dataBean.setY((float) pointsMap.get("y"));
        }
        // A stroke type that matches no branch still reaches here, and a frame is sent with only
        // operator, room, dest and source set and no socket type.
        socketModel.setData(dataBean);
        String socketJSON = mapper.writeValueAsString(socketModel);
        Logger.d("发送用户发送白板操作消息:" + socketJSON);
        if (wsManager != null) {
            wsManager.sendMessage(socketJSON);
        }
    }

    /**
     * 翻页操作
     */
    public void sendChangePresentation(String presentationId) throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestDrawModel socketModel = new SocketRequestDrawModel();

        SocketRequestDrawModel.DataBean dataBean = new SocketRequestDrawModel.DataBean();
        socketModel.setDest(mRoomId);
        socketModel.setSource(mUserId);
        // Page turns are broadcast to the room as 258. Other clients apply them, and the sender's
        // own echo is ignored by onMessage.
        socketModel.setType(258);
        dataBean.setOperatorId(mUserId);
        dataBean.setRoomId(mRoomId);
        dataBean.setPresentationId(presentationId);

        socketModel.setData(dataBean);
        String socketJSON = mapper.writeValueAsString(socketModel);
        Logger.d("发送用户翻页操作消息:" + socketJSON);
        if (wsManager != null) {
            wsManager.sendMessage(socketJSON);
        }
    }

}
