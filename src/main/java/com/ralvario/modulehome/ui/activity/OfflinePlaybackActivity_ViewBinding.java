/*
 * Binds OfflinePlaybackActivity's toolbar title, toolbar right button, recycler view and empty
 * layout from a source view. Clicks on the right button and on the left toolbar area go to the
 * activity's onClick through debouncing listeners. unbind reverses this: it sets the activity's
 * view fields to null, detaches both listeners and can run only once.
 */
package com.ralvario.modulehome.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ralvario.modulehome.R;

public class OfflinePlaybackActivity_ViewBinding implements Unbinder {
  private OfflinePlaybackActivity target;

  private View toolbarRightView;

  private View toolbarLeftView;

  public OfflinePlaybackActivity_ViewBinding(OfflinePlaybackActivity target) {
    // Uses the window's decor view as the source, so lookups cover all the content the activity
    // has set.
    this(target, target.getWindow().getDecorView());
  }

  public OfflinePlaybackActivity_ViewBinding(final OfflinePlaybackActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when an id is missing from the layout. The quoted text names the
    // field or method in that error.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_right, "field 'toolbarRight' and method 'onClick'");
    target.toolbarRight = Utils.castView(view, R.id.toolbar_right, "field 'toolbarRight'", TextView.class);
    toolbarRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.offlineRecyclerView = Utils.findRequiredViewAsType(source, R.id.offline_recycler_view, "field 'offlineRecyclerView'", XRecyclerView.class);
    target.layoutNoData = Utils.findRequiredViewAsType(source, R.id.layout_no_data, "field 'layoutNoData'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.toolbar_layout_left, "method 'onClick'");
    toolbarLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    OfflinePlaybackActivity target = this.target;
    // A second call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;
    target.toolbarRight = null;
    target.offlineRecyclerView = null;
    target.layoutNoData = null;

    toolbarRightView.setOnClickListener(null);
    toolbarRightView = null;
    toolbarLeftView.setOnClickListener(null);
    toolbarLeftView = null;
  }
}
