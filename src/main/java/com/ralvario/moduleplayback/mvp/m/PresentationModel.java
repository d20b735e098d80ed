/*
 * Plain data holder for one presentation event of a recording, filled through its setters by a
 * JSON mapper. The outer fields say what kind of event it is and when it happened. DataBean names
 * the presentation concerned and, for a share, holds the list of PresentationsBean that ties each
 * presentation id to its slide and whiteboard id.
 */
package com.ralvario.moduleplayback.mvp.m;

import java.util.List;

/**
 * One recorded presentation event (presentation.json): 288 share (with the slide list), 258 page
 * change, 260 share change; second counts from the record start, data.timestamp is absolute ms.
 */
public class PresentationModel {

    private int type;
    private int second;
    private String source;
    private String dest;
    private DataBean data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Kept as long because absolute milliseconds exceed the int range.
         */
        private long timestamp;
        private String presentationShare;
        private String presentationId;
        /**
         * Stays null for events whose JSON carries no list, so readers must check it before
         * iterating.
         */
        private List<PresentationsBean> presentations;

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getPresentationShare() {
            return presentationShare;
        }

        public void setPresentationShare(String presentationShare) {
            this.presentationShare = presentationShare;
        }

        public String getPresentationId() {
            return presentationId;
        }

        public void setPresentationId(String presentationId) {
            this.presentationId = presentationId;
        }

        public List<PresentationsBean> getPresentations() {
            return presentations;
        }

        public void setPresentations(List<PresentationsBean> presentations) {
            this.presentations = presentations;
        }

        public static class PresentationsBean {
            private String presentationId;
            private String slide;
            /**
             * Lets a page be matched to the whiteboard that holds its drawings.
             */
            private String whiteboardId;

            public String getPresentationId() {
                return presentationId;
            }

            public void setPresentationId(String presentationId) {
                this.presentationId = presentationId;
            }

            public String getSlide() {
                return slide;
            }

            public void setSlide(String slide) {
                this.slide = slide;
            }

            public String getWhiteboardId() {
                return whiteboardId;
            }

            public void setWhiteboardId(String whiteboardId) {
                this.whiteboardId = whiteboardId;
            }
        }
    }
}
