/*
 * Declares one per-request check that decides whether to intercept it.
 */
package com.ralvario.librouter.interceptor;

import com.ralvario.librouter.RouterRequest;

/**
 * 拦截器接口
 */
public interface RouteInterceptor {

    boolean isIntercepted(RouterRequest request);

}
