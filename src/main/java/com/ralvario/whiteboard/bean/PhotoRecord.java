/*
 * Plain data holder pairing a bitmap with its Matrix, a 3x scale cap and a RectF.
 */
package com.ralvario.whiteboard.bean;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public class PhotoRecord {
    public Matrix matrix;
    public Bitmap bitmap;
    public float scaleMax = 3f;
    public RectF photoRectSrc = new RectF();
}
