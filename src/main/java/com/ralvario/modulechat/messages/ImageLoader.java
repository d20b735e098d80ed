package com.ralvario.modulechat.messages;

import android.widget.ImageView;

/** Loads a picture of the chat into its view (the screens pass Picasso). */
public interface ImageLoader {
    void loadImage(ImageView imageView, String url);
}
