/*
 * Hosts a two-page home screen with a bottom navigation bar and a left drawer that lists schools.
 * The school-user JSON passed in the intent seeds both fragments and is parsed into mSchoolUserMap
 * once the school list arrives. Choosing a school in the drawer or opening the setting tab calls
 * SchoolPresender.changeSchool, and getChangeSchoolDataSuccess writes the result back to the map,
 * the JSON and both fragments. At creation, room or playback extras in the intent can also send
 * the user straight into a playback screen or a live room.
 */
package com.ralvario.modulehome;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.blankj.utilcode.util.SizeUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralvario.librouter.Router;
import com.ralvario.librouter.Rule;
import com.ralvario.modulebase.ui.base.BaseApplication;
import com.ralvario.modulebase.ui.base.MvpBaseActivity;
import com.ralvario.modulehome.mvp.m.RoomModel;
import com.ralvario.modulehome.mvp.m.SchoolModel;
import com.ralvario.modulehome.mvp.m.SessionModel;
import com.ralvario.modulehome.mvp.m.TokenModel;
import com.ralvario.modulehome.mvp.p.ClassDataPresender;
import com.ralvario.modulehome.mvp.p.SchoolPresender;
import com.ralvario.modulehome.mvp.v.IClassDataView;
import com.ralvario.modulehome.mvp.v.ISchoolView;
import com.ralvario.modulehome.ui.adapter.SchoolListAdapter;
import com.ralvario.modulehome.ui.adapter.TabViewPagerAdapter;
import com.ralvario.modulehome.ui.fragment.HomeFragment;
import com.ralvario.modulesetting.ui.SettingFragment;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends MvpBaseActivity<SchoolPresender> implements ISchoolView, SchoolListAdapter.OnItemClickListener {

    /**
     * Filled by MainActivity_ViewBinding from the layout ids; they are null until binding runs.
     */
    @BindView(R2.id.left_drawer) ListView leftDrawer;
    @BindView(R2.id.drawer_layout) DrawerLayout drawerLayout;
    @BindView(R2.id.content_frame) ConstraintLayout contentFrame;
    @BindView(R2.id.navigation) BottomNavigationView navigation;
    @BindView(R2.id.viewpager) ViewPager viewPager;

    private ClassDataPresender mClassDataPresender;

    private SchoolListAdapter mSchoolAdapter;
    /**
     * Raw map parsed from mSchoolUserJson in getDataSuccess; it stays null until the first
     * successful parse, and several handlers do nothing while it is null.
     */
    private HashMap mSchoolUserMap;
    private String mSchoolUserJson;
    /**
     * mSchoolId and mSchoolName hold the pending school choice until getChangeSchoolDataSuccess
     * writes them into the map.
     */
    private String mSchoolId;
    private String mSchoolName;
    private String mRoomPwd;
    private int mUserId;
    private int mDrawerWidth;
    private float mScrollWidth;
    /**
     * Menu item checked by the last page change, so the next change can uncheck it.
     */
    private MenuItem prevMenuItem;
    private TabViewPagerAdapter adapter;
    private HomeFragment mHomeFragment;
    private SettingFragment mSettingFragment;

    @Override
    protected SchoolPresender createPresenter() {
        // Room-join callbacks go to an inner MvpClassDataPresender, not to the activity, so they
        // are kept apart from the school callbacks of SchoolPresender.
        mClassDataPresender = new ClassDataPresender(new MvpClassDataPresender(), this);
        return new SchoolPresender(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the drawer list is reloaded each time the activity returns to
        // the foreground; the result arrives in getDataSuccess.
        mvpPresenter.getSchoolList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_main);
        // Must run before setupViewPager, which builds both fragments from mSchoolUserJson.
        initData();

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // The selection is reported to the listener set on the line above, so the listener must be
        // registered first.
        navigation.setSelectedItemId(navigation.getMenu().getItem(1).getItemId());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Before any page change, menu item 1 is the checked one because it was selected
                // at creation.
                if (prevMenuItem != null) {
                    prevMenuItem.setChecked(false);
                } else {
                    navigation.getMenu().getItem(1).setChecked(false);
                }

                // Page 0 maps to menu item 1 and any other page to item 3, e.g. swiping to page 1
                // checks item 3.
                navigation.getMenu().getItem(position == 0 ? 1 : 3).setChecked(true);
                prevMenuItem = navigation.getMenu().getItem(position == 0 ? 1 : 3);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        initDrawerLayout();
        setupViewPager(viewPager);
        BaseApplication.getInstance().getApplication();
        // Each of the next two calls returns early unless its own extras are present in the
        // intent.
        startPlayback();
        startRoom();
    }

    private void initData() {
        Bundle mBundle = getIntent().getExtras();
        mSchoolUserJson = mBundle.getString("schoolUser", "");
    }

    /**
     * 開啟回放
     */
    private void startPlayback() {
        String mRoomNo = getIntent().getStringExtra("roomNo");
        String mCourseName = getIntent().getStringExtra("courseName");
        String mSessionName = getIntent().getStringExtra("sessionName");
        String mTeacherId = getIntent().getStringExtra("teacherId");
        String mTeacherName = getIntent().getStringExtra("teacherName");
        String mTeacherAvatarUrl = getIntent().getStringExtra("teacherAvatarUrl");
        String mTeacherTag = getIntent().getStringExtra("teacherTag");

        // Only these three extras are required; the other four may be null and are passed on as
        // null.
        if (mRoomNo == null || mTeacherId == null || mTeacherAvatarUrl == null) {
            return;
        }

        Bundle mBundle = new Bundle();

        mBundle.putString("roomNo", mRoomNo);
        mBundle.putString("courseName", mCourseName);
        mBundle.putString("sessionName", mSessionName);
        mBundle.putString("teacherId", mTeacherId);
        mBundle.putString("teacherName", mTeacherName);
        mBundle.putString("teacherAvatarUrl", mTeacherAvatarUrl);
        mBundle.putString("teacherTag", mTeacherTag);

        Router.create().buildRule(new Rule("playback", "main")).withExtra(mBundle).navigate(this);
    }

    /**
     * 讀取房間 token 等資料
     */
    private void startRoom() {
        mRoomPwd = getIntent().getStringExtra("roomPwd");
        String userIdExtra = getIntent().getStringExtra("userId");

        // Both the room password and the user id must be non-empty, or no room is joined.
        if ((mRoomPwd == null || mRoomPwd.length() == 0) || (userIdExtra == null || userIdExtra.length() == 0)) {
            return;
        }

        String nickName = "";
        String avatarUrl = "";

        // mSharePre comes from the base class; without it the name and avatar are sent as empty
        // strings.
        if (null != mSharePre) {
            nickName = mSharePre.getString("nickName", "");
            avatarUrl = mSharePre.getString("avatarUrl", "");
        }

        // A non-numeric extra such as "12a" throws NumberFormatException here, which is not
        // caught.
        mUserId = Integer.parseInt(userIdExtra);
        // On success the result arrives in MvpClassDataPresender.getJoinRoomSuccess.
        mClassDataPresender.getRoomInfo(mRoomPwd, mUserId, nickName, avatarUrl);
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new TabViewPagerAdapter(getSupportFragmentManager());
        mHomeFragment = HomeFragment.newInstance(mSchoolUserJson);

        mHomeFragment.setDrawerLayoutListener(new HomeFragment.IDrawerLayoutListener() {
            @Override
            public void openDrawerLayout() {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        mSettingFragment = SettingFragment.newInstance(mSchoolUserJson);

        // The order of adding fixes the page indexes: home is page 0 and setting is page 1, which
        // the navigation listener relies on.
        adapter.addFragment(mHomeFragment);
        adapter.addFragment(mSettingFragment);
        viewPager.setAdapter(adapter);
    }

    private void initDrawerLayout() {
        mSchoolAdapter = new SchoolListAdapter(this, R.layout.home_school_item);
        leftDrawer.setAdapter(mSchoolAdapter);
        mSchoolAdapter.setOnItemClickListener(this);

        // Measures the drawer before layout so its width is known when the first slide events
        // arrive.
        SizeUtils.measureView(leftDrawer);
        mDrawerWidth = leftDrawer.getMeasuredWidth();

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View view, float slideOffset) {
                // slideOffset runs from 0 (closed) to 1 (open); with a 600 px drawer at offset 0.5
                // the content scrolls by -300 and moves 300 px right, following the drawer.
                mScrollWidth = slideOffset * mDrawerWidth;
                contentFrame.setScrollX((int) (mScrollWidth * -1));
            }

            @Override
            public void onDrawerOpened(View view) {
            }

            @Override
            public void onDrawerClosed(View view) {
            }
        });
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            try {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.navigation_home) {
                    viewPager.setCurrentItem(0);
                    return true;
                } else if (itemId == R.id.navigation_setting) {
                    // Returning false keeps the setting item unselected until the school map has
                    // been parsed.
                    if (mSchoolUserMap == null) {
                        return false;
                    }

                    mSchoolId = (String) mSchoolUserMap.get("schoolId");
                    mSchoolName = (String) mSchoolUserMap.get("schoolName");
                    // String.valueOf lets a numeric userId from the JSON pass as a string; the
                    // reply comes to getChangeSchoolDataSuccess.
                    mvpPresenter.changeSchool(mSchoolId, String.valueOf(mSchoolUserMap.get("userId")), true);

                    viewPager.setCurrentItem(1);
                    return true;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    };


    @Override
    public void getDataSuccess(List<SchoolModel> schoolModelList) {
        // Replaces the drawer list in full with the new schools.
        mSchoolAdapter.clear();
        mSchoolAdapter.addAll(schoolModelList);
        mSchoolAdapter.notifyDataSetChanged();

        // 設定學校名稱
        ObjectMapper objectMapper = new ObjectMapper();

        try {
            // Parsed on every list load; if it fails, the map keeps its previous value, which is
            // null the first time.
            mSchoolUserMap = objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(mSchoolUserJson, HashMap.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This handler posts to the thread that called getDataSuccess. After 1500 ms, the school
        // matching the cached schoolId names the home page and is written back into the map.
        // Without a parsed map there is no school to match.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSchoolUserMap == null) {
                    return;
                }
                for (SchoolModel mSchoolModel : schoolModelList) {
                    if (mSchoolModel.getSchoolId().equals(mSchoolUserMap.get("schoolId"))) {
                        mHomeFragment.setSchoolName(mSchoolModel.getSchoolName(), mSchoolModel.getSchoolId());
                        mSchoolUserMap.put("schoolName", mSchoolModel.getSchoolName());
                    }
                }
            }
        }, 1500);
    }

    @Override
    public void getChangeSchoolDataSuccess(String userRoleId, String role, String nickname, String avatar) {
        // Runs only after changeSchool, which is called only with a parsed map, so the map is not
        // null here.
        mSchoolUserMap.put("userRoleId", userRoleId);
        mSchoolUserMap.put("role", role);
        mSchoolUserMap.put("nickName", nickname);
        mSchoolUserMap.put("avatarUrl", avatar);
        // Commits the pending choice saved in mSchoolId and mSchoolName before changeSchool was
        // called.
        mSchoolUserMap.put("schoolId", mSchoolId);
        mSchoolUserMap.put("schoolName", mSchoolName);

        // 將新的學校資料寫入暫存
        ObjectMapper objectMapper = new ObjectMapper();

        try {
            // If writing fails, mSchoolUserJson keeps its old value and the fragments below
            // receive that.
            mSchoolUserJson = objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).writeValueAsString(mSchoolUserMap);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Both fragments get the same updated JSON so they stay in step with the map.
        mHomeFragment.update(mSchoolUserJson);
        mHomeFragment.setSchoolName(mSchoolName, mSchoolId);

        mSettingFragment.update(mSchoolUserJson);
    }

    @Override
    public void getDataFail(String error) {
        // Shows school loading and school change errors at the top of the screen.
        topSnackBar(error);
    }

    @Override
    public String returnToolBarTitle() {
        return null;
    }

    @Override
    public void OnItemClick(int position, String schoolId, String schoolName, String icon) {
        drawerLayout.closeDrawers();
        // Picking the current school only closes the drawer, as does any pick while the map is not
        // parsed. A parsed map must hold schoolId and userId.
        if (mSchoolUserMap != null && !mSchoolUserMap.get("schoolId").equals(schoolId)) {
            // Saved for getChangeSchoolDataSuccess; the false flag here differs from the true
            // passed when the setting tab is opened.
            mSchoolName = schoolName;
            mSchoolId = schoolId;
            mvpPresenter.changeSchool(schoolId, mSchoolUserMap.get("userId").toString(), false);
        }
    }


    /**
     * View callbacks for ClassDataPresender. Only a successful room join, a failure and a top
     * message do anything here; the message shows on the activity. As an ISchoolView it gets the
     * presenter the school-user lookup of a join needs.
     */
    class MvpClassDataPresender implements IClassDataView, ISchoolView {

        @Override
        public void getDataSuccess(List<SchoolModel> schoolModelList) {
        }

        @Override
        public void getChangeSchoolDataSuccess(String userRoleId, String role, String nickname, String avatar) {
        }

        @Override
        public void showLoading() {

        }

        @Override
        public void showLoading(String message) {

        }

        @Override
        public void hideLoading() {

        }

        @Override
        public void getSessionDataSuccess(List<SessionModel> sessionModelList) {

        }

        @Override
        public void getHistoryDataSuccess(List<SessionModel> sessionModelList) {

        }

        /**
         * Packs the room and token data into a bundle for the room screen; beginTime is unboxed by
         * putLong, so it must not be null.
         */
        @Override
        public void getJoinRoomSuccess(int userId, String fullName, String avatarURL, RoomModel roomModel, TokenModel tokenModel, String teacherId, String teacherName, Long beginTime) {
            Bundle mBundle = new Bundle();

            mBundle.putInt("userId", userId);
            mBundle.putString("fullName", fullName);
            mBundle.putString("roomId", roomModel.getData().getRoomId());
            mBundle.putString("role", roomModel.getData().getRoleCode());
            mBundle.putString("avatarURL", avatarURL);
            mBundle.putString("channelKey", tokenModel.getChannelKey());
            mBundle.putString("appId", tokenModel.getAppId());
            mBundle.putString("token", roomModel.getData().getToken());
            mBundle.putString("teacherId", teacherId);
            mBundle.putString("teacherName", teacherName);
            mBundle.putString("roomType", roomModel.getData().getRoomType());
            mBundle.putLong("beginTime", beginTime);

            // MainActivity.this is passed because the inner class is not itself a context.
            Router.create().buildRule(new Rule("room", "room_main")).withExtra(mBundle).navigate(MainActivity.this);
        }

        @Override
        public void getDataFail(String error) {
            // Join failures take the same top snackbar path as topSnackBar.
            topSnackBar(error);
        }

        @Override
        public void topSnackBar(String error) {
            MainActivity.this.topSnackBar(error);
        }

        @Override
        public void bottomSnackBar(String error) {

        }
    }
}
