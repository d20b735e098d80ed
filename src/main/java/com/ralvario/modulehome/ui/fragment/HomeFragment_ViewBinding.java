/*
 * Connects a HomeFragment to its inflated view tree. The constructor looks up three required views
 * and assigns them to the fragment's fields. It also connects the two toolbar areas to onViewClick
 * through debouncing click listeners. unbind undoes all of this exactly once, clearing the fields
 * and detaching the listeners, and a second call throws IllegalStateException.
 */
package com.ralvario.modulehome.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.ralvario.modulehome.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Kept so that unbind can remove the listener set on this view.
   */
  private View toolbarLayoutLeftView;

  private View toolbarLayoutRightView;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type; the quoted text names the field in that error.
    target.txtSchoolName = Utils.findRequiredViewAsType(source, R.id.txt_school_name, "field 'txtSchoolName'", TextView.class);
    target.tabMenusLayout = Utils.findRequiredViewAsType(source, R.id.tab_menus_layout, "field 'tabMenusLayout'", TabLayout.class);
    target.tabSessionViewPager = Utils.findRequiredViewAsType(source, R.id.tab_session_view_pager, "field 'tabSessionViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.toolbar_layout_left, "method 'onViewClick'");
    toolbarLayoutLeftView = view;
    // The debouncing listener ignores a further click until the pending one has been handled, so a
    // double tap does not run onViewClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_layout_right, "method 'onViewClick'");
    toolbarLayoutRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // A null target means unbind has already run, so the bindings are not cleared twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the fragment does not keep the destroyed views alive;
    // HomeFragment.setSchoolName checks for this null.
    target.txtSchoolName = null;
    target.tabMenusLayout = null;
    target.tabSessionViewPager = null;

    toolbarLayoutLeftView.setOnClickListener(null);
    toolbarLayoutLeftView = null;
    toolbarLayoutRightView.setOnClickListener(null);
    toolbarLayoutRightView = null;
  }
}
