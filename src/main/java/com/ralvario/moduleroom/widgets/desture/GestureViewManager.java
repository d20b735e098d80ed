/*
 * Turns touches on a page container into zoom and pan of one target view. bind makes the manager
 * the group's touch listener. onTouch passes every event both to a ScaleGestureDetector, whose
 * factor drives onZoom, and to a GestureDetector, whose scrolls shift the target's translation and
 * whose confirmed single tap calls itemOnClick. Both paths share the scale field and end in clamp,
 * which bounds the translation for the current scale.
 */
package com.ralvario.moduleroom.widgets.desture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.ralvario.modulebase.ui.widget.LoweConstraintLayout;
import com.ralvario.moduleroom.ui.adapter.CoursewareViewPagerAdapter;

/**
 * Pinch-zoom (1x to 4x) and one-finger pan of a slide inside its page; a single tap goes to the
 * ItemListener. Touches reach it only when the slide's own views leave them (drawing off).
 */
public class GestureViewManager implements View.OnTouchListener {
    private static final float MAX_SCALE = 4f;
    private final ViewGroup group;
    private final View target;
    private final CoursewareViewPagerAdapter.ItemListener listener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * The current zoom, applied to both scaleX and scaleY; 1 is the unzoomed size.
     */
    private float scale = 1f;
    /**
     * Selects which bounds clamp uses; it stays false until setFullGroup changes it.
     */
    private boolean fullGroup;

    private GestureViewManager(Context context, ViewGroup group, View target, CoursewareViewPagerAdapter.ItemListener listener) {
        this.group = group;
        this.target = target;
        this.listener = listener;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                onZoom(detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what makes GestureDetector deliver the later scroll
                // and tap callbacks.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The listener may be null, in which case taps are consumed and do nothing.
                if (GestureViewManager.this.listener != null) {
                    GestureViewManager.this.listener.itemOnClick();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // GestureDetector's distances are the previous position minus the current one, so
                // they are subtracted to make the target follow the finger.
                target.setTranslationX(target.getTranslationX() - dx);
                target.setTranslationY(target.getTranslationY() - dy);
                clamp();
                return true;
            }
        });
    }

    public static GestureViewManager bind(Context context, ViewGroup group, LoweConstraintLayout target, CoursewareViewPagerAdapter.ItemListener listener) {
        GestureViewManager manager = new GestureViewManager(context, group, target, listener);
        // setOnTouchListener replaces any touch listener the group already had.
        group.setOnTouchListener(manager);
        return manager;
    }

    /** true: the zoomed slide may be panned only while it still covers the whole page. */
    public void setFullGroup(boolean fullGroup) {
        this.fullGroup = fullGroup;
    }

    public void onZoom(float factor) {
        // Example: at scale 3, a factor of 1.5 gives 4.5, which is capped to 4; at scale 1.2, a
        // factor of 0.8 gives 0.96, which is raised to 1.
        scale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        // A value such as 1.005 snaps to exactly 1, so tiny float drift leaves no zoom and clamp
        // can pull the translation back to 0.
        if (Math.abs(scale - 1f) < 0.01f) {
            scale = 1f;
        }
        target.setScaleX(scale);
        target.setScaleY(scale);
        // Runs after a zoom-out too, since a smaller scale narrows the allowed translation and the
        // old offset may now lie outside it.
        clamp();
    }

    public float getScale() {
        return scale;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true consumes every event, so the group's own onTouchEvent does not see these
        // touches.
        return true;
    }

    private void clamp() {
        // With fullGroup set, the bound is half of how far the scaled target overflows the group,
        // or 0 when it fits. For a target 800 wide at scale 2 in a 1000-wide group, that is (1600
        // - 1000) / 2 = 300. Without it, the bound is half the target's own growth: 800 * (2 - 1)
        // / 2 = 400.
        float maxX = fullGroup ? Math.max(0, (target.getWidth() * scale - group.getWidth()) / 2) : target.getWidth() * (scale - 1) / 2;
        float maxY = fullGroup ? Math.max(0, (target.getHeight() * scale - group.getHeight()) / 2) : target.getHeight() * (scale - 1) / 2;
        // Translation is kept within [-max, max]; at scale 1 without fullGroup the bound is 0, so
        // the target snaps back to centre.
        target.setTranslationX(Math.max(-maxX, Math.min(maxX, target.getTranslationX())));
        target.setTranslationY(Math.max(-maxY, Math.min(maxY, target.getTranslationY())));
    }
}
