/*
 * Measures WebSocket nodes one after another and keeps the fastest. When a connection opens, a
 * type-97 message carrying the host and a send timestamp goes out. The reply's echoed timestamp
 * gives the round-trip delay. A delay between 0 and 300 ms is accepted at once. Otherwise the best
 * so far is kept and the next node in Constant.IP_URL_MAP order is tried. A failed connection also
 * moves on. minTime and mFastNode carry the best result across replies, and each reply saves it to
 * the "react-native" preferences.
 */
package com.mivenia.module.ralvario;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.mvp.p.BasePresender;
import com.ralvario.modulebase.ui.base.system.Constant;

import java.util.Date;
import java.util.HashMap;

import okhttp3.Response;

public class TestNode extends BasePresender {
    private Context mContext;
    /**
     * Smallest delay seen so far, in milliseconds. It starts at 0.
     */
    private Long minTime = 0L;
    /**
     * Stays null until the first reply arrives, which is then always taken.
     */
    private String mFastNode = null;
    /**
     * Threshold in milliseconds: a delay strictly between 0 and this value ends probing.
     */
    private Long defaultDelay = 300L;
    public TestNode(Context context){
        this.mContext = context;
        // mSharePre is inherited. It opens the same preferences file the bridge module reads
        // userId from.
        mSharePre = mContext.getSharedPreferences("react-native", Context.MODE_PRIVATE);
    }

    @Override
    public void onOpen(Response response) {
        super.onOpen(response);
        try{
            // The connected host goes out as the message's ip, so the reply names the node that
            // was probed.
            webSocketTestDNS(response.request().url().host());
        }catch (JsonProcessingException e){
            e.printStackTrace();
            Logger.e("发送节点优化消息异常：" + e.toString());
        }
    }

    @Override
    public void onFailure(Throwable t, Response response) {
        super.onFailure(t, response);
        // Without a response there is no host to find the next node from, so probing stops here.
        if(response != null){
            Logger.d("节点连接发送消息失败：" + (response != null ? response.toString() : ""));
            testNextNode(response.request().url().host());
        }
    }

    @Override
    public void onMessage(String text) {
        super.onMessage(text);
        Logger.d("节点返回消息：" + text);
        ObjectMapper objectMapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        try{
            HashMap<String,Object> params = objectMapper.readValue(text, new TypeReference<HashMap>(){});
            String returnNode = ((HashMap<String, Object>) params.get("data")).get("ip").toString();
            long nowTime = (new Date().getTime());
            // Delay is current time minus the echoed send time. Sent at 1000 and received at 1120
            // gives 120, under 300, so accepted. A delay of 450 is compared with the best so far
            // and probing continues.
            Long delayTime = nowTime - (Long) ((HashMap<String, Object>) params.get("data")).get("timestamp");
            Logger.d("节点响应时间:" + delayTime + " 节点:" + returnNode);
            if(delayTime > 0 && delayTime < defaultDelay){
                minTime = delayTime;
                mFastNode = returnNode;
            }else{
                // The null check makes the first reply win even though minTime starts at 0. After
                // that, only a strictly smaller delay replaces the best.
                if(delayTime < minTime || mFastNode == null){
                    minTime = delayTime;
                    mFastNode = returnNode;
                }
                testNextNode(returnNode);
            }
            Logger.d("最优节点， 延迟:" + minTime + " 节点:" + mFastNode);
            // Saved after every reply, so the preferences hold the best node so far even while
            // probing goes on.
            saveNode(mFastNode);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Walks the map values in iteration order and connects to the value right after the matching
     * one. With values a, b, c and node b, it connects to c. It returns false when the node is
     * last or not found.
     */
    private Boolean testNextNode(String node){
        Boolean isTest = false;
        for (String url : Constant.IP_URL_MAP.values()) {
            if(node.equals(url)){
                isTest = true;
            }else if(isTest){
                attachSocketConnectEcho(mContext,url);
                return true;
            }
        }
        return false;
    }

    /**
     * 保存DNS节点
     */
    private void saveNode(String netUrl){
        SharedPreferences.Editor edit = mSharePre.edit();
        String nodeName = mSharePre.getString("fastNodeName","");
        // fastNode is overwritten only when no node name is stored or the name contains "auto".
        // fastNodeAuto is always updated.
        if(nodeName.equals("") || nodeName.contains("auto")){
            edit.putString("fastNode", netUrl);
        }
        edit.putString("fastNodeAuto", netUrl);
        // commit writes synchronously, before this method returns.
        edit.commit();
    }

    /**
     * 测试多节点
     */
    private void webSocketTestDNS(String netUrl) throws JsonProcessingException {
        ObjectMapper objectMapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        HashMap<String,Object> params = new HashMap<>();
        // The envelope has type 97 and empty dest/source. The data part carries the probed ip and
        // the send timestamp that onMessage later subtracts.
        params.put("dest", "");
        params.put("source", "");
        params.put("type", 97);
        HashMap<String,Object> paramsContent = new HashMap<>();
        paramsContent.put("userId", "");
        paramsContent.put("ip", netUrl);
        paramsContent.put("location", "");
        paramsContent.put("timestamp", new Date().getTime());
        params.put("data",paramsContent);
        String resultParams = objectMapper.writeValueAsString(params);
        Logger.d("节点优化" + resultParams);
        // With no socket manager nothing is sent, so no reply and no measurement follow.
        if(wsManager != null){
            wsManager.sendMessage(resultParams);
        }
    }
}
