/*
 * Clips a FrameLayout's children to a rectangle whose top two corners are rounded by a fixed
 * radius while the bottom corners stay square. The clip path is rebuilt from the view's bounds on
 * every size change and applied around dispatchDraw, so children are drawn only inside it.
 */
package com.ralvario.moduleplayback.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TopRoundFrameLayout extends FrameLayout {

    private float radius = 16F;
    private Path path = new Path();
    private RectF rect = new RectF();

    public TopRoundFrameLayout(Context context) {
        super(context);
        init();
    }

    public TopRoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopRoundFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Clears the will-not-draw flag that FrameLayout sets by default, so the layout takes part
        // in the draw pass.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rect.set(0, 0, w, h);
        path.reset();
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the two top corners are rounded.
        float[] roundArray = {radius, radius, radius, radius, 0, 0, 0, 0};
        path.addRoundRect(rect, roundArray, Path.Direction.CW);
        path.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Saving and restoring to this count keeps the clip from affecting whatever is drawn on
        // the same canvas after this view.
        int save = canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
