/*
 * Plain data holder for one recorded cursor sample, filled through its setters by a JSON mapper;
 * DataBean says which presentation the cursor is on, where it sits and how large it is drawn.
 */
package com.ralvario.moduleplayback.mvp.m;

/**
 * One recorded cursor (magic wand) position (cursor.json); timestamp is absolute ms.
 */
public class CursorModel {

    private int type;
    private long timestamp;
    private DataBean data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String presentationId;
        /**
         * Boxed Double, so a missing coordinate stays null, and unboxing it without a check throws
         * NullPointerException.
         */
        private Double cursorX;
        private Double cursorY;
        /**
         * Primitive int, so it is 0 when the JSON leaves it out.
         */
        private int diameter;

        public String getPresentationId() {
            return presentationId;
        }

        public void setPresentationId(String presentationId) {
            this.presentationId = presentationId;
        }

        public Double getCursorX() {
            return cursorX;
        }

        public void setCursorX(Double cursorX) {
            this.cursorX = cursorX;
        }

        public Double getCursorY() {
            return cursorY;
        }

        public void setCursorY(Double cursorY) {
            this.cursorY = cursorY;
        }

        public int getDiameter() {
            return diameter;
        }

        public void setDiameter(int diameter) {
            this.diameter = diameter;
        }
    }
}
