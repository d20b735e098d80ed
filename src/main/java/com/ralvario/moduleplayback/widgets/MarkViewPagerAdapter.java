/*
 * Pages through a list of marks, each page showing the mark's presentation image, its message and
 * its time as hh:mm:ss. Tapping a page's time area passes that mark's second to the dialog's
 * button listener and then dismisses the dialog through MarkViewPageDialog's static dialog field.
 */
package com.ralvario.moduleplayback.widgets;

import am.util.viewpager.adapter.RecyclePagerAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvario.moduleplayback.R;
import com.ralvario.moduleplayback.mvp.m.MarkModel;
import com.squareup.picasso.Picasso;

import java.util.List;

class MarkViewPagerAdapter extends RecyclePagerAdapter<MarkViewPagerAdapter.MarkViewPagerHolder> {

    private List<MarkModel> markModels;
    private MarkViewPageDialog.AlertDialogBtnClickListener alertDialogBtnClickListener;

    public MarkViewPagerAdapter(Context context, List<MarkModel> list, MarkViewPageDialog.AlertDialogBtnClickListener alertDialogBtnClickListener) {
        this.markModels = list;
        this.alertDialogBtnClickListener = alertDialogBtnClickListener;
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero pages.
        return markModels != null && !markModels.isEmpty() ? markModels.size() : 0;
    }

    @Override
    public MarkViewPagerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playback_mark_item, parent, false);
        return new MarkViewPagerHolder(view);
    }

    @Override
    public void onBindViewHolder(MarkViewPagerHolder holder, int position) {
        // Guards against a list that was emptied after the page count was taken.
        if (markModels == null || markModels.isEmpty())
            return;
        Picasso.get().
                load(markModels.get(position).getPresentationUrl()).
                transform(new RoundTransform(35)).
                into(holder.markImage);
        holder.markTxtContent.setText(markModels.get(position).getMarkMessage());
        // Splits the mark's second into hours, minutes and seconds; e.g. 3725 gives hh 1, mm 62 -
        // 60 = 2 and ss 3725 - 3720 = 5.
        int hh = markModels.get(position).getSecond() / 60 / 60;
        int mm = markModels.get(position).getSecond() / 60 - markModels.get(position).getSecond() / 60 / 60 * 60;
        int ss = (Math.abs(markModels.get(position).getSecond() - markModels.get(position).getSecond() / 60 * 60));
        // Values above 9 are passed as ints and smaller ones as strings prefixed with "0", which
        // %s formats alike; so 1, 2 and 5 print as "01:02:05".
        holder.markTxtTime.setText(
                String.format("%s:%s:%s",
                        hh > 9 ? hh : 0 + "" + hh,
                        mm > 9 ? mm : 0 + "" + mm,
                        ss > 9 ? ss : 0 + "" + ss
                ));
        holder.markLayoutTime.setOnClickListener(v -> {
            if (alertDialogBtnClickListener != null) {
                // Uses the position captured when the page was bound.
                alertDialogBtnClickListener.clickPositive(markModels.get(position).getSecond());
            }
            // The dialog is dismissed whether or not a listener is set, so
            // MarkViewPageDialog.dialog must be assigned before a page is tapped.
            MarkViewPageDialog.dialog.dismiss();
        });
    }

    /**
     * Caches the four child views of the playback_mark_item layout so binding does not search the
     * view tree again.
     */
    class MarkViewPagerHolder extends PagerViewHolder {
        public LinearLayout markLayoutTime;
        public ImageView markImage;
        public TextView markTxtContent;
        public TextView markTxtTime;

        public MarkViewPagerHolder(View itemView) {
            super(itemView);
            markLayoutTime = itemView.findViewById(R.id.layout_mark_time);
            markImage = itemView.findViewById(R.id.img_mark_bg);
            markTxtContent = itemView.findViewById(R.id.txt_mark_content);
            markTxtTime = itemView.findViewById(R.id.txt_mark_time);
        }
    }
}
