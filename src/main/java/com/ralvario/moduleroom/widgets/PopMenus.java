/*
 * A full-screen popup with a background area, a cancel button and two option buttons, reporting
 * the choice through IPopMenusListener. The constructor builds and configures the window but never
 * shows it; callers get it from getPopWindow and show it themselves. Touching the background or
 * cancel dismisses and then reports popCancel, while the two option buttons report pressSay or
 * autoSay and then dismiss.
 */
package com.ralvario.moduleroom.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.allen.library.SuperButton;
import com.ralvario.moduleroom.R;

public class PopMenus implements View.OnClickListener {
    private View contentView;
    private PopupWindow popupWindow;
    private IPopMenusListener mPopMenusListener;

    public PopMenus(Context context) {
        initPopWindow(context);
    }

    public PopupWindow getPopWindow() {
        return popupWindow;
    }

    private void initPopWindow(Context context) {
        // 加载弹出框的布局
        contentView = LayoutInflater.from(context).inflate(R.layout.room_pop_menus, null);
        // MATCH_PARENT in both directions lets the background view fill the screen, so a tap
        // anywhere outside the buttons reaches pup_background and counts as a cancel.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ConstraintLayout pup_background = contentView.findViewById(R.id.pup_background);
        SuperButton btnCancel = contentView.findViewById(R.id.btn_cancel);
        SuperButton btnAutoSay = contentView.findViewById(R.id.btn_auto_say);
        SuperButton btnPressSay = contentView.findViewById(R.id.btn_press_say);

        // 设置按钮的点击事件
        pup_background.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnAutoSay.setOnClickListener(this);
        btnPressSay.setOnClickListener(this);
        popupWindow.setFocusable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且不会扰乱原先的动画
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // 设置弹出窗体可点击
        popupWindow.setTouchable(true);
        // 设置显示隐藏动画
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
    }

    /**
     * 按钮的点击监听
     */
    @Override
    public void onClick(View v) {
        // Cancel dismisses before notifying, while the option buttons notify before dismissing, so
        // a listener handling an option runs while the window is still showing.
        if (v.getId() == R.id.btn_cancel || R.id.pup_background == v.getId()) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            if (mPopMenusListener != null) {
                mPopMenusListener.popCancel();
            }
        } else if (v.getId() == R.id.btn_press_say) {
            if (mPopMenusListener != null) {
                mPopMenusListener.pressSay();
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } else if (v.getId() == R.id.btn_auto_say) {
            if (mPopMenusListener != null) {
                mPopMenusListener.autoSay();
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    }

    public void setPopMenusListener(IPopMenusListener listener) {
        this.mPopMenusListener = listener;
    }

    /**
     * Exactly one method runs per handled click, and the window is dismissed in the same click.
     * Dismissal by the back key calls none of them, since no dismiss listener is set.
     */
    public interface IPopMenusListener {
        void pressSay();

        void autoSay();

        void popCancel();
    }
}
