/*
 * A generic reply wrapper with getters only, so its fields come from parsing, e.g. by the Gson
 * converter AppClient installs. data is null when the reply has none.
 */
package com.ralvario.modulebase.mvp.m;

/**
 * The API's reply envelope: {"returncode":"SUCCESS","message":"…","data":…}.
 */
public class BaseModel<T> {
    private String returncode;
    private String message;
    private T data;

    public String getReturncode() {
        return returncode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BaseModel{" +
                "returncode=" + returncode +
                ", message=" + message +
                ", data=" + data +
                "}";
    }
}
