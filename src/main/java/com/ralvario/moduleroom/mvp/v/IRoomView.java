/*
 * Callbacks the classroom screen implements to receive results. They cover the teacher-info fetch,
 * the socket connection outcome, the whiteboard and chat histories, and live socket events: chat,
 * likes, users joining, leaving or being kicked, camera and mic, courseware, page offsets, marks,
 * and whiteboard shape edits such as undo, redo, clear, erase, text moves and the mouse. Every
 * method returns void, so the implementation only takes in pushed data. Failure callbacks carry
 * either a message string or the server's response model.
 */
package com.ralvario.moduleroom.mvp.v;

import com.ralvario.modulebase.mvp.v.IBaseView;
import com.ralvario.moduleroom.bean.Message;
import com.ralvario.moduleroom.mvp.m.SocketResponseModel;
import com.ralvario.moduleroom.mvp.m.TeacherModel;
import com.ralvario.moduleroom.mvp.m.UserListModel;
import com.ralvario.whiteboard.model.WhiteboardModel;

import java.util.LinkedHashMap;
import java.util.List;

/** What RoomPresender tells the classroom screen. */
public interface IRoomView extends IBaseView {
    void getDataSuccess(TeacherModel model);

    /**
     * Failure of the teacher-info fetch reaches the view only as text, with no model attached.
     */
    void getDataFail(String msg);

    void getSocketConnectingSuccess(boolean success);

    void getSocketWhiteBoardHistorySuccess(List<WhiteboardModel> whiteboards);

    void getSocketLikedCountSuccess(SocketResponseModel model);

    /**
     * Both lists arrive together, but messageUrls is typed as plain Object, so the implementation
     * must cast each entry itself.
     */
    void getSocketChatHistorySuccess(List<Message> messages, List<Object> messageUrls);

    void getSocketChangeLimitsSuccess(SocketResponseModel model);

    void getSocketWhiteBoardSuccess(WhiteboardModel.ShapeListBean shape, boolean isOther);

    /**
     * image is a raw LinkedHashMap, so its keys and value types are fixed by the sender, not by
     * this signature.
     */
    void getSocketChatMessageSuccess(Message message, LinkedHashMap image);

    void getSocketLikedFailed(SocketResponseModel model);

    void getSocketLikedSuccess(SocketResponseModel model);

    void getSocketLoginUserSuccess(UserListModel.UserListBean user);

    void getSocketNormalLogoutSuccess(String userId);

    void getSocketUserListSuccess(UserListModel model);

    /**
     * No payload: the view learns only that the event happened.
     */
    void getSocketKickedLogoutSuccess();

    void getSocketOtherDeviceLoginSuccess();

    void getSocketUserCameraMicSuccess(SocketResponseModel.DataBean data);

    void getSocketMineChatMessageImageSuccess(Message message, LinkedHashMap image);

    void getSocketChangeAutoKeyDownSuccess(SocketResponseModel model);

    /**
     * type selects the kind of mark event; nothing in this signature limits its values.
     */
    void getSocketMarkEvent(int type, SocketResponseModel.DataBean data);

    void getSocketCoursewareSuccess(SocketResponseModel model);

    void getSocketRemoveCoursewareSuccess(SocketResponseModel model);

    void getSocketOffsetPageSuccess(SocketResponseModel.DataBean data);

    void undoSocketWhiteBoardSuccess(WhiteboardModel.ShapeListBean shape);

    void cleanSocketWhiteBoardSuccess(WhiteboardModel.ShapeListBean shape);

    void redoSocketWhiteBoardSuccess(WhiteboardModel.ShapeListBean shape);

    void eraserSocketWhiteBoardSuccess(WhiteboardModel.ShapeListBean shape);

    void moveTextSocketWhiteBoardSuccess(WhiteboardModel.ShapeListBean shape);

    void getSocketWhiteBoardMouseSuccess(WhiteboardModel.ShapeListBean shape);
}
