package com.ralvario.moduleplayback.bean;

/** The sender of a replayed chat message. */
public class User {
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

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isOnline() {
        return online;
    }
}
