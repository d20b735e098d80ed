/*
 * A LinearLayout that the user can drag around the screen with a finger. onMeasure caches the
 * view's own size and the display size. While the finger moves, onTouchEvent repositions the view
 * with layout(), clamped to the display. On release, setLayout stores the final position as
 * ConstraintLayout margins so a later layout pass keeps it. A registered listener hears each press
 * and each release, with the release flagged as a quick tap when it comes under 400 ms after the
 * press.
 */
package com.ralvario.moduleroom.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Date;

public class DragLinearLayout extends LinearLayout {
    /**
     * View size and full display size in pixels, refreshed on every measure pass. Both the move
     * clamping and the setLayout margins read them, so they are zero until the first measure.
     */
    private int width;
    private int height;
    private int screenWidth;
    private int screenHeight;
    private boolean isDrag = false; // 默认不是拖拽状态
    private float downX;
    private float downY;
    private IDragLinearLayoutListener mDragLinearListener;
    /**
     * Press and release times in epoch milliseconds; their difference decides the quick-tap flag
     * passed to onUp.
     */
    private Long mDownMillisecond;
    private Long mUpMillisecond;
    private Context context;

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public boolean isDrag() {
        return isDrag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 当前可拖拽控件的宽
        width = getMeasuredWidth();
        // 当前可拖拽控件的高
        height = getMeasuredHeight();
        // The display size, not the parent's size, is the bound the view is clamped to and the
        // base for the right and bottom margins.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // 屏幕的宽
        screenWidth = dm.widthPixels;
        // 屏幕的高
        screenHeight = dm.heightPixels;
    }

    /**
     * 获得系统状态栏的高
     */
    public int getStatusBarHeight() {
        // 获得指定资源ID的高
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return getResources().getDimensionPixelSize(resourceId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int action = event.getAction();
        // Returning true for every enabled event, ACTION_DOWN included, keeps the following move
        // and up events coming to this view; when disabled the gesture is ignored and false is
        // returned.
        if (isEnabled()) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mDownMillisecond = new Date().getTime();
                    isDrag = false;
                    // The press point is kept in view-local coordinates. Because layout() moves
                    // the view under the finger, later getX() values stay near this point, so each
                    // move delta is the offset still to apply, not the total since the press.
                    downX = event.getX();
                    downY = event.getY();
                    if (null != mDragLinearListener) {
                        mDragLinearListener.onDown();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveX = event.getX() - downX;
                    float moveY = event.getY() - downY;
                    // Moves of 10 pixels or less on both axes are ignored, so a jittery tap
                    // neither shifts the view nor sets isDrag. Example: left 100, width 200,
                    // display width 1080 and delta 15 give l 115, r 315; delta -120 gives l -20,
                    // clamped to l 0, r 200.
                    if (Math.abs(moveX) > 10 || Math.abs(moveY) > 10) {
                        Log.e("kid", "Drag");
                        isDrag = true;
                        int l = (int) (getLeft() + moveX);
                        int r = l + width;
                        int t = (int) (getTop() + moveY);
                        int b = t + height;
                        // 左边界判断
                        if (l < 0) {
                            l = 0;
                            r = l + width;
                        } else if (r > screenWidth) {
                            // 右边界的判断
                            r = screenWidth;
                            l = r - width;
                        }
                        // 上边界的判断
                        if (t < 0) {
                            t = 0;
                            b = t + height;
                        } else if (b > screenHeight) {
                            // 下边界的判断
                            b = screenHeight;
                            t = b - height;
                        }
                        // layout() only repositions the current frame; the position survives the
                        // parent's next layout pass only after setLayout copies it into the
                        // margins on release.
                        layout(l, t, r, b);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    setLayout();
                    mUpMillisecond = new Date().getTime();
                    // Quick tap means under 400 ms between press and release, whether or not the
                    // view moved; callers can check isDrag() to tell a short drag from a tap.
                    boolean quickTap = (mUpMillisecond - mDownMillisecond < 400 ? true : false);
                    setPressed(false);
                    if (null != mDragLinearListener) {
                        mDragLinearListener.onUp(quickTap);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    public void setLayout() {
        // The cast requires the parent to be a ConstraintLayout. Margins are measured from the
        // display edges: left 100, width 200 and display width 1080 give a right margin of 780.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) DragLinearLayout.this.getLayoutParams();
        int left = getLeft();
        int top = getTop();
        int right = screenWidth - getLeft() - width;
        int bottom = screenHeight - getBottom();
        layoutParams.setMargins(left, top, right, bottom);
        DragLinearLayout.this.setLayoutParams(layoutParams);
    }

    public void setDragLinearListener(IDragLinearLayoutListener listener) {
        this.mDragLinearListener = listener;
    }

    /**
     * onUp's flag is the quick-tap result computed on release, not the drag state.
     */
    public interface IDragLinearLayoutListener {
        void onDown();

        void onUp(boolean isClick);
    }
}
