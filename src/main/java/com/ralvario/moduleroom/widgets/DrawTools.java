/*
 * A drawing toolbar that inflates its buttons from a layout and turns each click into one callback
 * carrying a TOOL_ tag, a color and a selected flag. Wand, pen, text, line and rectangle act as
 * mutually exclusive toggles: onSelectTools highlights the one just turned on and clears the rest,
 * and the callback reports whether it ended up selected. Eraser, undo, redo, zoom and trash clear
 * every toggle and report false. Close reports without touching the selection, and the color
 * button opens a swatch popup that reports the picked color. setVisibleTools and closeTools show
 * or hide the inner tool layout and clear the selection.
 */
package com.ralvario.moduleroom.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralvario.moduleroom.R;

public class DrawTools extends LinearLayout implements View.OnClickListener {
    /**
     * Tags sent as the first argument of toolOnClick; listeners compare against these values.
     */
    public static final String TOOL_CLOSE = "close";
    public static final String TOOL_WAND = "wand";
    public static final String TOOL_PEN = "pen";
    public static final String TOOL_TEXT = "text";
    public static final String TOOL_LINE = "line";
    public static final String TOOL_RECT = "rect";
    public static final String TOOL_ERASER = "eraser";
    public static final String TOOL_PRO = "pro";// 撤销一笔
    public static final String TOOL_NEXT = "next";// 取消撤销
    public static final String TOOL_COLOR = "color";
    public static final String TOOL_ZOOM_BIG = "zoom_big";
    public static final String TOOL_ZOOM_SMALL = "zoom_small";
    public static final String TOOL_TRASH = "trash";
    private ToolOnClickListener mToolOnclick;
    /**
     * Inner container whose visibility setVisibleTools and closeTools change; neither changes the
     * visibility of DrawTools itself.
     */
    public ConstraintLayout mDrawToolsLayout;
    private ImageView mCloseBtn;
    private ImageView mImgWand;// 魔棒
    private ImageView mImgPen;// 画笔
    private ImageView mImgText;// 文本
    private ImageView mImgLine;// 直线
    private ImageView mImgRectangle;// 矩形
    private ImageView mImgEraser;// 橡皮擦
    private ImageView mImgTrash;// 清空白板
    private ImageView mImgPro;// 撤销一笔
    private ImageView mImgNext;// 取消撤销
    private ImageView mImgColor;// 选择颜色
    private ImageView mImgZoomBig;// 放大
    private ImageView mImgZoomSmall;// 缩小
    private Context mContext;
    /**
     * Replaced by a fresh popup on each click of the color button; the swatch listeners dismiss
     * whichever one is current.
     */
    private PopupWindow mPopWindow;

    /**
     * This constructor does not inflate the layout, so the button fields stay null and the toolbar
     * methods need an instance built through the two-argument constructor.
     */
    public DrawTools(Context context) {
        super(context);
        mContext = context;
    }

    public DrawTools(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Only this constructor inflates the menu layout and binds the buttons; Android calls it
        // when the view is declared in XML.
        LayoutInflater.from(context).inflate(R.layout.room_draw_menus, this);
        mDrawToolsLayout = findViewById(R.id.draw_tools);
        mCloseBtn = findViewById(R.id.btn_close_tools);
        mImgWand = findViewById(R.id.img_wand);
        mImgPen = findViewById(R.id.img_pen);
        mImgText = findViewById(R.id.img_text);
        mImgLine = findViewById(R.id.img_line);
        mImgRectangle = findViewById(R.id.img_rectangle);
        mImgEraser = findViewById(R.id.img_eraser);
        mImgTrash = findViewById(R.id.img_trash);
        mImgPro = findViewById(R.id.img_pro);
        mImgNext = findViewById(R.id.img_next);
        mImgColor = findViewById(R.id.img_color);
        mImgZoomBig = findViewById(R.id.img_zoom_big);
        mImgZoomSmall = findViewById(R.id.img_zoom_small);
        // Every button routes to this view's onClick, which tells them apart by view id.
        mCloseBtn.setOnClickListener(this);
        mImgWand.setOnClickListener(this);
        mImgPen.setOnClickListener(this);
        mImgText.setOnClickListener(this);
        mImgLine.setOnClickListener(this);
        mImgRectangle.setOnClickListener(this);
        mImgEraser.setOnClickListener(this);
        mImgTrash.setOnClickListener(this);
        mImgPro.setOnClickListener(this);
        mImgNext.setOnClickListener(this);
        mImgColor.setOnClickListener(this);
        mImgZoomBig.setOnClickListener(this);
        mImgZoomSmall.setOnClickListener(this);
    }

