/*
 * A touch-driven whiteboard view. Touch coordinates are divided by drawDensity, turned into
 * StrokeRecord objects in the current SketchData, and drawn onto a reduced-size temporary bitmap
 * that onDraw stretches over the whole view. onTouchEvent dispatches to touch_down, touch_move and
 * touch_up in that order, because the later steps reuse the strokePath, curStrokeRecord, points
 * and pointsMap that the earlier ones create. For several stroke types the same gestures are also
 * converted with AdapterScreen and passed as key/value maps to a DrawWhiteBoardCallback, and undo,
 * redo and erase report through it as well. Stroke type, stroke color and the drawing flag are
 * static fields, so every instance shares them.
 */
package com.ralvario.whiteboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ralvario.modulebase.utils.AdapterScreen;
import com.ralvario.whiteboard.Utils.ScreenUtils;
import com.ralvario.whiteboard.bean.PhotoRecord;
import com.ralvario.whiteboard.bean.SketchData;
import com.ralvario.whiteboard.bean.StrokeRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SketchView extends View {

    public final String TAG = this.getClass().getSimpleName();
    public Context mContext;
    /**
     * Static gate read by onTouchEvent: while false, touches are not consumed, and since the field
     * is static it switches all instances at once.
     */
    private static boolean isDrawWhiteBoard;
    public int mWidth, mHeight;
    /**
     * With the default 2, a 1600x1200 view uses an 800x600 temporary bitmap, and a touch at (400,
     * 300) is stored as (200, 150).
     */
    public static float drawDensity = 2f; // 触摸坐标与临时位图的缩放比例
    /**
     * Replaced in initParams by 20dp converted to pixels, so the 0 here only holds until the first
     * instance is initialised.
     */
    public static float SCALE_MIN_LEN = 0f;
    /**
     * Chooses what touch_down, touch_move and touch_up build: 1 erases with a CLEAR path, 2 draws
     * freehand, 3 draws a line, 4 moves the wand, 5 draws a rectangle and 10 places text. Any
     * other value records nothing.
     */
    public static int touchStrokeType = 0;
    public SketchData curSketchData;
    public StrokeRecord curStrokeRecord;
    public PhotoRecord curPhotoRecord;
    public Paint strokePaint, boardPaint;
    public Canvas tempCanvas;
    public Bitmap tempBitmap;
    public int actionMode;
    public Rect backgroundSrcRect = new Rect();
    public Rect backgroundDstRect = new Rect();
    public static final int ACTION_NONE = 0; // 无模式
    public static final int ACTION_DRAG = 1; // 单指拖动模式
    public static final int ACTION_SCALE = 2; // 双指缩放模式
    public static final int ACTION_ROTATE = 3; // 双指旋转模式
    public static final int EDIT_STROKE = 1; // 当前涂鸦用途为编辑
    public static final int DEFAULT_STROKE_SIZE = 3; // 默认画笔粗细
    public static final int DEFAULT_ERASER_SIZE = 50; // 默认橡皮擦粗细
    public static final float TOUCH_TOLERANCE = 4;
    /**
     * Holds the alpha from calculColor as well as the RGB, and is copied into strokePaint at each
     * touch_down for types 2, 3, 5 and 10.
     */
    public static int touchStrokeColor = Color.RED;
    public DrawWhiteBoardCallback mDrawWhiteBoardCallback;
    public TextWindowCallback textWindowCallback;
    public float downX, downY, curX, curY, preX, preY;
    public Path strokePath;
    /**
     * simpleScale is not read by any code shown here; the two sizes are applied to strokePaint
     * only when touch_down starts a stroke.
     */
    public float simpleScale = 0.5f, strokeSize = DEFAULT_STROKE_SIZE, eraserSize = DEFAULT_ERASER_SIZE;
    public int strokeAlpha = 255;
    public Typeface typeface;
    public Paint mWandPaint;
    /**
     * -100 is the hidden position: drawRecord draws the wand only when both coordinates are
     * positive, so any negative value hides it.
     */
    private float mWandX = -100, mWandY = -100, mWandDiameter = 5.0f;
    private int[] location = new int[2];
    /**
     * Both collections are recreated on every ACTION_DOWN, so each gesture reports only its own
     * points. points collects per-move maps of type-2 strokes, and touch_up stores it under the
     * "points" key.
     */
    private List<Object> points;
    private LinkedHashMap<Object, Object> pointsMap;

    private Handler mHandlerHiddenWand = new Handler();
    /**
     * Hides the wand by moving it back to the -100 sentinel; touch_up posts it five seconds after
     * a type-4 gesture and touch_down cancels it.
     */
    private Runnable mRunnableHiddenWand = new Runnable() {
        @Override
        public void run() {
            mWandX = -100;
            mWandY = -100;
            SketchView.this.invalidate();
        }
    };

    public SketchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext= context;
        // createFromAsset throws when the font asset cannot be loaded, so construction fails if
        // the file is absent from the assets.
        typeface = Typeface.createFromAsset(mContext.getAssets(),"fonts/NotoSansSC-Regular.ttf");
        initParams(mContext);
        invalidate();
    }

    public void setTextWindowCallback(TextWindowCallback textWindowCallback) {
        this.textWindowCallback = textWindowCallback;
    }


    public interface TextWindowCallback {
        void onText(View view, StrokeRecord curStrokeRecord);
    }

    public int getStrokeType() {
        // Returns the type stored in the sketch data, not the static touchStrokeType that the
        // touch handlers use.
        return curSketchData.strokeType;
    }

    public SketchView setTouchStrokeType(int touchStrokeType) {
        SketchView.touchStrokeType = touchStrokeType;
        return this;
    }

    /**
     * 设置涂鸦数据：画笔记录列表，图片记录列表
     *
     * @param sketchData
     */
    public void setSketchData(SketchData sketchData) {
        // Dropping curPhotoRecord keeps a selection from the previous sketch from carrying over to
        // the new data.
        curSketchData = sketchData;
        curPhotoRecord = null;
    }

    /**
     * 初始化工作
     *
     * @param context
     */
    public void initParams(Context context) {
        setBackgroundColor(Color.WHITE);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true); // 抗锯齿 图形化抗锯齿
        strokePaint.setDither(true); // 抖动效果
        // Picks up the static color at construction time; later color changes reach strokePaint
        // through setTouchStrokeColor or the next touch_down.
        strokePaint.setColor(touchStrokeColor);
        strokePaint.setStyle(Paint.Style.STROKE); // 画笔空心
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(strokeSize);

        boardPaint = new Paint();
        boardPaint.setColor(Color.GRAY); // 黑板画笔
        // Thin gray outline paint; none of the code shown here draws with it.
        boardPaint.setStrokeWidth(ScreenUtils.dip2px(mContext, 0.8f));
        boardPaint.setStyle(Paint.Style.STROKE);

        SCALE_MIN_LEN = ScreenUtils.dip2px(context, 20);

        mWandPaint = new Paint();
    }

    public void setStrokeAlpha(int alpha) {
        this.strokeAlpha = alpha;
        // Only the static color is changed here; strokePaint receives the new alpha when the next
        // stroke's touch_down calls setColor.
        calculColor();
        strokePaint.setStrokeWidth(strokeSize);
    }

    public void setTouchStrokeColor(int color) {
        SketchView.touchStrokeColor = color;
        // Because calculColor runs after the assignment, the alpha of the argument is replaced by
        // strokeAlpha before strokePaint receives the color.
        calculColor();

        strokePaint.setColor(SketchView.touchStrokeColor);
    }

    public void calculColor(){
        // Keeps the RGB of touchStrokeColor and swaps in strokeAlpha; with alpha 128 and pure red
        // 0xFFFF0000 the result is 0x80FF0000.
        touchStrokeColor = Color.argb(strokeAlpha, Color.red(SketchView.touchStrokeColor), Color.green(SketchView.touchStrokeColor), Color.blue(SketchView.touchStrokeColor));
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes without checking the measure mode, so the view fills whatever space
        // its parent offers; mWidth and mHeight also feed the AdapterScreen conversions.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the stroke bitmap is drawn after the background so that strokes cover it.
        drawBackground(canvas);
        drawRecord(canvas);
    }

    /**
     * 绘制背景底图
     *
     * @param canvas
     */
    public void drawBackground(Canvas canvas) {
        if (curSketchData != null && curSketchData.backgroundBM != null) {
            Matrix matrix = new Matrix();
            // Stretches the bitmap to the canvas on each axis independently: an 800x600 background
            // on a 1600x1200 canvas gets scale 2 on both axes.
            matrix.postScale(canvas.getWidth() / (float) curSketchData.backgroundBM.getWidth(),
                    canvas.getHeight() / (float) curSketchData.backgroundBM.getHeight());
            canvas.drawBitmap(curSketchData.backgroundBM, matrix, null);
            Log.d(TAG, "drawBackground:src= " + backgroundSrcRect.toString() + ";dst=" + backgroundDstRect.toString());
        } else {
            // TRANSPARENT with the default blend mode leaves the canvas as is, so the view's white
            // background color shows through.
            canvas.drawColor(Color.TRANSPARENT);
        }
    }

    /**
     * 在缩小的临时位图上绘制指示点和笔画，再拉伸绘制到画布
     *
     * @param canvas
     */
    public void drawRecord(Canvas canvas) {
        // No sketch data means no strokes and no wand, so nothing beyond the background is drawn.
        if (curSketchData == null) return;
        //初始化绘画载体 优化内存使用
        if (tempBitmap == null || (getWidth() / drawDensity) > tempBitmap.getWidth() || (getHeight() / drawDensity) > tempBitmap.getHeight()) {
            try {
                tempBitmap = Bitmap.createBitmap((int) (getWidth() / drawDensity), (int) (getHeight() / drawDensity), Bitmap.Config.ARGB_8888);
            } catch (Exception e) {
                // On a failed allocation the code runs garbage collection and finalization and
                // retries once; a second failure propagates out of onDraw.
                System.gc();
                System.runFinalization();
                tempBitmap = Bitmap.createBitmap((int) (getWidth() / drawDensity), (int) (getHeight() / drawDensity), Bitmap.Config.ARGB_8888);
            }
            tempCanvas = new Canvas(tempBitmap);
        } else {
            tempBitmap.setWidth((int) (getWidth() / drawDensity));
            tempBitmap.setHeight((int) (getHeight() / drawDensity));
            tempCanvas.setBitmap(tempBitmap);
        }

        // The temporary bitmap is reused between frames, so it must be wiped before each redraw or
        // earlier strokes, and undone ones, would stay visible.
        clearCanvas(tempCanvas);//flush canvas
        tempCanvas.drawColor(Color.TRANSPARENT);
        Rect srcRect2 = new Rect(0, 0, tempBitmap.getWidth(), tempBitmap.getHeight());
        Rect dstRect2 = new Rect(0, 0, tempCanvas.getWidth(), tempCanvas.getHeight());
        tempCanvas.drawBitmap(tempBitmap, srcRect2, dstRect2, null);

        // The wand is drawn before the strokes, so strokes drawn later appear on top of it.
        if (mWandX > 0 && mWandY > 0) {
            mWandPaint.setAntiAlias(true); // 抗锯齿 图形化抗锯齿
            mWandPaint.setDither(true); // 抖动效果
            mWandPaint.setStrokeJoin(Paint.Join.ROUND);
            mWandPaint.setStrokeCap(Paint.Cap.ROUND);
            mWandPaint.setColor(Color.RED);
            mWandPaint.setStrokeWidth(5);
            tempCanvas.drawCircle(mWandX, mWandY, mWandDiameter, mWandPaint);
            // A second, larger circle in translucent red, three pixels wider in radius, gives the
            // wand a halo around the solid center.
            mWandPaint.setColor(Color.parseColor("#50FF0000"));
            tempCanvas.drawCircle(mWandX, mWandY, mWandDiameter + 3, mWandPaint);
        }


        // 绘制矢量笔画
        for (StrokeRecord strokeRecord : curSketchData.strokeRecordList) {
            switch (strokeRecord.type) {
                case 2:
                case 3:
                    // Types 2 and 3 share path drawing; each record carries its own Paint copy, so
                    // later strokePaint changes do not restyle earlier strokes.
                    tempCanvas.drawPath(strokeRecord.path, strokeRecord.paint);
                    break;
                case 5:
                    tempCanvas.drawRect(strokeRecord.rect, strokeRecord.paint);
                    break;
                case 6:
                    if (strokeRecord.text != null) {
                        // Text is wrapped to the width of the temporary canvas, and its offsets
                        // are converted from AdapterScreen coordinates using the full view size.
                        StaticLayout layout = new StaticLayout(strokeRecord.text, strokeRecord.textPaint, tempCanvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                        tempCanvas.translate(
                                AdapterScreen.getLocalX(strokeRecord.textOffX, getWidth()),
                                AdapterScreen.getLocalY(strokeRecord.textOffY, getHeight()));
                        layout.draw(tempCanvas);
                        // Translating back by the same amount restores the canvas origin for the
                        // strokes that follow in the list.
                        tempCanvas.translate(
                                -AdapterScreen.getLocalX(strokeRecord.textOffX, getWidth()),
                                -AdapterScreen.getLocalY(strokeRecord.textOffY, getHeight()));
                    }
                    break;
                case 10:
                    if (strokeRecord.text != null) {
                        StaticLayout layout = new StaticLayout(strokeRecord.text, strokeRecord.textPaint, tempCanvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                        // Type-10 offsets were stored multiplied by drawDensity in touch_down, so
                        // dividing restores bitmap units: a tap at bitmap x 123 is stored as 246
                        // and drawn at 123 again.
                        tempCanvas.translate(strokeRecord.textOffX / drawDensity, strokeRecord.textOffY / drawDensity);
                        layout.draw(tempCanvas);
                        tempCanvas.translate(-strokeRecord.textOffX / drawDensity, -strokeRecord.textOffY / drawDensity);
                    }
                    break;
            }
        }
        Rect srcRect = new Rect(0, 0, tempCanvas.getWidth(), tempCanvas.getHeight());
        Rect dstRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        // Stretches the reduced bitmap over the full canvas, which scales every stored coordinate
        // back up by drawDensity.
        canvas.drawBitmap(tempBitmap, srcRect, dstRect, null);
    }


    /**
     * 清空画布
     */
    public void clearCanvas(Canvas canvas) {
        Paint paint = new Paint();
        // CLEAR sets every pixel, color and alpha, to transparent, leaving an empty layer for the
        // strokes.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * 调整最大缩放
     *
     * @param currentRectF
     * @return
     */
    public float getMaxScale(RectF currentRectF) {
        // Gives how far the longer side of the rectangle can grow before it matches the longer
        // view side: a 400x200 image in a 1000x800 view gives 1000 / 400 = 2.5.
        return Math.max(getWidth(), getHeight()) / Math.max(currentRectF.width(), currentRectF.height());
    }

    /**
     * 添加一条绘画记录
     *
     * @param record
     */
    public void addStrokeRecord(StrokeRecord record) {
        // Requires curSketchData to be set; the view redraws at once but no callback is notified.
        curSketchData.strokeRecordList.add(record);
        invalidate();
    }

    /**
     * 设置指示点位置和直径
     *
     * @param x
     * @param y
     * @param diameter
     */
    public void setWand(float x, float y, float diameter) {
        mWandX = x;
        mWandY = y;
        mWandDiameter = diameter;
    }

    /**
     * 撤销与重做
     */
    public void undo() {
        // Moves the newest stroke onto the redo stack, so redo restores strokes in reverse order
        // of undoing. An empty list changes nothing and notifies nobody.
        if (curSketchData.strokeRecordList.size() > 0) {
            curSketchData.strokeRedoList.add(curSketchData.strokeRecordList.get(curSketchData.strokeRecordList.size() - 1));
            curSketchData.strokeRecordList.remove(curSketchData.strokeRecordList.size() - 1);
            if (mDrawWhiteBoardCallback != null) {
                // A record of type 7 with a null map reports the undo to the callback, which also
                // replaces curStrokeRecord.
                curStrokeRecord = new StrokeRecord(7);
                mDrawWhiteBoardCallback.onDraw(curStrokeRecord, null);
            }
            invalidate();
        }
    }

    public void redo() {
        if (curSketchData.strokeRedoList.size() > 0) {
            // Takes the most recently undone stroke back to the end of the drawing list.
            curSketchData.strokeRecordList.add(curSketchData.strokeRedoList.get(curSketchData.strokeRedoList.size() - 1));
            curSketchData.strokeRedoList.remove(curSketchData.strokeRedoList.size() - 1);
        }
        // Unlike undo, the type-8 notification and the redraw happen even when the redo stack was
        // empty.
        if (mDrawWhiteBoardCallback != null) {
            curStrokeRecord = new StrokeRecord(8);
            mDrawWhiteBoardCallback.onDraw(curStrokeRecord, null);
        }
        invalidate();
    }


    public int getRedoCount() {
        return (curSketchData.strokeRedoList != null) ? curSketchData.strokeRedoList.size() : 0;
    }

    public int getRecordCount() {
        // Counts strokes and photos together, and returns 0 if either list is null, even when the
        // other has entries.
        return ((curSketchData.strokeRecordList != null) && (curSketchData.photoRecordList != null))
                ? (curSketchData.strokeRecordList.size() + curSketchData.photoRecordList.size()) : 0;
    }

    public int getStrokeRecordCount() {
        return (curSketchData.strokeRecordList != null) ? curSketchData.strokeRecordList.size() : 0;
    }

    /**
     * 设置画笔笔粗
     *
     * @param which
     */
    public void setSize(int size, int which) {
        // which 1 sets the eraser width and 2 the pen width; other values are ignored. The new
        // width takes effect at the next touch_down.
        switch (which) {
            case 1:
                eraserSize = size;
                break;
            case 2:
                strokeSize = size;
                break;
        }
    }

    /**
     * 擦除所有笔画
     */
    public void erase() {
        // Photo bitmaps are recycled before the lists are cleared, so any outside code still
        // holding these records sees a null bitmap.
        for (PhotoRecord photoRecord : curSketchData.photoRecordList) {
            if (photoRecord != null && photoRecord.bitmap != null && !photoRecord.bitmap.isRecycled()) {
                photoRecord.bitmap.recycle();
                photoRecord.bitmap = null;
            }
        }
        if (curSketchData.backgroundBM != null && !curSketchData.backgroundBM.isRecycled()) {
            curSketchData.backgroundBM.recycle();
            curSketchData.backgroundBM = null;
        }

        curSketchData.strokeRecordList.clear();
        curSketchData.photoRecordList.clear();
        curSketchData.strokeRedoList.clear();
        curPhotoRecord = null;
        // Dropping the temporary canvas and bitmap makes the next drawRecord allocate a fresh one
        // sized to the current view.
        tempCanvas = null;
        if (tempBitmap != null) {
            tempBitmap.recycle();
        }
        tempBitmap = null;
        System.gc();
        invalidate();
        // The type-9 notification is sent after the clear, so the callback sees an already emptied
        // board.
        if (mDrawWhiteBoardCallback != null) {
            curStrokeRecord = new StrokeRecord(9);
            mDrawWhiteBoardCallback.onDraw(curStrokeRecord, null);
        }
    }

    /**
     * 设置当前背景图片
     *
     * @param bitmap
     */
    public void setBackgroundByBitmap(Bitmap bitmap) {
        curSketchData.backgroundBM = bitmap;
        // These rects are only logged by drawBackground, which scales the bitmap with a matrix
        // instead. Requires curSketchData and a non-null bitmap.
        backgroundSrcRect = new Rect(0, 0, curSketchData.backgroundBM.getWidth(), curSketchData.backgroundBM.getHeight());
        backgroundDstRect = new Rect(0, 0, mWidth, mHeight);
        invalidate();
    }

    /**
     * 使用图片初始化图片记录，主要是初始化：图片、边框、缩放、矩阵
     *
     * @param bitmap
     * @return
     */
    public PhotoRecord initPhotoRecord(Bitmap bitmap) {
        PhotoRecord photoRecord = new PhotoRecord();
        photoRecord.bitmap = bitmap;
        photoRecord.photoRectSrc = new RectF(0, 0, photoRecord.bitmap.getWidth(), photoRecord.bitmap.getHeight());

        photoRecord.scaleMax = getMaxScale(photoRecord.photoRectSrc);
        photoRecord.matrix = new Matrix(); // 图片居中放置
        // Centers the image with integer division: a 400x200 bitmap in a 1000x800 view is
        // translated by (300, 300).
        photoRecord.matrix.postTranslate(getWidth() / 2 - bitmap.getWidth() / 2, getHeight() / 2 - bitmap.getHeight() / 2);
        return photoRecord;
    }

    /**
     * 设置当前图片，把当前所选图片移到列表尾部
     *
     * @param pClickedPhotoRecord
     */
    public void setCurPhotoRecord(PhotoRecord pClickedPhotoRecord) {
        // Removing and then re-adding puts the record last in the list; if it was not in the list,
        // the remove does nothing and the record is simply appended.
        curSketchData.photoRecordList.remove(pClickedPhotoRecord);
        curSketchData.photoRecordList.add(pClickedPhotoRecord);
        curPhotoRecord = pClickedPhotoRecord;
        invalidate();
    }

    public int getEditMode() {
        return curSketchData.editMode;
    }


    /**
     * 设置当前启动的是编辑功能
     *
     * @param editMode
     */
    public void setEditMode(int editMode) {
        // Creates empty sketch data on demand, so this is the one setter that can run before
        // setSketchData.
        if (curSketchData == null) curSketchData = new SketchData();
        curSketchData.editMode = editMode;
        invalidate();
    }

    public void setIsDrawWhiteBoard(boolean isDrawWhiteBoard) {
        SketchView.isDrawWhiteBoard = isDrawWhiteBoard;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (SketchView.isDrawWhiteBoard) {
            // All touch handlers work in reduced bitmap coordinates: with drawDensity 2, a touch
            // at (300, 500) becomes (150, 250).
            curX = (event.getX() / SketchView.drawDensity);
            curY = (event.getY() / SketchView.drawDensity);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    points = new ArrayList<>();
                    pointsMap = new LinkedHashMap<>();
                    try {
                        // Exceptions from the handlers are only printed, so one bad event does not
                        // end the gesture or crash the view.
                        touch_down();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    float dis = spacing(event);
                    // Only a switch from drag to scale happens here, and only when the two
                    // pointers are more than 10 pixels apart; nothing else in the code shown
                    // assigns actionMode.
                    if (actionMode == SketchView.ACTION_DRAG && dis > 10f) {
                        actionMode = SketchView.ACTION_SCALE;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    try {
                        touch_move(event);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    try {
                        touch_up();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    invalidate();
                    break;
            }
            // Updating the previous point after every event, whether or not the action is handled,
            // keeps the next move's quadTo control point current.
            preX = curX;
            preY = curY;
            return true;
        } else {
            return false;
        }
    }

    public float spacing(MotionEvent event) {
        // Assumes at least two pointers; it is called only on ACTION_POINTER_DOWN, where a second
        // pointer exists.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public void touch_up() {
        // Types 1 and 10 need no work on release because their records were already added or
        // handed off in touch_down.
        if (curSketchData.editMode == EDIT_STROKE) {
            switch (SketchView.touchStrokeType) {
                case 1:
                case 10:
                    break;
                case 2:
                    if (mDrawWhiteBoardCallback != null && pointsMap != null) {
                        // The list is stored under "points" only at release, so the callback
                        // receives the whole freehand stroke in a single call.
                        pointsMap.put("points", points);
                        mDrawWhiteBoardCallback.onDraw(curStrokeRecord, pointsMap);
                    }
                    break;
                case 3:
                    if (mDrawWhiteBoardCallback != null && pointsMap != null) {
                        mDrawWhiteBoardCallback.onDraw(curStrokeRecord, pointsMap);
                    }
                    break;
                case 4:
                    // 抬起5秒后隐藏指示点
                    mHandlerHiddenWand.postDelayed(mRunnableHiddenWand, 5000);
                    break;
                case 5:
                    if (mDrawWhiteBoardCallback != null && pointsMap != null) {
                        mDrawWhiteBoardCallback.onDraw(curStrokeRecord, pointsMap);
                    }
                    break;
            }
        }
    }

    public void touch_move(MotionEvent event) {
        if (curSketchData.editMode == EDIT_STROKE) {
            if (SketchView.touchStrokeType == 1) {
                // Uses the previous point as the control point and the midpoint as the end point,
                // which smooths the curve: from (10, 10) to (20, 14) it curves toward (15, 12).
                strokePath.quadTo(preX, preY, ((curX + preX) / 2), (curY + preY) / 2);
            } else if (SketchView.touchStrokeType == 2) {// 鼠标draw
                strokePath.quadTo(preX, preY, ((curX + preX) / 2), (curY + preY) / 2);
                try {
                    // Each move reports the same control and midpoint pair that was added to the
                    // path, converted with AdapterScreen, so a receiver can rebuild the same
                    // quadratic curve.
                    LinkedHashMap<Object, Object> controlPoint = new LinkedHashMap<>();
                    controlPoint.put("x", AdapterScreen.localXTo800600X(preX, mWidth));
                    controlPoint.put("y", AdapterScreen.localYTo800600Y(preY, mHeight));
                    points.add(controlPoint);
                    LinkedHashMap<Object, Object> midPoint = new LinkedHashMap<>();
                    midPoint.put("x", AdapterScreen.localXTo800600X((curX + preX) / 2, mWidth));
                    midPoint.put("y", AdapterScreen.localYTo800600Y((curY + preY) / 2, mHeight));
                    points.add(midPoint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SketchView.touchStrokeType == 3) {//mouse line
                // A line is rebuilt from the down point on every move, so only the last finger
                // position is kept; the map keys are overwritten the same way.
                strokePath.reset();
                strokePath.moveTo(downX, downY);
                strokePath.lineTo(curX, curY);
                pointsMap.put("startX", AdapterScreen.localXTo800600X(downX, mWidth));
                pointsMap.put("startY", AdapterScreen.localYTo800600Y(downY, mHeight));
                pointsMap.put("endX", AdapterScreen.localXTo800600X(curX, mWidth));
                pointsMap.put("endY", AdapterScreen.localYTo800600Y(curY, mHeight));
            } else if (SketchView.touchStrokeType == 5) {
                // Min and max make the rectangle valid in any drag direction: down (50, 40) and
                // current (30, 60) give left 30, top 40, right 50 and bottom 60.
                curStrokeRecord.rect.set(
                        (downX < curX) ? downX : curX,
                        (downY < curY) ? downY : curY,
                        (downX > curX) ? downX : curX,
                        (downY > curY) ? downY : curY);
                // Width and height are sent as signed differences from the start point, so
                // dragging left or up gives negative values.
                pointsMap.put("width", AdapterScreen.localXTo800600X((curX - downX), mWidth));
                pointsMap.put("height", AdapterScreen.localYTo800600Y((curY - downY), mHeight));
            } else if (SketchView.touchStrokeType == 4) {
                pointsMap.put("cursorX", AdapterScreen.localXTo800600X(curX, mWidth));
                pointsMap.put("cursorY", AdapterScreen.localYTo800600Y(curY, mHeight));
                // The wand is reported on every move rather than at release; this requires a
                // callback to be set.
                mDrawWhiteBoardCallback.onDraw(curStrokeRecord, pointsMap);
                mWandX = curX;
                mWandY = curY;
            }
        }
        preX = curX;
        preY = curY;
    }

    public void touch_down() {
        downX = curX;
        downY = curY;
        if (curSketchData.editMode == EDIT_STROKE) {
            // Starting any stroke clears the redo stack, so strokes undone earlier can no longer
            // be redone once a new one begins.
            curSketchData.strokeRedoList.clear();
            curStrokeRecord = new StrokeRecord(SketchView.touchStrokeType);
            strokePaint.setAntiAlias(true);
            if (SketchView.touchStrokeType == 1) {
                // CLEAR makes eraser strokes punch transparent holes in the temporary bitmap,
                // which lets the background show through; every other type turns the mode off
                // again.
                strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                strokePaint.setXfermode(null);
            }
            if (SketchView.touchStrokeType == 1) {
                strokePath = new Path();
                // The eraser path starts at the unscaled touch position, while the other types
                // start at the reduced coordinates.
                strokePath.moveTo(downX * drawDensity, downY * drawDensity);
                strokePaint.setColor(Color.WHITE);
                strokePaint.setStrokeWidth(eraserSize);
                // Each record gets its own Paint copy, since strokePaint is shared and will be
                // changed again by the next stroke.
                curStrokeRecord.paint = new Paint(strokePaint);
                curStrokeRecord.path = strokePath;
                // Adding the record at touch down means moves extend a path that is already in the
                // list, so the stroke shows while it is being drawn.
                curSketchData.strokeRecordList.add(curStrokeRecord);
            } else if (SketchView.touchStrokeType == 2) {//draw 绘制
                strokePath = new Path();
                strokePath.moveTo(downX, downY);
                curStrokeRecord.path = strokePath;
                strokePaint.setColor(touchStrokeColor);
                strokePaint.setStrokeWidth(strokeSize);
                curStrokeRecord.paint = new Paint(strokePaint);
                curSketchData.strokeRecordList.add(curStrokeRecord);
                try {
                    LinkedHashMap<Object, Object> point = new LinkedHashMap<>();
                    point.put("x", AdapterScreen.localXTo800600X(downX, mWidth));
                    point.put("y", AdapterScreen.localYTo800600Y(downY, mHeight));
                    points.add(point);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SketchView.touchStrokeType == 3) {// line
                strokePath = new Path();
                strokePath.moveTo(downX, downY);
                curStrokeRecord.path = strokePath;
                strokePaint.setColor(touchStrokeColor);
                strokePaint.setStrokeWidth(strokeSize);
                curStrokeRecord.paint = new Paint(strokePaint);
                curSketchData.strokeRecordList.add(curStrokeRecord);
            } else if (SketchView.touchStrokeType == 5) {// rect
                curStrokeRecord.rect = new RectF(
                        downX, downY, downX, downY
                );
                strokePaint.setColor(touchStrokeColor);
                strokePaint.setStrokeWidth(strokeSize);
                curStrokeRecord.paint = new Paint(strokePaint);
                curSketchData.strokeRecordList.add(curStrokeRecord);
                // Only the start point goes into the map here; touch_move adds width and height.
                pointsMap.put("startX", AdapterScreen.localXTo800600X(downX, mWidth));
                pointsMap.put("startY", AdapterScreen.localYTo800600Y(downY, mHeight));
            } else if (SketchView.touchStrokeType == 10) {// WritingBoard
                // The offset is truncated to whole units and stored multiplied by drawDensity, and
                // drawRecord divides it again for type 10.
                curStrokeRecord.textOffX = (int) (((int) downX) * drawDensity);
                curStrokeRecord.textOffY = (int) (((int) downY) * drawDensity);
                TextPaint textPaint = new TextPaint();
                textPaint.setTypeface(typeface);
                textPaint.setColor(touchStrokeColor);
                curStrokeRecord.textPaint = textPaint;
                // The record is handed to textWindowCallback and not added to the stroke list
                // here, so this callback must be set before a type-10 touch.
                textWindowCallback.onText(this, curStrokeRecord);
            } else if (SketchView.touchStrokeType == 4) {// wand
                curStrokeRecord = new StrokeRecord(4);
                pointsMap.put("cursorX", AdapterScreen.localXTo800600X(downX, mWidth));
                pointsMap.put("cursorY", AdapterScreen.localYTo800600Y(downY, mHeight));
                mDrawWhiteBoardCallback.onDraw(curStrokeRecord, pointsMap);
                mWandX = downX;
                mWandY = downY;
                // Cancels any pending hide from an earlier type-4 release, so the wand stays
                // visible while it is being dragged.
                mHandlerHiddenWand.removeCallbacks(mRunnableHiddenWand);
            }
        }
    }

    public void setDrawWhiteBoardCallback(DrawWhiteBoardCallback drawWhiteBoardCallback) {
        this.mDrawWhiteBoardCallback = drawWhiteBoardCallback;
    }

    public interface DrawWhiteBoardCallback {
        /**
         * pointsMap is null for the undo, redo and erase notifications, and holds the converted
         * coordinates for gesture notifications.
         */
        void onDraw(StrokeRecord curStrokeRecord, LinkedHashMap<Object, Object> pointsMap);
    }

}
