/*
 * Wires the views of MainActivity's layout to the activity's fields and routes taps on thirteen of
 * them to its single onClick method, using the ButterKnife Unbinder contract. The constructor runs
 * once against a view tree, looks each id up, casts the result to the field's declared type and
 * stores it on the target. It also keeps each clickable view in a field of this object. unbind
 * reverses the work: it clears the target's view fields, detaches every click listener and drops
 * the target reference, after which the binding cannot be reused.
 */
package com.ralvario.moduleroom;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allen.library.SuperTextView;
import com.google.android.material.tabs.TabLayout;
import com.ralvario.modulebase.ui.widget.NetworkIcon;
import com.ralvario.modulebase.ui.widget.OViewPager;
import com.ralvario.modulechat.messages.MessageInput;
import com.ralvario.modulechat.messages.MessagesList;
import com.ralvario.moduleroom.widgets.DragLinearLayout;
import com.ralvario.moduleroom.widgets.DrawTools;
import com.ralvario.moduleroom.widgets.viewpage.HackyViewPager;
import com.ralvario.moduleuser.view.UserBottomView;
import com.ralvario.moduleuser.view.UserTopView;

/**
 * One instance serves one activity instance; the activity should keep it and call unbind when its
 * views are torn down, so that neither side keeps the other's views alive.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind also uses its null state as the
   * already-unbound marker.
   */
  private MainActivity target;

  /**
   * This and the other View fields below keep the clicked views themselves, so unbind can remove
   * their listeners without searching the tree again.
   */
  private View layoutMuteView;

  private View messagesListView;

  private View layoutRightView;

  private View remoteVideoViewContainerFullScreenView;

  private View imgMinFullScreenView;

  private View stvSayModeView;

  private View txtVideoCountView;

  private View remoteVideoLayoutView;

  private View localVideoLayoutView;

  private View imageLikeView;

  private View imgNextPageView;

  private View imgPrePageView;

  /**
   * Only clickable view with no matching field on the activity; it exists purely to forward
   * clicks.
   */
  private View layoutChangeTxtView;

  /**
   * Searches the whole window from the decor view, so it must run after the activity's content
   * view is set, or the first required lookup throws.
   */
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because each anonymous listener below captures it and calls onClick on it for
   * as long as that listener stays attached.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException if the id is absent from source or the
    // view is not an ImageView; the quoted text is only used to name the field in that message.
    target.imageMute = Utils.findRequiredViewAsType(source, R.id.image_mute, "field 'imageMute'", ImageView.class);
    // Scratch variable reused for every clickable view, because those need the raw View as well as
    // the typed field.
    View view;
    // Clickable views are looked up and cast in two steps so the uncast View can be stored and
    // given a listener; the description names both the field and the method for a clearer error.
    view = Utils.findRequiredView(source, R.id.layout_mute, "field 'layoutMute' and method 'onClick'");
    target.layoutMute = Utils.castView(view, R.id.layout_mute, "field 'layoutMute'", DragLinearLayout.class);
    layoutMuteView = view;
    // DebouncingOnClickListener drops a click that arrives before an earlier debounced click has
    // been re-enabled on the main thread, so a rapid double tap runs onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Every binding forwards to the same onClick, which must tell views apart by the clicked
        // view it receives, for example by its id.
        target.onClick(clicked);
      }
    });
    target.txtPageNumber = Utils.findRequiredViewAsType(source, R.id.txt_page_number, "field 'txtPageNumber'", TextView.class);
    // A different id and type from imageViewPager bound further down; the two must not be confused
    // when editing the layout.
    target.imageListViewPager = Utils.findRequiredViewAsType(source, R.id.image_list_viewpager, "field 'imageListViewPager'", OViewPager.class);
    view = Utils.findRequiredView(source, R.id.messagesList, "field 'messagesList' and method 'onClick'");
    target.messagesList = Utils.castView(view, R.id.messagesList, "field 'messagesList'", MessagesList.class);
    messagesListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.messageInput = Utils.findRequiredViewAsType(source, R.id.message_input, "field 'messageInput'", MessageInput.class);
    target.userBottomView = Utils.findRequiredViewAsType(source, R.id.userview_bottom, "field 'userBottomView'", UserBottomView.class);
    target.userTopView = Utils.findRequiredViewAsType(source, R.id.userview_top, "field 'userTopView'", UserTopView.class);
    view = Utils.findRequiredView(source, R.id.layout_right, "field 'layoutRight' and method 'onClick'");
    target.layoutRight = Utils.castView(view, R.id.layout_right, "field 'layoutRight'", LinearLayout.class);
    layoutRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.imageUserAvatar = Utils.findRequiredViewAsType(source, R.id.image_user_avatar, "field 'imageUserAvatar'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.userInfo = Utils.findRequiredViewAsType(source, R.id.user_info, "field 'userInfo'", TextView.class);
    target.layoutTeacherInfo = Utils.findRequiredViewAsType(source, R.id.layout_teacher_info, "field 'layoutTeacherInfo'", RelativeLayout.class);
    // The local and remote containers are plain lookups; only the fullscreen remote container
    // below reacts to taps.
    target.localVideoViewContainer = Utils.findRequiredViewAsType(source, R.id.local_video_view_container, "field 'localVideoViewContainer'", FrameLayout.class);
    target.remoteVideoViewContainer = Utils.findRequiredViewAsType(source, R.id.remote_video_view_container, "field 'remoteVideoViewContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.remote_video_view_container_fullscreen, "field 'remoteVideoViewContainerFullScreen' and method 'onClick'");
    target.remoteVideoViewContainerFullScreen = Utils.castView(view, R.id.remote_video_view_container_fullscreen, "field 'remoteVideoViewContainerFullScreen'", FrameLayout.class);
    remoteVideoViewContainerFullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Tapping the minimise icon and tapping the fullscreen container both reach the same onClick.
    view = Utils.findRequiredView(source, R.id.img_min_fullscreen, "field 'imgMinFullScreen' and method 'onClick'");
    target.imgMinFullScreen = Utils.castView(view, R.id.img_min_fullscreen, "field 'imgMinFullScreen'", ImageView.class);
    imgMinFullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.audioProgressBar = Utils.findRequiredViewAsType(source, R.id.audio_progressbar, "field 'audioProgressBar'", ProgressBar.class);
    target.remoteVideoName = Utils.findRequiredViewAsType(source, R.id.remote_video_name, "field 'remoteVideoName'", TextView.class);
    target.localVideoName = Utils.findRequiredViewAsType(source, R.id.local_video_name, "field 'localVideoName'", TextView.class);
    // SuperTextView comes from an external library; castView fails if the layout uses a different
    // class for this id.
    view = Utils.findRequiredView(source, R.id.stv_say_mode, "field 'stvSayMode' and method 'onClick'");
    target.stvSayMode = Utils.castView(view, R.id.stv_say_mode, "field 'stvSayMode'", SuperTextView.class);
    stvSayModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_video_count, "field 'txtVideoCount' and method 'onClick'");
    target.txtVideoCount = Utils.castView(view, R.id.txt_video_count, "field 'txtVideoCount'", TextView.class);
    txtVideoCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.remote_video_layout, "field 'remoteVideoLayout' and method 'onClick'");
    target.remoteVideoLayout = Utils.castView(view, R.id.remote_video_layout, "field 'remoteVideoLayout'", ConstraintLayout.class);
    remoteVideoLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.local_video_layout, "field 'localVideoLayout' and method 'onClick'");
    target.localVideoLayout = Utils.castView(view, R.id.local_video_layout, "field 'localVideoLayout'", ConstraintLayout.class);
    localVideoLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // HackyViewPager is a widget of this module, so the layout must declare that exact class or
    // the cast throws.
    target.imageViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'imageViewPager'", HackyViewPager.class);
    target.tabChatMark = Utils.findRequiredViewAsType(source, R.id.tab_chat_mark, "field 'tabChatMark'", TabLayout.class);
    target.linearMark = Utils.findRequiredViewAsType(source, R.id.linear_mark, "field 'linearMark'", LinearLayout.class);
    target.linearChat = Utils.findRequiredViewAsType(source, R.id.linear_chat, "field 'linearChat'", LinearLayout.class);
    target.linearChatInput = Utils.findRequiredViewAsType(source, R.id.linear_chat_input, "field 'linearChatInput'", LinearLayout.class);
    target.recyclerMarkList = Utils.findRequiredViewAsType(source, R.id.recycler_mark_list, "field 'recyclerMarkList'", RecyclerView.class);
    target.txtLikeCount = Utils.findRequiredViewAsType(source, R.id.txt_like_count, "field 'txtLikeCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.image_like, "field 'imageLike' and method 'onClick'");
    target.imageLike = Utils.castView(view, R.id.image_like, "field 'imageLike'", ImageView.class);
    imageLikeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // roomDrawTools is bound as a field only; any click handling it has is not set up by this
    // binding.
    target.roomDrawTools = Utils.findRequiredViewAsType(source, R.id.room_draw_tools, "field 'roomDrawTools'", DrawTools.class);
    view = Utils.findRequiredView(source, R.id.img_next_page, "field 'imgNextPage' and method 'onClick'");
    target.imgNextPage = Utils.castView(view, R.id.img_next_page, "field 'imgNextPage'", ImageView.class);
    imgNextPageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_pre_page, "field 'imgPrePage' and method 'onClick'");
    target.imgPrePage = Utils.castView(view, R.id.img_pre_page, "field 'imgPrePage'", ImageView.class);
    imgPrePageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The upload and download network icons share the NetworkIcon type but have separate ids and
    // fields.
    target.networkIconUp = Utils.findRequiredViewAsType(source, R.id.network_icon_up, "field 'networkIconUp'", NetworkIcon.class);
    target.networkIconDownload = Utils.findRequiredViewAsType(source, R.id.network_icon_download, "field 'networkIconDownload'", NetworkIcon.class);
    // Binds a method only, so the description names no field and no castView step is needed.
    view = Utils.findRequiredView(source, R.id.layout_change_txt, "method 'onClick'");
    layoutChangeTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  /**
   * Must be called at most once, after the activity no longer needs its views.
   */
  @Override
  public void unbind() {
    // Copied to a local so this.target can be cleared before the field-by-field work below.
    MainActivity target = this.target;
    // A second call fails fast here instead of hitting a null view field below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Set to null first, so a later call sees the binding as already cleared even if a step below
    // throws.
    this.target = null;

    // Nulling every bound field lets the detached views be collected while the activity object is
    // still referenced elsewhere.
    target.imageMute = null;
    target.layoutMute = null;
    target.txtPageNumber = null;
    target.imageListViewPager = null;
    target.messagesList = null;
    target.messageInput = null;
    target.userBottomView = null;
    target.userTopView = null;
    target.layoutRight = null;
    target.imageUserAvatar = null;
    target.userName = null;
    target.userInfo = null;
    target.layoutTeacherInfo = null;
    target.localVideoViewContainer = null;
    target.remoteVideoViewContainer = null;
    target.remoteVideoViewContainerFullScreen = null;
    target.imgMinFullScreen = null;
    target.audioProgressBar = null;
    target.remoteVideoName = null;
    target.localVideoName = null;
    target.stvSayMode = null;
    target.txtVideoCount = null;
    target.remoteVideoLayout = null;
    target.localVideoLayout = null;
    target.imageViewPager = null;
    target.tabChatMark = null;
    target.linearMark = null;
    target.linearChat = null;
    target.linearChatInput = null;
    target.recyclerMarkList = null;
    target.txtLikeCount = null;
    target.imageLike = null;
    target.roomDrawTools = null;
    target.imgNextPage = null;
    target.imgPrePage = null;
    target.networkIconUp = null;
    target.networkIconDownload = null;

    // Each listener holds the captured activity, so detaching it breaks the reference from the
    // view back to the target; the order of these pairs does not matter.
    layoutMuteView.setOnClickListener(null);
    layoutMuteView = null;
    messagesListView.setOnClickListener(null);
    messagesListView = null;
    layoutRightView.setOnClickListener(null);
    layoutRightView = null;
    remoteVideoViewContainerFullScreenView.setOnClickListener(null);
    remoteVideoViewContainerFullScreenView = null;
    imgMinFullScreenView.setOnClickListener(null);
    imgMinFullScreenView = null;
    stvSayModeView.setOnClickListener(null);
    stvSayModeView = null;
    txtVideoCountView.setOnClickListener(null);
    txtVideoCountView = null;
    remoteVideoLayoutView.setOnClickListener(null);
    remoteVideoLayoutView = null;
    localVideoLayoutView.setOnClickListener(null);
    localVideoLayoutView = null;
    imageLikeView.setOnClickListener(null);
    imageLikeView = null;
    imgNextPageView.setOnClickListener(null);
    imgNextPageView = null;
    imgPrePageView.setOnClickListener(null);
    imgPrePageView = null;
    // layoutChangeTxtView is handled like the others even though the activity never held a field
    // for it.
    layoutChangeTxtView.setOnClickListener(null);
    layoutChangeTxtView = null;
  }
}
