/*
 * Draws a corner-bracket outline, in green or red, around each rectangle passed to
 * setRectsAndPoints. Those coordinates belong to a source image of the given size and are
 * stretched to this view's size. onSizeChanged records the view size that setRectsAndPoints turns
 * into per-axis scales, so rectangles must be passed after layout. onDraw schedules its own next
 * frame, so new rectangles show up without an explicit invalidate.
 */
package com.calnolia.swcommunity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxView extends View {

    /**
     * Status codes for setPaintColor: SUCCESS selects green, while FAILD, like any other value,
     * selects red.
     */
    public static final int SUCCESS = 200;
    public static final int FAILD = -1;

    private float scale, scaleX, scaleY;

    /**
     * View size from the last onSizeChanged; both stay 0 before the first layout, and the scales
     * computed from them are then 0 too.
     */
    private float mWidth;
    private float mHeight;

    private List<Rect> faceRects;
    private List<PointF[]> facePoints;

    private Paint mRectPaint = new Paint();
    private int mPaintColor = Color.GREEN;

    private String mCardId;
    private String mCardName;

    private Paint mTextPaint = new Paint();
    private Path path;

    public CheckBoxView(Context context) {
        super(context);
        initPaint(context);
    }

    public CheckBoxView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public CheckBoxView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        faceRects = new ArrayList<>();
        facePoints = new ArrayList<>();

        mCardId = "";
        mCardName = "";

        mRectPaint.setColor(mPaintColor);
        // STROKE makes drawPath draw only the 4 px bracket lines, with no fill.
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(4);

        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(mPaintColor);
        path = new Path();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Walks a snapshot, so a clear and refill of faceRects does not alter the list this pass
        // iterates.
        List<Rect> _faceRect = new ArrayList<>(faceRects);

        for (int i=0; i<_faceRect.size() && faceRects!=null && faceRects.size()!=0; i++){
            RectF rectF = magnifyRect(_faceRect.get(i));
            // Bracket arm length is a tenth of the scaled width: a rectangle 200 px wide gets 20
            // px arms.
            int pro = (int) ((rectF.right - rectF.left)*0.1);
            // Each moveTo plus two lineTo calls draws one L-shaped corner, in the order top-left,
            // top-right, bottom-left, bottom-right.
            path.moveTo(rectF.left+pro, rectF.top);
            path.lineTo(rectF.left, rectF.top);
            path.lineTo(rectF.left, rectF.top+pro);

            path.moveTo(rectF.right-pro, rectF.top);
            path.lineTo(rectF.right, rectF.top);
            path.lineTo(rectF.right, rectF.top+pro);

            path.moveTo(rectF.left, rectF.bottom-pro);
            path.lineTo(rectF.left, rectF.bottom);
            path.lineTo(rectF.left+pro, rectF.bottom);

            path.moveTo(rectF.right-pro, rectF.bottom);
            path.lineTo(rectF.right, rectF.bottom);
            path.lineTo(rectF.right, rectF.bottom-pro);
            canvas.drawPath(path, mRectPaint);
            // Clearing the shared path keeps the next rectangle from redrawing this one's corners.
            path.reset();
        }
        // Requests another frame at once, so the view keeps redrawing and picks up rectangles set
        // later.
        postInvalidate();
    }

    public void setRectsAndPoints(List<Rect> faceRects, float bgrWidth, float bgrHeight){
        this.faceRects.clear();
        this.faceRects.addAll(faceRects);

        // Each axis gets its own factor, so the image is stretched to fill the view: a 720x1280
        // view over a 480x640 image gives scaleX 1.5 and scaleY 2.0.
        scaleX = this.mWidth / bgrWidth;
        scaleY = this.mHeight / bgrHeight;
        scale = Math.min(scaleX, scaleY);
    }

    /**
     * With scaleX 1.5 and scaleY 2.0, left 100 and top 100 map to 150 and 200. A null input yields
     * null.
     */
    private RectF magnifyRect(Rect rect) {
        RectF rectf = new RectF();
        if (rect != null) {
            rectf.top = (rect.top * scaleY);
            rectf.left = (rect.left * scaleX);
            rectf.bottom = (rect.bottom * scaleY);
            rectf.right = (rect.right * scaleX);
        } else {
            rectf = null;
        }

        return rectf;
    }

    public void setPaintColor(int type){
        if (type == SUCCESS){
            mPaintColor = Color.GREEN;
        }else {
            mPaintColor = Color.RED;
        }

        mRectPaint.setColor(mPaintColor);
        mTextPaint.setColor(mPaintColor);
    }

    public void setCardId(String cardId){
        this.mCardId = cardId;
    }

    public void setCardName(String cardName){
        this.mCardName = cardName;
    }
}