    public DrawTools(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public DrawTools(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    /**
     * 切换工具栏的显示与隐藏，返回是否显示
     */
    public boolean setVisibleTools() {
        // INVISIBLE also counts as hidden, so the next call shows the tools; showing sets VISIBLE
        // and hiding sets GONE.
        if (mDrawToolsLayout.getVisibility() == View.GONE || mDrawToolsLayout.getVisibility() == View.INVISIBLE) {
            mDrawToolsLayout.setVisibility(View.VISIBLE);
            // Any highlighted toggle is cleared both when showing and when hiding, so the toolbar
            // never reappears with a tool selected; the listener is not told about this reset.
            onSelectTools(null);
            return true;
        } else {
            mDrawToolsLayout.setVisibility(View.GONE);
            onSelectTools(null);
            return false;
        }
    }

    /**
     * 关闭或显示工具栏
     */
    public void closeTools(boolean hide) {
        // Unlike setVisibleTools, the caller picks the state: true hides with GONE, false shows.
        // Either way the selection is cleared without a callback.
        if (hide) {
            mDrawToolsLayout.setVisibility(View.GONE);
            onSelectTools(null);
        } else {
            mDrawToolsLayout.setVisibility(View.VISIBLE);
            onSelectTools(null);
        }
    }

    /**
     * 处理工具栏按钮的点击
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close_tools) {
            Log.d("DraTools", "关闭工具栏");
            if (null != mToolOnclick) {
                // Close only reports to the listener; the tool layout keeps its visibility until
                // closeTools or setVisibleTools is called.
                mToolOnclick.toolOnClick(TOOL_CLOSE, 0, false);
            }
        } else if (v.getId() == R.id.img_wand) {
            Log.d("DraTools", "魔棒....");
            // onSelectTools runs first so isSelected() below reports the toggled state: a first
            // click selects the wand and sends true, a second click deselects it and sends false.
            onSelectTools(mImgWand);
            if (null != mToolOnclick) {
                mToolOnclick.toolOnClick(TOOL_WAND, 0, mImgWand.isSelected());
            }
        } else if (v.getId() == R.id.img_pen) {
            Log.d("DraTools", "画笔....");
            onSelectTools(mImgPen);
            if (null != mToolOnclick) {
                mToolOnclick.toolOnClick(TOOL_PEN, 0, mImgPen.isSelected());
            }
        } else if (v.getId() == R.id.img_text) {
            Log.d("DraTools", "文本....");
            onSelectTools(mImgText);
            if (null != mToolOnclick) {
                mToolOnclick.toolOnClick(TOOL_TEXT, 0, mImgText.isSelected());
            }
        } else if (v.getId() == R.id.img_line) {
            Log.d("DraTools", "直线....");
            onSelectTools(mImgLine);
            if (null != mToolOnclick) {
                mToolOnclick.toolOnClick(TOOL_LINE, 0, mImgLine.isSelected());
            }
        } else if (v.getId() == R.id.img_rectangle) {
            Log.d("DraTools", "矩形....");
            onSelectTools(mImgRectangle);
            if (null != mToolOnclick) {
                mToolOnclick.toolOnClick(TOOL_RECT, 0, mImgRectangle.isSelected());
            }
        } else if (v.getId() == R.id.img_eraser) {
            Log.d("DraTools", "橡皮擦....");
            // Eraser is not handled as a toggle here: all toggles are cleared and false is always
            // sent.
            onSelectTools(null);
            if (null != mToolOnclick) {
                mToolOnclick.toolOnClick(TOOL_ERASER, 0, false);
            }
        } else if (v.getId() == R.id.img_pro) {
            Log.d("DraTools", "撤销一笔....");
            onSelectTools(null);
            if (null != mToolOnclick) {
                mToolOnclick.toolOnClick(TOOL_PRO, 0, false);
            }
        } else if (v.getId() == R.id.img_next) {
            Log.d("DraTools", "取消撤销....");
            onSelectTools(null);
            if (null != mToolOnclick) {
                mToolOnclick.toolOnClick(TOOL_NEXT, 0, false);
            }
        } else if (v.getId() == R.id.img_color) {
            Log.d("DraTools", "选取颜色....");
            // No callback yet; the listener hears TOOL_COLOR only when a swatch in the popup is
            // picked, and the current tool selection is left as it is.
            initPopWindow(mImgColor);
        } else if (v.getId() == R.id.img_zoom_big) {
            Log.d("DraTools", "放大....");
            onSelectTools(null);
            if (null != mToolOnclick) {
                mToolOnclick.toolOnClick(TOOL_ZOOM_BIG, 0, false);
            }
        } else if (v.getId() == R.id.img_zoom_small) {
            Log.d("DraTools", "缩小....");
            onSelectTools(null);
            if (null != mToolOnclick) {
                mToolOnclick.toolOnClick(TOOL_ZOOM_SMALL, 0, false);
            }
        } else if (v.getId() == R.id.img_trash) {
            Log.d("DraTools", "清空白板....");
            onSelectTools(null);
            if (null != mToolOnclick) {
                mToolOnclick.toolOnClick(TOOL_TRASH, 0, false);
            }
        }
    }

    /**
     * Every call first makes the six tool backgrounds transparent, so at most one highlight
     * remains afterwards. With null, all six are deselected. With a toggle view, an unselected one
     * gets the dark highlight and becomes selected, an already selected one is deselected and
     * stays transparent, and the other toggles are deselected. Example: with pen selected,
     * clicking the wand leaves the wand highlighted and selected and the pen cleared; clicking the
     * wand again leaves nothing selected.
     */
    private void onSelectTools(ImageView view) {
        mImgWand.setBackgroundColor(Color.TRANSPARENT);
        mImgPen.setBackgroundColor(Color.TRANSPARENT);
        mImgText.setBackgroundColor(Color.TRANSPARENT);
        mImgLine.setBackgroundColor(Color.TRANSPARENT);
        mImgRectangle.setBackgroundColor(Color.TRANSPARENT);
        mImgEraser.setBackgroundColor(Color.TRANSPARENT);
        if (view == null) {
            mImgWand.setSelected(false);
            mImgPen.setSelected(false);
            mImgText.setSelected(false);
            mImgLine.setSelected(false);
            mImgRectangle.setSelected(false);
            mImgEraser.setSelected(false);
        } else {
            // Views are matched by id; a view matching none of the five toggle branches, such as
            // the eraser, gets only the background reset above.
            if (view != null && view.getId() == mImgWand.getId()) {
                if (!mImgWand.isSelected()) {
                    mImgWand.setBackgroundColor(getResources().getColor(R.color.gray_darkest));
                    mImgWand.setSelected(true);
                } else {
                    mImgWand.setSelected(false);
                }
                mImgPen.setSelected(false);
                mImgText.setSelected(false);
                mImgLine.setSelected(false);
                mImgRectangle.setSelected(false);
                mImgEraser.setSelected(false);
            } else if (view != null && view.getId() == mImgPen.getId()) {
                if (!mImgPen.isSelected()) {
                    mImgPen.setBackgroundColor(getResources().getColor(R.color.gray_darkest));
                    mImgPen.setSelected(true);
                } else {
                    mImgPen.setSelected(false);
                }
                mImgWand.setSelected(false);
                mImgText.setSelected(false);
                mImgLine.setSelected(false);
                mImgRectangle.setSelected(false);
                mImgEraser.setSelected(false);
            } else if (view != null && view.getId() == mImgText.getId()) {
                if (!mImgText.isSelected()) {
                    mImgText.setBackgroundColor(getResources().getColor(R.color.gray_darkest));
                    mImgText.setSelected(true);
                } else {
                    mImgText.setSelected(false);
                }
                mImgPen.setSelected(false);
                mImgWand.setSelected(false);
                mImgLine.setSelected(false);
                mImgRectangle.setSelected(false);
                mImgEraser.setSelected(false);
            } else if (view != null && view.getId() == mImgLine.getId()) {
                if (!mImgLine.isSelected()) {
                    mImgLine.setBackgroundColor(getResources().getColor(R.color.gray_darkest));
                    mImgLine.setSelected(true);
                } else {
                    mImgLine.setSelected(false);
                }
                mImgPen.setSelected(false);
                mImgText.setSelected(false);
                mImgWand.setSelected(false);
                mImgRectangle.setSelected(false);
                mImgEraser.setSelected(false);
            } else if (view != null && view.getId() == mImgRectangle.getId()) {
                if (!mImgRectangle.isSelected()) {
                    mImgRectangle.setBackgroundColor(getResources().getColor(R.color.gray_darkest));
                    mImgRectangle.setSelected(true);
                } else {
                    mImgRectangle.setSelected(false);
                }
                mImgPen.setSelected(false);
                mImgText.setSelected(false);
                mImgWand.setSelected(false);
                mImgLine.setSelected(false);
                mImgEraser.setSelected(false);
            }
        }
    }

    private void initPopWindow(View view) {
        // A new popup is built on every click, and the fourth constructor argument makes it
        // focusable.
        View showPopView = LayoutInflater.from(mContext).inflate(R.layout.room_draw_color_pop, null, false);
        mPopWindow = new PopupWindow(showPopView,
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT, true);
        //为了计算PopupWindow的高度
        mPopWindow.getContentView().measure(makeDropDownMeasureSpec(mPopWindow.getWidth()),
                makeDropDownMeasureSpec(mPopWindow.getHeight()));
        // The content is measured by hand because it has no size before it is shown. xoff centers
        // the popup over the anchor: anchor width 100 and content width 60 give 20. yoff lifts the
        // popup above the anchor, since showAsDropDown places it below: content height 80 and
        // anchor height 48 give -128.
        int xoff = (view.getWidth() - mPopWindow.getContentView().getMeasuredWidth()) / 2;
        int yoff = -(mPopWindow.getContentView().getMeasuredHeight() + view.getHeight());
        mPopWindow.showAsDropDown(view, xoff, yoff, Gravity.START);

        // Each swatch's tag must hold a string that Color.parseColor accepts. The parsed color
        // tints the color button, is sent with TOOL_COLOR, and then the popup is dismissed.
        ImageView imgColor1 = showPopView.findViewById(R.id.img_color1);
        ImageView imgColor2 = showPopView.findViewById(R.id.img_color2);
        ImageView imgColor3 = showPopView.findViewById(R.id.img_color3);
        ImageView imgColor4 = showPopView.findViewById(R.id.img_color4);
        ImageView imgColor5 = showPopView.findViewById(R.id.img_color5);
        imgColor1.setOnClickListener(v -> {
            mImgColor.setColorFilter(Color.parseColor(v.getTag().toString()));
            if (null != mToolOnclick) {
                mToolOnclick.toolOnClick(TOOL_COLOR, Color.parseColor(v.getTag().toString()), false);
            }
            mPopWindow.dismiss();
        });
        imgColor2.setOnClickListener(v -> {
            mImgColor.setColorFilter(Color.parseColor(v.getTag().toString()));
            if (null != mToolOnclick) {
                mToolOnclick.toolOnClick(TOOL_COLOR, Color.parseColor(v.getTag().toString()), false);
            }
            mPopWindow.dismiss();
        });
        imgColor3.setOnClickListener(v -> {
            mImgColor.setColorFilter(Color.parseColor(v.getTag().toString()));
            if (null != mToolOnclick) {
                mToolOnclick.toolOnClick(TOOL_COLOR, Color.parseColor(v.getTag().toString()), false);
            }
            mPopWindow.dismiss();
        });
        imgColor4.setOnClickListener(v -> {
            mImgColor.setColorFilter(Color.parseColor(v.getTag().toString()));
            if (null != mToolOnclick) {
                mToolOnclick.toolOnClick(TOOL_COLOR, Color.parseColor(v.getTag().toString()), false);
            }
            mPopWindow.dismiss();
        });
        imgColor5.setOnClickListener(v -> {
            mImgColor.setColorFilter(Color.parseColor(v.getTag().toString()));
            if (null != mToolOnclick) {
                mToolOnclick.toolOnClick(TOOL_COLOR, Color.parseColor(v.getTag().toString()), false);
            }
            mPopWindow.dismiss();
        });
    }

    /**
     * Takes a LayoutParams size rather than a real measure spec. WRAP_CONTENT becomes UNSPECIFIED
     * so the content picks its own size; any other value becomes an EXACTLY spec of that size. The
     * popup here is created with WRAP_CONTENT for both dimensions.
     */
    private static int makeDropDownMeasureSpec(int measureSpec) {
        int mode;
        if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        } else {
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode);
    }


    /**
     * 设置监听事件，点击按钮触发监听事件
     */
    public void setToolOnClickListener(ToolOnClickListener listener) {
        this.mToolOnclick = listener;
    }

    /**
     * tag is one of the TOOL_ constants; color is 0 for every tag except TOOL_COLOR; isSelect is
     * true only when a toggle tool has just become selected.
     */
    public interface ToolOnClickListener {
        void toolOnClick(String tag, int color, boolean isSelect);
    }

}
