/* Stand-in for Logan (com.dianping.logan), Meituan-Dianping's log library: only the members this app calls. */
package com.dianping.logan;

public interface SendLogCallback {
    /** statusCode: the HTTP status, or -1 when nothing was sent; data: the response body or null. */
    void onLogUpload(int statusCode, byte[] data);
}
