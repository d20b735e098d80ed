/*
 * Plain data holder for the teacher reply, filled by a JSON mapper into a nested DataBean with the
 * avatar address, like count and tags.
 */
package com.ralvario.moduleplayback.mvp.m;

import java.util.List;

/**
 * Teacher info for playback (open-api/teachers/{id}/info).
 */
public class TeacherModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String avatarUrl;
        /**
         * Held as a string, so it can be shown without conversion but must be parsed before any
         * arithmetic.
         */
        private String likeCount;
        private List<String> tags;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public String getLikeCount() {
            return likeCount;
        }

        public void setLikeCount(String likeCount) {
            this.likeCount = likeCount;
        }

        public List<String> getTags() {
            return tags;
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }
    }
}
