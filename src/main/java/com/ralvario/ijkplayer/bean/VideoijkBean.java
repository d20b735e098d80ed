package com.ralvario.ijkplayer.bean;

/** One entry of the player's speed menu: its label, its speed and whether it is the chosen one. */
public class VideoijkBean {
    private String stream;
    private float speedX;
    private boolean select;

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public float getSpeedX() {
        return speedX;
    }

    public void setSpeedX(float speedX) {
        this.speedX = speedX;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
