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
    void getClassRoomSuccess(String audioUrl, int beforeAudioDuration, int lessonDuration, boolean isOffline, List<VideoModel> videos, List<MarkModel> marks);

    void getPresentationSuccess(String currPresentationId, List<PresentationModel.DataBean.PresentationsBean> list);

    /**
     * Delivers everything for one playback second in a single call. presentationIndex is -1 when
     * the page stays. millSecond is a long, while presentationIndex is an int.
     */
    void updateTime(int presentationIndex, List<WhiteboardModel> whiteboardModelList,
                    List<Message> messageList, boolean whiteboardChanged, Message newMessage, boolean isMoveBack, long millSecond);

    /**
     * Reports a load failure; closeScreen travels with the message.
     */
    void getDataFail(String errorMsg, boolean closeScreen);

    void getClassRoomCursorList(List<CursorModel> cursorList);

    /**
     * 更新游标变化
     *
     * @param millSecond        显示的时间
     * @param presentationIndex 课件下标
     */
    void onUpdateCursor(int presentationIndex, long millSecond);
}
