// Stand-in for the innovattic RangeSeekBar (not served here): a bar over whole numbers 0..100
// with two thumbs the user drags to pick a range.
package com.innovattic.rangeseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

    public interface SeekBarChangeListener {

        void onStartedSeeking();

        void onStoppedSeeking();

        /** Called whenever the user moves a thumb to a new value. */
        void onValueChanged(int minThumbValue, int maxThumbValue);
    }

    /**
     * The range is fixed at 0..100 here, and the constructor reads only the theme's accent colour.
     * So the library's settable maximum and its own layout attributes have no effect on this bar.
     */
    private static final int MAX = 100;
    private static final int NONE = 0, MIN_THUMB = 1, MAX_THUMB = 2;

    private int minThumbValue = 0;
    private int maxThumbValue = MAX;
    private SeekBarChangeListener listener;
    private int draggedThumb = NONE;

    private final float thumbRadius;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float dp = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * dp;
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int accent = a.getColor(0, 0xFF2196F3);
        a.recycle();
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(3 * dp);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        rangePaint.setColor(accent);
        rangePaint.setStrokeWidth(3 * dp);
        rangePaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(accent);
    }

    public void setMinThumbValue(int value) {
        minThumbValue = Math.max(0, Math.min(value, maxThumbValue));
        invalidate();
    }

    public void setMaxThumbValue(int value) {
        maxThumbValue = Math.max(minThumbValue, Math.min(value, MAX));
        invalidate();
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackLength() {
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius);
    }

    private float xOf(int value) {
        return trackStart() + trackLength() * value / MAX;
    }

    private int valueAt(float x) {
        int value = Math.round((x - trackStart()) / trackLength() * MAX);
        return Math.max(0, Math.min(MAX, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(trackStart(), y, trackStart() + trackLength(), y, trackPaint);
        canvas.drawLine(xOf(minThumbValue), y, xOf(maxThumbValue), y, rangePaint);
        canvas.drawCircle(xOf(minThumbValue), y, thumbRadius, thumbPaint);
        canvas.drawCircle(xOf(maxThumbValue), y, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toMin = Math.abs(x - xOf(minThumbValue));
                float toMax = Math.abs(x - xOf(maxThumbValue));
                if (toMin < toMax || (toMin == toMax && x < xOf(minThumbValue))) {
                    draggedThumb = MIN_THUMB;
                } else {
                    draggedThumb = MAX_THUMB;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartedSeeking();
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggedThumb != NONE) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        moveThumb(x);
                    }
                    draggedThumb = NONE;
                    if (listener != null) {
                        listener.onStoppedSeeking();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        int value = valueAt(x);
        int oldMin = minThumbValue, oldMax = maxThumbValue;
        if (draggedThumb == MIN_THUMB) {
            minThumbValue = Math.min(value, maxThumbValue);
        } else if (draggedThumb == MAX_THUMB) {
            maxThumbValue = Math.max(value, minThumbValue);
        }
        if (minThumbValue != oldMin || maxThumbValue != oldMax) {
            invalidate();
            if (listener != null) {
                listener.onValueChanged(minThumbValue, maxThumbValue);
            }
        }
    }
}
