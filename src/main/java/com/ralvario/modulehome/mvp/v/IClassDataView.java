/*
 * Callbacks that a class-data presenter uses to deliver session lists, session history, room-join
 * results and failures to its screen.
 */
package com.ralvario.modulehome.mvp.v;

import com.ralvario.modulebase.mvp.v.IBaseView;
import com.ralvario.modulehome.mvp.m.RoomModel;
import com.ralvario.modulehome.mvp.m.SessionModel;
import com.ralvario.modulehome.mvp.m.TokenModel;

import java.util.List;
import java.util.Map;

public interface IClassDataView extends IBaseView{

    void getSessionDataSuccess(List<SessionModel> listSession);

    void getDataFail(String msg);

    void getHistoryDataSuccess(List<SessionModel> historyListSession);

    void getJoinRoomSuccess(int userId, String fullName, String avatarURL, RoomModel roomModel, TokenModel tokenModel, String teacherId, String teacherName, Long beginTime);

    /**
     * Both download-progress callbacks default to doing nothing, so an implementer overrides only
     * the one it uses.
     */
    default void updateDownloadProgress(int percent, long current, int num, long count, String videoTime){}

    default void updateDownloadProgress2(Map<String, Map<String, String>> progressMap){}

}
