/*
 * A dialog that shows the loading layout with the message given to the constructor. The text is
 * applied in onCreate, so the message cannot change after construction, and Hide just dismisses
 * the dialog.
 */
package com.mivenia.module.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.mivenia.app.client.R;

public class LoadingDialog extends Dialog {

    private TextView mTextView;
    private String mMsg;

    public LoadingDialog(Context context, String msg) {
        super(context);
        mMsg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.toast_center_loading);
        mTextView = findViewById(R.id.toast_message);
        mTextView.setText(mMsg);
    }

    public void Hide() {
        dismiss();
    }
}
