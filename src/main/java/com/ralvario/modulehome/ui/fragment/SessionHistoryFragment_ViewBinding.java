/*
 * Connects SessionHistoryFragment to its layout. The constructor looks up six views by id and
 * stores them in the fragment's fields, and it routes taps on two more views to the fragment's
 * onClick; unbind clears all of them.
 */
package com.ralvario.modulehome.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ralvario.modulehome.R;

public class SessionHistoryFragment_ViewBinding implements Unbinder {
  private SessionHistoryFragment target;

  private View txtJoinRoomView;
  private View txtConnectTeacherView;

  public SessionHistoryFragment_ViewBinding(final SessionHistoryFragment target, View source) {
    this.target = target;

    // Each lookup throws if its view is missing or has another type, so the layout must hold all
    // eight ids.
    target.recyclerViewClassList = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerViewClassList'", XRecyclerView.class);
    target.layoutNoData = Utils.findRequiredViewAsType(source, R.id.layout_no_data, "field 'layoutNoData'", LinearLayout.class);
    target.txtNoClass = Utils.findRequiredViewAsType(source, R.id.txt_no_class, "field 'txtNoClass'", TextView.class);
    target.txtItem1 = Utils.findRequiredViewAsType(source, R.id.txt_item_1, "field 'txtItem1'", TextView.class);
    target.layoutItem2 = Utils.findRequiredViewAsType(source, R.id.layout_item_2, "field 'layoutItem2'", LinearLayout.class);
    target.layoutItem3 = Utils.findRequiredViewAsType(source, R.id.layout_item_3, "field 'layoutItem3'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.txt_join_room, "method 'onClick'");
    txtJoinRoomView = view;
    // The debouncing listener drops a tap that arrives before the previous tap's dispatch has
    // finished, so one quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_connect_teacher, "method 'onClick'");
    txtConnectTeacherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SessionHistoryFragment target = this.target;
    // A second unbind throws, because the first one clears target; removing the listeners stops
    // these views from calling back into the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewClassList = null;
    target.layoutNoData = null;
    target.txtNoClass = null;
    target.txtItem1 = null;
    target.layoutItem2 = null;
    target.layoutItem3 = null;

    txtJoinRoomView.setOnClickListener(null);
    txtJoinRoomView = null;
    txtConnectTeacherView.setOnClickListener(null);
    txtConnectTeacherView = null;
  }
}
