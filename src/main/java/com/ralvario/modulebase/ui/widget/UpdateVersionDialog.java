/*
 * Shows an update prompt as a custom Dialog. The constructor inflates the layout, caches its views
 * and sizes the window, so every setter can write straight into those views. A touch listener
 * gives the confirm button a pressed background, and onKeyDown stops the back key from being
 * handled as a normal key.
 */
package com.ralvario.modulebase.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvario.modulebase.R;

public class UpdateVersionDialog extends Dialog implements View.OnTouchListener {

    private Context context;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvConfirm;
    private TextView tvVersion;
    private ImageView tvCancel;

    /**
     * init() runs inside the constructor, so the setters work on a new object before show() is
     * called.
     */
    public UpdateVersionDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        init();
    }


    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.base_dialog_update_version, null);
        setContentView(view);
        tvTitle = view.findViewById(R.id.dialog_title);
        tvVersion = view.findViewById(R.id.dialog_version);
        tvContent = view.findViewById(R.id.dialog_context);
        tvConfirm = view.findViewById(R.id.versionchecklib_version_dialog_commit);
        tvCancel = view.findViewById(R.id.versionchecklib_version_dialog_cancel);
        tvConfirm.setOnTouchListener(this);
        tvCancel.setOnTouchListener(this);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Sets the window width to 70% of the screen; on a 1080-pixel-wide display this is 756
        // pixels.
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.7);
        window.setAttributes(params);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        window.setBackgroundDrawableResource(R.color.transparent);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setCancel(String cancel) {
    }

    public void setConfirm(String confirm) {
        tvConfirm.setText(confirm);
    }

    public void setVersion(String version) {
        tvVersion.setText(version);
    }

    public void setCancelVisible(boolean visible) {
        // GONE also removes the cancel image from layout, so it takes no space.
        tvCancel.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    public void setContent(String content) {
       tvContent.setText(content);
    }

    /**
     * Only the confirm view changes its background; for the cancel image tvListener stays null, so
     * touches on it are just passed on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TextView tvListener = null;
        if (v.getId() == R.id.versionchecklib_version_dialog_commit) {
            tvListener = tvConfirm;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (tvListener != null) {
                    tvListener.setBackgroundResource(R.drawable.base_dialog_pressed);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                if (tvListener != null) {
                    tvListener.setBackgroundResource(R.drawable.base_dialog_none);
                }
                break;
        }
        // Returning false leaves the touch unconsumed, so other handling of the event still runs.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
