package com.ralvario.modulechat.messages;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Adapter of a {@link MessagesList}. Item 0 is the newest; a date header goes above the first
 * message of each day. Messages whose user id is senderId are shown as one's own.
 */
public class MessagesListAdapter<M extends IMessage> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    private DateFormatter dateHeadersFormatter;
    /** IMessage or Date (header) items, newest first. */
    private final List<Object> items = new ArrayList<>();
    private RecyclerView recyclerView;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    public void setDateHeadersFormatter(DateFormatter dateHeadersFormatter) {
        this.dateHeadersFormatter = dateHeadersFormatter;
    }

    /** Adds the newest message (at the bottom), with a date header if the day changed. */
    public void addToStart(M message, boolean scroll) {
        Date date = message.getCreatedAt();
        if (date != null && !sameDay(date)) {
            items.add(0, date);
        }
        items.add(0, message);
        notifyDataSetChanged();
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /** Replaces all messages: clears the list, then adds these (oldest first if reverse, else newest first). */
    public void addClear(List<M> messages, boolean reverse, boolean scroll) {
        items.clear();
        for (int i = 0; i < messages.size(); i++) {
            addToStart(messages.get(reverse ? i : messages.size() - 1 - i), false);
        }
        notifyDataSetChanged();
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /** Puts newMessage in the place of oldMessage; false if oldMessage is not in the list. */
    public boolean update(M oldMessage, M newMessage) {
        int position = items.indexOf(oldMessage);
        if (position < 0) {
            return false;
        }
        items.set(position, newMessage);
        notifyItemChanged(position);
        return true;
    }

    private boolean sameDay(Date date) {
        for (Object item : items) {
            if (item instanceof IMessage && ((IMessage) item).getCreatedAt() != null) {
                Calendar a = Calendar.getInstance();
                a.setTime(((IMessage) item).getCreatedAt());
                Calendar b = Calendar.getInstance();
                b.setTime(date);
                return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
            }
        }
        return false;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof Date ? MessageHolders.VIEW_TYPE_DATE : MessageHolders.VIEW_TYPE_MESSAGE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return holders.create(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof Date) {
            holders.bindDate(holder, (Date) item, dateHeadersFormatter);
        } else {
            M message = (M) item;
            boolean outgoing = message.getUser() != null && senderId != null && senderId.equals(message.getUser().getId());
            holders.bindMessage((MessageHolders.MessageHolder) holder, message, outgoing, imageLoader);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
