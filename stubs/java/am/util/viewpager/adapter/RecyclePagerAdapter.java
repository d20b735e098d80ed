/*
 * Stand-in for am.util.viewpager.adapter.RecyclePagerAdapter (AlexMofer's ViewPager library):
 * a PagerAdapter that builds pages from view holders, keeps the holders of removed pages for
 * reuse and, on notifyDataSetChanged, binds the live pages again.
 */
package am.util.viewpager.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclePagerAdapter<VH extends RecyclePagerAdapter.PagerViewHolder> extends PagerAdapter {

    private final List<VH> mLive = new ArrayList<>();
    private final List<VH> mRecycled = new ArrayList<>();

    public abstract int getItemCount();

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    @Override
    public final int getCount() {
        return getItemCount();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        VH holder = mRecycled.isEmpty() ? onCreateViewHolder(container, 0) : mRecycled.remove(mRecycled.size() - 1);
        holder.position = position;
        container.addView(holder.itemView);
        mLive.add(holder);
        onBindViewHolder(holder, position);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        VH holder = (VH) object;
        container.removeView(holder.itemView);
        mLive.remove(holder);
        mRecycled.add(holder);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((PagerViewHolder) object).itemView == view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        int position = ((PagerViewHolder) object).position;
        return position < getItemCount() ? position : POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        for (VH holder : new ArrayList<>(mLive)) {
            if (holder.position < getItemCount()) {
                onBindViewHolder(holder, holder.position);
            }
        }
    }

    public abstract static class PagerViewHolder {
        public final View itemView;
        int position;

        public PagerViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
