/*
 * Full-screen overlay whose top and bottom bars slide in together and hide themselves. While the
 * bars are shown, dispatchTouchEvent claims taps after still passing them to its children. The
 * full-screen button goes to the registered UserOnClickListener, and the back button finishes the
 * Activity registered with it, so setUserOnClickListener must run before back is pressed.
 */
package com.ralvario.moduleuser.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralvario.moduleuser.R;

/**
 * Overlay with a top and a bottom bar. Both slide in when created (unless the layout sets
 * user_top_bottom_visible to false) and slide out after DELAY_TIME (5000 ms).
 */
public class UserView extends RelativeLayout implements View.OnClickListener {

    private Context mContext;

    private Activity mActivity;

    /**
     * Set by a MOVE and reset only by a DOWN that arrives while the bars are hidden. It is read on
     * UP to tell a tap from a drag.
     */
    private Boolean mIsDrag = false;
    private RelativeLayout userTopLayout;
    private ConstraintLayout userBottomLayout;
    private ConstraintLayout userConstraintLayout;

    private ImageButton imageBtnFullScreen;

    private ImageButton imageBtnBack;

    private static final int DELAY_TIME = 5000;

    /**
     * 提供事件
     */
    public interface UserOnClickListener {

        /**
         * 全屏事件
         */
        void onFullScreenClick();
    }

    private UserOnClickListener mUserOnClickListener;

    /**
     * Every constructor ends in the four-argument one, which inflates the layout and wires the
     * buttons.
     */
    public UserView(Context context) {
        this(context, null);
    }

    public UserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public UserView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.user_activity_view, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UserView);
        Boolean isVisibnleBottom = typedArray.getBoolean(R.styleable.UserView_user_top_bottom_visible, true);

        userTopLayout = findViewById(R.id.user_top_layout);
        userBottomLayout = findViewById(R.id.user_bottom_layout);
        userConstraintLayout = findViewById(R.id.user_constraint_layout);

        imageBtnFullScreen = findViewById(R.id.image_btn_fullscreen);
        imageBtnBack = findViewById(R.id.image_btn_back);
        imageBtnFullScreen.setOnClickListener(this);
        imageBtnBack.setOnClickListener(this);
        // false in the layout starts with both bars hidden, as after setOutAnim.
        if (isVisibnleBottom) {
            setInAnim();
        } else {
            userTopLayout.setVisibility(View.INVISIBLE);
            userBottomLayout.setVisibility(View.INVISIBLE);
        }

        typedArray.recycle();
    }

    /**
     * 上层操作栏动画
     */
    public void setInAnim() {
        userTopLayout.setVisibility(View.VISIBLE);
        userBottomLayout.setVisibility(View.VISIBLE);
        userTopLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.user_top_in));
        userBottomLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.user_bottom_in));
        // Each call posts its own hide through a fresh Handler and keeps no handle to cancel it.
        // Two calls 1000 ms apart run setOutAnim at 5000 and at 6000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setOutAnim();
            }
        }, DELAY_TIME);
    }

    /**
     * Marks both bars INVISIBLE at once, so getVisibility and dispatchTouchEvent already treat
     * them as hidden while the out-animations play.
     */
    public void setOutAnim() {
        userTopLayout.setVisibility(View.INVISIBLE);
        userBottomLayout.setVisibility(View.INVISIBLE);
        userTopLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.user_top_out));
        userBottomLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.user_bottom_out));
    }

    /**
     * Reports the bottom bar's visibility instead of this view's own, so after setOutAnim callers
     * see INVISIBLE even while the overlay's own visibility is VISIBLE.
     */
    @Override
    public int getVisibility() {
        return userBottomLayout.getVisibility();
    }

    /**
     * super runs first, so children get every event, and the return value only says whether this
     * view keeps the gesture. A DOWN while the top bar is visible returns true. A DOWN while it is
     * hidden resets mIsDrag and returns false, and under Android's dispatch rules the rest of that
     * gesture is then not sent here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (userTopLayout.getVisibility() == View.VISIBLE) {
                return true;
            } else {
                mIsDrag = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            mIsDrag = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // An UP while the bars are visible is claimed only when no MOVE has come since mIsDrag
            // was last cleared.
            if (userTopLayout.getVisibility() == View.VISIBLE) {
                if (!mIsDrag) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.image_btn_fullscreen) {
            if (mUserOnClickListener != null) {
                mUserOnClickListener.onFullScreenClick();
            }
        } else if (view.getId() == R.id.image_btn_back) {
            // mActivity is null until setUserOnClickListener runs.
            mActivity.finish();
        }
    }

    public void setUserOnClickListener(Activity activity, UserOnClickListener userOnClickListener) {
        mUserOnClickListener = userOnClickListener;
        mActivity = activity;
    }
}
