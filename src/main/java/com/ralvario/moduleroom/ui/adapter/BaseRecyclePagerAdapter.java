/*
 * Maps ViewPager's object-based page API onto holders. instantiateItem takes a pooled holder or
 * creates one, stores its position, adds its view and binds it. destroyItem removes the view and
 * returns the holder to the pool. getItemPosition keeps any holder whose position still exists,
 * and the overridden notifyDataSetChanged rebinds those holders before ViewPager re-checks them,
 * so surviving pages refresh in place rather than being rebuilt.
 */
package com.ralvario.moduleroom.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter with RecyclerView-style holders: pages that leave the pager are kept for reuse, and
 * notifyDataSetChanged binds the pages on screen again.
 */
public abstract class BaseRecyclePagerAdapter<VH extends BaseRecyclePagerAdapter.PagerViewHolder> extends PagerAdapter {

    /**
     * instantiateItem and destroyItem move a holder between this list and recycled, so a holder
     * sits in only one of them at a time.
     */
    private final List<VH> attached = new ArrayList<>();
    private final List<VH> recycled = new ArrayList<>();
    private VH primaryItem;

    public abstract int getItemCount();

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    /** The page shown, null before the pager has chosen one. */
    public VH getPrimaryItem() {
        return primaryItem;
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Only view type 0 is ever requested, so any holder must suit any page; the pool is used
        // from its end.
        VH holder = recycled.isEmpty() ? onCreateViewHolder(container, 0) : recycled.remove(recycled.size() - 1);
        // The position is stored before binding, because getItemPosition and notifyDataSetChanged
        // test it later.
        holder.mPosition = position;
        container.addView(holder.itemView);
        attached.add(holder);
        onBindViewHolder(holder, position);
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        VH holder = (VH) object;
        container.removeView(holder.itemView);
        attached.remove(holder);
        recycled.add(holder);
        // Clearing here keeps getPrimaryItem from returning a holder whose view has just left the
        // container.
        if (primaryItem == holder) {
            primaryItem = null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        primaryItem = (VH) object;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((PagerViewHolder) object).itemView == view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Example: with 5 items a holder at position 3 gets POSITION_UNCHANGED; after the count
        // drops to 3 it gets POSITION_NONE, and ViewPager destroys it.
        return ((PagerViewHolder) object).mPosition < getItemCount() ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        // The loop runs over a copy, so a change to attached during binding cannot break the
        // iteration.
        for (VH holder : new ArrayList<>(attached)) {
            // Holders past the new count are not bound; getItemPosition marks them POSITION_NONE,
            // so the super call below removes them.
            if (holder.mPosition < getItemCount()) {
                onBindViewHolder(holder, holder.mPosition);
            }
        }
        // Called after rebinding, so when ViewPager re-checks positions the pages it keeps already
        // show the new data.
        super.notifyDataSetChanged();
    }

    public abstract static class PagerViewHolder {
        public final View itemView;
        int mPosition;

        public PagerViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
