/*
 * Each call builds a new Retrofit around one shared OkHttpClient, so every service shares its
 * connection pool and its 15 s connect and 30 s read timeouts. The fastNode overloads choose their
 * base URL through nodeUrl. No Retrofit is cached, so a caller that keeps one keeps its base URL
 * even if a constant later changes.
 */
package com.ralvario.modulebase.retrofit;

import com.ralvario.modulebase.ui.base.system.Constant;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients of the lesson servers (Gson bodies, RxJava 1 calls). A node name given by the
 * caller replaces the default host.
 */
public class AppClient {
    /**
     * Built once when the class loads and reused by every Retrofit instance below.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private static Retrofit retrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(CLIENT)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    private static String nodeUrl(String fastNode, String defaultUrl) {
        return fastNode == null || fastNode.isEmpty() ? defaultUrl : "https://" + fastNode + "/";
    }

    public static Retrofit retrofitApi() {
        return retrofit(Constant.SERVER_URL_API);
    }

    public static Retrofit retrofitApi(String fastNode) {
        return retrofit(nodeUrl(fastNode, Constant.SERVER_URL_API));
    }

    public static Retrofit retrofitApiMobile() {
        return retrofit(Constant.SERVER_URL_API);
    }

    public static Retrofit retrofitApiMobile(String fastNode) {
        return retrofit(nodeUrl(fastNode, Constant.SERVER_URL_API));
    }

    /**
     * There is no no-argument overload; passing null or "" uses SERVER_URL_CLASSROOM.
     */
    public static Retrofit retrofitClassRoom(String fastNode) {
        return retrofit(nodeUrl(fastNode, Constant.SERVER_URL_CLASSROOM));
    }

    public static Retrofit retrofitFileClassRoom() {
        return retrofit(Constant.SERVER_URL_File_CLASSROOM);
    }

    /** RECORD_URL_EVENT is read at each call: the record domain probe may change it. */
    public static Retrofit retrofitRecordApi() {
        return retrofit(Constant.RECORD_URL_EVENT);
    }

    /** Its services give whole URLs (@Url). */
    public static Retrofit retrofitDownloadApi() {
        return retrofit(Constant.SERVER_URL_API);
    }

    public static Retrofit retrofitSsoApi() {
        return retrofit(Constant.SERVER_URL_SSO_API);
    }
}
