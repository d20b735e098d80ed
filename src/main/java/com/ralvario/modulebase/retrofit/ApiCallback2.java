/*
 * Gives ApiCallback empty bodies for all three callbacks, so subclasses override only what they
 * need.
 */
package com.ralvario.modulebase.retrofit;

public abstract class ApiCallback2<M> extends ApiCallback<M> {
    public ApiCallback2() {
    }

    public ApiCallback2(String msg) {
        super(msg);
    }

    public void onSuccess(M model) {

    }

    public void onFailure(String msg) {

    }

    public void onFinish() {

    }
}
