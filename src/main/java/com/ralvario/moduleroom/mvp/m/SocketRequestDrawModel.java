/*
 * Builds an outgoing drawing or slide-turn frame for Jackson, which reads the private fields
 * directly. The caller sets the type and routing ids on the outer object and fills only the
 * DataBean fields that frame needs. Under NON_NULL, any DataBean field left unset is a null
 * reference and is left out of the JSON.
 */
package com.ralvario.moduleroom.mvp.m;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.LinkedHashMap;
import java.util.List;

/** An outgoing whiteboard or page-turn frame; coordinates in the 800x600 frame. */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SocketRequestDrawModel {
    /**
     * Because this is primitive, NON_NULL never drops it, so a frame built without setType goes
     * out with type 0.
     */
    private int type;
    private String dest;
    private String source;
    private DataBean data;

    public void setType(int type) {
        this.type = type;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class DataBean {
        /**
         * data.type is a String, separate from the numeric frame type on the outer object.
         */
        private String operatorId, roomId, color, shapeId, whiteboardId, type, presentationId, textColor, text;
        /**
         * Wrapper types let these stay null until they are set. The int setters below box their
         * argument, so once a value is set, even 0, it is written.
         */
        private Integer thickness, diameter, fontSize;
        private List<LinkedHashMap<Object, Object>> points;
        /**
         * The same rule applies to these coordinates: a float passed to a setter is boxed, so 0.0
         * is sent, while a coordinate never set is omitted.
         */
        private Float startX, startY, width, height, endX, endY, cursorX, cursorY, x, y;

        public void setOperatorId(String operatorId) {
            this.operatorId = operatorId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setThickness(int thickness) {
            this.thickness = thickness;
        }

        public void setShapeId(String shapeId) {
            this.shapeId = shapeId;
        }

        public void setWhiteboardId(String whiteboardId) {
            this.whiteboardId = whiteboardId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setPoints(List<LinkedHashMap<Object, Object>> points) {
            this.points = points;
        }

        public void setStartX(float startX) {
            this.startX = startX;
        }

        public void setStartY(float startY) {
            this.startY = startY;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public void setEndX(float endX) {
            this.endX = endX;
        }

        public void setEndY(float endY) {
            this.endY = endY;
        }

        public void setDiameter(int diameter) {
            this.diameter = diameter;
        }

        public void setPresentationId(String presentationId) {
            this.presentationId = presentationId;
        }

        /**
         * Unlike the other coordinate setters, setCursorX and setCursorY take a Float, so passing
         * null clears an earlier cursor value and drops it from the JSON.
         */
        public void setCursorX(Float cursorX) {
            this.cursorX = cursorX;
        }

        public void setCursorY(Float cursorY) {
            this.cursorY = cursorY;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }
    }
}
