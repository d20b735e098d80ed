/*
 * A seek bar that draws a mark icon at each fractional track position added through addMark, plus
 * a short white tick at a start fraction. It also treats a press near any drawn mark as a request
 * to show the mark list. onDraw turns each fraction into a screen x, draws the bitmap and records
 * that x. onTouchEvent tests ACTION_DOWN against the recorded positions, so marks can be hit only
 * after at least one draw. addMark and drawStartFlag only store values, and the result appears on
 * the next draw.
 */
package com.ralvario.moduleplayback.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.ralvario.moduleplayback.R;

import java.util.ArrayList;
import java.util.List;

public class OSeekBar extends AppCompatSeekBar {
    private Paint mPaint;
    private Canvas mCanvas;
    private Bitmap mMarkBitmap;
    private float mXLeft;
    private float startFraction = 0;
    private Context mContext;
    /**
     * Fractions in the order added; nothing is ever removed from this list.
     */
    private List<Float> mMarkFractions = new ArrayList<>();
    /**
     * Screen x positions of the marks from the most recent draw, used only for touch hit testing.
     */
    private List<Float> mXList = new ArrayList<>();
    private AlertDialogMarkListListener markListListener;

    public OSeekBar(Context context) {
        this(context, null);
    }

    public OSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mPaint = new Paint();
        // 开启抗锯齿
        mPaint.setAntiAlias(true);
        // 设置“帽”样式
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The icon is decoded once per instance and drawn at its own size.
        mMarkBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_mark);
    }

    private Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is kept only so that drawMark can draw during this same onDraw call.
        mCanvas = canvas;
        mXLeft = getPaddingLeft();
        // Positions of an earlier draw, perhaps at another width, no longer hold.
        mXList.clear();
        for (Float fraction : mMarkFractions) {
            // fraction is a 0..1 share of the padded track; e.g. 0.5 on a 400 px track with 20 px
            // left padding lands at 220, since drawMark adds the padding.
            float x = fraction * (getWidth() - getPaddingLeft() - getPaddingRight());
            drawMark(x);
        }

        // Draws a white vertical tick 10 px tall and 6 px wide, centred on the bar's vertical
        // middle.
        mPaint.setColor(Color.parseColor("#ffffff"));
        mPaint.setStrokeWidth(6);
        float y = getHeight() / 2.f;//画笔位于y轴位置
        // E.g. startFraction 0.25 on a 440 px bar with 20 px padding on each side gives 0.25 * 400
        // + 20 = 120.
        float start = startFraction * (getWidth() - getPaddingLeft() - getPaddingRight()) + mXLeft;//起始位置，画笔起点距离屏幕左侧距离
        mCanvas.drawLine(start, y - 5, start, y + 5, mPaint);//画线
    }


    public void drawStartFlag(float fraction) {
        this.startFraction = fraction;
    }

    /**
     * 绘制标记
     */
    private void drawMark(float mXMark) {
        mXMark = mXLeft + mXMark;
        // Screen x of each mark drawn in this onDraw is stored once for hit testing in
        // onTouchEvent.
        if (!mXList.contains(mXMark))
            mXList.add(mXMark);
        mPaint.setColor(Color.parseColor("#fb4643"));
        if (mCanvas != null)
            mCanvas.drawBitmap(mMarkBitmap, mXMark - 7, 0, null);
    }

    public OSeekBar addMark(float fraction) {
        // Duplicates are allowed, no redraw is requested here, and returning this lets calls be
        // chained.
        mMarkFractions.add(fraction);
        return this;
    }

    public void setMarkListListener(AlertDialogMarkListListener markListListener) {
        this.markListListener = markListListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            for (Float markX : mXList) {
                // A press within 44 px either side of a drawn mark opens the list. Returning false
                // declines the gesture, so the seek bar neither moves nor receives the rest of it.
                if (Math.abs(markX - x) < 44) {
                    if (markListListener != null)
                        markListListener.showMarkList();
                    return false;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public interface AlertDialogMarkListListener {
        void showMarkList();
    }
}
