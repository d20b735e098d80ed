/*
 * Hosts a two-page tab pager with a session list and a session history list, both fed from one
 * JSON string of school and user data. newInstance stores that JSON in the arguments, and onCreate
 * reads it back into mSchoolUserJson. onCreateView binds the views, creates both child fragments
 * from the JSON, adds them to the adapter in page order and links the tab strip to the pager.
 * update passes new JSON to both children, so it must only run after onCreateView has created
 * them. Toolbar clicks either open the drawer through a listener set by the host or start the
 * offline playback screen.
 */
package com.ralvario.modulehome.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.ralvario.modulebase.mvp.p.BasePresender;
import com.ralvario.modulebase.ui.base.MvpBaseFragment;
import com.ralvario.modulehome.R;
import com.ralvario.modulehome.R2;
import com.ralvario.modulehome.ui.activity.OfflinePlaybackActivity;
import com.ralvario.modulehome.ui.adapter.TabViewPagerAdapter;

//HomeFragment为课程选择Fragment
public class HomeFragment extends MvpBaseFragment {

    @BindView(R2.id.txt_school_name)
    TextView txtSchoolName;
    @BindView(R2.id.tab_menus_layout)
    TabLayout tabMenusLayout;
    @BindView(R2.id.tab_session_view_pager)
    ViewPager tabSessionViewPager;

    private SessionFragment mSessionFragment;//课程列表页
    private SessionHistoryFragment mSessionHistoryFragment;//历史课程列表
    private TabViewPagerAdapter mTabViewPagerAdapter;//选项卡适配器
    private IDrawerLayoutListener mDrawerLayoutListener;//打开抽屉所对应的接口
    /**
     * Overwritten by every newInstance call, so it refers to the most recently created instance.
     */
    private static HomeFragment mHomeFragment = null;
    /**
     * Holds the JSON from the arguments until update replaces it; onCreateView hands this value to
     * both child fragments.
     */
    private String mSchoolUserJson;

    //传入打开抽屉的监听
    public void setDrawerLayoutListener(IDrawerLayoutListener drawerLayoutListener) {
        mDrawerLayoutListener = drawerLayoutListener;
    }

    public interface IDrawerLayoutListener {
        void openDrawerLayout();
    }

    /**
     * A public no-argument constructor lets the framework re-create the fragment; the data comes
     * back through the arguments bundle, not through constructor parameters.
     */
    public HomeFragment() {

    }

    //   通过静态方法调用构造创建fragment,接收过来的值暂存到bundle，更新时避免数据遗失
    public static HomeFragment newInstance(String schoolUserJson) {
        mHomeFragment = new HomeFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate.
        args.putString("schoolUserJson", schoolUserJson);
        mHomeFragment.setArguments(args);
        return mHomeFragment;
    }

    //传递过来的参数更新
    public void update(String schoolUserJson) {
        mSchoolUserJson = schoolUserJson;
        // Each child re-parses the JSON itself; this method only passes the string along.
        mSessionFragment.update(schoolUserJson);
        mSessionHistoryFragment.update(mSchoolUserJson);
        // Makes the pager ask the adapter for its pages again after the children have new data.
        mTabViewPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null unless the fragment was created through newInstance, and
        // that null would throw here.
        mSchoolUserJson = getArguments().getString("schoolUserJson");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContext = getContext();
        // mView is the root view that the base call is expected to have inflated from getLayout();
        // the binding fills the @BindView fields and click handlers from it.
        ButterKnife.bind(this, mView);
        // The child fragment manager makes the two pages belong to this fragment rather than to
        // the activity.
        mTabViewPagerAdapter = new TabViewPagerAdapter(getChildFragmentManager());
        mSessionFragment = SessionFragment.newInstance(mSchoolUserJson);
        // Order of addFragment is the page order: the session list becomes page 0 and the history
        // list page 1.
        mTabViewPagerAdapter.addFragment(mSessionFragment);
        mSessionHistoryFragment = SessionHistoryFragment.newInstance(mSchoolUserJson);
        mTabViewPagerAdapter.addFragment(mSessionHistoryFragment);
        tabSessionViewPager.setAdapter(mTabViewPagerAdapter);
        // Needs the adapter to be set first, because the tabs are created from the pager's adapter
        // pages.
        tabMenusLayout.setupWithViewPager(tabSessionViewPager);
        return mView;
    }

    @Override
    protected int getLayout() {
        return R.layout.home_fragment_home;
    }

    //点击事件
    @OnClick({R2.id.toolbar_layout_left, R2.id.toolbar_layout_right})
    public void onViewClick(View v) {
        // Both toolbar views are sent to this one method by the binding class, so the view id
        // decides the action.
        if (v.getId() == R.id.toolbar_layout_left) {
            // If the host has not registered a listener, a left-toolbar click does nothing.
            if (mDrawerLayoutListener != null) {
                mDrawerLayoutListener.openDrawerLayout();
            }
        } else if (v.getId() == R.id.toolbar_layout_right) {
            startActivity(new Intent(getActivity(), OfflinePlaybackActivity.class));
        }
    }

    /**
     * 设置当前选中的学校名
     *
     * @param schoolName 学校名称
     */
    public void setSchoolName(String schoolName,String schoolId) {
        // The view field is null before binding and after unbind, so the call is then ignored.
        // schoolName must not be null, and every occurrence of "示例" is removed before display.
        if (txtSchoolName != null)
            txtSchoolName.setText(schoolName.replace("示例",""));
    }

    /**
     * Returning null means this fragment runs without a presenter.
     */
    @Override
    protected BasePresender createPresenter() {
        return null;
    }

}
