package com.ralvario.modulechat.messages;

import java.util.Date;

/** A chat message as the list shows it: text or a picture (image URL, "" while it uploads). */
public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    /** May be null (no time, no date header). */
    Date getCreatedAt();

    /** Null for a text message. */
    String getImageUrl();
}
