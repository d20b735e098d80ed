/*
 * Fills PlaybackActivity's bound view fields by id from a root view and sends clicks on
 * app_video_show to its onClick through a debouncing listener. The one-argument constructor uses
 * the window's decor view as root, so it needs setContentView to have run. Every lookup is
 * required, and a missing view or one of the wrong type throws with the quoted field name. unbind
 * clears every field and the click listener, and a second call throws IllegalStateException.
 */
package com.ralvario.moduleplayback;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvario.modulebase.ui.widget.OViewPager;
import com.ralvario.modulechat.messages.MessagesList;

public class PlaybackActivity_ViewBinding implements Unbinder {
  private PlaybackActivity target;

  /**
   * Kept so that unbind can remove the click listener from the same view.
   */
  private View viewAppVideoShow;

  public PlaybackActivity_ViewBinding(PlaybackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PlaybackActivity_ViewBinding(final PlaybackActivity target, View source) {
    this.target = target;

    View view;
    target.imageListViewPager = Utils.findRequiredViewAsType(source, R.id.image_list_viewpager, "field 'imageListViewPager'", OViewPager.class);
    target.teacherInfo = Utils.findRequiredViewAsType(source, R.id.teacher_info, "field 'teacherInfo'", TextView.class);
    target.teacherName = Utils.findRequiredViewAsType(source, R.id.teacher_name, "field 'teacherName'", TextView.class);
    target.teacherAvatar = Utils.findRequiredViewAsType(source, R.id.image_teacher_avatar, "field 'teacherAvatar'", ImageView.class);
    target.messagesList = Utils.findRequiredViewAsType(source, R.id.messagesList, "field 'messagesList'", MessagesList.class);
    // Looked up as a plain View first, because it is both cast into the field and given the click
    // listener.
    view = Utils.findRequiredView(source, R.id.app_video_show, "field 'appVideoShow' and method 'onClick'");
    target.appVideoShow = Utils.castView(view, R.id.app_video_show, "field 'appVideoShow'", ImageView.class);
    viewAppVideoShow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.videoViewContainer = Utils.findRequiredViewAsType(source, R.id.video_view_container, "field 'videoViewContainer'", RelativeLayout.class);
    target.imgMinFullscreen = Utils.findRequiredViewAsType(source, R.id.img_min_fullscreen, "field 'imgMinFullscreen'", ImageView.class);
    target.layoutRight = Utils.findRequiredViewAsType(source, R.id.layout_right, "field 'layoutRight'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PlaybackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageListViewPager = null;
    target.teacherInfo = null;
    target.teacherName = null;
    target.teacherAvatar = null;
    target.messagesList = null;
    target.appVideoShow = null;
    target.videoViewContainer = null;
    target.imgMinFullscreen = null;
    target.layoutRight = null;

    viewAppVideoShow.setOnClickListener(null);
    viewAppVideoShow = null;
  }
}
