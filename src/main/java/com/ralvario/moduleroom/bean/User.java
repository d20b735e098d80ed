/*
 * Holds an immutable chat author for the chat library's IUser contract; the constructor sets the
 * id, display name and avatar once, and the getters return them as given.
 */
package com.ralvario.moduleroom.bean;

import com.ralvario.modulechat.messages.IUser;

/** Author of a classroom chat message. */
public class User implements IUser {
    private final String id;
    private final String name;
    private final String avatar;
    private final boolean online;

    public User(String id, String name, String avatar, boolean online) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.online = online;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }
}
