/*
 * Robolectric test of MessagesListAdapter inside a MessagesList. Messages added newest-first get
 * one date header per day, and rows from the adapter's own sender id hide the name. The image
 * loader is called with each picture's URL, addClear replaces everything, and update swaps one
 * message. message builds anonymous IMessage and IUser objects, and layout sizes the list so the
 * recycler binds its rows.
 */
package com.ralvario.modulechat.messages;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MessagesListAdapterTest {

    /**
     * The message id is the user id, and the user's name is "name" plus that id, so user 2 is
     * "name2".
     */
    static IMessage message(String userId, String text, Date date, String image) {
        IUser user = new IUser() {
            public String getId() { return userId; }
            public String getName() { return "name" + userId; }
            public String getAvatar() { return null; }
        };
        return new IMessage() {
            public String getId() { return userId; }
            public String getText() { return text; }
            public IUser getUser() { return user; }
            public Date getCreatedAt() { return date; }
            public String getImageUrl() { return image; }
        };
    }

    static void layout(View view) {
        // An exact 480 by 2000 px is tall enough for all six rows to be bound, so
        // findViewHolderForAdapterPosition finds each of them.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }

    /** Date headers per day, undated pictures, own vs others' rows, replace-all and update. */
    @Test
    public void headersRowsAndReplace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessagesList list = new MessagesList(activity);
        activity.setContentView(list);
        StringBuilder loaded = new StringBuilder();
        // "1" is the own sender id, and the loader appends every URL it is asked to load, in
        // order.
        MessagesListAdapter<IMessage> adapter = new MessagesListAdapter<>("1", new MessageHolders(), (view, url) -> loaded.append(url));
        // A header is named by whole days since the epoch. With day = 20000 days of 86,400,000 ms,
        // a date of day + 1000 ms gives "day20000".
        adapter.setDateHeadersFormatter(date -> "day" + date.getTime() / 86_400_000L);
        list.setAdapter(adapter);
        long day = 86_400_000L * 20000;
        adapter.addToStart(message("2", "hi", new Date(day + 1000), null), true);
        adapter.addToStart(message("1", "me", new Date(day + 2000), null), true);
        // The undated picture gets no header of its own. In the count of six it sits between the
        // two headers, in the earlier day's group.
        adapter.addToStart(message("2", null, null, "http://img/1.png"), true);
        adapter.addToStart(message("2", "next day", new Date(day + 86_400_000L), null), true);
        // items, newest first: next day, header day+1, picture, me, hi, header day
        assertEquals(6, adapter.getItemCount());
        layout(list);
        // Position 5, the oldest, is the first day's header, and position 1 is the next day's.
        assertEquals("day20000", ((TextView) list.findViewHolderForAdapterPosition(5).itemView).getText().toString());
        assertEquals("day20001", ((TextView) list.findViewHolderForAdapterPosition(1).itemView).getText().toString());
        // Position 3 is the message from "1", the adapter's own id, and position 4 is from user 2.
        MessageHolders.MessageHolder own = (MessageHolders.MessageHolder) list.findViewHolderForAdapterPosition(3);
        MessageHolders.MessageHolder other = (MessageHolders.MessageHolder) list.findViewHolderForAdapterPosition(4);
        assertEquals(View.GONE, own.name.getVisibility());
        assertEquals("name2", other.name.getText().toString());
        assertEquals("http://img/1.png", loaded.toString());

        IMessage placeholder = message("1", null, null, "");
        // Two messages replace all rows, and one header for the dated message makes three items.
        adapter.addClear(Arrays.asList(message("2", "a", new Date(day), null), placeholder), true, true);
        assertEquals(3, adapter.getItemCount());
        // update swaps the placeholder for a message with a real URL. After layout, the loader is
        // asked for it after the first URL.
        adapter.update(placeholder, message("1", null, null, "http://img/2.png"));
        layout(list);
        assertEquals("http://img/1.pnghttp://img/2.png", loaded.toString());
        adapter.addClear(Arrays.asList(), true, true);
        assertEquals(0, adapter.getItemCount());
    }
}
