/*
 * A ViewPager whose swiping can be switched off. While disable is true, both touch hooks return
 * false without calling the ViewPager handlers, so user drags cannot change the page.
 */
package com.ralvario.modulebase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class OViewPager extends ViewPager {
    private Boolean disable = false;

    public OViewPager(Context context) {
        super(context);
    }

    public OViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !disable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !disable && super.onTouchEvent(ev);
    }

    /**
     * The flag is unboxed on every touch event, so it must not be null.
     */
    public void disableScroll(Boolean disable) {
        this.disable = disable;
    }
}
