package com.ralvario.moduleplayback.mvp.v;

import com.ralvario.modulebase.mvp.v.IBaseView;
import com.ralvario.moduleplayback.bean.Message;
import com.ralvario.moduleplayback.mvp.m.CursorModel;
import com.ralvario.moduleplayback.mvp.m.MarkModel;
import com.ralvario.moduleplayback.mvp.m.PresentationModel;
import com.ralvario.moduleplayback.mvp.m.VideoModel;
import com.ralvario.moduleplayback.mvp.m.WhiteboardModel;

import java.util.List;

/**
 * View side of the playback screen. Each method receives a result or an update for display.
 */
public interface IPlayBackView extends IBaseView {
    void getClassRoomSuccess(String basePicUrl, int userCount, int seconds, boolean isAuthor, List<VideoModel> list, List<MarkModel> markModels);

    void getPresentationSuccess(String masterPresenterId, List<PresentationModel.DataBean.PresentationsBean> list);

    /**
     * Delivers everything for one playback second in a single call. clearMessage goes with
     * isClear. presentationTime is a long, while second is an int.
     */
    void updateTime(int second, List<WhiteboardModel> whiteboardModelList,
                    List<Message> messageList, boolean isClear, Message clearMessage, boolean isFreshPics, long presentationTime);

    /**
     * Reports a load failure; isPerforming travels with the message.
     */
    void getDataFail(String errorMsg, boolean isPerforming);

    void getClassRoomCursorList(List<CursorModel> cursorList);

    /**
     * 更新游标变化
     *
     * @param timeScale 显示的时间
     * @param index     第几个游标
     */
    void onUpdateCursor(int index, long timeScale);
}
