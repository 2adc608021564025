// Stand-in for guilhe's SeekBarRangedView (not served here): a bar over a float range with two
// bitmap thumbs. Dragging moves the nearer thumb; values set from code do not call the listener.
package com.github.guilhe.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SeekBarRangedView extends View {

    public interface OnSeekBarRangedChangeListener {

        /** The user is moving a thumb. */
        void onChanging(SeekBarRangedView view, float minValue, float maxValue);

        /** The user let go of a thumb. */
        void onChanged(SeekBarRangedView view, float minValue, float maxValue);
    }

    private static final int NONE = 0, MIN_THUMB = 1, MAX_THUMB = 2;

    private float minValue = 0f;
    private float maxValue = 100f;
    private float selectedMinValue = 0f;
    private float selectedMaxValue = 100f;
    private Bitmap thumbImage;
    private Bitmap thumbPressedImage;
    private OnSeekBarRangedChangeListener listener;
    private int pressedThumb = NONE;

    private final float density;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SeekBarRangedView(Context context) {
        this(context, null);
    }

    public SeekBarRangedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarRangedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int accent = a.getColor(0, 0xFF2196F3);
        a.recycle();
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(3 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        rangePaint.setColor(accent);
        rangePaint.setStrokeWidth(3 * density);
        rangePaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(accent);
        // The range may be set in the layout (app:min, app:max); the thumbs start at its ends.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("min".equals(attrs.getAttributeName(i))) {
                minValue = selectedMinValue = attrs.getAttributeFloatValue(i, minValue);
            } else if ("max".equals(attrs.getAttributeName(i))) {
                maxValue = selectedMaxValue = attrs.getAttributeFloatValue(i, maxValue);
            }
        }
    }

    public void setThumbsImage(Bitmap bitmap) {
        thumbImage = bitmap;
        requestLayout();
        invalidate();
    }

    public void setThumbPressedImage(Bitmap bitmap) {
        thumbPressedImage = bitmap;
        requestLayout();
        invalidate();
    }

    /** Lower end of the range; the selected values are kept inside the range. */
    public void setMinValue(float value) {
        minValue = value;
        maxValue = Math.max(maxValue, minValue);
        keepSelectionInRange();
    }

    /** Upper end of the range; the selected values are kept inside the range. */
    public void setMaxValue(float value) {
        maxValue = value;
        minValue = Math.min(minValue, maxValue);
        keepSelectionInRange();
    }

    public void setSelectedMinValue(float value) {
        selectedMinValue = Math.max(minValue, Math.min(value, selectedMaxValue));
        invalidate();
    }

    public void setSelectedMaxValue(float value) {
        selectedMaxValue = Math.min(maxValue, Math.max(value, selectedMinValue));
        invalidate();
    }

    public void setOnSeekBarRangedChangeListener(OnSeekBarRangedChangeListener listener) {
        this.listener = listener;
    }

    private void keepSelectionInRange() {
        selectedMinValue = Math.max(minValue, Math.min(selectedMinValue, maxValue));
        selectedMaxValue = Math.max(selectedMinValue, Math.min(selectedMaxValue, maxValue));
        invalidate();
    }

    // ---- drawing ----

    private float thumbWidth() {
        float width = 20 * density;
        if (thumbImage != null) width = Math.max(width, thumbImage.getWidth());
        if (thumbPressedImage != null) width = Math.max(width, thumbPressedImage.getWidth());
        return width;
    }

    private float thumbHeight() {
        float height = 20 * density;
        if (thumbImage != null) height = Math.max(height, thumbImage.getHeight());
        if (thumbPressedImage != null) height = Math.max(height, thumbPressedImage.getHeight());
        return height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) Math.ceil(thumbHeight()) + getPaddingTop() + getPaddingBottom();
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    private float trackStart() {
        return getPaddingLeft() + thumbWidth() / 2f;
    }

    private float trackLength() {
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - thumbWidth());
    }

    private float xOf(float value) {
        float span = maxValue - minValue;
        return trackStart() + (span <= 0 ? 0f : trackLength() * (value - minValue) / span);
    }

    private float valueAt(float x) {
        float share = (x - trackStart()) / trackLength();
        share = Math.max(0f, Math.min(1f, share));
        return minValue + share * (maxValue - minValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(trackStart(), y, trackStart() + trackLength(), y, trackPaint);
        canvas.drawLine(xOf(selectedMinValue), y, xOf(selectedMaxValue), y, rangePaint);
        drawThumb(canvas, xOf(selectedMinValue), y, pressedThumb == MIN_THUMB);
        drawThumb(canvas, xOf(selectedMaxValue), y, pressedThumb == MAX_THUMB);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        Bitmap image = pressed && thumbPressedImage != null ? thumbPressedImage : thumbImage;
        if (image != null) {
            canvas.drawBitmap(image, x - image.getWidth() / 2f, y - image.getHeight() / 2f, null);
        } else {
            canvas.drawCircle(x, y, 10 * density, thumbPaint);
        }
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toMin = Math.abs(x - xOf(selectedMinValue));
                float toMax = Math.abs(x - xOf(selectedMaxValue));
                if (toMin < toMax || (toMin == toMax && x < xOf(selectedMinValue))) {
                    pressedThumb = MIN_THUMB;
                } else {
                    pressedThumb = MAX_THUMB;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != NONE) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        moveThumb(x);
                    }
                    pressedThumb = NONE;
                    invalidate();
                    if (listener != null) {
                        listener.onChanged(this, selectedMinValue, selectedMaxValue);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        float value = valueAt(x);
        if (pressedThumb == MIN_THUMB) {
            selectedMinValue = Math.min(value, selectedMaxValue);
        } else if (pressedThumb == MAX_THUMB) {
            selectedMaxValue = Math.max(value, selectedMinValue);
        } else {
            return;
        }
        invalidate();
        if (listener != null) {
            listener.onChanging(this, selectedMinValue, selectedMaxValue);
        }
    }
}
