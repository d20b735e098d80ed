/*
 * Declares the Retrofit HTTP calls for playback data; each returns an RxJava Observable that emits
 * the parsed body. Record calls build paths of the form record/event/{day}/{id}/<name>.json.
 * Retrofit binds @Path by name, so getEventRecord's argument order (classId, day) need not match
 * the path order. Most record bodies arrive as lists of lists, while cursor data is one flat list
 * and the record file is an untyped map.
 */
package com.ralvario.moduleplayback.retrofit;

import com.google.gson.internal.LinkedTreeMap;
import com.ralvario.moduleplayback.mvp.m.AudioModel;
import com.ralvario.moduleplayback.mvp.m.ChatModel;
import com.ralvario.moduleplayback.mvp.m.CursorModel;
import com.ralvario.moduleplayback.mvp.m.MarkModel;
import com.ralvario.moduleplayback.mvp.m.PresentationModel;
import com.ralvario.moduleplayback.mvp.m.SessionModel;
import com.ralvario.moduleplayback.mvp.m.TeacherModel;
import com.ralvario.moduleplayback.mvp.m.VideoModel;
import com.ralvario.moduleplayback.mvp.m.WhiteboardModel;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

/**
 * No request is sent until an Observable is subscribed; the RxJava call adapter issues the call on
 * subscription.
 */
public interface IPlaybackApi {
    /**
     * The id argument replaces {id}, giving e.g. open-api/teachers/42/info.
     */
    @GET("open-api/teachers/{id}/info")
    Observable<TeacherModel> getTeacherInfo(@Path("id") String id);
    /**
     * The caller supplies both segments, so sessions chooses the resource collection; id is
     * declared first although it fills the second segment.
     */
    @GET("open-api/{sessions}/{id}")
    Observable<SessionModel> getSessionInfo(@Path("id") String id, @Path("sessions") String sessions );

    /**
     * 获取record.json  通过发送GET请求,获取record文件，内容为json格式
     *
     * @param day     日期
     * @param classId 班级ID
     * @return 返回result对应的model
     */
    @GET("record/event/{day}/{id}/record.json")
    Observable<LinkedTreeMap> getEventRecord(@Path("id") String classId, @Path("day") String day);

    /**
     * @param day     日期
     * @param classId 班级ID
     * @return 返回一组VideoModel
     */
    @GET("record/event/{day}/{id}/video.json")
    Observable<List<List<VideoModel>>> getEventVideo(@Path("id") String classId, @Path("day") String day, @Query("date") Long date);


    /**
     * @param day     日期
     * @param classId 班级ID
     * @param userId  用户ID
     * @return 返回一组MarkModel
     */
    @GET("record/event/{day}/{id}/mark_{userId}.json")
    Observable<List<List<MarkModel>>> getEventMark(@Path("id") String classId, @Path("day") String day, @Path("userId") String userId);

    /**
     * @param day     日期
     * @param classId 班级ID
     * @return 返回一组AudioModel
     */
    @GET("record/event/{day}/{id}/audio.json")
    Observable<List<List<AudioModel>>> getEventAudio(@Path("id") String classId, @Path("day") String day, @Query("date") Long date);

    /**
     * @param day     日期
     * @param classId 班级ID
     * @return 返回一组CursorModel
     */
    @GET("record/event/{day}/{id}/cursor.json")
    Observable<List<CursorModel>> getEventCursor(@Path("id") String classId, @Path("day") String day);

    /**
     * @param day     日期
     * @param classId 班级ID
     * @return 返回一组PresentationModel
     */
    @GET("record/event/{day}/{id}/presentation.json")
    Observable<List<List<PresentationModel>>> getEventPresentation(@Path("id") String classId, @Path("day") String day, @Query("date") Long date);

    @GET("record/event/{day}/{id}/whiteboard.json")
    Observable<List<List<WhiteboardModel>>> getEventWhiteboard(@Path("id") String classId, @Path("day") String day, @Query("date") Long date);

    /**
     * Works like the whiteboard call: the path is built from classId and day, the date query is
     * optional, and the body is parsed into nested lists of ChatModel.
     */
    @GET("record/event/{day}/{id}/chat.json")
    Observable<List<List<ChatModel>>> getEventChat(@Path("id") String classId, @Path("day") String day, @Query("date") Long date);

    // 响应体以流的方式读取，不整体缓存到内存
    @GET
    @Streaming
    Observable<ResponseBody> downloadPicFromNet(@Url String pptImagePath);
}
