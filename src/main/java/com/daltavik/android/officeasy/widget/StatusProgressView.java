/*
 * Draws a three-stage horizontal progress track for an invoice order: circles labelled 申请, 审核 and
 * 开票成功 joined by bars. Sizes and colours come from the StatusProgressView styleable attributes,
 * read in the three-argument constructor, which the attribute constructor also reaches. onDraw
 * first paints the whole track in the inner colours, then repaints the reached stages in the outer
 * colours. Which stages count as reached depends on setStatusId together with setUpdateStatus, and
 * only setUpdateStatus triggers a redraw.
 */
package com.daltavik.android.officeasy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.daltavik.android.officeasy.R;

/**
 * 发票订单状态进度view
 *
 */
public class StatusProgressView extends View {

    /**
     * Defaults are raw pixel counts, used when an attribute is absent or when the view is created
     * from code alone.
     */
    private static int DEFAULT_CIRCLE_RADIUS = 10;
    private static int DEFAULT_LINE_WIDTH = 5;
    private static int DEFAULT_LINE_LONG = 200;
    private int mCircleRadius = DEFAULT_CIRCLE_RADIUS;
    private int mLineWidth = DEFAULT_LINE_WIDTH;
    private int mLineLong = DEFAULT_LINE_LONG;

    private static int DEFAULT_OUTER_COLOR = Color.RED;
    private static int DEFAULT_INNER_COLOR = Color.BLACK;
    private int mOuterCircleColor = DEFAULT_OUTER_COLOR;
    private int mInnerCircleColor = DEFAULT_INNER_COLOR;
    /**
     * These take the initial colour values only; the attribute constructor overwrites all six,
     * while the code-only constructor keeps them.
     */
    private int mOuterLineColor = mOuterCircleColor;
    private int mInnerLineColor = mInnerCircleColor;
    private int mInnerTextColor = mInnerLineColor;
    private int mOuterTextColor = mOuterLineColor;
    private int mTextSize = 16;

    private Paint mCirclePaint;
    private Paint mLinePaint;
    private Paint mTextPaint;
    /**
     * While false, onDraw highlights only the first stage, whatever mStatusId holds.
     */
    private boolean mIsUpdateStatus = false;
    private int mStatusId;

    public StatusProgressView(Context context) {
        super(context);
        mCirclePaint = new Paint();
        mLinePaint = new Paint();
        mTextPaint = new Paint();
    }

    public StatusProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCirclePaint = new Paint();
        mLinePaint = new Paint();
        mTextPaint = new Paint();
        // Passing defStyleAttr lets a theme style supply values; the array is recycled below once
        // every attribute has been read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StatusProgressView, defStyleAttr, 0);
        mCircleRadius = typedArray.getDimensionPixelSize(R.styleable.StatusProgressView_circleRadius,DEFAULT_CIRCLE_RADIUS);
        mLineWidth = typedArray.getDimensionPixelSize(R.styleable.StatusProgressView_lineWidth,DEFAULT_LINE_WIDTH);
        mLineLong = typedArray.getDimensionPixelSize(R.styleable.StatusProgressView_lineLong,DEFAULT_LINE_LONG);

        mOuterCircleColor = typedArray.getColor(R.styleable.StatusProgressView_outerCircleColor,DEFAULT_OUTER_COLOR);
        mInnerCircleColor = typedArray.getColor(R.styleable.StatusProgressView_innerCircleColor,DEFAULT_INNER_COLOR);

        mOuterLineColor = typedArray.getColor(R.styleable.StatusProgressView_outerLineColor,DEFAULT_OUTER_COLOR);
        mInnerLineColor = typedArray.getColor(R.styleable.StatusProgressView_innerLineColor,DEFAULT_INNER_COLOR);

        mOuterTextColor = typedArray.getColor(R.styleable.StatusProgressView_outerTextColor,DEFAULT_OUTER_COLOR);
        mInnerTextColor = typedArray.getColor(R.styleable.StatusProgressView_innerTextColor,DEFAULT_OUTER_COLOR);

