/*
 * Receives a broadcast carrying a "roomNo" extra and hands that room number to the registered
 * IMessage listener.
 */
package com.mivenia.app.client.ralvario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayBackBroadcastReceive extends BroadcastReceiver {
    private IMessage message;

    @Override
    public void onReceive(Context context, Intent intent) {
        String roomNo = intent.getStringExtra("roomNo");
        // Needs setMessage to have run first, otherwise message is null here.
        message.getUpdateNetMessage(roomNo);
    }

    public interface IMessage{
        void getUpdateNetMessage(String roomNo);
    }

    public void setMessage(IMessage message) {
        this.message = message;
    }
}
