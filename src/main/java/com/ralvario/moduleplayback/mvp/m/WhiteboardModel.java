/*
 * Describes one recorded whiteboard event. The outer object carries two strings, an int second, an
 * int type and a nested DataBean payload. DataBean gathers every drawing attribute in one flat
 * bean: coordinates, text style, colour, ids and timestamp, plus nested shapes and a list of
 * PointsBean. Coordinate fields are stored as Double but read and written as int, and this decides
 * how fractional values reach callers.
 */
package com.ralvario.moduleplayback.mvp.m;

import java.util.List;

public class WhiteboardModel {

    private String dest;
    private String source;
    private int second;
    private DataBean data;
    /**
     * The outer type is an int while DataBean's type is a String; they are separate fields and
     * neither setter touches the other.
     */
    private int type;



    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Every accessor reads or writes only its own field and nothing is derived from another field,
     * so keeping fields consistent with each other (e.g. shapes against shapesId) is up to
     * callers.
     */
    public static class DataBean {

        private int diameter;
        private int cursorY;
        private int cursorX;
        /**
         * Boxed Double rather than double, so an unset coordinate is null instead of 0; the same
         * holds for y, startX, startY, endX and endY.
         */
        private Double x;
        private Double y;
        /**
         * Held as float but exposed only through int accessors, so a size such as 14.5 reads back
         * as 14.
         */
        private float fontSize;
        private String fontFamily;
        private String operatorId;
        private String shapeId;
        private String textColor;
        private String text;
        private String color;
        private String roomId;
        private int thickness;
        private String whiteboardId;
        private long timestamp;
        private String type;
        private Double startX;
        private Double startY;
        private Double endX;
        private Double endY;
        private float width;
        private float height;
        /**
         * Each entry is itself a DataBean, so shapes can nest as deep as the data goes; the getter
         * hands back the stored array itself.
         */
        private DataBean[] shapes;
        private String[] shapesId;
        /**
         * The getter returns the stored list reference, so changes made through it are seen by
         * this bean.
         */
        private List<PointsBean> points;
        public int getDiameter() {
            return diameter;
        }

        public void setDiameter(int diameter) {
            this.diameter = diameter;
        }

        public int getCursorY() {
            return cursorY;
        }

        public void setCursorY(int cursorY) {
            this.cursorY = cursorY;
        }

        public int getCursorX() {
            return cursorX;
        }

        public void setCursorX(int cursorX) {
            this.cursorX = cursorX;
        }

        /**
         * intValue truncates toward zero, so 12.9 becomes 12 and -3.7 becomes -3; if x was never
         * set, unboxing null throws NullPointerException.
         */
        public int getX() {
            return x.intValue();
        }

        /**
         * Only whole numbers can be stored through this setter; widening int to double is exact,
         * so getX then returns the same int.
         */
        public void setX(int x) {
            this.x = (double) x;
        }

        public int getY() {
            return y.intValue();
        }

        public void setY(int y) {
            this.y = (double) y;
        }

        /**
         * The cast drops the fraction the same way, e.g. 20.75 reads as 20.
         */
        public int getFontSize() {
            return (int) fontSize;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        public String getFontFamily() {
            return fontFamily;
        }

        public void setFontFamily(String fontFamily) {
            this.fontFamily = fontFamily;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTextColor() {
            return textColor;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        public String[] getShapesId() {
            return shapesId;
        }

        public void setShapesId(String[] shapesId) {
            this.shapesId = shapesId;
        }

        /**
         * width and height stay float in both directions, unlike the coordinate fields, so sizes
         * keep their fractions.
         */
        public float getWidth() {
            return width;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        /**
         * Same truncation and null rule as getX: a startY of 99.6 gives 99.
         */
        public int getStartY() {
            return startY.intValue();
        }

        public void setStartY(int startY) {
            this.startY = (double) startY;
        }

        public int getStartX() {
            return startX.intValue();
        }

        public void setStartX(int startX) {
            this.startX = (double) startX;
        }

        public int getEndX() {
            return endX.intValue();
        }

        public void setEndX(int endX) {
            this.endX = (double) endX;
        }

        public int getEndY() {
            return endY.intValue();
        }

        public void setEndY(int endY) {
            this.endY = (double) endY;
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public DataBean[] getShapes() {
            return shapes;
        }

        public void setShapes(DataBean[] shapes) {
            this.shapes = shapes;
        }

        public String getOperatorId() {
            return operatorId;
        }

        public void setOperatorId(String operatorId) {
            this.operatorId = operatorId;
        }

        public String getShapeId() {
            return shapeId;
        }

        public void setShapeId(String shapeId) {
            this.shapeId = shapeId;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getRoomId() {
            return roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public int getThickness() {
            return thickness;
        }

        public void setThickness(int thickness) {
            this.thickness = thickness;
        }

        public String getWhiteboardId() {
            return whiteboardId;
        }

        public void setWhiteboardId(String whiteboardId) {
            this.whiteboardId = whiteboardId;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<PointsBean> getPoints() {
            return points;
        }

        public void setPoints(List<PointsBean> points) {
            this.points = points;
        }

        /**
         * Points use the same Double-backed int accessors as DataBean's x and y, so each point's
         * getters truncate and throw on a missing coordinate.
         */
        public static class PointsBean {
            private Double x;
            private Double y;

            public int getY() {
                return y.intValue();
            }

            public void setY(int y) {
                this.y = (double) y;
            }

            public int getX() {
                return x.intValue();
            }

            public void setX(int x) {
                this.x = (double) x;
            }
        }
    }
}
