package com.ralvario.moduleplayback.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ralvario.moduleplayback.R;
import com.ralvario.moduleplayback.mvp.m.MarkModel;

import java.util.List;

/** The marks of the lesson, one page each (image, message, time); tapping a time seeks there. */
public class MarkViewPageDialog {

    /** The dialog on screen, closed by the pages when a time is picked. */
    public static Dialog dialog;

    public static void showAlertDialog(Activity activity, boolean cancelOnTouchOutside, AlertDialogBtnClickListener listener, List<MarkModel> marks) {
        View view = LayoutInflater.from(activity).inflate(R.layout.playback_mark_dialog, null);
        ViewPager pager = view.findViewById(R.id.mark_view_pager);
        pager.setAdapter(new MarkViewPagerAdapter(activity, marks, listener));
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
    }

    public interface AlertDialogBtnClickListener {
        void clickPositive(int second);
    }
}
