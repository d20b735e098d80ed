/*
 * Wraps one Snackbar and forwards each call to it, returning this from setters so calls chain.
 * make() is the public way in, since the constructor is protected for subclasses such as
 * TopSnackBar.
 */
package com.ralvario.modulebase.ui.widget.BottomSnackbar;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * A short message at the bottom of the screen (Material's Snackbar).
 */
public class BottomSnackBar {
    protected final Snackbar snackbar;

    protected BottomSnackBar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    /**
     * Snackbar searches upward from view for a parent to attach to. duration takes Snackbar's
     * LENGTH_ constants or a time in milliseconds.
     */
    public static BottomSnackBar make(View view, CharSequence text, int duration) {
        return new BottomSnackBar(Snackbar.make(view, text, duration));
    }

    public View getView() {
        return snackbar.getView();
    }

    public BottomSnackBar setActionTextColor(int color) {
        snackbar.setActionTextColor(color);
        return this;
    }

    public BottomSnackBar setAction(CharSequence text, View.OnClickListener listener) {
        snackbar.setAction(text, listener);
        return this;
    }

    public void show() {
        snackbar.show();
    }
}
