/*
 * Frame layout that draws a tap-to-focus marker where a single finger lifts, and reports pinch and
 * seek-bar zoom gestures to an OnSeekandPinchListener. Its own touch listener passes every event
 * to doZooming first, which blocks focusing from when a second finger lands until 300 ms after a
 * finger lifts. A clean tap then shows the marker. The marker animates in and then fades out
 * unless a pinch or seek-bar drag is under way, and the end of the outer ring's fade is reported
 * as onFocusEnd. The flags freeToFocus and seekbarTouched tie the touch, pinch and seek-bar paths
 * together.
 */
package com.melviza;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

public class FocusMarkerLayout extends FrameLayout {

    private ImageView mFill;
    private FrameLayout mFocusMarkerContainer;
    private OnSeekandPinchListener onSeekandPinchListener;
    private OnTouchListener onTouchListener;
    /**
     * Cleared when a second finger lands and set again by scaleDetectRunable 300 ms after a finger
     * lifts; a lifting finger only triggers focus while this is true.
     */
    boolean freeToFocus = true;
    /**
     * While true, the marker stays visible instead of fading after its grow animation.
     */
    private boolean seekbarTouched = false;
    private Runnable scaleDetectRunable;
    private int lastPinch  = 0;
    private float lastPinchFinal  = 0;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Handler used only to delay the reset of freeToFocus.
     */
    private Handler handler = new Handler();
    private float scaleFactor = 1.f;

    public FocusMarkerLayout(Context context) {
        this(context, null);
    }

