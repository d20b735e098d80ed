/*
 * Builds chat list rows in code, with no layout files, and fills them. create returns either a
 * grey centred TextView as a date header or a row that holds a vertical bubble. The bubble's four
 * children are added in a fixed order: name, text, image, time. MessageHolder reads them back by
 * that index, so the two must stay in step. bindDate and bindMessage set every visible property on
 * each bind because RecyclerView reuses the views.
 */
package com.ralvario.modulechat.messages;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds and fills the rows of the chat list: a date header, or a message bubble (author, text or
 * picture, time) on the left for others and on the right, in another colour, for one's own.
 */
public class MessageHolders {
    /**
     * Values returned by the adapter's getItemViewType and passed back to create.
     */
    static final int VIEW_TYPE_DATE = 0;
    static final int VIEW_TYPE_MESSAGE = 1;

    /** A message row: bubble with author name, text, picture and time. */
    public static class MessageHolder extends RecyclerView.ViewHolder {
        public final LinearLayout bubble;
        public final TextView name, text, time;
        public final ImageView image;

        /**
         * Indexes 0–3 follow the addView order in create; reordering either side breaks these
         * casts.
         */
        MessageHolder(LinearLayout row) {
            super(row);
            bubble = (LinearLayout) row.getChildAt(0);
            name = (TextView) bubble.getChildAt(0);
            text = (TextView) bubble.getChildAt(1);
            image = (ImageView) bubble.getChildAt(2);
            time = (TextView) bubble.getChildAt(3);
        }
    }

    /**
     * Every viewType other than VIEW_TYPE_DATE gets a message row.
     */
    RecyclerView.ViewHolder create(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_DATE) {
            TextView header = new TextView(parent.getContext());
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            header.setGravity(Gravity.CENTER);
            header.setTextColor(Color.GRAY);
            // An anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(header) { };
        }
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The same 6 dp padding is used for both the row and the bubble.
        int pad = dp(parent, 6);
        row.setPadding(pad, pad, pad, pad);
        LinearLayout bubble = new LinearLayout(parent.getContext());
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setPadding(pad, pad, pad, pad);
        // The bubble wraps its content, so the row's gravity, set in bindMessage, can push it to
        // either side.
        row.addView(bubble, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView name = new TextView(parent.getContext());
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        name.setTextColor(Color.DKGRAY);
        bubble.addView(name);
        TextView text = new TextView(parent.getContext());
        text.setTextColor(Color.BLACK);
        bubble.addView(text);
        ImageView image = new ImageView(parent.getContext());
        image.setAdjustViewBounds(true);
        // With adjustViewBounds the picture keeps its aspect ratio within 160×120 dp. The minimum
        // of 60×45 dp keeps an empty placeholder visible.
        image.setMaxHeight(dp(parent, 120));
        image.setMaxWidth(dp(parent, 160));
        image.setMinimumWidth(dp(parent, 60));
        image.setMinimumHeight(dp(parent, 45));
        bubble.addView(image);
        TextView time = new TextView(parent.getContext());
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        time.setTextColor(Color.DKGRAY);
        bubble.addView(time);
        return new MessageHolder(row);
    }

    /**
     * Without a formatter the header falls back to yyyy-MM-dd in the default locale.
     * holder.itemView must be the TextView made by create.
     */
    void bindDate(RecyclerView.ViewHolder holder, Date date, DateFormatter formatter) {
        ((TextView) holder.itemView).setText(formatter != null ? formatter.format(date)
                : new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date));
    }

    void bindMessage(MessageHolder holder, IMessage message, boolean outgoing, ImageLoader imageLoader) {
        ((LinearLayout) holder.itemView).setGravity(outgoing ? Gravity.END : Gravity.START);
        holder.bubble.setBackgroundColor(outgoing ? 0xFFB2DFDB : 0xFFEEEEEE);
        holder.name.setText(message.getUser() != null ? message.getUser().getName() : "");
        holder.name.setVisibility(outgoing ? View.GONE : View.VISIBLE);
        holder.text.setText(message.getText());
        // A null text collapses the text view, for example for a picture-only message.
        holder.text.setVisibility(message.getText() != null ? View.VISIBLE : View.GONE);
        String url = message.getImageUrl();
        // Three cases: a null URL hides the image; "" shows a light-grey placeholder; any other
        // URL is handed to imageLoader.
        holder.image.setVisibility(url != null ? View.VISIBLE : View.GONE);
        // Clearing first stops a reused row from showing the previous message's picture until the
        // new one loads.
        holder.image.setImageDrawable(null);
        // An empty URL is a picture still uploading: its placeholder colour shows until the URL comes.
        holder.image.setBackgroundColor(url != null && url.isEmpty() ? Color.LTGRAY : Color.TRANSPARENT);
        if (url != null && !url.isEmpty() && imageLoader != null) {
            imageLoader.loadImage(holder.image, url);
        }
        Date date = message.getCreatedAt();
        // HH:mm in the default locale; a message with no date shows empty time text.
        holder.time.setText(date != null ? new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date) : "");
    }

    /**
     * Truncates toward zero: at density 2.0, 6 dp gives 12 px, and at 1.5, 45 dp gives 67 px.
     */
    private static int dp(View view, int dp) {
        return (int) (dp * view.getResources().getDisplayMetrics().density);
    }
}
