/*
 * Retrofit declarations, returning RxJava 1 Observables, for the classroom's two HTTP calls: a
 * multipart picture upload and a teacher lookup.
 */
package com.ralvario.moduleroom.retrofit;

import com.ralvario.modulebase.mvp.m.BaseModel;
import com.ralvario.moduleroom.mvp.m.TeacherModel;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;
import rx.Observable;

/** Classroom HTTP calls: chat picture upload (file server) and teacher info (API server). */
public interface IRoomApi {
    /**
     * The picture parts come from the map, and roomId and userId go as their own named parts; the
     * relative path resolves against the Retrofit base URL.
     */
    @Multipart
    @POST("chat/upload")
    Observable<BaseModel> uploadChatImage(@PartMap Map<String, RequestBody> parts, @Part("roomId") RequestBody roomId, @Part("userId") RequestBody userId);

    @GET
    Observable<BaseModel<TeacherModel>> getTeacherInfo(@Url String url);
}
