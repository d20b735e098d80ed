/*
 * Builds a Snackbar as its parent class does, then moves its view to the top by giving its layout
 * parameters TOP gravity before wrapping it. The private constructor leaves make() as the only way
 * to build one.
 */
package com.ralvario.modulebase.ui.widget.TopSnackbar;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.Snackbar;
import com.ralvario.modulebase.ui.widget.BottomSnackbar.BottomSnackBar;

/**
 * A short message shown at the top of the screen.
 */
public class TopSnackBar extends BottomSnackBar {

    private TopSnackBar(Snackbar snackbar) {
        super(snackbar);
    }

    public static TopSnackBar make(View view, CharSequence text, int duration) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        View snackbarView = snackbar.getView();
        // Only FrameLayout parameters carry gravity. With other parameters, e.g. under a
        // CoordinatorLayout, the bar stays at the bottom.
        if (snackbarView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
            params.gravity = Gravity.TOP;
            // Set back so the view applies the changed gravity.
            snackbarView.setLayoutParams(params);
        }
        return new TopSnackBar(snackbar);
    }
}
