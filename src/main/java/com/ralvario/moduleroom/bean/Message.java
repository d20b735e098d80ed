/*
 * Models a chat message for the chat library's IMessage contract. The constructor fixes the id,
 * author, text and creation time, and setImage can attach a picture afterwards, which getImageUrl
 * then exposes as a URL.
 */
package com.ralvario.moduleroom.bean;

import com.ralvario.modulechat.messages.IMessage;

import java.util.Date;

/** A classroom chat message: text, or a picture (setImage). */
public class Message implements IMessage {
    private final String id;
    private final User user;
    private final String text;
    private final Date createdAt;
    /**
     * This is the only mutable field. It stays null until setImage is called, and getImageUrl
     * turns that null into a null URL.
     */
    private Image image;

    public Message(String id, User user, String text) {
        // Stamps the message with the moment this constructor runs.
        this(id, user, text, new Date());
    }

    public Message(String id, User user, String text, Date createdAt) {
        this.id = id;
        this.user = user;
        this.text = text;
        this.createdAt = createdAt;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public String getImageUrl() {
        return image == null ? null : image.url;
    }

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }
    }
}
