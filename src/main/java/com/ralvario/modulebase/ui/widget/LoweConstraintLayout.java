/*
 * A ConstraintLayout that clips its children to a rounded rectangle and can derive its height from
 * its width by a fixed ratio. The ratio and corner radius come from the base_lowe_image_view
 * styleable. The outline provider reads mCornerRadius each time the outline is rebuilt, and
 * onMeasure rewrites the measure specs before passing them to ConstraintLayout.
 */
package com.ralvario.modulebase.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.ralvario.modulebase.R;

/**
 * 可圆角，可按比例拉伸
 */

public class LoweConstraintLayout extends ConstraintLayout {

    private Context mContext;

    /**
     * 宽，高比例
     */
    private float mRatio = 0;
    /**
     * 圆角大小
     */
    private float mCornerRadius = 0f;

    public LoweConstraintLayout(Context context) {
        this(context,null);
    }

    public LoweConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoweConstraintLayout(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init(context,attrs);
    }


    /**
     * Both attributes default to 0, which means no rounding and no ratio sizing. The outline
     * provider rereads mCornerRadius and the current size, so setCornerRadius only has to
     * invalidate the outline.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.base_lowe_image_view);
        mRatio = ta.getFloat(R.styleable.base_lowe_image_view_base_ratio, 0f);
        mCornerRadius = ta.getDimension(R.styleable.base_lowe_image_view_cornerRadius, 0f);
        ta.recycle();


        setClipToOutline(true);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mCornerRadius);
            }
        });

    }


    public void setCornerRadius(float cornerRadius) {
        this.mCornerRadius = cornerRadius;
        invalidateOutline();
    }


    /**
     * Ratio sizing applies only when the width spec is AT_MOST: a width of 1080 with ratio 1.5
     * gives an exact height of 720. Only then can measuredHeight exceed the screen. With width
     * 1080, ratio 0.5 and a 1920-pixel screen, a height of 2160 is capped to 1920 and the width
     * becomes 960, keeping the ratio. Other width modes pass the specs through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredHeight = 0;
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // 宽度为AT_MOST时，按比例计算生成精确的高度大小
        if (modeWidth == MeasureSpec.AT_MOST && mRatio > 0) {
            measuredHeight = (int) (widthSize / mRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight,
                    MeasureSpec.EXACTLY);
        }

        if (measuredHeight > ScreenUtils.getScreenHeight()) {
            int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = ScreenUtils.getScreenHeight();
            // 高度超出屏幕时，以屏幕高度为准，按比例计算生成精确的宽度大小
            if (modeHeight == MeasureSpec.EXACTLY && mRatio > 0) {

                widthSize = (int) (heightSize * mRatio);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Values of 0 or below are ignored. No new layout is requested, so the ratio takes effect at
     * the next measure pass.
     */
    public void setRatio(float ratio) {
        if (ratio > 0) {
            this.mRatio = ratio;
        }
    }

}
