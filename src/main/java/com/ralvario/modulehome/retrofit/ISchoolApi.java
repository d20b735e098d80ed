/*
 * Declares the Retrofit calls behind the school switch: the school list, the user id in another
 * school, and the roles and profile for a user id, each wrapped in BaseModel and returned as an
 * RxJava Observable.
 */
package com.ralvario.modulehome.retrofit;

import com.ralvario.modulebase.mvp.m.BaseModel;
import com.ralvario.modulehome.mvp.m.SchoolModel;
import com.ralvario.modulehome.mvp.m.SchoolUserModel;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

/**
 * getSchoolList and changeSchool take a full URL, while the other two resolve users/{userId} paths
 * against the base URL. Every call except changeSchool sends a Connection: close header.
 */
public interface ISchoolApi {
    /**
     * 学校列表
     */
    @Headers("Connection: close")
    @GET
    Observable<BaseModel<List<SchoolModel>>> getSchoolList(@Url String schoolListUrl);

    /**
     * 切换学校
     */
    @GET
    Observable<BaseModel<SchoolUserModel>> changeSchool(@Url String userIdUrl, @Query("old-user-id") String oldUserId);

    /**
     * 通过新的用户id获取角色
     */
    @Headers("Connection: close")
    @GET("users/{userId}/roles")
    Observable<BaseModel<List<SchoolUserModel>>> getSchoolUserRole(@Path("userId") String newUserId);

    /**
     * 通过新的用户id获取用户信息
     */
    @Headers("Connection: close")
    @GET("users/{userId}/info")
    Observable<BaseModel<SchoolUserModel>> getSchoolUserInfo(@Path("userId") String newUserId);
}
