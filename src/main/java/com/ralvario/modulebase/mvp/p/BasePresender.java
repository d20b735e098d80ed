package com.ralvario.modulebase.mvp.p;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvario.modulebase.retrofit.AppClient;
import com.ralvario.modulebase.websocket.AppClientSocket;
import com.ralvario.modulebase.websocket.wsmanager.WsManager;
import com.ralvario.modulebase.websocket.wsmanager.listener.WsStatusListener;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class BasePresender<V, I> extends WsStatusListener {
    /**
     * Set only while null, so the view from the first attach call is kept until detachView clears
     * it.
     */
    public V mView;
    /**
     * Each proxy field below is filled by its own attach method from a different AppClient
     * factory; all share type I, so one presenter uses one service interface against several
     * clients.
     */
    protected I apiStores;
    protected I apiMobileStores;
    protected I apiClassRoomStores;//教学接口
    protected I apiFileClassRoomStores;//文件接口
    protected I apiClassRecordApi;//录音录像接口
    protected I apiClassDownloadApi;//下载文件接口
    protected I apiSsoStores;//sso接口
    protected SharedPreferences mSharePre;

    /**
     * Created on first addSubscription and never recreated.
     */
    private CompositeSubscription mCompositeSubscription;
    protected static final String SUCCESS = "SUCCESS";

    public BasePresender() {
    }

    public void attachViewApi(V view, Class<I> service) {
        // A later call with another view leaves the old view in place.
        if (mView == null) {
            mView = view;
        }
        // The proxy is rebuilt on every call and replaces the previous one.
        apiStores = AppClient.retrofitApi().create(service);
    }

    public void attachViewApi(V view, Class<I> service,String fastNode) {
        if (mView == null) {
            mView = view;
        }
        // Same as the overload above, but hands the given fastNode to AppClient when building the
        // client.
        apiStores = AppClient.retrofitApi(fastNode).create(service);
    }

    public void attachViewSsoApi(V view, Class<I> service) {
        if (mView == null) {
            mView = view;
        }
        apiSsoStores = AppClient.retrofitSsoApi().create(service);
    }

    public void attachViewApiMobile(V view, Class<I> service) {
        if (mView == null) {
            mView = view;
        }
        apiMobileStores = AppClient.retrofitApiMobile().create(service);
    }

    public void attachViewApiMobile(V view, Class<I> service,String fastNode) {
        if (mView == null) {
            mView = view;
        }
        apiMobileStores = AppClient.retrofitApiMobile(fastNode).create(service);
    }

    public void attachViewClassRoom(V view, Class<I> service) {
        if (mView == null) {
            mView = view;
        }
        //获取fastNode
        String fastNode = mSharePre.getString("fastNode", "");
        // mSharePre is assigned only in attachSocketConnect, so that call must come first; with no
        // saved "fastNode" the empty string is passed to retrofitClassRoom.
        apiClassRoomStores = AppClient.retrofitClassRoom(fastNode).create(service);
    }

    public void attachViewFileClassRoom(V view, Class<I> service) {
        if (mView == null) {
            mView = view;
        }
        apiFileClassRoomStores = AppClient.retrofitFileClassRoom().create(service);
    }

    public void attachViewRecordApi(V view, Class<I> service) {
        if (mView == null) {
            mView = view;
        }
        apiClassRecordApi = AppClient.retrofitRecordApi().create(service);
    }

    public void attachViewDownloadApi(V view, Class<I> service) {
        if (mView == null) {
            mView = view;
        }
        apiClassDownloadApi = AppClient.retrofitDownloadApi().create(service);
    }

    public void attachSocketConnect(Context context, String userId, String roomId, String userName, String token) {
        // Stored so that attachViewClassRoom can read the same "fastNode" entry later.
        mSharePre = context.getSharedPreferences("react-native", Context.MODE_PRIVATE);
        // The shared static socket is cleared before a new manager is built.
        AppClientSocket.mWebSocket = null;
        // Any earlier connection is stopped first, so this presenter drives one manager at a time.
        if (wsManager != null) {
            wsManager.stopConnect();
            wsManager = null;
        }
        // When no "fastNode" is saved, the literal default host is used.
        wsManager = AppClientSocket.getWebSocketApps(context, userId, roomId, userName, mSharePre.getString("fastNode", "classroom.example"), token);
        // This presenter is registered as status listener before startConnect.
        wsManager.setWsStatusListener(this);
        wsManager.startConnect();
    }

    public void attachSocketConnectEcho(Context context, String host) {
        AppClientSocket.mWebSocket = null;
        if (wsManager != null) {
            wsManager.stopConnect();
            wsManager = null;
        }
        // Unlike attachSocketConnect, this variant uses the given host and does not set mSharePre.
        wsManager = AppClientSocket.getWebSocketEcho(context, host);
        wsManager.setWsStatusListener(this);
        wsManager.startConnect();
    }

    protected WsManager wsManager;

    public void detachView() {
        mView = null;
        onUnsubscribe();
        stopManager();
    }

    public void stopManager() {
        if (wsManager != null) {
            wsManager.stopConnect();
            wsManager = null;
        }
        AppClientSocket.mWebSocket = null;
    }

    public void onUnsubscribe() {
        // The composite object is kept after unsubscribe; in RxJava 1 anything later added to an
        // unsubscribed CompositeSubscription is unsubscribed at once, so requests added after
        // detachView do not run.
        if (mCompositeSubscription != null && mCompositeSubscription.hasSubscriptions()) {
            mCompositeSubscription.unsubscribe();
        }
    }

    /**
     * RxJava添加订阅
     */
    public void addSubscription(Observable observable, Subscriber s) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        // The request runs on an IO thread and every Subscriber callback is delivered on the main
        // thread.
        mCompositeSubscription.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s));
    }

    public void addSubscription(Observable observable, Subscriber s, Func1 method) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        // map sits between subscribeOn and observeOn, so method runs on the IO thread before the
        // result reaches the main thread.
        mCompositeSubscription.add(observable
                .subscribeOn(Schedulers.io())
                .map(method)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s));
    }

    /**
     * Same pipeline as the overload above; only the argument order differs.
     */
    public void addSubscription(Observable observable, Func1 method, Subscriber s) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(observable
                .subscribeOn(Schedulers.io())
                .map(method)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s));
    }

}