        mTextSize = typedArray.getDimensionPixelSize(R.styleable.StatusProgressView_textSize,16);

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With the default radius 10 and line length 200, this gives a height of 100 and a width
        // of 100 + 400 = 500.
        int defaultHeight =5 * (mCircleRadius*2);
        int defaultWidth =5 * (mCircleRadius*2) + 2* mLineLong;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // A wrap_content side gets its default size and the other side takes its spec size; when
        // neither side is AT_MOST, the result of super.onMeasure stands.
        if (widthMode == MeasureSpec.AT_MOST&&heightMode ==MeasureSpec.AT_MOST ){
            setMeasuredDimension(defaultWidth,defaultHeight);
        }else if (widthMode == MeasureSpec.AT_MOST){
            setMeasuredDimension(defaultWidth,heightSize);
        }else if (heightMode == MeasureSpec.AT_MOST){
            setMeasuredDimension(widthSize,defaultHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画底色的圆和线
        mCirclePaint.setColor(mInnerCircleColor);
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.FILL);

        mLinePaint.setColor(mInnerLineColor);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.FILL);

        mTextPaint.setColor(mInnerTextColor);
        mTextPaint.setTextSize(mTextSize);

        // With radius 10 and line length 200: applyX is 13, review1X is 220, review2X is 230 and
        // invoiceX is 430, so the bars span 20 to 220 and 230 to 430.
        int applyX = mCircleRadius+mCircleRadius/3;
        int review1X = mCircleRadius*2+mLineLong;
        int review2X =review1X+mCircleRadius;
        int invoiceX = review2X+mLineLong;

        drawCircleAndText(canvas,applyX,mCircleRadius,"申请");
        // This is the base bar in the inner line colour; the same rectangles are repeated below in
        // the outer colour so that the highlight covers it exactly.
        canvas.drawRect(mCircleRadius*2,mCircleRadius-mLineWidth,mCircleRadius*2+mLineLong,mCircleRadius+2*mLineWidth,mLinePaint);

        drawCircleAndText(canvas,review1X,mCircleRadius,"审核");
        canvas.drawRect(review1X+mCircleRadius,mCircleRadius-mLineWidth,review1X+mCircleRadius+mLineLong,mCircleRadius+2*mLineWidth,mLinePaint);
        drawCircleAndText(canvas,invoiceX,mCircleRadius,"开票成功");
        //画属性颜色
        mCirclePaint.setColor(mOuterCircleColor);
        mLinePaint.setColor(mOuterLineColor);
        mTextPaint.setColor(mOuterTextColor);
        //画必须的申请原点
        drawCircleAndText(canvas,applyX,mCircleRadius,"申请");
        // Status 1 highlights the first bar and the review circle, and status 2 highlights every
        // stage; any other id leaves only the apply circle highlighted.
        if (mIsUpdateStatus){
            if (mStatusId==1){
                canvas.drawRect(mCircleRadius*2,mCircleRadius-mLineWidth,mCircleRadius*2+mLineLong,mCircleRadius+2*mLineWidth,mLinePaint);
                drawCircleAndText(canvas,review1X,mCircleRadius,"审核");
            }else if (mStatusId==2){
                canvas.drawRect(mCircleRadius*2,mCircleRadius-mLineWidth,mCircleRadius*2+mLineLong,mCircleRadius+2*mLineWidth,mLinePaint);
                drawCircleAndText(canvas,review1X,mCircleRadius,"审核");
                canvas.drawRect(review1X+mCircleRadius,mCircleRadius-mLineWidth,review1X+mCircleRadius+mLineLong,mCircleRadius+2*mLineWidth,mLinePaint);
                drawCircleAndText(canvas,invoiceX,mCircleRadius,"开票成功");
            }
        }
    }

    private void drawCircleAndText(Canvas canvas, float x, float y, String text){
        canvas.drawCircle(x,y,mCircleRadius,mCirclePaint);
        // The text is centred on x by subtracting half its measured width, and its baseline sits
        // 50 px below the circle's diameter, for example at 70 with radius 10.
        canvas.drawText(text,x-mTextPaint.measureText(text)/2,mCircleRadius*2+50,mTextPaint);
    }

    /**
     * Redraws at once, so a status stored earlier through setStatusId becomes visible here.
     */
    public void setUpdateStatus(boolean isUpdateStatus){
        mIsUpdateStatus = isUpdateStatus;
        invalidate();
    }

    /**
     *
     * @param statusId 0：申请，1：审核，2：发票开好
     */
    public void setStatusId(int statusId){
        // Does not invalidate; the new id only shows on the next draw, such as the one
        // setUpdateStatus requests.
        mStatusId = statusId;
    }
}