    public FocusMarkerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_focus_marker, this);

        mFocusMarkerContainer = findViewById(R.id.focusMarkerContainer);
        mFill = findViewById(R.id.fill);

        // The marker starts invisible until the first focus.
        mFocusMarkerContainer.setAlpha(0);

        scaleDetectRunable = new Runnable() {
            @Override
            public void run() {
                freeToFocus = true;
            }
        };

        // Returning true takes every event, so the later ACTION_UP still arrives here.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Runs first and on the masked action, so a second finger has already cleared
                // freeToFocus before the switch below.
                doZooming(event);

                int action = event.getAction();

                switch (action) {

                    case MotionEvent.ACTION_POINTER_DOWN:
                        freeToFocus = false;
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        handler.postDelayed(scaleDetectRunable, 300);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Only the last finger lifting counts as a tap, and the outside listener
                        // hears it before the marker is drawn.
                        if (freeToFocus) {
                            if (onTouchListener != null) onTouchListener.onTouch(v, event);
                            focus(event.getX(), event.getY());
                        }
                        break;

                    default:
                        break;
                }

                return true;
            }
        });
    }

    public void doZooming(MotionEvent event) {

        // Single-finger events never reach the pinch listener.
        if (event.getPointerCount() > 1) {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_POINTER_DOWN:
                    seekbarTouched = true;
                    freeToFocus = false;
                    // A new pinch drops the reset still pending from the previous one.
                    handler.removeCallbacks(scaleDetectRunable);
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    seekbarTouched = false;
                    lastPinchFinal = 0;
                    // Suppose the second finger lifts at time t and the last at t+200 ms:
                    // freeToFocus is still false then, so no marker appears, while a tap after
                    // t+300 ms focuses again.
                    handler.postDelayed(scaleDetectRunable, 300);
                    // true marks the event where a finger lifts; each move during the pinch is
                    // passed with false.
                    if (onSeekandPinchListener != null) onSeekandPinchListener.onPinchZoom(event, true);
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (onSeekandPinchListener != null) onSeekandPinchListener.onPinchZoom(event, false);
                    break;
            }
        }
    }

    public void focus(float x, float y) {

        // Shifts the marker so its centre sits on the touch; x 500 with a 100 px wide container
        // gives translation 450, and the Y offset also subtracts half the width.
        int fingerCircleRadius = (int) (x - mFocusMarkerContainer.getWidth() / 2);

        mFocusMarkerContainer.setTranslationX(fingerCircleRadius);
        mFocusMarkerContainer.setTranslationY((int) (y - mFocusMarkerContainer.getWidth() / 2));

        // The listener is cleared before cancelling, because cancelling still ends the animation
        // and would otherwise run the old end listener and start a stale fade or onFocusEnd.
        mFocusMarkerContainer.animate()
                .setListener(null)
                .cancel();

        mFill.animate()
                .setListener(null)
                .cancel();

        // Each tap restarts from the same state: fill collapsed and opaque, ring enlarged to 1.36
        // and opaque.
        mFill.setScaleX(0f);
        mFill.setScaleY(0f);
        mFill.setAlpha(1f);

        mFocusMarkerContainer.setScaleX(1.36f);
        mFocusMarkerContainer.setScaleY(1.36f);
        mFocusMarkerContainer.setAlpha(1f);

        // setStartDelay(0) is needed because this view's animator keeps the 750 ms delay from an
        // earlier fade.
        mFocusMarkerContainer
                .animate()
                .scaleX(1f)
                .scaleY(1f)
                .setStartDelay(0)
                .setDuration(330)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd (Animator animation) {
                        super.onAnimationEnd(animation);

                        // The ring waits 750 ms and then fades over 800 ms, and its listener
                        // reports onFocusEnd afterwards.
                        if (!seekbarTouched)
                            mFocusMarkerContainer.animate()
                                    .alpha(0f)
                                    .setStartDelay(750)
                                    .setDuration(800)
                                    .setListener(animatorListenerAdapter())
                                    .start();
                    }
                })
                .start();

        mFill.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(330)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // The fill fades at once over 800 ms, with no end report.
                        if (!seekbarTouched)
                            mFill.animate().alpha(0f)
                                    .setDuration(800)
                                    .setListener(null)
                                    .start();

                    }
                })
                .start();
    }

    /**
     * Progress goes straight to the listener; starting a drag shows the ring and holds it visible,
     * and ending the drag fades it as after a tap.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener() {

        return new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (onSeekandPinchListener != null) onSeekandPinchListener.onProgressChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekbarTouched = true;
                mFocusMarkerContainer.animate()
                        .setListener(null)
                        .cancel();

                mFill.animate()
                        .setListener(null)
                        .cancel();

                mFill.setScaleX(0f);
                mFill.setScaleY(0f);
                mFill.setAlpha(1f);
                // The ring is shown at its current scale with the fill hidden, and seekbarTouched
                // stops focus animations from fading it.
                mFocusMarkerContainer.setAlpha(1f);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekbarTouched = false;
                mFocusMarkerContainer.animate().alpha(0f)
                        .setStartDelay(750)
                        .setDuration(800)
                        .setListener(animatorListenerAdapter())
                        .start();

                mFill.animate().alpha(0f)
                        .setDuration(800)
                        .setListener(null)
                        .start();
            }
        };
    }

    /**
     * Used for every fade of the ring, so onFocusEnd follows the ring disappearing.
     */
    private AnimatorListenerAdapter animatorListenerAdapter() {

        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (onSeekandPinchListener != null) onSeekandPinchListener.onFocusEnd();
            }
        };
    }

    public void setOnSeekandPinchListener(OnSeekandPinchListener onSeekandPinchListener) {
        this.onSeekandPinchListener = onSeekandPinchListener;
    }

    /**
     * Overloads View.setOnTouchListener with the nested interface, so the constructor's listener
     * stays in place and this callback hears only the lifts that trigger focus.
     */
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    public void setLastZoom(int lastZoom) {
        this.lastPinch = lastZoom;
    }

    public interface OnSeekandPinchListener {

        public void onProgressChanged(int progress);

        public void onFocusEnd();

        public void onPinchZoom(MotionEvent event, boolean wasUpEvent);
    }

    /**
     * Separate from View.OnTouchListener and returns nothing, so it cannot consume events.
     */
    public interface OnTouchListener {

        public void onTouch(View v, MotionEvent event);
    }
}
