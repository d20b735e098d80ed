/*
 * Shows each course page as a pager item: a slide image with a sketch layer on top, where
 * whiteboard shapes for the same page index are redrawn. onCreateViewHolder builds one shared
 * Picasso client and loads the typeface. onBindViewHolder loads the slide, sizes the sketch
 * container to the image's aspect ratio, then turns each shape of that page's WhiteboardModel into
 * a StrokeRecord through drawWhiteboardByType. The public zoom, cursor and text-entry methods act
 * on the base class's primary item. The floating EditText, its drag offsets and its tap flag are
 * shared between the text callback installed by getSketchView and the EditText's own touch
 * listener.
 */
package com.ralvario.moduleroom.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.ui.widget.LoweConstraintLayout;
import com.ralvario.modulebase.utils.AdapterScreen;
import com.ralvario.moduleroom.R;
import com.ralvario.moduleroom.mvp.m.SocketResponseModel;
import com.ralvario.moduleroom.widgets.desture.GestureViewManager;
import com.ralvario.whiteboard.bean.SketchData;
import com.ralvario.whiteboard.bean.StrokeRecord;
import com.ralvario.whiteboard.model.WhiteboardModel;
import com.ralvario.whiteboard.view.SketchView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Two parallel lists are matched by page position: presentations supply the slide images and
 * whiteboard models supply the shapes drawn over them.
 */
public class CoursewareViewPagerAdapter extends BaseRecyclePagerAdapter<CoursewareViewPagerAdapter.CoursewareViewPagerHolder> {

    /**
     * When null or empty, the adapter shows one fallback page with a background drawable and no
     * shapes.
     */
    private List<SocketResponseModel.DataBean.PresentationsBean> mPresentationsBeanList;
    /**
     * Read by position in onBindViewHolder; when this is shorter than the pager, later pages get
     * no shapes drawn.
     */
    private List<WhiteboardModel> mWhiteboardList;
    /**
     * Read only when a holder is constructed and handed to its GestureViewManager, so holders
     * built before setItemListener keep the earlier value.
     */
    private ItemListener mItemListener;
    /**
     * Taken from the parent in onCreateViewHolder; it stays null until the first holder is
     * created, and the text EditText is built with it.
     */
    private Context mContext;
    /**
     * The single text editor in progress, added to the primary page's layoutImgSketch; null when
     * no text is being typed.
     */
    private EditText mStrokeET;
    /**
     * Loaded again on every onCreateViewHolder and applied to text shapes in drawWhiteboardByType.
     */
    public Typeface typeface;
    /**
     * Built once on the first onCreateViewHolder, then reused for every page.
     */
    private Picasso mPicasso;
    public CoursewareViewPagerAdapter(
            List<SocketResponseModel.DataBean.PresentationsBean> presentationsBeanList,
            List<WhiteboardModel> whiteboardModelList) {
        mPresentationsBeanList = presentationsBeanList;
        mWhiteboardList = whiteboardModelList;
    }

    public void setItemListener(ItemListener itemListener) {
        mItemListener = itemListener;
    }
    /**
     * Click callback forwarded to each page's GestureViewManager.
     */
    public interface ItemListener {
        void itemOnClick();
    }

