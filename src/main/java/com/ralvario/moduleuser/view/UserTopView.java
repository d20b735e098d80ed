/*
 * Keeps a top toolbar and the roster of users behind its user button. setUserList parses a JSON
 * array into per-role lists, labels the first entry of each role group, joins the groups in a
 * fixed order into mUserListMap and shows the count. addUserList and updateUserList then add,
 * remove or flag single users, rebuild or trim that same combined list, and notify the
 * UserListDialog singleton each time. The toolbar slides in when inflated and, through mHandler
 * and mRunnable, slides out 5000 ms after the in-animation ends. Button clicks go to a
 * UserTopOnClickListener registered together with the host Activity.
 */
package com.ralvario.moduleuser.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.ui.base.BaseActivity;
import com.ralvario.moduleuser.R;
import com.ralvario.moduleuser.widgets.UserListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserTopView extends RelativeLayout implements View.OnClickListener {

    private Context mContext;

    private Activity mActivity;
    private RelativeLayout userTopLayout;
    private ConstraintLayout userConstraintLayout;

    private ImageButton imageBtnBack, imageBtnRefresh, imageBtnUser, imageBtnMark;

    private TextView txtUserCount;

    /**
     * Combined roster in the fixed role order, rebuilt from the role lists below. It holds the
     * same HashMap objects as those lists, so a flag set through one is seen through the other.
     */
    private List<HashMap> mUserListMap;
    /**
     * These role lists stay null until setUserList runs, except mOpenListenerMap, which starts
     * empty. addUserList needs them non-null.
     */
    private List<HashMap> mTeacherMap;
    private List<HashMap> mTutorMap;
    private List<HashMap> mSupervisorMap;
    private List<HashMap> mSupporterMap;
    private List<HashMap> mStudentMap;
    private List<HashMap> mAuditorMap;
    private List<HashMap> mListenerMap;
    private List<HashMap> mOpenStudentMap;
    private List<HashMap> mOpenListenerMap = new ArrayList<>();

    /**
     * Milliseconds the toolbar stays shown after its in-animation ends; showTop waits half of it,
     * 2500 ms.
     */
    private static final int DELAY_TIME = 5000;

    /**
     * Bound to the Looper of the thread that builds the view, so mRunnable runs on that thread.
     * setInAnim removes before posting, so this handler holds at most one pending mRunnable.
     */
    private Handler mHandler = new Handler();

    /**
     * Auto-hide task: it slides the toolbar out only if it is still visible, so a toolbar that is
     * already hidden does not replay the out-animation.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (userTopLayout.getVisibility() == View.VISIBLE) {
                setOutAnim();
            }
        }
    };

    /**
     * 提供返回、刷新、标注等事件
     */
    public interface UserTopOnClickListener {

        /**
         * 返回事件
         */
        void onBackClick();

        /**
         * 刷新事件
         */
        void onRefreshClick();

        /**
         * 标注事件
         */
        void onMarkClick();
    }

    /**
     * Null until setUserTopOnClickListener runs; until then back, refresh and mark clicks do
     * nothing.
     */
    private UserTopOnClickListener mUserTopOnClickListener;

    /**
     * Only the two-argument constructor inflates the layout, finds the views and starts the
     * in-animation. This constructor and the three- and four-argument ones only keep the context
     * and leave every view field null.
     */
    public UserTopView(Context context) {
        super(context);
        mContext = context;
    }

    public UserTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.user_activity_top_view, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UserView);
        Boolean isVisibnleBottom = typedArray.getBoolean(R.styleable.UserView_user_top_bottom_visible, true);

        userTopLayout = findViewById(R.id.user_top_layout);
        userConstraintLayout = findViewById(R.id.user_constraint_layout);

        imageBtnBack = findViewById(R.id.image_btn_back);
        imageBtnRefresh = findViewById(R.id.image_btn_refresh);
        imageBtnUser = findViewById(R.id.image_btn_user);
        imageBtnMark = findViewById(R.id.image_btn_mark);

        txtUserCount = findViewById(R.id.txt_user_count);

        // All four buttons route to onClick, which tells them apart by view id.
        imageBtnBack.setOnClickListener(this);
        imageBtnRefresh.setOnClickListener(this);
        imageBtnUser.setOnClickListener(this);
        imageBtnMark.setOnClickListener(this);
        // Slides the toolbar in at once; the end of that animation schedules the first auto-hide.
        setInAnim();

        typedArray.recycle();
    }

    public UserTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public UserTopView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    public View getUserCountView() {
        return imageBtnUser;
    }

    public View getRefreshView() {
        return imageBtnRefresh;
    }

    /**
     * Cancels the pending auto-hide, but only 2500 ms (DELAY_TIME / 2) after the call, so an
     * auto-hide due before then still runs. It never changes visibility itself.
     */
    public void showTop() {
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (mHandler != null) {
                mHandler.removeCallbacks(mRunnable);
            }
        }, DELAY_TIME / 2);
    }

    /**
     * 上层操作栏动画
     */
    public void setInAnim() {
        userTopLayout.setVisibility(View.VISIBLE);
        Animation topAnimation = AnimationUtils.loadAnimation(mContext, R.anim.user_top_in);
        userTopLayout.setAnimation(topAnimation);
        topAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing first keeps one pending hide. Calling setInAnim again restarts the 5000
                // ms countdown from this animation's end instead of queuing a second hide.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, DELAY_TIME);
            }

        });
    }

    public void setOutAnim() {
        // The layout is marked INVISIBLE at once, so visibility checks such as mRunnable's already
        // see it hidden while the out-animation plays. INVISIBLE keeps its space in the layout,
        // unlike GONE.
        userTopLayout.setVisibility(View.INVISIBLE);
        Animation topAnimation = AnimationUtils.loadAnimation(mContext, R.anim.user_top_out);
        userTopLayout.setAnimation(topAnimation);
        topAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

        });
    }

    @Override
    public void onClick(View view) {
        // Back asks for confirmation only when a listener is set. The confirm action finishes
        // mActivity and then calls onBackClick, so mActivity must be a BaseActivity passed in
        // through setUserTopOnClickListener.
        if (view.getId() == R.id.image_btn_back) {
            if (mUserTopOnClickListener != null) {
                ((BaseActivity) mActivity).getMaterialDialog("", "确定要退出课堂？", "", "是的，确定退出", (dialog, which) -> {
                    mActivity.finish();
                    mUserTopOnClickListener.onBackClick();
                }, null);
            }
        } else if (view.getId() == R.id.image_btn_refresh) {
            if (mUserTopOnClickListener != null) {
                mUserTopOnClickListener.onRefreshClick();
            }
        } else if (view.getId() == R.id.image_btn_user) {
            // Removes repeated userIds, keeping the first entry of each, before the list goes to
            // the dialog; for example userIds a, b, a become a, b. Each kept entry needs a
            // non-null userId, because its value is the receiver of equals. The trimmed list
            // replaces mUserListMap.
            if (mUserListMap != null && mUserListMap.size() > 0) {
                List<HashMap> newUserList = new ArrayList<>();
                for (HashMap newListHashMap : mUserListMap) {
                    boolean isDuplicate = false;
                    for (HashMap newhashMap : newUserList) {
                        if (newhashMap.get("userId").equals(newListHashMap.get("userId"))) {
                            isDuplicate = true;
                            break;
                        }
                    }
                    if (!isDuplicate) {
                        newUserList.add(newListHashMap);
                    }
                }
                mUserListMap = newUserList;
                UserListDialog.getInstance().dialog(mContext, mUserListMap);
            }
        } else if (view.getId() == R.id.image_btn_mark) {
            if (mUserTopOnClickListener != null) {
                mUserTopOnClickListener.onMarkClick();
            }
        }
    }

    /**
     * Replaces the whole roster from a JSON array of objects, reading each object into a HashMap.
     * All nine role lists are recreated first, so nothing from earlier calls survives. Any
     * failure, such as malformed JSON or an entry with no role, is caught and logged, and the
     * count text then stays as it was.
     */
    public void setUserList(String userList) {
        try {
            List<HashMap> list = new ObjectMapper().readValue(userList, new TypeReference<List<HashMap>>() {
            });
            mTeacherMap = new ArrayList<>();
            mTutorMap = new ArrayList<>();
            mSupervisorMap = new ArrayList<>();
            mSupporterMap = new ArrayList<>();
            mStudentMap = new ArrayList<>();
            mAuditorMap = new ArrayList<>();
            mListenerMap = new ArrayList<>();
            mOpenStudentMap = new ArrayList<>();
            mOpenListenerMap = new ArrayList<>();
            // Each entry's role code is overwritten in place: the first entry of its group gets
            // the display label and later ones get an empty string. For example TEACHER, STUDENT,
            // STUDENT become 教师, 学生 and an empty string. STUDENT and PUB_STUDENT share one group,
            // and so do LISTENER and PUB_GHOST. An entry with any other role goes into no list and
            // is dropped.
            for (HashMap userListMap : list) {
                if (userListMap.get("role").toString().equals("TEACHER")) {
                    if (mTeacherMap.size() > 0) {
                        userListMap.put("role", "");
                    } else {
                        userListMap.put("role", "教师");
                    }
                    mTeacherMap.add(userListMap);
                } else if (userListMap.get("role").toString().equals("TUTOR")) {
                    if (mTutorMap.size() > 0) {
                        userListMap.put("role", "");
                    } else {
                        userListMap.put("role", "助教");
                    }
                    mTutorMap.add(userListMap);
                } else if (userListMap.get("role").toString().equals("SUPERVISOR")) {
                    if (mSupervisorMap.size() > 0) {
                        userListMap.put("role", "");
                    } else {
                        userListMap.put("role", "教学管理");
                    }
                    mSupervisorMap.add(userListMap);
                } else if (userListMap.get("role").toString().equals("SUPPORTER")) {
                    if (mSupporterMap.size() > 0) {
                        userListMap.put("role", "");
                    } else {
                        userListMap.put("role", "技术支持");
                    }
                    mSupporterMap.add(userListMap);
                } else if (userListMap.get("role").toString().equals("STUDENT") || userListMap.get("role").toString().equals("PUB_STUDENT")) {
                    if (mStudentMap.size() > 0) {
                        userListMap.put("role", "");
                    } else {
                        userListMap.put("role", "学生");
                    }
                    mStudentMap.add(userListMap);
                } else if (userListMap.get("role").toString().equals("AUDITOR")) {
                    if (mAuditorMap.size() > 0) {
                        userListMap.put("role", "");
                    } else {
                        userListMap.put("role", "旁听");
                    }
                    mAuditorMap.add(userListMap);
                } else if (userListMap.get("role").toString().equals("LISTENER") || userListMap.get("role").toString().equals("PUB_GHOST")) {
                    if (mListenerMap.size() > 0) {
                        userListMap.put("role", "");
                    } else {
                        userListMap.put("role", "试听");
                    }
                    mListenerMap.add(userListMap);
                } else if (userListMap.get("role").toString().equals("OPEN_STUDENT")) {
                    if (mOpenStudentMap.size() > 0) {
                        userListMap.put("role", "");
                    } else {
                        userListMap.put("role", "公开课正式用户");
                    }
                    mOpenStudentMap.add(userListMap);
                } else if (userListMap.get("role").toString().equals("OPEN_LISTENER")) {
                    if (mOpenListenerMap.size() > 0) {
                        userListMap.put("role", "");
                    } else {
                        userListMap.put("role", "公开课非正式用户");
                    }
                    mOpenListenerMap.add(userListMap);
                }
            }
            // Groups are joined in this fixed order, so each group's labelled first entry starts
            // that group's run in the combined list.
            mUserListMap = new ArrayList<>();
            mUserListMap.addAll(mTeacherMap);
            mUserListMap.addAll(mTutorMap);
            mUserListMap.addAll(mSupervisorMap);
            mUserListMap.addAll(mSupporterMap);
            mUserListMap.addAll(mStudentMap);
            mUserListMap.addAll(mAuditorMap);
            mUserListMap.addAll(mListenerMap);
            mUserListMap.addAll(mOpenStudentMap);
            mUserListMap.addAll(mOpenListenerMap);

            // No dedup runs on this path, so the count here includes repeated userIds.
            // mUserListMap was just created, so only its size decides the branch.
            if (mUserListMap != null && mUserListMap.size() > 0) {
                txtUserCount.setVisibility(View.VISIBLE);
                txtUserCount.setText(mUserListMap.size() + "");
            } else {
                txtUserCount.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.e("setUserList:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Works in three modes. With only userId set, every entry with that userId is removed from
     * every role list and from mUserListMap. With name "camera" or "microphone", that flag on the
     * matching entry becomes true unless value is "close", and value must be non-null in that
     * case. Other combinations change nothing but still rerun the dedup and the count.
     */
    public void updateUserList(String userId, String name, String value) {
        // Removal mode. mTeacherMap stands in for all role lists because setUserList creates them
        // together, so nothing is removed here before setUserList has run. Removing from the role
        // lists as well keeps addUserList, which rebuilds mUserListMap from them, from bringing
        // the user back.
        if (name == null && value == null && userId != null) {
            if (mTeacherMap != null) {
                for (HashMap listHashMap : new ArrayList<>(mTeacherMap)) {
                    if (listHashMap.get("userId").equals(userId)) {
                        // The loop runs over a copy, so every entry with this userId is removed
                        // without a ConcurrentModificationException.
                        mTeacherMap.remove(listHashMap);
                    }
                }
                for (HashMap listHashMap : new ArrayList<>(mTutorMap)) {
                    if (listHashMap.get("userId").equals(userId)) {
                        mTutorMap.remove(listHashMap);
                    }
                }
                for (HashMap listHashMap : new ArrayList<>(mSupervisorMap)) {
                    if (listHashMap.get("userId").equals(userId)) {
                        mSupervisorMap.remove(listHashMap);
                    }
                }
                for (HashMap listHashMap : new ArrayList<>(mSupporterMap)) {
                    if (listHashMap.get("userId").equals(userId)) {
                        mSupporterMap.remove(listHashMap);
                    }
                }
                for (HashMap listHashMap : new ArrayList<>(mStudentMap)) {
                    if (listHashMap.get("userId").equals(userId)) {
                        mStudentMap.remove(listHashMap);
                    }
                }
                for (HashMap listHashMap : new ArrayList<>(mAuditorMap)) {
                    if (listHashMap.get("userId").equals(userId)) {
                        mAuditorMap.remove(listHashMap);
                    }
                }
                for (HashMap listHashMap : new ArrayList<>(mListenerMap)) {
                    if (listHashMap.get("userId").equals(userId)) {
                        mListenerMap.remove(listHashMap);
                    }
                }
                for (HashMap listHashMap : new ArrayList<>(mOpenStudentMap)) {
                    if (listHashMap.get("userId").equals(userId)) {
                        mOpenStudentMap.remove(listHashMap);
                    }
                }
                for (HashMap listHashMap : new ArrayList<>(mOpenListenerMap)) {
                    if (listHashMap.get("userId").equals(userId)) {
                        mOpenListenerMap.remove(listHashMap);
                    }
                }
            }
        }
        // Runs in every mode over a copy. Removal drops every match, while a camera or microphone
        // update sets the flag on the first match only and stops. The flag goes on the same
        // HashMap the role list holds, so a later addUserList rebuild keeps it.
        if (mUserListMap != null) {
            for (HashMap listHashMap : new ArrayList<>(mUserListMap)) {
                if (name == null && value == null && userId != null && listHashMap.get("userId") != null) {
                    if (listHashMap.get("userId").equals(userId)) {
                        mUserListMap.remove(listHashMap);
                    }
                } else {
                    if (userId != null && listHashMap.get("userId") != null && listHashMap.get("userId").equals(userId) && name != null && name.equals("camera")) {
                        listHashMap.put("camera", !value.equals("close"));
                        break;
                    } else if (userId != null && listHashMap.get("userId") != null && listHashMap.get("userId").equals(userId) && name != null && name.equals("microphone")) {
                        listHashMap.put("microphone", !value.equals("close"));
                        break;
                    }
                }
            }
        }
        // The dialog is notified with the list as it stands here, before the dedup below replaces
        // mUserListMap.
        UserListDialog.getInstance().notifyUserList(mUserListMap);

        // Same first-wins dedup by userId as in onClick, and each kept entry needs a non-null
        // userId. The count then shows the number of distinct userIds.
        if (mUserListMap != null && mUserListMap.size() > 0) {
            List<HashMap> newUserList = new ArrayList<>();
            for (HashMap newListHashMap : mUserListMap) {
                boolean isDuplicate = false;
                for (HashMap newhashMap : newUserList) {
                    if (newhashMap.get("userId").equals(newListHashMap.get("userId"))) {
                        isDuplicate = true;
                        break;
                    }
                }
                if (!isDuplicate) {
                    newUserList.add(newListHashMap);
                }
            }
            mUserListMap = newUserList;
            txtUserCount.setVisibility(View.VISIBLE);
            txtUserCount.setText(mUserListMap.size() + "");
        } else {
            txtUserCount.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one user given as a map with a role code, and needs setUserList to have run first. The
     * map itself is changed: its role becomes the group's label, or an empty string if the group
     * already has entries. contains then compares map contents after that overwrite. An unknown
     * role changes no list, but the combined list is still rebuilt and recounted.
     */
    public void addUserList(HashMap userListMap) {
        if (userListMap.get("role").toString().equals("TEACHER")) {
            if (mTeacherMap.size() > 0) {
                userListMap.put("role", "");
            } else {
                userListMap.put("role", "教师");
            }
            if (!mTeacherMap.contains(userListMap)) {
                mTeacherMap.add(userListMap);
            }
        } else if (userListMap.get("role").toString().equals("TUTOR")) {
            if (mTutorMap.size() > 0) {
                userListMap.put("role", "");
            } else {
                userListMap.put("role", "助教");
            }
            if (!mTutorMap.contains(userListMap)) {
                mTutorMap.add(userListMap);
            }
        } else if (userListMap.get("role").toString().equals("SUPERVISOR")) {
            if (mSupervisorMap.size() > 0) {
                userListMap.put("role", "");
            } else {
                userListMap.put("role", "教学管理");
            }
            if (!mSupervisorMap.contains(userListMap)) {
                mSupervisorMap.add(userListMap);
            }
        } else if (userListMap.get("role").toString().equals("SUPPORTER")) {
            if (mSupporterMap.size() > 0) {
                userListMap.put("role", "");
            } else {
                userListMap.put("role", "技术支持");
            }
            if (!mSupporterMap.contains(userListMap)) {
                mSupporterMap.add(userListMap);
            }
        } else if (userListMap.get("role").toString().equals("STUDENT") || userListMap.get("role").toString().equals("PUB_STUDENT")) {
            if (mStudentMap.size() > 0) {
                userListMap.put("role", "");
            } else {
                userListMap.put("role", "学生");
            }
            if (!mStudentMap.contains(userListMap)) {
                mStudentMap.add(userListMap);
            }
        } else if (userListMap.get("role").toString().equals("AUDITOR")) {
            if (mAuditorMap.size() > 0) {
                userListMap.put("role", "");
            } else {
                userListMap.put("role", "旁听");
            }
            if (!mAuditorMap.contains(userListMap)) {
                mAuditorMap.add(userListMap);
            }
        } else if (userListMap.get("role").toString().equals("LISTENER") || userListMap.get("role").toString().equals("PUB_GHOST")) {
            if (mListenerMap.size() > 0) {
                userListMap.put("role", "");
            } else {
                userListMap.put("role", "试听");
            }
            if (!mListenerMap.contains(userListMap)) {
                mListenerMap.add(userListMap);
            }
        } else if (userListMap.get("role").toString().equals("OPEN_STUDENT")) {
            if (mOpenStudentMap.size() > 0) {
                userListMap.put("role", "");
            } else {
                userListMap.put("role", "公开课正式用户");
            }
            if (!mOpenStudentMap.contains(userListMap)) {
                mOpenStudentMap.add(userListMap);
            }
        } else if (userListMap.get("role").toString().equals("OPEN_LISTENER")) {
            if (mOpenListenerMap.size() > 0) {
                userListMap.put("role", "");
            } else {
                userListMap.put("role", "公开课非正式用户");
            }
            if (!mOpenListenerMap.contains(userListMap)) {
                mOpenListenerMap.add(userListMap);
            }
        }

        // Rebuilt from scratch in the same role order as setUserList. This drops any earlier
        // trimming of mUserListMap until the dedup below applies it again.
        mUserListMap = new ArrayList<>();
        mUserListMap.addAll(mTeacherMap);
        mUserListMap.addAll(mTutorMap);
        mUserListMap.addAll(mSupervisorMap);
        mUserListMap.addAll(mSupporterMap);
        mUserListMap.addAll(mStudentMap);
        mUserListMap.addAll(mAuditorMap);
        mUserListMap.addAll(mListenerMap);
        mUserListMap.addAll(mOpenStudentMap);
        mUserListMap.addAll(mOpenListenerMap);
        // As in updateUserList, the dialog gets the list before the dedup below.
        UserListDialog.getInstance().notifyUserList(mUserListMap);

        if (mUserListMap != null && mUserListMap.size() > 0) {
            List<HashMap> newUserList = new ArrayList<>();
            for (HashMap newListHashMap : mUserListMap) {
                boolean isDuplicate = false;
                for (HashMap newhashMap : newUserList) {
                    if (newhashMap.get("userId").equals(newListHashMap.get("userId"))) {
                        isDuplicate = true;
                        break;
                    }
                }
                if (!isDuplicate) {
                    newUserList.add(newListHashMap);
                }
            }
            mUserListMap = newUserList;
            txtUserCount.setVisibility(View.VISIBLE);
            txtUserCount.setText(mUserListMap.size() + "");
        } else {
            txtUserCount.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before the back button works: onClick casts this activity to BaseActivity for the
     * confirm dialog and finishes it once the user confirms.
     */
    public void setUserTopOnClickListener(Activity activity, UserTopOnClickListener userTopOnClickListener) {
        mUserTopOnClickListener = userTopOnClickListener;
        mActivity = activity;
    }
}
