package com.ralvario.whiteboard.bean;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;

/**
 * One drawn record of a whiteboard. type: 1 eraser, 2 pencil, 3 line, 4 wand/circle, 5 rectangle,
 * 6 remote text (offsets in the 800x600 frame), 7 undo, 8 redo, 9 clear, 10 local text (offsets
 * in view pixels). shapeId is set for records that came from the server.
 */
public class StrokeRecord {
    public int type;
    public Paint paint;
    public Path path;
    public RectF rect;
    public String text;
    public TextPaint textPaint;
    public int textOffX;
    public int textOffY;
    public int textWidth;
    public String shapeId;

    public StrokeRecord(int type) {
        this.type = type;
    }

    public StrokeRecord(int type, String shapeId) {
        this.type = type;
        this.shapeId = shapeId;
    }
}