    /**
     * Only swaps the reference; nothing is redrawn until a page is bound again.
     */
    public void updateWhiteboardList(List<WhiteboardModel> whiteboardList) {
        mWhiteboardList = whiteboardList;
    }
    /**
     * Maps the remote cursor into the sketch view's current pixel size through AdapterScreen and
     * sets the wand there with the shape's diameter. With no primary page, getSketchView returns
     * null; the resulting exception is logged and ignored, like any other failure here.
     */
    public void updateMouse(WhiteboardModel.ShapeListBean entityBean) {
        try {
        getSketchView()
                .setWand(AdapterScreen.getLocalX(entityBean.getCursorX(), getSketchView().getWidth()),
                        AdapterScreen.getLocalY(entityBean.getCursorY(), getSketchView().getHeight()),
                        entityBean.getDiameter());
        getSketchView().invalidate();
        } catch (Exception e) {
            Logger.e("updateMouse:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Presentations win when non-null, and an empty presentation list still gives 1 page for the
     * background. The whiteboard list counts only when presentations are null, so it can return 0.
     * Example: presentations null and 3 whiteboards gives 3.
     */
    @Override public int getItemCount() {
        if (mPresentationsBeanList!=null)
            return mPresentationsBeanList.size()>0 ? mPresentationsBeanList.size() : 1;
        else if (mWhiteboardList!=null)
            return mWhiteboardList.size();
        else
            return 1;
    }

    /**
     * If the primary item is missing, the exception is logged and mStrokeET stays set.
     */
    public void removeEditView() {
        try {
            if (mStrokeET != null) {
                getPrimaryItem().layoutImgSketch.removeView(mStrokeET);
                mStrokeET = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("删除EditView错误："+e.toString());
        }
    }

    /**
     * Zoom goes to the primary page's gesture manager first, so the draw-mode check below reads
     * the new scale.
     */
    public void onZoom(float factor) {
        if (getPrimaryItem()==null||getPrimaryItem().gestureViewManager == null) return;
        getPrimaryItem().gestureViewManager.onZoom(factor);
        setDrawWhiteBoardTouch();
    }

    /**
     * Pen input is enabled only while the scale equals exactly 1; at any other zoom, touches move
     * the page instead of drawing.
     */
    public void setDrawWhiteBoardTouch() {
        if (getPrimaryItem()==null||getPrimaryItem().gestureViewManager == null) return;
        if (getPrimaryItem().gestureViewManager.getScale() == 1) {
            getSketchView().setIsDrawWhiteBoard(true);
        } else {
            getSketchView().setIsDrawWhiteBoard(false);
        }
    }

    /**
     * Each call installs a new text callback on the primary page's sketch view, bound to that
     * page's root and container, and returns that view. It returns null when there is no primary
     * page.
     */
    public SketchView getSketchView() {
        if (getPrimaryItem() == null) {
            return null;
        }

        SketchView sketchView = getPrimaryItem().sketchView;
        final ViewGroup layoutRoot = getPrimaryItem().layoutRoot;
        final LoweConstraintLayout layoutImgSketch = getPrimaryItem().layoutImgSketch;

        // The callback has three outcomes. A non-blank editor is committed as this stroke, a blank
        // editor is discarded, and with no editor a new one is opened at the stroke's offset.
        sketchView.setTextWindowCallback((canvas, stroke) -> {
            if (mStrokeET != null
                    && !mStrokeET.getText().toString().trim().equals("")) {
                stroke.text = mStrokeET.getText().toString();
                // The stroke is drawn at half the EditText's pixel text size, and wraps at the
                // editor's max width.
                stroke.textPaint.setTextSize(mStrokeET.getTextSize() / 2);
                stroke.textWidth = mStrokeET.getMaxWidth();
                // The drag offsets are copied into the stroke, then reset to 0 so they don't carry
                // over to the next editor.
                stroke.textOffY = textOffY;
                stroke.textOffX = textOffX;
                textOffX = 0;
                textOffY = 0;
                //回调画板绘图
                LinkedHashMap<Object, Object> endPoint = new LinkedHashMap<>();
                // The end point is built from the offsets divided by 1.5 and passed through
                // AdapterScreen using the container size. The draw callback gets it with the
                // stroke before the stroke joins the local record list.
                endPoint.put("x", AdapterScreen.localXTo800600X(stroke.textOffX / 1.5f, layoutImgSketch.getWidth()));
                endPoint.put("y", AdapterScreen.localYTo800600Y(stroke.textOffY / 1.5f, layoutImgSketch.getHeight()));
                sketchView.mDrawWhiteBoardCallback.onDraw(stroke, endPoint);
                sketchView.addStrokeRecord(stroke);
                //删除临时控件
            layoutImgSketch.removeView(mStrokeET);
                mStrokeET = null;
            } else if (mStrokeET != null) {
            layoutImgSketch.removeView(mStrokeET);
                mStrokeET = null;
                return;
            } else {
                mStrokeET = new EditText(mContext);
                mStrokeET.setId(View.generateViewId());
                // DOWN stores the touch point inside the EditText. MOVE turns the raw screen
                // position into an offset within the container, which is taken to sit centred in
                // layoutRoot. Example: root width 1000, container 800, rawX 500, downX 20 gives
                // 500 - 100 - 20 = 380. An UP with no MOVE in between counts as a tap and shows
                // the keyboard.
                mStrokeET.setOnTouchListener((view, motionEvent) -> {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                        mTxtDownUp = true;
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        textOffX = (int) (motionEvent.getRawX() - (layoutRoot.getWidth() - layoutImgSketch.getWidth())/2 - downX);
                        textOffY = (int) (motionEvent.getRawY() - (layoutRoot.getHeight() - layoutImgSketch.getHeight())/2 - downY);
                        mStrokeET.setTranslationX(textOffX);
                        mStrokeET.setTranslationY(textOffY);
                        mTxtDownUp = false;
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (mTxtDownUp) {
                            // 弹出软键盘
                            InputMethodManager imm = (InputMethodManager) mStrokeET.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mStrokeET, 0);
                        }
                    }
                    // Every event is consumed, so the EditText never gets its default touch
                    // handling; the keyboard is shown by hand instead.
                    return true;
                });
                // The new editor starts where the sketch view placed the stroke, and the same
                // offsets become the drag baseline.
                textOffX = stroke.textOffX;
                textOffY = stroke.textOffY;
                mStrokeET.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                mStrokeET.setBackgroundColor(Color.TRANSPARENT);
                mStrokeET.setBackgroundResource(R.drawable.room_edit);
                mStrokeET.setHint("点此输入文字");
                mStrokeET.setTextSize(16);
                mStrokeET.setTextColor(stroke.textPaint.getColor());
                mStrokeET.setPadding(0, 0, 0, 0);
                mStrokeET.setTranslationX(textOffX);
                mStrokeET.setTranslationY(textOffY);
                mStrokeET.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                mStrokeET.setFocusable(true);
                mStrokeET.setFocusableInTouchMode(true);
            layoutImgSketch.addView(mStrokeET);
                // This call replaces the IME options set above, adding IME_ACTION_DONE to the
                // no-extract-UI flag.
                mStrokeET.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                mStrokeET.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                // The editor takes focus before the keyboard is requested, so input goes to it.
                mStrokeET.requestFocus();
                //弹出软键盘
                InputMethodManager imm = (InputMethodManager) mStrokeET.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mStrokeET, 0);
            }
        });
        return sketchView;
    }

    /**
     * Touch point inside the EditText at ACTION_DOWN, subtracted during drags so the editor
     * doesn't jump to the finger.
     */
    private float downX = 0f,
            downY = 0f;
    /**
     * Set at DOWN and cleared by any MOVE; at UP it tells a tap from a drag.
     */
    private boolean mTxtDownUp = true;//是否为按下抬起（单击）
    /**
     * Editor translation in pixels relative to layoutImgSketch, written by the drag listener and
     * read when the text is committed.
     */
    private int textOffX, textOffY;


    /**
     * Returns null when there is no presentation or no primary page.
     */
    public String getPrimaryItemPresentationId() {
        // The primary position indexes the presentation list directly, so both must describe the
        // same pages.
        if (mPresentationsBeanList==null || mPresentationsBeanList.isEmpty() || getPrimaryItem()==null) return null;
        return mPresentationsBeanList.get(getPrimaryItem().mPosition).getPresentationId();
    }

    /**
     * Returns 0 when there is no primary page, which looks the same as the first page.
     */
    public int getPrimaryItemPosition() {
        if (getPrimaryItem()==null) return 0;
        return getPrimaryItem().mPosition;
    }

    @Override
    public CoursewareViewPagerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context and typeface are reassigned for every new holder, and the holder constructor
        // below relies on mContext already being set here.
        mContext = parent.getContext();
        typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/NotoSansSC-Regular.ttf");
        // Connect, read and write timeouts are each 20 seconds for slide downloads.
        if(mPicasso==null){
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(20, TimeUnit.SECONDS);
            builder.writeTimeout(20, TimeUnit.SECONDS);
            OkHttp3Downloader downloader = new OkHttp3Downloader(builder.build());
            mPicasso = new Picasso.Builder(mContext).downloader(downloader).build();
        }
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.room_courseware_item, parent, false);
        return new CoursewareViewPagerHolder(itemView);
    }

    @Override public void onBindViewHolder(CoursewareViewPagerHolder holder, final int position) {

        // The presentation path applies whenever the list has items. onlyScaleDown means only
        // images larger than the resize bounds are shrunk; smaller ones keep their size.
        if (mPresentationsBeanList!=null && mPresentationsBeanList.size()>0) {
            mPicasso.load(mPresentationsBeanList.get(position).getSlide())
                    .placeholder(R.drawable.base_image_loading)
                    .error(R.drawable.ic_loading_error)
                    .resize(3000,2400)
                    .onlyScaleDown()
                    .into(holder.imageView, new Callback.EmptyCallback() {
                        @Override public void onSuccess() {
                            super.onSuccess();
                            // The container takes the image's aspect ratio. Example: a 1600×1200
                            // drawable gives 1.333. A drawable with zero height is skipped so the
                            // ratio is never divided by zero.
                            if (holder.imageView.getDrawable() != null
                                    && holder.imageView.getDrawable().getIntrinsicHeight() > 0) {
                                int drawableHeight = holder.imageView.getDrawable().getIntrinsicHeight();
                                int drawableWidth = holder.imageView.getDrawable().getIntrinsicWidth();
                                holder.layoutImgSketch.setRatio((float) drawableWidth / drawableHeight);
                            }
                            // The container width and height used to scale shapes are read when
                            // this runnable runs, 10 ms after the ratio is set, not straight after
                            // setRatio.
                            new Handler().postDelayed(() -> {
                                if (mWhiteboardList == null)return;
                                // A page with no whiteboard entry returns here and leaves the
                                // sketch view's current data as it is.
                                if (position >= mWhiteboardList.size()) return;
                                SketchData sketchData = new SketchData();
                                // Each shape is drawn inside its own try, so one failing shape,
                                // such as a color string parseColor rejects, is logged and skipped
                                // while the rest still draw.
                                for (WhiteboardModel.ShapeListBean entityBean:mWhiteboardList.get(position).getShapeList()){
                                    try {
                                        drawWhiteboardByType(entityBean,sketchData,holder.layoutImgSketch.getWidth(),holder.layoutImgSketch.getHeight());
                                    } catch (Exception e) {
                                        Logger.d("绘制异常："+e.toString());
                                    }
                                }
                                holder.sketchView.setSketchData(sketchData);
                                holder.sketchView.invalidate();
                            },10);
                        }
                    });
        } else {
            // Fallback page: the background drawable is shown and the sketch is cleared with empty
            // SketchData.
            mPicasso.load(R.drawable.coursebg)
                    .placeholder(R.drawable.base_image_loading)
                    .error(R.drawable.ic_loading_error)
                    .resize(1121,700)
                    .onlyScaleDown()
                    .into(holder.imageView, new Callback.EmptyCallback() {
                        @Override public void onSuccess() {
                            super.onSuccess();
                            if (holder.imageView.getDrawable() != null
                                    && holder.imageView.getDrawable().getIntrinsicHeight() > 0) {
                                int drawableHeight = holder.imageView.getDrawable().getIntrinsicHeight();
                                int drawableWidth = holder.imageView.getDrawable().getIntrinsicWidth();
                                holder.layoutImgSketch.setRatio((float) drawableWidth / drawableHeight);
                            }

                            holder.sketchView.setSketchData(new SketchData());
                            holder.sketchView.invalidate();
                        }
                    });
        }
    }

    /**
     * Finds the page's views and ties a GestureViewManager to layoutRoot2 and layoutImgSketch,
     * using the adapter's mContext and mItemListener as they are when the holder is built.
     */
    class CoursewareViewPagerHolder extends PagerViewHolder {
        public ViewGroup layoutRoot, layoutRoot2;
        public ImageView imageView;
        public TextView textView;
        public LoweConstraintLayout layoutImgSketch;
        public SketchView sketchView;
        public GestureViewManager gestureViewManager;

        public CoursewareViewPagerHolder(ViewGroup itemView) {
            super(itemView);
            layoutRoot = itemView.findViewById(R.id.layout_root);
            layoutRoot2 = itemView.findViewById(R.id.layout_root2);
            imageView = itemView.findViewById(R.id.image_courseware);
            textView = itemView.findViewById(R.id.txt_page_number);
            layoutImgSketch = itemView.findViewById(R.id.layout_img_sketch);
            sketchView = itemView.findViewById(R.id.sketch_view);

            sketchView.setBackgroundColor(Color.TRANSPARENT);
            // The manager is told to use the full group, and the item listener reaches it only
            // through this constructor.
            gestureViewManager = GestureViewManager.bind(mContext,layoutRoot2,layoutImgSketch,mItemListener);
            gestureViewManager.setFullGroup(true);
        }
    }
    /**
     * 计算点c到点a和点b组成的线的距离
     * @param c 点c
     * @param a 点a
     * @param b 点b
     * @return 距离
     */
    private float perpendicularDistance(WhiteboardModel.ShapeListBean.PointsBean c, WhiteboardModel.ShapeListBean.PointsBean a,
                                        WhiteboardModel.ShapeListBean.PointsBean b) {
        // Gives the distance from c to the infinite line through a and b, since u is not clamped
        // to the segment. The projection is truncated to int first. Example: a(0,0), b(10,0),
        // c(5,3) gives u=0.5, projection (5,0), distance 3. If a and b coincide, it is the plain
        // distance from c to a.
        float diffX = b.getX() - a.getX();
        float diffY = b.getY() - a.getY();
        float normalSquare = diffX * diffX + diffY * diffY;
        if (diffX == 0.0f && diffY == 0.0f) {//判断两点，也就是线段的长度为 0，得到线段起点和终点的距离
            return (float) Math.sqrt(Math.pow(c.getX() - a.getX(), 2) + Math.pow(c.getY() - a.getY(), 2));
        }

        //公式： P = LAP / LAB * (ABx, ABy) + (x1, y1) 其中1为线段起点，2为线段末端
        float u = ((c.getX() - a.getX()) * diffX + (c.getY() - a.getY()) * diffY) / normalSquare;
        WhiteboardModel.ShapeListBean.PointsBean proj =new WhiteboardModel.ShapeListBean.PointsBean();
        proj.setX((int) (a.getX() + u * diffX));
        proj.setY((int) (a.getY() + u * diffY));
        float diffProjX = c.getX() - proj.getX();
        float diffProjY = c.getY() - proj.getY();
        float diffProjSquare = diffProjX * diffProjX + diffProjY * diffProjY;
        return (float) Math.sqrt(diffProjSquare);
    }


    /**
     * Ramer–Douglas–Peucker thinning. A null list or one with fewer than 3 points comes back as
     * the same object. Otherwise the interior point farthest from the first–last line is found.
     * Above epsilon, both halves are simplified recursively; at or below it, only the endpoints
     * are kept. Example with epsilon 1.1: (0,0),(5,3),(10,0) keeps all three, because distance 3
     * exceeds it. (0,0),(5,1),(10,0) reduces to (0,0),(10,0).
     */
    public List<WhiteboardModel.ShapeListBean.PointsBean> simplify(List<WhiteboardModel.ShapeListBean.PointsBean> entityBeanList, float epsilon) {
        if (entityBeanList == null || entityBeanList.size() < 3) {
            return entityBeanList;
        }
        //计算所有点和起始点与末端点所在直线的距离，找到最大值
        int index = -1;
        float distance = 0f;
        WhiteboardModel.ShapeListBean.PointsBean first = entityBeanList.get(0);
        WhiteboardModel.ShapeListBean.PointsBean end = entityBeanList.get(entityBeanList.size() - 1);

        for (int i = 1; i < entityBeanList.size() - 1; i++) {
            float dist = perpendicularDistance(entityBeanList.get(i), first, end);
            if (dist > distance) {
                distance = dist;
                index = i;
            }
        }

        if (distance > epsilon) {//大于容差值，分割
            // Both halves include the split point, and the result can hold subList views of the
            // input.
            List<WhiteboardModel.ShapeListBean.PointsBean> subList1 = simplify(entityBeanList.subList(0, index + 1), epsilon);
            List<WhiteboardModel.ShapeListBean.PointsBean> subList2 =  simplify(entityBeanList.subList(index, entityBeanList.size()), epsilon);
            List<WhiteboardModel.ShapeListBean.PointsBean> resultList = new ArrayList<>();

            // The last point of the first half is the split point, which also starts the second
            // half, so it is dropped here to avoid a duplicate.
            resultList.addAll(subList1.subList(0, subList1.size() - 1));
            resultList.addAll(subList2);
            return resultList;
        } else {
            entityBeanList = new ArrayList<>();
            entityBeanList.add(first);
            entityBeanList.add(end);
        }
        return entityBeanList;
    }
    //解析ShapeList
    private void drawWhiteboardByType(WhiteboardModel.ShapeListBean entityBean, SketchData sketchData,int width,int height) {
        StrokeRecord strokeRecord = null;
        if (entityBean.getType().equals("pencil")) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            //设置位图过滤
            paint.setFilterBitmap(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            Path path = new Path();
            String colorStr = entityBean.getColor().equals("#000") ? "#000000" : entityBean.getColor();
            paint.setColor(Color.parseColor(colorStr));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(entityBean.getThickness());
            List<WhiteboardModel.ShapeListBean.PointsBean> pointList = entityBean.getPoints();
            // A pencil shape needs at least two points to make a segment.
            if (pointList==null || pointList.size()<2) return;
            // Thinning uses a 1.1 tolerance on the shape's own coordinates, before they are mapped
            // to pixels.
            List<WhiteboardModel.ShapeListBean.PointsBean> pointsBeanList = simplify(pointList, 1.1f);
            if (pointsBeanList.size()<2) return;

            // Points are mapped to the container's pixel size through AdapterScreen and truncated
            // to int.
            List<WhiteboardModel.ShapeListBean.PointsBean> localPointList = new ArrayList<>();
            for (WhiteboardModel.ShapeListBean.PointsBean pointsBean : pointsBeanList) {
                WhiteboardModel.ShapeListBean.PointsBean localPointsBean = new WhiteboardModel.ShapeListBean.PointsBean();
                localPointsBean.setX((int) (AdapterScreen.getLocalX(pointsBean.getX(), width)));
                localPointsBean.setY((int) (AdapterScreen.getLocalY(pointsBean.getY(), height)));
                localPointList.add(localPointsBean);
            }

            float smoothness = 0.9f;

            path.moveTo(localPointList.get(0).getX(),localPointList.get(0).getY());

            WhiteboardModel.ShapeListBean.PointsBean prev, curr, next, after;
            float x0, y0, x1, y1, x2, y2, x3, y3;


            // Each segment from curr to next becomes a cubic curve whose control points come from
            // the neighbouring points; prev repeats the first point and after repeats the last at
            // the ends. Example: prev(0,0), curr(10,0), next(20,10) gives cp1 = (10 + 20/6*0.9, 0
            // + 10/6*0.9) = (13, 1.5).
            for(int i=0; i < localPointList.size()-1 ; i++){
                prev = i>0 ? localPointList.get(i - 1) : localPointList.get(0);
                curr = localPointList.get(i);
                next = localPointList.get(i + 1);
                after = i<localPointList.size()-2 ? localPointList.get(i + 2) : next;

                x0 = prev.getX();//first pt
                y0 = prev.getY();
                x1 = curr.getX();//start pt
                y3 = next.getY();
                x3 = next.getX();//end pt
                y1 = curr.getY();
                x2 = next.getX();
                y2 = next.getY();
                float x4 = after.getX();
                float y4 = after.getY();

                float cp2x = x2 - (x4 - x1) / 6f * smoothness;
                float cp1x = x1 + (x3 - x0) / 6f * smoothness;
                float cp1y = y1 + (y3 - y0) / 6f * smoothness;
                float cp2y = y2 - (y4 - y1) / 6f * smoothness;
                path.cubicTo(cp1x,cp1y,cp2x,cp2y,x2,y2);

                // Every iteration makes a new record sharing the same path and paint; only the
                // last one survives to be added, and it holds the whole curve.
                strokeRecord = new StrokeRecord(2);
                strokeRecord.paint = paint;
                strokeRecord.path = path;
            }
        } else if (entityBean.getType().equals("rectangle")) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            strokeRecord = new StrokeRecord(5);
            String colorStr = entityBean.getColor().equals("#000") ? "#000000" : entityBean.getColor();
            paint.setColor(Color.parseColor(colorStr));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(entityBean.getThickness());
            // The final rectangle runs from the start corner to start plus width and height, and
            // each corner is mapped separately.
            strokeRecord.rect = new RectF(AdapterScreen.getLocalX(entityBean.getStartX(), width),
                    AdapterScreen.getLocalY(entityBean.getStartY(), height),
                    AdapterScreen.getLocalX(entityBean.getStartX(), width),
                    AdapterScreen.getLocalY(entityBean.getStartY(), height));
            strokeRecord.rect.set(AdapterScreen.getLocalX(entityBean.getStartX(), width),
                    AdapterScreen.getLocalY(entityBean.getStartY(), height),
                    AdapterScreen.getLocalX(entityBean.getStartX()+entityBean.getWidth(), width),
                    AdapterScreen.getLocalY(entityBean.getStartY()+entityBean.getHeight(), height));
            strokeRecord.paint = paint;
        } else if (entityBean.getType().equals("line")) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            Path path = new Path();
            String colorStr = entityBean.getColor().equals("#000") ? "#000000" : entityBean.getColor();
            paint.setColor(Color.parseColor(colorStr));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(entityBean.getThickness());
            // A line is one straight segment from the mapped start to the mapped end.
            path.moveTo(AdapterScreen.getLocalX(entityBean.getStartX(), width), AdapterScreen.getLocalY(entityBean.getStartY(), height));
            path.lineTo(AdapterScreen.getLocalX(entityBean.getEndX(), width),
                    AdapterScreen.getLocalY(entityBean.getEndY(), height));
            strokeRecord = new StrokeRecord(3);
            strokeRecord.paint = paint;
            strokeRecord.path = path;
        } else if (entityBean.getType().equals("text")) {
            // The font size is first mapped like a y coordinate. When the container is wider than
            // 4:3, it is recomputed from the bottom padding derived from FRAME_WIDTH and the
            // aspect ratio, then divided by drawDensity. Example: a 1600×1000 container has a
            // ratio of 1.6, so this branch runs.
            float fontSize = AdapterScreen.getLocalY(entityBean.getFontSize(), height);
            //如果16:10的界面，字体大小要缩小
            if ((float) width / height > 4f / 3){
                int bitOfPadding = Math.round(AdapterScreen.FRAME_WIDTH * height / width);//16:10的底部留白尺寸
                float realFontSize = Math.round(AdapterScreen.getLocalY2(entityBean.getFontSize(), bitOfPadding));//真正的字体尺寸
                fontSize = realFontSize * height / bitOfPadding / AdapterScreen.drawDensity;
            }
            TextPaint paint = new TextPaint();
            //设置字体颜色
            String colorStr = entityBean.getTextColor().equals("#000") ? "#000000" : entityBean.getTextColor();
            paint.setColor(Color.parseColor(colorStr));
            //设置抗锯齿，文本纹理过滤
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setSubpixelText(false);
            //设置位图过滤
            paint.setFilterBitmap(true);
            paint.setHinting(Paint.HINTING_OFF);
            //设置字体样式、对齐方式，文本绘制的起始位置也自动调整。
            paint.setTypeface(typeface);
            paint.setTextAlign(Paint.Align.LEFT);
            //设置字体大小
            paint.setTextSize(fontSize);
            // The horizontal scale is the size over its truncated value. Example: 15.6 / 15 =
            // 1.04.
            paint.setTextScaleX(fontSize / (int) fontSize);

            strokeRecord = new StrokeRecord(6);
            // Each tab becomes eight spaces.
            strokeRecord.text = entityBean.getText().replaceAll("\t", "        ");
            strokeRecord.textPaint = paint;
            // Text offsets are taken as given, with no AdapterScreen mapping, unlike the other
            // shapes.
            strokeRecord.textOffX = entityBean.getX();
            strokeRecord.textOffY = entityBean.getY();
            strokeRecord.textWidth = (int) paint.measureText(entityBean.getText());
        } else if (entityBean.getType().equals("circle")) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            strokeRecord = new StrokeRecord(4);
            paint.setColor(Color.RED);

            paint.setStrokeWidth(entityBean.getDiameter());
            strokeRecord.rect = new RectF(AdapterScreen.getLocalX(entityBean.getCursorX(), width),
                    AdapterScreen.getLocalY(entityBean.getCursorY(), height),
                    AdapterScreen.getLocalX(entityBean.getCursorX(), width),
                    AdapterScreen.getLocalY(entityBean.getCursorY(), height));
            strokeRecord.rect.set(AdapterScreen.getLocalX(entityBean.getCursorX(), width),
                    AdapterScreen.getLocalY(entityBean.getCursorY(), height),
                    AdapterScreen.getLocalX(entityBean.getCursorX()+entityBean.getDiameter()*3, width),
                    AdapterScreen.getLocalY(entityBean.getCursorY()+entityBean.getDiameter()*3, height));
            strokeRecord.paint = paint;
        }
        // Nothing is added for an unknown type or when no SketchData is given.
        if (strokeRecord != null && sketchData!=null) {
            sketchData.strokeRecordList.add(strokeRecord);
        }
    }
}
