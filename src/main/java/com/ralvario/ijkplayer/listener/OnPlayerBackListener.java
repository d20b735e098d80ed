package com.ralvario.ijkplayer.listener;

/** The player's back button was pressed. */
public interface OnPlayerBackListener {
    void onPlayerBack();
}
