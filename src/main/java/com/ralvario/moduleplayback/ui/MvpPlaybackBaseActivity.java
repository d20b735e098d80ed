package com.ralvario.moduleplayback.ui;

import android.text.TextUtils;

import com.ralvario.modulebase.mvp.p.BasePresender;
import com.ralvario.modulebase.ui.base.MvpBaseActivity;
import com.ralvario.modulechat.messages.DateFormatter;
import com.ralvario.modulechat.messages.ImageLoader;
import com.ralvario.modulechat.messages.MessagesListAdapter;
import com.ralvario.moduleplayback.R;
import com.ralvario.moduleplayback.bean.Message;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Base of the playback screen: the presenter (MvpBaseActivity), the chat adapter that the screen
 * creates, Picasso as the chat's image loader and the chat's date headers.
 */
public abstract class MvpPlaybackBaseActivity<P extends BasePresender> extends MvpBaseActivity<P> {

    protected MessagesListAdapter<Message> messagesAdapter;

    protected ImageLoader imageLoader = (imageView, url) -> {
        if (!TextUtils.isEmpty(url)) {
            Picasso.get().load(url).placeholder(R.drawable.base_image_loading).error(R.drawable.ic_loading_error).into(imageView);
        }
    };

    /** Date headers of the chat: the lesson's day, e.g. "2023-11-15". */
    public DateFormatter getMessageDate() {
        return date -> new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }
}
