/*
 * Draws a red pointer dot with a translucent halo on a transparent view and eases it toward the
 * latest position given to setWand. Each frame moves the pointer 30% of the remaining gap and asks
 * for another frame until both axes are within half a pixel. An offscreen bitmap, sized in
 * onSizeChanged, is drawn underneath and can be wiped by clearBoard.
 */
package com.ralvario.whiteboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.orhanobut.logger.Logger;

public class CursorSketchView extends View {

    private Bitmap tempBitmap;
    private Canvas tempCanvas;

    /**
     * Negative coordinates mean no pointer has been placed yet, so the first frame jumps straight
     * to the target instead of easing.
     */
    private float currentX = -1;
    private float currentY = -1;
    private float targetX = -1;
    private float targetY = -1;
    private final Paint wandPaint;
    private float mWandDiameter = 5;

    public CursorSketchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundColor(Color.TRANSPARENT);

        wandPaint = new Paint();
        wandPaint.setAntiAlias(true);
        wandPaint.setDither(true);
        wandPaint.setStrokeJoin(Paint.Join.ROUND);
        wandPaint.setStrokeCap(Paint.Cap.ROUND);
        wandPaint.setColor(Color.RED);
        wandPaint.setStrokeWidth(mWandDiameter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        try {
            // A zero width or height makes createBitmap throw; the error is logged and the
            // previous bitmap stays in place.
            tempBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            tempCanvas = new Canvas(tempBitmap);
        } catch (Exception e) {
            Logger.e("onSizeChanged异常：" + e.toString() + " w=" + w + " h=" + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (tempBitmap != null) {
            canvas.drawBitmap(tempBitmap, 0, 0, null);
        }

        // 指针逐步逼近目标位置
        if (currentX < 0 || currentY < 0) {
            currentX = targetX;
            currentY = targetY;
        } else {
            // Example: current 100 and target 200 give 130, then 151, then 165.7, closing 30% of
            // the gap each frame.
            currentX = currentX + (targetX - currentX) * 0.3f;
            currentY = currentY + (targetY - currentY) * 0.3f;
        }

        if (currentX >= 0 && currentY >= 0) { // 绘制指针
            wandPaint.setColor(Color.RED);
            // Both circle centres are shifted down and right by twice the diameter, and the halo's
            // radius is twice the dot's.
            canvas.drawCircle(currentX + mWandDiameter * 2, currentY + mWandDiameter * 2, mWandDiameter, wandPaint);

            wandPaint.setColor(Color.parseColor("#50FF0000"));
            canvas.drawCircle(currentX + mWandDiameter * 2, currentY + mWandDiameter * 2, mWandDiameter * 2, wandPaint);
        }

        if (Math.abs(targetX - currentX) > 0.5f || Math.abs(targetY - currentY) > 0.5f) {
            postInvalidateOnAnimation();
        }
    }

    public void setWand(float x, float y, float diameter) {
        targetX = x;
        targetY = y;
        mWandDiameter = diameter;

        postInvalidateOnAnimation();
    }

    public void clearBoard() {
        if (tempCanvas != null) {
            Paint paint = new Paint();
            // CLEAR mode turns every pixel of the offscreen bitmap transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            tempCanvas.drawPaint(paint);
        }

        invalidate();
    }


}
