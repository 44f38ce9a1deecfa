/*
 * Lays out adapter items left to right and keeps child views only for positions that overlap the
 * content area. The visible window is tracked by mFirstPosition and mFirstLeft. Layout and
 * scrolling share one cycle: shift or rebuild the children, move those fully off screen into
 * per-view-type recycle queues, fill gaps on the right and then the left, and clamp so neither end
 * overshoots. Drag moves call scrollByPixels directly, and a Scroller fling drives further calls
 * from computeScroll. A tap that never passes the touch slop becomes performItemClick. The data
 * observer either flags a rebuild or resets everything.
 */
package com.alnora.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A list laid out left to right. It creates views only for the items on screen, reuses the views
 * that scroll out, scrolls by dragging and flinging, and reports taps on an item to the
 * OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /** Adapter position of the first child. */
    private int mFirstPosition;
    /** Left edge of the first child, in this view's coordinates. */
    private int mFirstLeft;
    /**
     * When set, the next onLayout discards all children and rebuilds them from mFirstPosition
     * instead of re-measuring the existing ones in place.
     */
    private boolean mDataChanged;
    /**
     * There is one queue of spare views per view type, indexed by getItemViewType. recycle grows
     * the list on demand, and obtainView polls from it.
     */
    private final List<LinkedList<View>> mRecycled = new ArrayList<LinkedList<View>>();

    private final Scroller mScroller;
    /**
     * This holds the Scroller x read on the previous frame. Flings start at 0, so the difference
     * to the current x is the distance for one frame.
     */
    private int mLastFlingX;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private float mDownX;
    /**
     * This is the x already applied to the scroll, while mDownX stays at the press point for the
     * slop test.
     */
    private float mLastX;
    private boolean mDragging;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A content change keeps the current position and the spare views and only forces a
            // rebuild on the next layout. An invalidation also drops the spare views and returns
            // to position 0.
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            reset();
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // The first item starts flush with the left padding.
        mFirstLeft = getPaddingLeft();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // The old adapter is detached, so its changes no longer trigger layouts here.
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // reset also empties the recycle queues, because those views came from the previous
        // adapter.
        reset();
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the item at position is the first one shown.
     */
    @Override
    public void setSelection(int position) {
        // Any running fling is stopped first, so computeScroll cannot move the new window.
        mScroller.forceFinished(true);
        recycleAllChildren();
        // The position is not capped at the item count here. onLayout moves it back to the last
        // item if it lies past the end.
        mFirstPosition = Math.max(0, position);
        mFirstLeft = getPaddingLeft();
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        // With no children this returns mFirstPosition - 1.
        return mFirstPosition + getChildCount() - 1;
    }

    private void reset() {
        mScroller.forceFinished(true);
        removeAllViewsInLayout();
        mRecycled.clear();
        mFirstPosition = 0;
        mFirstLeft = getPaddingLeft();
        mDataChanged = true;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    // ---------------------------------------------------------------- measuring and layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is always taken from the spec size, whatever its mode.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            // Wraps to the height of the first item.
            int height = getPaddingTop() + getPaddingBottom();
            if (mAdapter != null && mAdapter.getCount() > 0) {
                // The view made only for measuring is queued afterwards, so the first fill can
                // reuse it instead of inflating again.
                View child = obtainView(0);
                LayoutParams lp = child.getLayoutParams();
                int childWidthSpec = lp != null && lp.width > 0
                        ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                int childHeightSpec = lp != null && lp.height > 0
                        ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                child.measure(childWidthSpec, childHeightSpec);
                height += child.getMeasuredHeight();
                recycle(0, child);
            }
            // AT_MOST caps the wrapped height, while UNSPECIFIED keeps it. For example, 8 + 8
            // padding plus a 100 px item under AT_MOST 80 gives 80.
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
            heightSize = height;
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mAdapter == null) {
            removeAllViewsInLayout();
            return;
        }
        int count = mAdapter.getCount();
        // changed is true when this view's own bounds changed.
        if (mDataChanged || changed) {
            // Rebuilds the children from the first position.
            mDataChanged = false;
            // The old children go to the queues, so the fills below refill from them.
            recycleAllChildren();
            if (mFirstPosition >= count) {
                // When the data shrank under the window, the list jumps to the last item. For
                // example, count 3 with first 7 gives 2, and count 0 gives 0.
                mFirstPosition = Math.max(0, count - 1);
                mFirstLeft = getPaddingLeft();
            }
        } else {
            // Measures the children again and lines them up from the first one's left edge.
            int x = mFirstLeft;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                measureItem(child);
                positionItem(child, x);
                // A child whose measured width changed pushes every later child along.
                x += child.getMeasuredWidth();
            }
        }
        if (count == 0) {
            return;
        }
        // Off-screen children are dropped first so the fills start from real edges. The clamp runs
        // last because filling can leave a gap after the final item.
        removeOffscreenChildren();
        fillRight();
        fillLeft();
        clampToEdges();
        invalidate();
    }

    private int contentLeft() {
        return getPaddingLeft();
    }

    private int contentRight() {
        return getWidth() - getPaddingRight();
    }

    private View obtainView(int position) {
        int type = mAdapter.getItemViewType(position);
        View convertView = null;
        if (type >= 0 && type < mRecycled.size()) {
            // poll returns null on an empty queue, so the adapter then creates a new view. A type
            // that has no queue yet also gets null.
            convertView = mRecycled.get(type).poll();
        }
        return mAdapter.getView(position, convertView, this);
    }

    private void recycle(int position, View child) {
        int type = mAdapter.getItemViewType(position);
        // Negative view types, such as the adapter's ignore type, are never queued.
        if (type < 0) {
            return;
        }
        // The list grows so that the index for this type exists. For example, type 2 on an empty
        // list adds three queues.
        while (mRecycled.size() <= type) {
            mRecycled.add(new LinkedList<View>());
        }
        mRecycled.get(type).offer(child);
    }

    private void recycleAllChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            int position = mFirstPosition + i;
            // Only positions that still exist are passed to getItemViewType. Views past the new
            // end are just removed.
            if (position < mAdapter.getCount()) {
                recycle(position, getChildAt(i));
            }
        }
        removeAllViewsInLayout();
    }

    private void addItem(View child, int index) {
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }
        // Passing true keeps adding a child during layout from requesting yet another layout pass.
        addViewInLayout(child, index, lp, true);
        measureItem(child);
    }

    private void measureItem(View child) {
        LayoutParams lp = child.getLayoutParams();
        // The available height is the content height, never negative.
        int available = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
        // MATCH_PARENT and WRAP_CONTENT widths are negative, so both measure UNSPECIFIED and the
        // item picks its own width.
        int widthSpec = lp.width > 0
                ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec;
        if (lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else if (lp.height == LayoutParams.MATCH_PARENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
        }
        child.measure(widthSpec, heightSpec);
    }

    private void positionItem(View child, int left) {
        // Every item is top-aligned at the top padding.
        int top = getPaddingTop();
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    /** Adds items after the last child until the right edge is covered. */
    private void fillRight() {
        int count = mAdapter.getCount();
        int childCount = getChildCount();
        int right = childCount > 0 ? getChildAt(childCount - 1).getRight() : mFirstLeft;
        int position = mFirstPosition + childCount;
        // Filling stops once the right edge reaches the content edge or the items run out, so the
        // last item may stick out. For example, with a content right edge of 300 and children
        // ending at 250, an 80 px item is placed at 250..330 and the loop ends.
        while (right < contentRight() && position < count) {
            View child = obtainView(position);
            addItem(child, -1);
            positionItem(child, right);
            right += child.getMeasuredWidth();
            position++;
        }
    }

    /** Adds items before the first child until the left edge is covered. */
    private void fillLeft() {
        int left = getChildCount() > 0 ? getChildAt(0).getLeft() : mFirstLeft;
        while (left > contentLeft() && mFirstPosition > 0) {
            // The position is decremented before obtaining the view, so it always names the new
            // first child. addItem measures the child before it is placed at the old left minus
            // its width.
            mFirstPosition--;
            View child = obtainView(mFirstPosition);
            addItem(child, 0);
            left -= child.getMeasuredWidth();
            positionItem(child, left);
        }
        // This runs even when nothing was added, so mFirstLeft always matches the first child or
        // the previous anchor.
        mFirstLeft = left;
    }

    /** Recycles the children that lie wholly outside the content area. */
    private void removeOffscreenChildren() {
        // At least one child is always kept to anchor mFirstPosition. A child whose right edge
        // equals the content left already counts as off screen.
        while (getChildCount() > 1 && getChildAt(0).getRight() <= contentLeft()) {
            View child = getChildAt(0);
            recycle(mFirstPosition, child);
            removeViewInLayout(child);
            mFirstPosition++;
        }
        while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= contentRight()) {
            View child = getChildAt(getChildCount() - 1);
            // The last child's position is mFirstPosition + childCount - 1, computed before it is
            // removed.
            recycle(mFirstPosition + getChildCount() - 1, child);
            removeViewInLayout(child);
        }
        if (getChildCount() > 0) {
            mFirstLeft = getChildAt(0).getLeft();
        }
    }

    private void offsetChildren(int dx) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
        if (getChildCount() > 0) {
            mFirstLeft = getChildAt(0).getLeft();
        } else {
            // With no children, the anchor still moves, so a later fill starts at the shifted
            // spot.
            mFirstLeft += dx;
        }
    }

    /**
     * Keeps the list from scrolling past either end: the first item may not start right of the
     * left edge, and the last item may not end left of the right edge unless all items fit.
     *
     * @return true if the children had to be moved back
     */
    private boolean clampToEdges() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return false;
        }
        boolean clamped = false;
        View last = getChildAt(childCount - 1);
        // The last item is on screen and ends short of the right edge, so the children move right
        // to close the gap. For example, on content 0..300 with the last item ending at 260 the
        // shift is 40. If item 0 is also shown, the shift is capped at how far it sits left of the
        // edge; with item 0 at -10 the shift is 10, so short lists stay left-aligned.
        if (mFirstPosition + childCount >= mAdapter.getCount() && last.getRight() < contentRight()) {
            int shift = contentRight() - last.getRight();
            if (mFirstPosition == 0) {
                shift = Math.min(shift, contentLeft() - getChildAt(0).getLeft());
            }
            if (shift > 0) {
                offsetChildren(shift);
                // Moving right can expose space on the left, which fillLeft covers.
                fillLeft();
                clamped = true;
            }
        }
        if (mFirstPosition == 0 && getChildAt(0).getLeft() > contentLeft()) {
            // Item 0 is pulled back to the left edge, and fillRight covers the space this opens on
            // the right.
            offsetChildren(contentLeft() - getChildAt(0).getLeft());
            fillRight();
            clamped = true;
        }
        return clamped;
    }

    /**
     * Moves the content by dx pixels (positive moves it to the left, showing later items).
     *
     * @return false if an end of the list was reached
     */
    private boolean scrollByPixels(int dx) {
        if (mAdapter == null || getChildCount() == 0) {
            return false;
        }
        // Moving in chunks narrower than the content width lets each fill cover the gap a chunk
        // opens. For example, dx 700 on a 300 px content area runs as 299, 299, 102.
        int step = Math.max(1, contentRight() - contentLeft() - 1);
        boolean moved = true;
        // The loop stops at the first clamp, and the rest of dx is discarded.
        while (dx != 0 && moved) {
            int d = Math.max(-step, Math.min(step, dx));
            dx -= d;
            offsetChildren(-d);
            removeOffscreenChildren();
            fillRight();
            fillLeft();
            moved = !clampToEdges();
        }
        invalidate();
        return moved;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            // The fling started at 0, so on the first frame the delta is the Scroller's whole x.
            int dx = x - mLastFlingX;
            mLastFlingX = x;
            if (scrollByPixels(dx)) {
                postInvalidate();
            } else {
                // A fling that reaches an end is stopped instead of running on.
                mScroller.forceFinished(true);
            }
        }
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                // A press during a fling is intercepted at once as a drag, so it stops the fling
                // and does not reach a child.
                mDragging = !mScroller.isFinished();
                mScroller.forceFinished(true);
                trackVelocity(ev, true);
                return mDragging;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                // Once the finger passes the slop, this view takes the rest of the gesture from
                // its children.
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    startDragging(ev.getX());
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || !isEnabled()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mScroller.forceFinished(true);
                trackVelocity(ev, true);
                // Returning true keeps the later events of the gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE: {
                trackVelocity(ev, false);
                float x = ev.getX();
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    startDragging(x);
                }
                if (mDragging) {
                    // Moving the finger left lowers x, so dx is positive and later items scroll
                    // in. The int cast truncates, and subtracting only dx keeps the remainder. For
                    // example, last 100.0 and x 97.6 give dx 2 and leave mLastX at 98.0, carrying
                    // 0.4 to the next move.
                    int dx = (int) (mLastX - x);
                    if (dx != 0) {
                        scrollByPixels(dx);
                        mLastX -= dx;
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                trackVelocity(ev, false);
                if (mDragging) {
                    // The velocity is in pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        mLastFlingX = 0;
                        // The finger velocity is negated because a rightward swipe must move
                        // toward earlier items. The bounds are so wide that in practice only
                        // clampToEdges ends a fling early.
                        mScroller.fling(0, 0, -velocity, 0,
                                Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
                        postInvalidate();
                    }
                } else {
                    // A release that never passed the slop counts as a tap on whichever child lies
                    // under it.
                    clickChildAt((int) ev.getX(), (int) ev.getY());
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                return true;
        }
        return true;
    }

    private void startDragging(float x) {
        mDragging = true;
        mLastX = x;
        if (getParent() != null) {
            // While dragging, the parent is asked not to intercept, so it cannot take the rest of
            // the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void trackVelocity(MotionEvent ev, boolean restart) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else if (restart) {
            // The tracker is reused across events, and its history is cleared only at a new press.
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void endTouch() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void clickChildAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The hit test runs in this view's coordinates, with the left and top edges inclusive
            // and the right and bottom edges exclusive. Adding the child index to mFirstPosition
            // gives the adapter position.
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                int position = mFirstPosition + i;
                performItemClick(child, position, mAdapter.getItemId(position));
                return;
            }
        }
    }
}
