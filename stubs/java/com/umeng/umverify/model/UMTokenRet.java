/* Stand-in for the one-key-login SDK (com.umeng.umverify), a sign-in service: plain, only the members this app calls. The sources never initialise it, so nothing here signs anyone in. */
package com.umeng.umverify.model;

import org.json.JSONObject;

public class UMTokenRet {
    private String code;
    private String token;

    public static UMTokenRet fromJson(String json) {
        UMTokenRet ret = new UMTokenRet();
        try {
            JSONObject object = new JSONObject(json);
            ret.code = object.optString("code");
            ret.token = object.optString("token");
        } catch (Exception e) {
            ret.code = "";
        }
        return ret;
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
