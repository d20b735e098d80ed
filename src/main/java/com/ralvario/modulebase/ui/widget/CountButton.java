/*
 * A button that, once started, disables itself and counts down from TIME_SECEND seconds in its
 * label, then re-enables with the plain retry text. A single runnable on mHandler drives each
 * tick. start runs only when progress == TIME_SECEND, the idle value, so a second start during a
 * countdown is ignored.
 */
package com.ralvario.modulebase.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.allen.library.SuperButton;

/**
 * 倒计时按钮
 */
public class CountButton extends SuperButton{

    private static final int TIME_SECEND = 60;
    private Context mContext;

    public CountButton(Context context) {
        super(context);
        this.mContext = context;
    }

    public CountButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public CountButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    private int progress = TIME_SECEND;

    private Handler mHandler = new Handler();

    /**
     * The first run happens at once: 60 becomes 59 and the label shows "(59s)". Runs repeat each
     * second down to "(0s)". The next run finds 0, drops progress to -1 so the label shows the
     * plain text, and stop resets progress to 60.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progress > 0) {
                //如果进度大于0
                progress--;
                reflashUI(progress);
                //一秒后再次执行
                mHandler.postDelayed(runnable, 1 * 1000);

            } else {
                //否则结束计时并重置进度
                progress--;
                reflashUI(progress);
                stop();
            }
        }
    };

    private void reflashUI(final int progress) {
        //在主线程的mHandler上刷ui，context可能只是包装了Activity
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progress > -1) {
                    setText("重新获取 (" + progress + "s)");
                } else {
                    setText("重新获取");
                }
            }
        });
    }

    /**
     * 停止倒计时
     */
    public void stop() {
        if (mHandler != null && runnable != null) {
            setEnabled(true);
            mHandler.removeCallbacks(runnable);
            progress = TIME_SECEND;
        }
    }

    /**
     * Leaving the screen ends a running countdown, so no pending tick keeps the view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    /**
     * 开始倒计时
     */
    public void start() {
        /*
         * 如果mHandler 和 runnable 对象不为空话
         * 并且计时器时间为 默认时间，才可以重新执行
         */
        if (mHandler != null && runnable != null&&progress==TIME_SECEND) {
            mHandler.removeCallbacks(runnable);
            setEnabled(false);
            //执行计时器
            mHandler.post(runnable);
        }
    }

}
