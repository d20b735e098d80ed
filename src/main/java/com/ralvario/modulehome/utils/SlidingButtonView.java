/*
 * Makes a HorizontalScrollView act as a swipe-to-reveal row. Its first child is wider than the
 * view, and the extra width is taken as the button. Down and move events are reported to the
 * listener and scrolled normally. On release the view snaps fully open or shut, and onMenuIsOpen
 * is called only when it opens. closeMenu scrolls back to the start.
 */
package com.ralvario.modulehome.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A row that slides left to show its delete button: its one child holds the screen-wide content and,
 * right of it, the button. Let go past half the button and the menu opens, else it closes.
 */
public class SlidingButtonView extends HorizontalScrollView {
    private IonSlidingButtonListener listener;

    public SlidingButtonView(Context context) {
        this(context, null);
    }

    public SlidingButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Turns off the edge glow and the scrollbar so the sliding button shows no scroll
        // decoration.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
    }

    public void setSlidingButtonListener(IonSlidingButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Down and move fall through to super for normal dragging. Up and cancel return true without
     * calling super, so the snap below runs instead of the built-in fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onDownOrMove(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int buttonWidth = menuWidth();
                // Example: a child 1280 px wide in a 1080 px view gives a 200 px button. Release
                // at scrollX 100 or more opens it; 99 closes it. A width of 0 always closes.
                if (buttonWidth > 0 && getScrollX() >= buttonWidth / 2) {
                    smoothScrollTo(buttonWidth, 0);
                    if (listener != null) {
                        // No callback is made when the row snaps closed.
                        listener.onMenuIsOpen(this);
                    }
                } else {
                    smoothScrollTo(0, 0);
                }
                return true;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void closeMenu() {
        smoothScrollTo(0, 0);
    }

    /**
     * The hidden button width is the child's extra width. It is 0 with no child, with a child no
     * wider than the view, or before layout, when both widths are 0.
     */
    private int menuWidth() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        return child == null ? 0 : Math.max(0, child.getWidth() - getWidth());
    }

    public interface IonSlidingButtonListener {
        void onMenuIsOpen(View view);

        void onDownOrMove(SlidingButtonView slidingButtonView);
    }
}
