/*
 * Holds the network info reply; its three fields have only getters, so nothing in this class
 * changes them.
 */
package com.ralvario.modulehome.mvp.m;

/**
 * The network info reply: {"requestIp","isp","address"}.
 */
public class NetworkModel {
    private String requestIp;
    private String isp;
    private String address;

    public String getRequestIp() {
        return requestIp;
    }

    public String getIsp() {
        return isp;
    }

    public String getAddress() {
        return address;
    }
}
