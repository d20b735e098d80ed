/*
 * Declares the Retrofit endpoints for class sessions, each returned as an RxJava Observable. They
 * cover paged current and past session lists, joining a room, reading its info and token, network
 * quality, and the recorded video, presentation and audio event files. They also cover a file
 * download and a login-statistics upload. Retrofit builds each call from the annotations, and no
 * request runs until its Observable is subscribed.
 */
package com.ralvario.modulehome.retrofit;

import com.ralvario.modulebase.mvp.m.BaseModel;
import com.ralvario.modulehome.mvp.m.NetworkModel;
import com.ralvario.modulehome.mvp.m.RoomModel;
import com.ralvario.modulehome.mvp.m.SessionModel;
import com.ralvario.modulehome.mvp.m.TokenModel;
import com.ralvario.moduleplayback.mvp.m.AudioModel;
import com.ralvario.moduleplayback.mvp.m.PresentationModel;
import com.ralvario.moduleplayback.mvp.m.VideoModel;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface IClassDataApi {
    // 获取所有课程列表
    @GET("v1/schools/{schoolId}/{userRole}/{userRoleId}/{sessions}")
    Observable<List<SessionModel>> getAllSessionsList(@Path("schoolId") int schoolId, @Path("userRole") String userRole, @Path("userRoleId") int userRoleId, @Path("sessions") String sessions, @Query("offset") int offset, @Query("limits") int limits);

    // 获取所有历史课程列表
    @GET("v1/schools/{schoolId}/{userRole}/{userRoleId}/{sessions}/history")
    Observable<List<SessionModel>> getSessionHistoryList(@Path("schoolId") int schoolId, @Path("userRole") String userRole, @Path("userRoleId") int userRoleId, @Path("sessions") String sessions, @Query("offset") int offset, @Query("limits") int limits);

    // 加入room
    @GET("api/admin/manager/room/join")
    Observable<RoomModel> joinRoom(@Query("userId") int userId, @Query("fullName") String fullName, @Query("password") String password, @Query("createTimeStamp") Long createTimeStamp, @Query("roomId") String roomId, @Query("avatarURL") String avatarURL, @Query("checksum") String checksum);

    /**
     * The caller supplies the full URL.
     */
    @GET
    Observable<BaseModel<RoomModel>> getRoomInfo(@Url String roomUrl, @Query("password") String password);

    // 获取房间 token
    @GET("token/room/{roomId}/{userId}/token")
    Observable<TokenModel> getToken(@Path("roomId") String roomId, @Path("userId") int userId);

    // 网络质量
    @GET("api/user/net-info")
    Observable<NetworkModel> getNetworkInfo();

    // 查询的视频信息结果
    @GET("record/event/{day}/{roomId}/video.json")
    Observable<List<List<VideoModel>>> getEventVideo(@Path("roomId") String roomId, @Path("day") String day, @Query("date") Long date);

    // 查询的文档信息结果
    @GET("record/event/{day}/{roomId}/presentation.json")
    Observable<List<List<PresentationModel>>> getEventPresentation(@Path("roomId") String roomId, @Path("day") String day, @Query("date") Long date);

    // 查询的音频信息结果
    @GET("record/event/{day}/{roomId}/audio.json")
    Observable<List<List<AudioModel>>> getEventAudio(@Path("roomId") String roomId, @Path("day") String day, @Query("date") Long date);

    // 下载文件
    @GET
    @Streaming
    Observable<ResponseBody> downloadPicFromNet(@Url String fileUrl);

    // 上传用户登录信息
    @Headers({"Content-Type: application/json","Accept: application/json"})//这里表示是json数据
    @POST("api/user/login/statistics")
    Observable<BaseModel> uploadDeviceInfo(@Body RequestBody map);
}
