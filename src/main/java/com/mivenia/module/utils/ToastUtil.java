package com.mivenia.module.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivenia.app.client.R;

/**
 * A toast that shows the given layout with the message in its toast_message view.
 */
public class ToastUtil {

    private final Toast mToast;

    public ToastUtil(Context context, int layoutId, String message) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        ((TextView) view.findViewById(R.id.toast_message)).setText(message);
        mToast = new Toast(context);
        mToast.setView(view);
        mToast.setDuration(Toast.LENGTH_SHORT);
    }

    public void show() {
        mToast.show();
    }
}
