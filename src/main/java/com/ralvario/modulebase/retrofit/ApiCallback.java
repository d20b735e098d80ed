/*
 * Turns an RxJava Subscriber into three callbacks: each item goes to onSuccess, every error
 * becomes a readable message for onFailure, and onFinish runs after completion or after the
 * failure.
 */
package com.ralvario.modulebase.retrofit;

import com.blankj.utilcode.util.NetworkUtils;
import com.orhanobut.logger.Logger;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

public abstract class ApiCallback<M> extends Subscriber<M> {
    /**
     * Label inserted into server-error messages; it stays null with the no-argument constructor,
     * so the message then reads "null".
     */
    private String tag;

    public abstract void onSuccess(M model);

    public abstract void onFailure(String msg);

    public abstract void onFinish();

    public ApiCallback() {
    }

    public ApiCallback(String msg) {
        tag = msg;
    }

    @Override
    public void onCompleted() {
        onFinish();
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        // HTTP errors: 504 and 502/404/500 get replacement messages, any other code keeps the
        // exception message.
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            int code = httpException.code();
            String msg = httpException.getMessage();
            Logger.d("接口请求 onError code=" + code);
            if (code == 504) {
                msg = "网络不给力";
            }
            if (code == 502 || code == 404 || code == 500) {
                msg = "服务器异常，请稍后再试，" + tag + "，Error:" + e.toString();
            }
            onFailure(msg);

        } else if (e.getMessage() != null && !e.getMessage().equals("timeout")) {
            // Reached for non-HTTP errors whose message is not "timeout"; connectivity is checked
            // first, then a ping, and the raw error is shown only when both pass.
            if (!NetworkUtils.isConnected()) {
                onFailure("未连接网络");
            } else if (!NetworkUtils.isAvailableByPing()) {
                onFailure("当前网络不可用");
            } else {
                onFailure("onError message:" + e.getMessage() + ", error:" + e.toString());
            }
        } else {
            // Both a null message and the exact message "timeout" end here.
            onFailure("请求超时");
        }
        // RxJava does not call onCompleted after onError, so this is the only onFinish in the
        // error path.
        onFinish();
    }

    @Override
    public void onNext(M model) {
        onSuccess(model);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
