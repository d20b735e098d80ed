/*
 * Backs a list of speed entries. Each row is the simple_player_list_item view showing the entry's
 * stream label. The row is set selected when the entry's select flag is true, so a state-based
 * style in the layout can mark the chosen speed.
 */
package com.ralvario.ijkplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvario.ijkplayer.bean.VideoijkBean;
import com.ralvario.moduleplayback.R;

import java.util.List;

/** The speed menu: one row per entry, the chosen one marked. */
public class StreamSelectAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, not copied, so changes to the beans' select flags appear in rows drawn
     * after the change.
     */
    private final List<VideoijkBean> list;

    public StreamSelectAdapter(Context context, List<VideoijkBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public VideoijkBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no ids of their own, so the position serves as one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given. The layout's root must be a TextView or the
        // cast throws ClassCastException.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.simple_player_list_item, parent, false));
        view.setText(list.get(position).getStream());
        view.setSelected(list.get(position).isSelect());
        return view;
    }
}
