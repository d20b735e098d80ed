package com.ralvario.moduleuser.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralvario.modulebase.ui.widget.ServiceDialog;
import com.ralvario.modulebase.utils.Util;
import com.ralvario.moduleuser.R;

/**
 * Bottom control bar with fullscreen, video, help and tools buttons. It slides in when built from
 * XML and hides itself DELAY_TIME ms after the slide-in ends. Only the two-argument constructor
 * inflates the layout and finds the buttons.
 */
public class UserBottomView extends RelativeLayout implements View.OnClickListener {

    private ConstraintLayout userConstraintLayout;
    private ConstraintLayout userBottomLayout;
    private ImageButton imageBtnFullScreen;
    private ImageButton imageBtnVideo;
    private ImageButton imageBtnHelp;
    private ImageButton imageBtnTools;

    private Activity mActivity;
    private Context mContext;

    private UserBottomOnClickListener mUserBottomOnClickListener;

    /**
     * Bound to the looper of the thread that creates the view. It runs the auto-hide.
     */
    private Handler mHandler = new Handler();

    // 隐藏布局的时间
    private static final int DELAY_TIME = 5000;

    // 隐藏布局
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // A hide that fires after the bar is already hidden does not replay the out animation.
            if (userBottomLayout.getVisibility()==View.VISIBLE){
                setOutAnim();
            }
        }
    };

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public UserBottomView(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Class constructor when inflating via XML. This is called when a view is
     * created from an XML interface file.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public UserBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;

        LayoutInflater.from(mContext).inflate(R.layout.user_activity_bottom_view, this);

        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.UserView);

        typedArray.getBoolean(R.styleable.UserView_user_top_bottom_visible, true);

        userBottomLayout = findViewById(R.id.user_bottom_layout);
        imageBtnFullScreen = findViewById(R.id.image_btn_fullscreen);
        imageBtnVideo = findViewById(R.id.image_btn_video);
        imageBtnTools = findViewById(R.id.image_btn_tools);
        // This must follow the lookup of imageBtnVideo, which it uses. Passing true starts the
        // video button disabled, with the disabled icon.
        setEnableCamera(true);
        imageBtnHelp = findViewById(R.id.image_btn_help);
        imageBtnVideo.setSelected(false);

        imageBtnFullScreen.setOnClickListener(this);
        imageBtnVideo.setOnClickListener(this);
        imageBtnHelp.setOnClickListener(this);
        imageBtnTools.setOnClickListener(this);

        // The slide-in starts at once. When it ends, the auto-hide is scheduled.
        setInAnim();

        // Recycled only after all attribute reads are done.
        typedArray.recycle();
    }

    public View getVideoView() {
        return imageBtnVideo;
    }

    public View getHelpView() {
        return imageBtnHelp;
    }

    public View getFullBtnView() {
        return imageBtnFullScreen;
    }

    public View getBtnTools(){return imageBtnTools;}

    /**
     * Perform inflation from XML and apply a class-specific base style from a
     * theme attribute. This constructor of View allows subclasses to use their
     * own base style when they are inflating. For example, a Button class's
     * constructor would call this version of the super class constructor and
     * supply <code>R.attr.buttonStyle</code> for <var>defStyleAttr</var>; this
     * allows the theme's button style to modify all of the base view attributes
     * (in particular its background) as well as the Button class's attributes.
     *
     * @param context      The Context the view is running in, through which it can
     *                     access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     */
    public UserBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }


    /**
     * Perform inflation from XML and apply a class-specific base style from a
     * theme attribute. This constructor of View allows subclasses to use their
     * own base style when they are inflating. For example, a Button class's
     * constructor would call this version of the super class constructor and
     * supply <code>R.attr.buttonStyle</code> for <var>defStyleAttr</var>; this
     * allows the theme's button style to modify all of the base view attributes
     * (in particular its background) as well as the Button class's attributes.
     *
     * @param context      The Context the view is running in, through which it can
     *                     access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     * @param defStyleRes  A resource identifier of a style resource that
     *                     supplies default values for the view, used only if
     *                     defStyleAttr is 0 or can not be found in the theme. Can be 0
     *                     to not look for defaults.
     */
    public UserBottomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
    }

    /**
     * The pending auto-hide is cancelled 2500 ms from now, not at once. A hide due within that
     * window still runs. This does not make the bar visible.
     */
    public void showBottom(){
        // 延迟后取消自动隐藏
        new Handler().postDelayed(() -> {
            if (mHandler != null) {
                mHandler.removeCallbacks(mRunnable);
            }
        },2500);
    }

    /**
     * Makes the bar visible and plays the slide-in. When it ends, the auto-hide is set DELAY_TIME
     * (5000 ms) later.
     */
    public void setInAnim(){

        userBottomLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.user_bottom_in);
        userBottomLayout.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animationBottom) {

            }

            @Override
            public void onAnimationEnd(Animation animationBottom) {

                // Clearing first keeps at most one hide pending, even when slide-ins repeat.
                mHandler.removeCallbacks(mRunnable);

                mHandler.postDelayed(mRunnable, DELAY_TIME);
            }

            @Override
            public void onAnimationRepeat(Animation animationBottom) {

            }
        });
    }

    public void setOutAnim(){

        // INVISIBLE keeps the bar's layout space. The visibility switches before the out animation
        // plays.
        userBottomLayout.setVisibility(View.INVISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.user_bottom_out);
        userBottomLayout.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animationBottom) {

            }

            @Override
            public void onAnimationEnd(Animation animationBottom) {


            }

            @Override
            public void onAnimationRepeat(Animation animationBottom) {

            }
        });
    }

    /**
     * Reports the visibility set at the start of the last in or out animation, not at its end.
     */
    public int getBottomVisibility(){
        return userBottomLayout.getVisibility();
    }

    /**
     * true means disabled: disabled icon and no clicks. false restores the normal icon and clicks.
     * The selected state is left as it is.
     */
    public void setEnableCamera(Boolean disabled) {
        if (disabled) {
            imageBtnVideo.setImageResource(R.mipmap.ic_classroom_viedio_disable);
            imageBtnVideo.setEnabled(false);
        } else {
            imageBtnVideo.setImageResource(R.mipmap.ic_classroom_video);
            imageBtnVideo.setEnabled(true);
        }
    }

    public void initImageBtnVideo(){
        imageBtnVideo.setSelected(false);
    }

    /**
     * true hides and disables the tools button. false shows and enables it.
     */
    public void setEnableDrawTools(Boolean disabled) {
        if (disabled){
            imageBtnTools.setEnabled(false);
            imageBtnTools.setVisibility(View.GONE);
        } else {
            imageBtnTools.setEnabled(true);
            imageBtnTools.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {

        // Rapid repeat clicks are dropped before any button is handled.
        if (Util.isFastDoubleClick()) {
            return;
        }

        if (view.getId() == R.id.image_btn_fullscreen) {
            // Toggled before the listener runs, so the listener sees the new state.
            if (!imageBtnFullScreen.isSelected()) {
                imageBtnFullScreen.setSelected(true);
            } else {
                imageBtnFullScreen.setSelected(false);
            }
            if (mUserBottomOnClickListener != null)
                mUserBottomOnClickListener.onFullScreenClick();
        } else if (view.getId() == R.id.image_btn_back) {
            //返回上一菜单
            mActivity.finish();
        } else if (view.getId() == R.id.image_btn_video) {
            // Selected means video is on: the in-use icon shows while selected.
            if (imageBtnVideo.isSelected()) {
                // Any color filter is cleared before the normal icon is restored.
                imageBtnVideo.clearColorFilter();
                imageBtnVideo.setImageResource(R.mipmap.ic_classroom_video);
                imageBtnVideo.setSelected(false);
            } else {
                imageBtnVideo.setSelected(true);
                imageBtnVideo.setImageResource(R.mipmap.ic_classroom_viedio_using);
            }
            // The listener gets the state after the toggle: true when video was just turned on.
            mUserBottomOnClickListener.onControlVideo(imageBtnVideo.isSelected());
        } else if (view.getId() == R.id.image_btn_help) {
            ServiceDialog.getInstance().dialog(mContext);
        } else if (view.getId() == R.id.image_btn_tools){
            if (mUserBottomOnClickListener != null) {
                mUserBottomOnClickListener.onBtnToolsClick();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // The child result is ignored. Returning true claims every touch sequence for this view,
        // so touches in its bounds never reach views below it.
        super.dispatchTouchEvent(event);

        return true;
    }

    public interface UserBottomOnClickListener {

        void onFullScreenClick();

        void onControlVideo(Boolean isVideo);

        void onBtnToolsClick();
    }

    /**
     * The activity is kept so the back button can finish it.
     */
    public void setUserBottomOnClickListener(Activity activity, UserBottomOnClickListener userBottomOnClickListener) {
        this.mUserBottomOnClickListener = userBottomOnClickListener;
        this.mActivity = activity;
    }

}
