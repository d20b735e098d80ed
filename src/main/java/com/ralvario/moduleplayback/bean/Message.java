/*
 * A chat message for playback, implementing IMessage for the chat list. Its text, user and
 * timeline position are fixed at construction; a picture may be attached later with setImage.
 * getImageUrl gives null until a picture is attached, so the row shows as text, and the picture's
 * URL afterwards.
 */
package com.ralvario.moduleplayback.bean;

import com.ralvario.modulechat.messages.IMessage;

import java.util.Date;

/**
 * A replayed chat message: second is its time on the lesson timeline (seconds since the record
 * start), offsetMs the same in ms. Image messages carry no date.
 */
public class Message implements IMessage {
    private final String id;
    private final User user;
    private final String text;
    private final Date createdAt;
    private final int second;
    private final long offsetMs;
    /**
     * The only mutable field; it stays null for text messages.
     */
    private Image image;

    public Message(String id, User user, String text, Date createdAt, int second, long offsetMs) {
        this.id = id;
        this.user = user;
        this.text = text;
        this.createdAt = createdAt;
        this.second = second;
        this.offsetMs = offsetMs;
    }

    /**
     * Leaves createdAt null, so the row shows no time and the adapter adds no date header for it.
     */
    public Message(String id, User user, String text, int second, long offsetMs) {
        this(id, user, text, null, second, offsetMs);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    public int getSecond() {
        return second;
    }

    public long getOffsetMs() {
        return offsetMs;
    }

    @Override
    public String getImageUrl() {
        // Also null when an Image was set with a null URL.
        return image == null ? null : image.url;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }
    }
}
