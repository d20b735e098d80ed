/*
 * Interceptor that lets every request through, because isIntercepted always returns false.
 */
package com.ralvario.librouter.interceptor;

import com.ralvario.librouter.RouterRequest;

public class TestInterceptor implements RouteInterceptor {

    @Override
    // 返回值为true的时候拦截，返回值时false的时候不拦截
    public boolean isIntercepted(RouterRequest request) {
        return false;
    }
}
