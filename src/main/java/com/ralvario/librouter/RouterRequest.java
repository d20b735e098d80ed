package com.ralvario.librouter;

/**
 * What a RouteInterceptor is asked about: a route and its extras.
 */
public class RouterRequest {
}
