/*
 * Receives broadcasts, reads each intent's "roomNo" extra and passes it to the IMessage callback.
 * setMessage must be called before the first broadcast arrives.
 */
package com.mivenia.module.ralvario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayBackBroadcastReceive extends BroadcastReceiver {

    private IMessage message;

    @Override
    public void onReceive(Context context, Intent intent) {
        String roomNo = intent.getStringExtra("roomNo");
        message.getUpdateNetMessage(roomNo);

    }

    public void setMessage (IMessage m) {
        this.message = m;
    }


    public interface IMessage  {
        void getUpdateNetMessage(String roomNo);
    }

}
