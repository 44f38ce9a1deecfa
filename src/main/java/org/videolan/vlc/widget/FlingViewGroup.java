/*
 * A horizontal pager. Every child is measured to the group's full size and laid out side by side,
 * and the scroll offset decides which page shows. Touch handling takes horizontal drags and moves
 * the offset with the finger. On release it snaps to a page by fling direction or by the nearest
 * position. snapToPage and computeScroll animate with a Scroller and report the settled page once.
 * The listener hears touches, clicks, the scroll fraction while moving, and a back fling from the
 * first page.
 */
package org.videolan.vlc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: its children are full-size pages side by side; a drag or a fling moves to
 * the next or previous page and it settles on one page.
 */
public class FlingViewGroup extends ViewGroup {

    public interface ViewSwitchListener {
        /** while moving: 0 = first page, 1 = last page */
        void onSwitching(float percentage);

        void onSwitched(int whichPage);

        void onTouchDown();

        void onTouchUp();

        void onTouchClick();

        /** a fling back past the first page */
        void onBackSwitched();
    }

    private static final int SNAP_DURATION = 300;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private ViewSwitchListener mListener;

    private int mCurrentPage = 0;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;
    /**
     * Set while a snap animation runs, so that computeScroll reports onSwitched once when it ends.
     */
    private boolean mSwitchPending;

    public FlingViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration conf = ViewConfiguration.get(context);
        mTouchSlop = conf.getScaledTouchSlop();
        // Four times the system minimum, so only a clear flick changes page by its direction.
        mMinFlingVelocity = conf.getScaledMinimumFlingVelocity() * 4;
    }

    public void setOnViewSwitchedListener(ViewSwitchListener listener) {
        mListener = listener;
    }

    /** the page shown, 0..n-1 */
    public int getPosition() {
        return mCurrentPage;
    }

    /**
     * Moves to a page.
     */
    public void scrollTo(int page) {
        snapToPage(page);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(childWidth, childHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Visible children sit one width apart; GONE ones take no slot.
            if (child.getVisibility() != GONE) {
                child.layout(left, 0, left + width, height);
                left += width;
            }
        }
        // When the bounds change and no animation runs, the offset is set to the same page at the
        // new width.
        if (changed && mScroller.isFinished())
            super.scrollTo(mCurrentPage * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                // A touch during a settle animation is taken at once, so a moving page can be
                // caught.
                mDragging = !mScroller.isFinished();
                if (mListener != null)
                    mListener.onTouchDown();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // Only a move past the touch slop that is more horizontal than vertical is taken;
                // taps and vertical moves stay with the children.
                if (dx > mTouchSlop && dx > dy) {
                    mDragging = true;
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A touch that never became a drag ends here, so its up and click are reported
                // here.
                if (!mDragging && mListener != null) {
                    mListener.onTouchUp();
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP)
                        mListener.onTouchClick();
                }
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null)
            mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished())
                    mScroller.abortAnimation();
                mDownX = mLastX = ev.getX();
                if (mListener != null)
                    mListener.onTouchDown();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                // A finger moving left gives a positive delta and scrolls towards later pages.
                // With three pages 500 wide the offset is clamped to 0..1000, so 900 plus 200
                // gives 1000.
                int delta = (int) (mLastX - x);
                mLastX = x;
                int max = Math.max(0, (getChildCount() - 1) * getWidth());
                int target = Math.max(0, Math.min(max, getScrollX() + delta));
                super.scrollTo(target, 0);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Pixels per second; a positive value means the finger moved right, towards the
                // previous page.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (mListener != null)
                    mListener.onTouchUp();
                int width = Math.max(getWidth(), 1);
                if (velocity > mMinFlingVelocity) {
                    // A right fling on the first page reports a back switch, and the snap to page
                    // -1 is clamped to 0.
                    if (mCurrentPage == 0 && mListener != null)
                        mListener.onBackSwitched();
                    snapToPage(mCurrentPage - 1);
                } else if (velocity < -mMinFlingVelocity) {
                    snapToPage(mCurrentPage + 1);
                } else {
                    // This picks the nearest page. With width 500, offset 740 gives (740+250)/500
                    // = 1 and offset 760 gives 2. The width is at least 1, so this never divides
                    // by zero.
                    snapToPage((getScrollX() + width / 2) / width);
                }
                // A release within the slop of the down point also counts as a click.
                if (Math.abs(ev.getX() - mDownX) < mTouchSlop && mListener != null
                        && ev.getActionMasked() == MotionEvent.ACTION_UP)
                    mListener.onTouchClick();
                mDragging = false;
                return true;
            }
        }
        return true;
    }

    private void snapToPage(int page) {
        int count = getChildCount();
        if (count == 0)
            return;
        page = Math.max(0, Math.min(page, count - 1));
        mCurrentPage = page;
        int delta = page * getWidth() - getScrollX();
        // The page is already in place, so it is reported now, since no animation will run.
        if (delta == 0) {
            if (mListener != null)
                mListener.onSwitched(page);
            return;
        }
        mSwitchPending = true;
        mScroller.startScroll(getScrollX(), 0, delta, 0, SNAP_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            super.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // Each frame moves the offset to the Scroller's position and asks for another frame
            // until the Scroller finishes.
            postInvalidate();
        } else if (mSwitchPending) {
            mSwitchPending = false;
            if (mListener != null)
                mListener.onSwitched(mCurrentPage);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The fraction of the way from the first page to the last. Three pages 500 wide give a
        // range of 1000, so offset 500 reports 0.5. With one page or no width the range is 0 and
        // nothing is reported.
        int range = (getChildCount() - 1) * getWidth();
        if (mListener != null && range > 0)
            mListener.onSwitching((float) l / range);
    }
}
