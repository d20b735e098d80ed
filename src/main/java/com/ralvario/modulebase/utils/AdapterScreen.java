package com.ralvario.modulebase.utils;

/**
 * Maps whiteboard coordinates between the shared 800x600 frame and a view. SketchView draws on a
 * bitmap drawDensity times smaller than the view, so getLocalX/getLocalY give bitmap coordinates and
 * localXTo800600X/localYTo800600Y take them back; getLocalX2/getLocalY2 give view coordinates.
 */
public class AdapterScreen {
    public static final float FRAME_WIDTH = 800f;
    public static final float FRAME_HEIGHT = 600f;
    public static float drawDensity = 2f;

    public static float getLocalX(double x, double width) {
        return (float) (x * width / FRAME_WIDTH / drawDensity);
    }

    public static float getLocalY(double y, double height) {
        return (float) (y * height / FRAME_HEIGHT / drawDensity);
    }

    public static float getLocalX2(double x, double width) {
        return (float) (x * width / FRAME_WIDTH);
    }

    public static float getLocalY2(double y, double height) {
        return (float) (y * height / FRAME_HEIGHT);
    }

    public static float localXTo800600X(double x, double width) {
        return (float) (x * drawDensity * FRAME_WIDTH / width);
    }

    public static float localYTo800600Y(double y, double height) {
        return (float) (y * drawDensity * FRAME_HEIGHT / height);
    }
}
