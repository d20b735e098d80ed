/*
 * Shows one pager page per slide, or one per whiteboard event when there is no slide list. Each
 * page loads its slide image with Picasso, from a cached local file when one exists and from the
 * slide URL otherwise. The whiteboard overlay is rebuilt by replaying the whole event list into
 * fresh SketchData. onCreateViewHolder sets the context, typeface and local folder that binding
 * and drawing read later, so no page can be bound before a holder has been created. Bound holders
 * are kept by position so that onCursorMove can reach a page's cursor layer.
 */
package com.ralvario.moduleplayback.ui.adapter;

import am.util.viewpager.adapter.RecyclePagerAdapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.ui.widget.LoweConstraintLayout;
import com.ralvario.modulebase.utils.AdapterScreen;
import com.ralvario.moduleplayback.R;
import com.ralvario.moduleplayback.mvp.m.PresentationModel;
import com.ralvario.moduleplayback.mvp.m.WhiteboardModel;
import com.ralvario.whiteboard.bean.SketchData;
import com.ralvario.whiteboard.bean.StrokeRecord;
import com.ralvario.whiteboard.view.CursorSketchView;
import com.ralvario.whiteboard.view.SketchView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CoursewareViewPagerAdapter
        extends RecyclePagerAdapter<CoursewareViewPagerAdapter.CoursewareViewPagerHolder> {

    private Context mContext;
    private String mSuffix;
    /**
     * Last measured size of a page's slide layout, shared by all pages. It stays 0 until some
     * bound page has been laid out, and every shape is mapped with it.
     */
    private int mLayoutWidth;
    private int mLayoutHeight;
    /**
     * Folder for cached slides: the app's external files directory, then the room number, ending
     * in a separator. It is set in onCreateViewHolder.
     */
    private String mPathLocal;
    private String mRoomNo;
    private String mCurrentImagePath;
    /**
     * Rebuilt from scratch on every bind, so it only reflects the most recently bound page's
     * replay.
     */
    private SketchData mCurSketchData;
    /**
     * Reloaded from assets each time a holder is created. It is applied only to text shapes whose
     * font family is "NSSC".
     */
    public Typeface typeface;
    private CoursewareViewPagerHolder mCurrentHolder;
    private List<PresentationModel.DataBean.PresentationsBean> mPresentationsBeanList;
    private List<WhiteboardModel> mWhiteboardList;
    /**
     * Maps a position to the holder last bound there. Entries are only overwritten by a later bind
     * of the same position.
     */
    private final SparseArray<CoursewareViewPagerHolder> mHolderCache = new SparseArray<>();
    /**
     * Starts at 0. A value of -1 stops onBindViewHolder from loading slide images.
     */
    private int mPosition;

    public CoursewareViewPagerAdapter(List<PresentationModel.DataBean.PresentationsBean> presentationsBeanList,
                                      List<WhiteboardModel> whiteboardModelList, String roomNo) {
        mPresentationsBeanList = presentationsBeanList;
        mWhiteboardList = whiteboardModelList;
        mRoomNo = roomNo;
    }

    /**
     * Only stores the new list and position and triggers no refresh, so the change shows on the
     * next bind.
     */
    public void updateWhiteboardList(List<WhiteboardModel> whiteboardList, int position) {
        mWhiteboardList = whiteboardList;
        mPosition = position;
    }

    @Override
    public int getItemCount() {
        // The slide list wins when both lists are set: 5 slides and 12 events give 5 pages.
        if (mPresentationsBeanList != null) {
            return mPresentationsBeanList.size();
        } else if (mWhiteboardList != null) {
            return mWhiteboardList.size();
        }
        return 0;
    }

    @Override
    public CoursewareViewPagerHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        mContext = viewGroup.getContext();
        typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/NotoSansSC-Regular.ttf");
        // For example, room "R1" gives "<external files dir>/R1/". Slide files are looked up in
        // this folder.
        mPathLocal = mContext.getExternalFilesDir(null) + File.separator + mRoomNo + File.separator;

        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.playback_courseware_item,
                viewGroup, false);

        // The holder constructor takes a ViewGroup, so the inflated layout root must be one.
        return new CoursewareViewPagerHolder((ViewGroup) itemView);
    }

    @Override
    public void onBindViewHolder(final CoursewareViewPagerHolder holder, int position) {
        mHolderCache.put(position, holder);
        if (mPresentationsBeanList != null) {
            // The suffix is the text after the last dot of the slide address: "slide3.jpg" gives
            // "jpg". With no dot, lastIndexOf returns -1, so the whole string is used.
            mSuffix = mPresentationsBeanList.get(position).getSlide().substring(mPresentationsBeanList.get(position).getSlide().lastIndexOf(".") + 1);
            // For example, presentation id 42 with suffix "jpg" gives "<folder>/42.jpg".
            mCurrentImagePath = mPathLocal + mPresentationsBeanList.get(position).getPresentationId() + "." + mSuffix;
            String picUrl;
            if (FileUtils.isFileExists(mCurrentImagePath)) {
                picUrl = "file://" + mCurrentImagePath;
            } else {
                picUrl = mPresentationsBeanList.get(position).getSlide();
            }
            // When this is skipped, the image view keeps whatever it showed before the holder was
            // reused.
            if (mPosition != -1) {
                Picasso.get().load(picUrl).placeholder(R.drawable.base_image_loading).error(R.drawable.ic_loading_error).into(holder.imageView, new Callback.EmptyCallback() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        if (holder.imageView.getDrawable() != null) {
                            // The height check avoids dividing by zero. A 1600×900 image gives
                            // ratio 1.777…, which the slide layout uses for its shape.
                            if (holder.imageView.getDrawable().getIntrinsicHeight() > 0) {
                                int height = holder.imageView.getDrawable().getIntrinsicHeight();
                                int width = holder.imageView.getDrawable().getIntrinsicWidth();
                                float ratio = (float) width / height;
                                holder.layoutLeft.setRatio(ratio);
                            }
                        }
                    }
                });
            }
        }

        // Before the first layout the size is 0, so the stored size from an earlier page, or 0, is
        // kept and used for mapping.
        if (holder.layoutLeft.getHeight() > 0 && holder.layoutLeft.getWidth() > 0) {
            mLayoutHeight = holder.layoutLeft.getHeight();
            mLayoutWidth = holder.layoutLeft.getWidth();
        }
        // Events are replayed in list order, so a delete or clear only affects shapes drawn before
        // it. A 327 deletes the shape id and redraws it with the new data. Any other event type is
        // ignored.
        if (mWhiteboardList != null && mWhiteboardList.size() > 0) {
            mCurSketchData = new SketchData();

            // Replay whiteboard events: 326 delete, 325 clear, 327 update, 321 draw
            for (WhiteboardModel model : mWhiteboardList) {
                if (model.getType() == 326) {
                    mCurSketchData.deleteShape(model.getData().getShapeId());
                } else if (model.getType() == 325) {
                    mCurSketchData = new SketchData();
                } else if (model.getType() == 327) {
                    mCurSketchData.deleteShape(model.getData().getShapeId());
                    drawWhiteboardByType(model.getData(), mCurSketchData, mLayoutWidth, mLayoutHeight);
                } else if (model.getType() == 321) {
                    drawWhiteboardByType(model.getData(), mCurSketchData, mLayoutWidth, mLayoutHeight);
                }
            }

            // The view gets the rebuilt data and is invalidated so the overlay redraws at once.
            holder.sketchView.setSketchData(mCurSketchData);
            holder.sketchView.invalidate();
        } else {
            // With no events the overlay is cleared instead of keeping strokes from a recycled
            // page.
            holder.sketchView.setSketchData(null);
            holder.sketchView.invalidate();
        }
    }

    /**
     * Maps the remote cursor position and radius to the page's measured slide size, scaling the
     * radius by the height. A position with no cached holder throws here; the exception is logged
     * and that move is dropped.
     */
    public void onCursorMove(float x, float y, int r, int position) {
        try {
            mHolderCache.get(position).cursorSketchView.setWand(AdapterScreen.getLocalX2(x, mHolderCache.get(position).layoutLeft.getMeasuredWidth()),
                    AdapterScreen.getLocalY2(y, mHolderCache.get(position).layoutLeft.getMeasuredHeight()),
                    AdapterScreen.getLocalY2(r, mHolderCache.get(position).layoutLeft.getMeasuredHeight()));
        } catch (Exception e) {
            Logger.e("onCursorMove:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Each shape type is converted into a StrokeRecord appended to sketchData. Coordinates are
     * mapped to the given sketch size, and a null type or any exception adds nothing.
     */
    private void drawWhiteboardByType(WhiteboardModel.DataBean data, SketchData sketchData, int sketchWidth, int sketchHeight) {
        try {
            if (data.getType() == null) {
                return;
            }
            // Pencil strokes become one smoothed path recorded as stroke type 2.
            if (data.getType().equals("pencil")) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);

                Path path = new Path();
                StrokeRecord strokeRecord = null;

                // Color.parseColor accepts #RRGGBB or #AARRGGBB but not the short "#000", so that
                // one value is widened. Other short forms throw and the shape is skipped.
                paint.setColor(Color.parseColor(!data.getColor().equals("#000") ? data.getColor() : "#000000"));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(data.getThickness());
                List<WhiteboardModel.DataBean.PointsBean> dataPoints = data.getPoints();
                if (dataPoints != null) {
                    List<WhiteboardModel.DataBean.PointsBean> points = new ArrayList<>();
                    WhiteboardModel.DataBean.PointsBean pointsBean;
                    // The first point seeds preX/preY and is always kept. An empty point list
                    // throws here, so nothing is drawn.
                    float preX = AdapterScreen.getLocalX(dataPoints.get(0).getX(), sketchWidth);
                    float preY = AdapterScreen.getLocalY(dataPoints.get(0).getY(), sketchHeight);
                    pointsBean = new WhiteboardModel.DataBean.PointsBean();
                    pointsBean.setX((int) preX);
                    pointsBean.setY((int) preY);
                    points.add(pointsBean);

                    // Skip points that moved less than one pixel on either axis, always keep the last one
                    for (int i = 0; i < dataPoints.size(); i++) {
                        float x = AdapterScreen.getLocalX(dataPoints.get(i).getX(), sketchWidth);
                        float y = AdapterScreen.getLocalY(dataPoints.get(i).getY(), sketchHeight);
                        pointsBean = new WhiteboardModel.DataBean.PointsBean();
                        pointsBean.setX((int) x);
                        pointsBean.setY((int) y);
                        if (i == dataPoints.size() - 1) {
                            points.add(pointsBean);
                        } else if (Math.abs(preX - x) < 1 || Math.abs(preY - y) < 1) {
                            continue;
                        } else {
                            points.add(pointsBean);
                            preX = x;
                            preY = y;
                        }
                    }

                    path.moveTo(points.get(0).getX(), points.get(0).getY());

                    // Each quadTo puts its control point at the chord's midpoint, so each piece
                    // draws as a straight segment. Every record made in the loop shares the same
                    // path, and only the last one is added.
                    for (int i = 0; i < points.size() - 1; i++) {
                        float x1 = points.get(i).getX();
                        float y1 = points.get(i).getY();
                        float x2 = points.get(i + 1).getX();
                        float y2 = points.get(i + 1).getY();
                        path.quadTo((x1 + x2) / 2.0f, (y1 + y2) / 2.0f, x2, y2);
                        strokeRecord = new StrokeRecord(2, data.getShapeId());
                        strokeRecord.paint = paint;
                        strokeRecord.path = path;
                    }

                    if (strokeRecord != null) {
                        sketchData.strokeRecordList.add(strokeRecord);
                    }
                }
            } else if (data.getType().equals("rectangle")) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);

                // Rectangles are recorded as stroke type 5.
                StrokeRecord strokeRecord = new StrokeRecord(5, data.getShapeId());

                paint.setColor(Color.parseColor(!data.getColor().equals("#000") ? data.getColor() : "#000000"));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(data.getThickness());
                // The rect starts as a zero-size box at the start corner. The next call stretches
                // it to start plus width and height, added in remote units before mapping.
                strokeRecord.rect = new RectF(AdapterScreen.getLocalX(data.getStartX(), sketchWidth),
                        AdapterScreen.getLocalY(data.getStartY(), sketchHeight),
                        AdapterScreen.getLocalX(data.getStartX(), sketchWidth),
                        AdapterScreen.getLocalY(data.getStartY(), sketchHeight));
                strokeRecord.rect.set(AdapterScreen.getLocalX(data.getStartX(), sketchWidth),
                        AdapterScreen.getLocalY(data.getStartY(), sketchHeight),
                        AdapterScreen.getLocalX(data.getStartX() + data.getWidth(), sketchWidth),
                        AdapterScreen.getLocalY(data.getStartY() + data.getHeight(), sketchHeight));
                strokeRecord.paint = paint;
                sketchData.strokeRecordList.add(strokeRecord);
            } else if (data.getType().equals("line")) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);

                Path path = new Path();

                paint.setColor(Color.parseColor(!data.getColor().equals("#000") ? data.getColor() : "#000000"));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(data.getThickness());
                path.moveTo(AdapterScreen.getLocalX(data.getStartX(), sketchWidth), AdapterScreen.getLocalY(data.getStartY(), sketchHeight));
                path.lineTo(AdapterScreen.getLocalX(data.getEndX(), sketchWidth), AdapterScreen.getLocalY(data.getEndY(), sketchHeight));
                StrokeRecord strokeRecord = new StrokeRecord(3, data.getShapeId());
                strokeRecord.paint = paint;
                strokeRecord.path = path;
                sketchData.strokeRecordList.add(strokeRecord);
            } else if (data.getType().equals("text")) {
                TextPaint paint = new TextPaint();
                paint.setColor(Color.parseColor(!data.getTextColor().equals("#000") ? data.getTextColor() : "#000000"));
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setSubpixelText(false);
                paint.setFilterBitmap(true);
                paint.setHinting(TextPaint.HINTING_OFF);
                if ("NSSC".equals(data.getFontFamily())) {
                    paint.setTypeface(typeface);
                }

                // The base size is mapped by the sketch height only.
                float textsize = AdapterScreen.getLocalY(data.getFontSize(), sketchHeight);
                // Wider than 4:3: scale the text size against an 800 wide reference
                if ((float) sketchWidth / sketchHeight > 1.33333338f) {
                    float formatHeight = Math.round(800.0f * sketchHeight / sketchWidth);
                    float localTextSize = AdapterScreen.getLocalY2(data.getFontSize(), formatHeight);
                    textsize = ((float) sketchHeight * Math.round(localTextSize) / formatHeight) / AdapterScreen.drawDensity;
                }

                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(textsize);
                // Compensates for the fraction lost by truncation: a size of 20.6 gives a
                // horizontal scale of 20.6/20 = 1.03.
                float xScale = textsize / (int) textsize;
                paint.setTextScaleX(xScale);

                StrokeRecord strokeRecord = new StrokeRecord(6, data.getShapeId());
                String text = data.getText();
                // Tabs become eight spaces before measuring, so the stored width matches the drawn
                // text.
                strokeRecord.text = text.replaceAll("\t", "        ");
                strokeRecord.textPaint = paint;
                // Offsets are stored in the event's own coordinates. Unlike the other shapes, they
                // are not mapped to the sketch size.
                strokeRecord.textOffX = data.getX();
                strokeRecord.textOffY = data.getY();
                strokeRecord.textWidth = (int) paint.measureText(strokeRecord.text);

                sketchData.strokeRecordList.add(strokeRecord);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("error:" + e.toString());
        }
    }

    /**
     * Inner class holding the page's views, found by id in the inflated layout.
     */
    class CoursewareViewPagerHolder extends RecyclePagerAdapter.PagerViewHolder {

        public ImageView imageView;
        public TextView textView;
        public LoweConstraintLayout layoutLeft;
        public SketchView sketchView;
        public CursorSketchView cursorSketchView;

        public CoursewareViewPagerHolder(ViewGroup view) {
            super(view);
            imageView = view.findViewById(R.id.image_courseware);
            textView = view.findViewById(R.id.txt_page_number);
            layoutLeft = view.findViewById(R.id.layout_left);
            sketchView = view.findViewById(R.id.sketch_view);
            cursorSketchView = view.findViewById(R.id.cursor_sketch_view);

            // Both overlay backgrounds are made fully transparent so the slide image shows
            // through. Each overlay view must have a background drawable.
            sketchView.getBackground().setAlpha(0);
            cursorSketchView.getBackground().setAlpha(0);
        }
    }
}
