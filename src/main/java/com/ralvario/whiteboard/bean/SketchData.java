package com.ralvario.whiteboard.bean;

import android.graphics.Bitmap;

import com.ralvario.whiteboard.view.SketchView;

import java.util.ArrayList;
import java.util.List;

/** The records of one whiteboard page; a new page starts in stroke-editing mode. */
public class SketchData {
    public List<StrokeRecord> strokeRecordList = new ArrayList<>();
    public List<StrokeRecord> strokeRedoList = new ArrayList<>();
    public List<PhotoRecord> photoRecordList = new ArrayList<>();
    public Bitmap backgroundBM;
    public int editMode = SketchView.EDIT_STROKE;
    public int strokeType;

    /** Removes the records that came from the server under this shape id. */
    public void deleteShape(String shapeId) {
        for (int i = strokeRecordList.size() - 1; i >= 0; i--) {
            if (shapeId != null && shapeId.equals(strokeRecordList.get(i).shapeId)) {
                strokeRecordList.remove(i);
            }
        }
    }
}
