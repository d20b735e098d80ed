/*
 * Makes a frame layout that zooms on a two-finger pinch by resizing its own layout params to a
 * multiple of the display size, and that lets its children be dragged once it is zoomed.
 * onTouchEvent sends events with more than one pointer to the ScaleGestureDetector and
 * single-pointer events to the ViewDragHelper. The listener's onScaleEnd stores the final scale in
 * preScale, and preScale then decides whether a drag may start. A short wait after each pinch
 * keeps its last lifted finger from starting a drag.
 */
package com.ralvario.moduleroom.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

public class PowerfulLayout extends FrameLayout {
    private ViewDragHelper mDragHelper;
    private ScaleGestureDetector mScaleGestureDetector = null;

    /**
     * Scale in effect when the current pinch began; it starts at 1, which is the MATCH_PARENT
     * size.
     */
    private float preScale = 1f;
    /**
     * Display size, kept in static fields so every instance shares it; each constructor overwrites
     * it.
     */
    private static int defaultScreenWidth, defaultScreenHeight;
    /**
     * This layout's own size, set in onSizeChanged and used as the drag bounds.
     */
    private int screenWidth, screenHeight;
    private float scale;

    private long lastMultiTouchTime; // 最后一次缩放结束的时间
    // 是否交给拖动处理触摸事件
    private boolean needToHandle = true;

    private ViewDragHelper.Callback callback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Children can be dragged only after a pinch has ended with a scale above 1.
            return preScale > 1f;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps left between display width minus layout width and 0; a 1080 display with a
            // 1620 layout gives a range of -540 to 0, so the child never uncovers the display's
            // edge.
            if (left < defaultScreenWidth - screenWidth) {
                left = defaultScreenWidth - screenWidth;
            }
            if (left > 0) {
                left = 0;
            }
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Same clamp vertically, from display height minus layout height up to 0.
            if (top < defaultScreenHeight - screenHeight) {
                top = defaultScreenHeight - screenHeight;
            }
            if (top > 0) {
                top = 0;
            }
            return top;
        }
    };

    public PowerfulLayout(Context context) {
        super(context);
        init(context);
    }

    public PowerfulLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PowerfulLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        defaultScreenWidth = windowManager.getDefaultDisplay().getWidth();
        defaultScreenHeight = windowManager.getDefaultDisplay().getHeight();

        mDragHelper = ViewDragHelper.create(this, callback);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        screenWidth = getMeasuredWidth();
        screenHeight = getMeasuredHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        super.onInterceptTouchEvent(ev);
        // The drag helper decides interception and takes over the event stream once it detects a
        // drag on a child it may capture.
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1) {// 多点触摸
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://第一个点被按下
                    needToHandle = false;
                    break;
                case MotionEvent.ACTION_POINTER_2_UP:// 第二个点抬起
                    needToHandle = true;
                    break;
            }
            return mScaleGestureDetector.onTouchEvent(event);
        } else {
            // Returning true for every single-pointer event keeps the rest of the gesture coming
            // here, even when the drag helper is skipped.
            if (System.currentTimeMillis() - lastMultiTouchTime > 200) {// 两次捏动间隔起码200毫秒
                if (needToHandle) {
                    try {
                        mDragHelper.processTouchEvent(event);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }
    }

    public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // onScale returns false, so the detector keeps the previous span from the last handled
            // event. The span change is therefore measured over the whole pinch and added to
            // preScale once, not compounded; preScale 1 with a span growing from 300 to 500 gives
            // 1.2.
            float preSpanx = detector.getPreviousSpan();
            float spanx = detector.getCurrentSpan();

            ViewGroup.LayoutParams params = getLayoutParams();

            // On a pinch in, the scale falls by the span change over 1000. From 1.5, a span going
            // from 400 to 300 gives 1.4. Anything below full width snaps back to MATCH_PARENT and
            // a scale of 1.
            if (spanx < preSpanx && params.width > defaultScreenWidth) {
                scale = preScale - (preSpanx - spanx) / 1000;
                int width = (int) (defaultScreenWidth * scale);
                int height = (int) (defaultScreenHeight * scale);
                if (width < defaultScreenWidth) {
                    width = ViewGroup.LayoutParams.MATCH_PARENT;
                    height = ViewGroup.LayoutParams.MATCH_PARENT;
                    scale = 1f;
                }
                params.width = width;
                params.height = height;
            } else if (params.width < defaultScreenWidth * 2 && spanx > preSpanx && (params.width == ViewGroup.LayoutParams.MATCH_PARENT || params.width >= defaultScreenWidth)) {
                scale = preScale + (spanx - preSpanx) / 1000;
                params.width = (int) (defaultScreenWidth * scale);
                params.height = (int) (defaultScreenHeight * scale);
            } else if (params.width < defaultScreenWidth) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            setLayoutParams(params);

            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // The final scale becomes the base for the next pinch and for the drag check in
            // tryCaptureView.
            preScale = scale;
            lastMultiTouchTime = System.currentTimeMillis();
        }
    }
}
