// Stand-in for the CardStackView library (not served here): lays out the first few remaining
// items as a stack (top card in front, each lower one a little smaller and shifted), and takes the
// top card away on swipe() or when the user drags it far enough sideways.
package com.yuyakaido.android.cardstackview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

public class CardStackLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Fixed at 0.3 here; the library uses the same default but lets setSwipeThreshold change it.
     */
    private static final float SWIPE_THRESHOLD = 0.3f; // share of the width a drag must cover
    /**
     * Drags can swipe only left or right here, whatever the app asks for; the library reads the
     * allowed directions from setDirections, which defaults to left and right.
     */
    private static final List<Direction> DRAG_DIRECTIONS = Arrays.asList(Direction.Left, Direction.Right);

    private final CardStackListener listener;
    private final float density;
    private final int touchSlop;

    private StackFrom stackFrom = StackFrom.None;
    private int visibleCount = 3;
    private float translationInterval = 8f; // dp
    private float scaleInterval = 0.95f;
    private float maxDegree = 20f;
    private SwipeableMethod swipeableMethod = SwipeableMethod.AutomaticAndManual;
    private SwipeAnimationSetting swipeAnimationSetting = new SwipeAnimationSetting.Builder().build();

    /**
     * Adapter position of the top card. After a swipe it moves on by one, unless the
     * onCardSwiped listener removed the swiped item from the adapter: then the next item has
     * moved into the swiped one's position, which therefore stays the top position.
     */
    private int topPosition = 0;
    private boolean announceTop = true;
    private boolean animating = false;
    private RecyclerView recyclerView;
    private final DragHandler dragHandler = new DragHandler();

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.listener = listener;
        this.density = context.getResources().getDisplayMetrics().density;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setStackFrom(StackFrom stackFrom) {
        this.stackFrom = stackFrom;
        requestLayout();
    }

    public void setVisibleCount(int visibleCount) {
        if (visibleCount < 1) {
            throw new IllegalArgumentException("visibleCount must be at least 1");
        }
        this.visibleCount = visibleCount;
        requestLayout();
    }

    /** Offset in dp between one card and the next one down. */
    public void setTranslationInterval(float translationInterval) {
        // Takes any value here; the library throws IllegalArgumentException for a negative
        // interval.
        this.translationInterval = translationInterval;
        requestLayout();
    }

    /** Each card down the stack is drawn at this factor (e.g. 0.95) of the one above. */
    public void setScaleInterval(float scaleInterval) {
        // Takes any value here; the library throws IllegalArgumentException for a negative
        // interval.
        this.scaleInterval = scaleInterval;
        requestLayout();
    }

    public void setSwipeableMethod(SwipeableMethod swipeableMethod) {
        this.swipeableMethod = swipeableMethod;
    }

    /** Rotation of the top card while it is dragged a full width. */
    public void setMaxDegree(float maxDegree) {
        // Takes any value here; the library throws IllegalArgumentException outside -360 to 360.
        this.maxDegree = maxDegree;
    }

    /** Direction and duration used by the next CardStackView.swipe(). */
    public void setSwipeAnimationSetting(SwipeAnimationSetting setting) {
        this.swipeAnimationSetting = setting;
    }

    // ---- layout ----

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        topPosition = Math.max(0, Math.min(topPosition, count));
        int last = Math.min(count, topPosition + visibleCount) - 1;
        // Bottom card first, so the top card is added last and drawn in front.
        for (int position = last; position >= topPosition; position--) {
            View card = recycler.getViewForPosition(position);
            addView(card);
            measureChildWithMargins(card, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) card.getLayoutParams();
            int width = getDecoratedMeasuredWidth(card) + lp.leftMargin + lp.rightMargin;
            int height = getDecoratedMeasuredHeight(card) + lp.topMargin + lp.bottomMargin;
            layoutDecoratedWithMargins(card, getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + width, getPaddingTop() + height);
            placeInStack(card, position - topPosition);
        }
    }

    private void placeInStack(View card, int level) {
        float scale = Math.max(0f, 1f - level * (1f - scaleInterval));
        float shift = level * translationInterval * density;
        card.setPivotX(card.getMeasuredWidth() / 2f);
        card.setRotation(0f);
        card.setTranslationX(0f);
        card.setScaleX(scale);
        card.setScaleY(scale);
        switch (stackFrom) {
            case Top:
                card.setPivotY(0f);
                card.setTranslationY(-shift);
                break;
            case Bottom:
                card.setPivotY(card.getMeasuredHeight());
                card.setTranslationY(shift);
                break;
            default:
                card.setPivotY(card.getMeasuredHeight() / 2f);
                card.setTranslationY(0f);
                break;
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (!announceTop || recyclerView == null) {
            return;
        }
        final int position = topPosition;
        final View top = findViewByPosition(position);
        if (top != null) {
            announceTop = false;
            recyclerView.post(() -> listener.onCardAppeared(top, position));
        }
    }

    @Override
    public void onItemsRemoved(@NonNull RecyclerView rv, int positionStart, int itemCount) {
        // Cards taken out above the top card move the top card's position up.
        if (positionStart < topPosition) {
            topPosition -= Math.min(itemCount, topPosition - positionStart);
        }
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        topPosition = 0;
        announceTop = true;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        view.addOnItemTouchListener(dragHandler);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnItemTouchListener(dragHandler);
        recyclerView = null;
    }

    // ---- swiping ----

    /** Called by CardStackView.swipe(). */
    void swipeTopCard() {
        if (animating || !swipeableMethod.canSwipeAutomatically() || topPosition >= getItemCount()) {
            return;
        }
        flyOut(findViewByPosition(topPosition), swipeAnimationSetting.direction,
                swipeAnimationSetting.duration);
    }

    private void flyOut(final View card, final Direction direction, int duration) {
        if (card == null || recyclerView == null || recyclerView.getWidth() == 0) {
            finishSwipe(card, direction); // nothing on screen to animate
            return;
        }
        float targetX = card.getTranslationX();
        float targetY = card.getTranslationY();
        switch (direction) {
            case Left:
                targetX = -1.5f * recyclerView.getWidth();
                break;
            case Right:
                targetX = 1.5f * recyclerView.getWidth();
                break;
            case Top:
                targetY = -1.5f * recyclerView.getHeight();
                break;
            case Bottom:
                targetY = 1.5f * recyclerView.getHeight();
                break;
        }
        animate(card, targetX, targetY, duration, new AccelerateInterpolator(),
                () -> finishSwipe(card, direction));
    }

    private void finishSwipe(View card, Direction direction) {
        int swiped = topPosition;
        int countBefore = getItemCount();
        topPosition = swiped + 1;
        announceTop = true;
        listener.onCardDisappeared(card, swiped);
        listener.onCardSwiped(direction);
        if (getItemCount() < countBefore) {
            // The listener removed the swiped item, so the next card now sits at its position.
            topPosition = swiped;
        }
        topPosition = Math.max(0, Math.min(topPosition, getItemCount()));
        requestLayout();
    }

    private void animate(final View card, final float toX, final float toY, int duration,
                         Interpolator interpolator, final Runnable onEnd) {
        final float fromX = card.getTranslationX();
        final float fromY = card.getTranslationY();
        final float fromRotation = card.getRotation();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            card.setTranslationX(fromX + (toX - fromX) * f);
            card.setTranslationY(fromY + (toY - fromY) * f);
            if (toX == 0f && toY == 0f) {
                card.setRotation(fromRotation * (1f - f));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                onEnd.run();
            }
        });
        animating = true;
        animator.start();
    }

    /** Lets the user drag the top card; far enough left or right swipes it, else it goes back. */
    private class DragHandler implements RecyclerView.OnItemTouchListener {

        private float downX, downY;
        private boolean dragging;
        private View card;

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = e.getX();
                    downY = e.getY();
                    dragging = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && !animating && swipeableMethod.canSwipeManually()
                            && Math.hypot(e.getX() - downX, e.getY() - downY) > touchSlop) {
                        card = findViewByPosition(topPosition);
                        if (card != null) {
                            dragging = true;
                            if (rv.getParent() != null) {
                                rv.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }
                    }
                    return dragging;
                default:
                    dragging = false;
                    return false;
            }
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            if (!dragging || card == null) {
                return;
            }
            float dx = e.getX() - downX;
            float dy = e.getY() - downY;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    card.setTranslationX(dx);
                    card.setTranslationY(dy);
                    card.setRotation(rv.getWidth() > 0 ? maxDegree * dx / rv.getWidth() : 0f);
                    listener.onCardDragging(directionOf(dx, dy), ratioOf(rv, dx, dy));
                    break;
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    Direction direction = directionOf(dx, dy);
                    float share = direction == Direction.Left || direction == Direction.Right
                            ? Math.abs(dx) / Math.max(1, rv.getWidth())
                            : Math.abs(dy) / Math.max(1, rv.getHeight());
                    if (DRAG_DIRECTIONS.contains(direction) && share >= SWIPE_THRESHOLD) {
                        flyOut(card, direction, Duration.Normal.duration);
                    } else {
                        goBack(card);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    goBack(card);
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        private void goBack(View card) {
            animate(card, 0f, 0f, Duration.Fast.duration, new DecelerateInterpolator(), () -> {
                requestLayout();
                listener.onCardCanceled();
            });
        }

        private Direction directionOf(float dx, float dy) {
            if (Math.abs(dx) >= Math.abs(dy)) {
                return dx < 0 ? Direction.Left : Direction.Right;
            }
            return dy < 0 ? Direction.Top : Direction.Bottom;
        }

        private float ratioOf(RecyclerView rv, float dx, float dy) {
            float x = rv.getWidth() > 0 ? Math.abs(dx) / rv.getWidth() : 0f;
            float y = rv.getHeight() > 0 ? Math.abs(dy) / rv.getHeight() : 0f;
            return Math.min(1f, Math.max(x, y));
        }
    }
}
