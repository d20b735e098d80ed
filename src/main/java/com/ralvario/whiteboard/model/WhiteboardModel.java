/*
 * Data holders for whiteboard payloads: an outer model with an id and a shape list, and
 * ShapeListBean, a single flat class with fields for every kind of shape (geometry, points, text,
 * cursor, and lists of shape ids or nested shapes). Almost every field has only a getter; the
 * setters are type on ShapeListBean and the two point coordinates.
 */
package com.ralvario.whiteboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A whiteboard as the classroom socket sends it (352 history): its id and its shapes, in the
 * 800x600 frame. A ShapeListBean is also the payload of the live whiteboard frames (321, 261,
 * 323-327). Jackson fills the fields through their getters.
 */
public class WhiteboardModel {
    private String whiteboardId;
    /**
     * Starts empty, so a model with no shapes gives an empty list from getShapeList instead of
     * null.
     */
    private List<ShapeListBean> shapeList = new ArrayList<>();

    public String getWhiteboardId() {
        return whiteboardId;
    }

    public List<ShapeListBean> getShapeList() {
        return shapeList;
    }

    /**
     * One class covers every shape type; which fields matter depends on type, and the rest stay at
     * null or 0.
     */
    public static class ShapeListBean {
        private String type;
        private String operatorId;
        private String shapeId;
        private String whiteboardId;
        private String color;
        private String textColor;
        private String text;
        /**
         * thickness, diameter, x and y are ints, while the start, end, cursor, size and font
         * values are floats.
         */
        private int thickness;
        private int diameter;
        private float cursorX;
        private float cursorY;
        private float startX;
        private float startY;
        private float endX;
        private float endY;
        private float width;
        private float height;
        private float fontSize;
        private int x;
        private int y;
        /**
         * points, shapesId and shapes start unset, so unlike the outer shapeList they are null
         * whenever the payload leaves them out.
         */
        private List<PointsBean> points;
        private List<String> shapesId;
        /**
         * shapes holds ShapeListBean itself, so a single bean can carry a group of other shapes.
         */
        private List<ShapeListBean> shapes;

        /**
         * type is the only field of this class with a setter, so code can re-tag a bean after it
         * has been built.
         */
        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public String getOperatorId() {
            return operatorId;
        }

        public String getShapeId() {
            return shapeId;
        }

        public String getWhiteboardId() {
            return whiteboardId;
        }

        public String getColor() {
            return color;
        }

        public String getTextColor() {
            return textColor;
        }

        public String getText() {
            return text;
        }

        public int getThickness() {
            return thickness;
        }

        public int getDiameter() {
            return diameter;
        }

        public float getCursorX() {
            return cursorX;
        }

        public float getCursorY() {
            return cursorY;
        }

        public float getStartX() {
            return startX;
        }

        public float getStartY() {
            return startY;
        }

        public float getEndX() {
            return endX;
        }

        public float getEndY() {
            return endY;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public float getFontSize() {
            return fontSize;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public List<PointsBean> getPoints() {
            return points;
        }

        public List<String> getShapesId() {
            return shapesId;
        }

        public List<ShapeListBean> getShapes() {
            return shapes;
        }

        /**
         * One point of a stroke in integer units; unlike the enclosing bean, it has setters for
         * both coordinates.
         */
        public static class PointsBean {
            private int x;
            private int y;

            public int getX() {
                return x;
            }

            public void setX(int x) {
                this.x = x;
            }

            public int getY() {
                return y;
            }

            public void setY(int y) {
                this.y = y;
            }
        }
    }
}
