package com.ralvario.modulechat.messages;

/** The author of a chat message. */
public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
