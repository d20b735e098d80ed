/*
 * Holds the teacher card as decoded and has no logic of its own. likeCount arrives as a String
 * rather than a number.
 */
package com.ralvario.moduleroom.mvp.m;

import java.util.List;

/** The teacher's card (data of H1, teachers/{teacherId}/info). */
public class TeacherModel {
    private String nickName;
    private String avatarUrl;
    private String likeCount;
    private List<String> tags;

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public List<String> getTags() {
        return tags;
    }
}
