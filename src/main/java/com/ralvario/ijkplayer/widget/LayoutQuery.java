/*
 * Keeps one current view. id() finds it under root, or in the activity's window when root is null,
 * and each later call acts on that view until the next id(). Calls on a missing view, or on a view
 * of the wrong type, do nothing, so a chain doesn't throw for an absent id.
 */
package com.ralvario.ijkplayer.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Finds a view of the player's layout by id and changes it in one chain: query.id(x).text("a").visible(). */
public class LayoutQuery {
    private final Activity activity;
    private final View root;
    /**
     * Null before the first id() call, and whenever the last lookup found nothing.
     */
    private View view;

    public LayoutQuery(Activity activity, View root) {
        this.activity = activity;
        this.root = root;
    }

    public LayoutQuery id(int id) {
        // When root is null, activity must not be null.
        view = root != null ? root.findViewById(id) : activity.findViewById(id);
        return this;
    }

    public LayoutQuery text(CharSequence text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public LayoutQuery image(int resId) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
        return this;
    }

    public LayoutQuery visible() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public LayoutQuery gone() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        return this;
    }

    public LayoutQuery clicked(View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * False when no view is current.
     */
    public boolean selected() {
        return view != null && view.isSelected();
    }
}
