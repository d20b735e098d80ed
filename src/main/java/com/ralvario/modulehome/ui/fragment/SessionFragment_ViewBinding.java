/*
 * Connects a SessionFragment to its views. It assigns the recycler list and the empty-state layout
 * to the fragment's fields. Clicks on the join-room and contact-teacher views go to onClick
 * through debouncing listeners. unbind clears those fields and detaches both listeners, and it may
 * run only once per binding.
 */
package com.ralvario.modulehome.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ralvario.modulehome.R;

public class SessionFragment_ViewBinding implements Unbinder {
  private SessionFragment target;

  /**
   * Kept so that unbind can remove the listener set on this view.
   */
  private View txtJoinRoomView;

  private View txtConnectTeacherView;

  public SessionFragment_ViewBinding(final SessionFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has a different type; the quoted text names the
    // field in the error.
    target.recyclerViewClassList = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerViewClassList'", XRecyclerView.class);
    target.layoutNoData = Utils.findRequiredViewAsType(source, R.id.layout_no_data, "field 'layoutNoData'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.txt_join_room, "method 'onClick'");
    txtJoinRoomView = view;
    // Debouncing drops a repeat click until the pending one has been handled, so one tap on join
    // room starts one navigation.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_connect_teacher, "method 'onClick'");
    txtConnectTeacherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SessionFragment target = this.target;
    // A null target means the bindings were already cleared; a second unbind throws instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, SessionFragment code that uses recyclerViewClassList without a null check would
    // throw; the success and failure callbacks already check it.
    target.recyclerViewClassList = null;
    target.layoutNoData = null;

    txtJoinRoomView.setOnClickListener(null);
    txtJoinRoomView = null;
    txtConnectTeacherView.setOnClickListener(null);
    txtConnectTeacherView = null;
  }
}
