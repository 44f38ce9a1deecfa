/*
 * Stacks two full-size frames: the behind frame holds the menu and is hidden while closed, and the
 * above frame holds the content and is moved along X by a 250 ms animation. mMenuShowing is the
 * single state flag: showMenu and showContent set it before animating, and the touch handlers read
 * it to decide whether a tap or a horizontal swipe opens or closes. The menu frame is measured
 * narrower than the container by mBehindOffset, and the content slides by exactly that narrower
 * width, so a strip of content stays visible beside the open menu. Disabling sliding turns off all
 * touch handling, but toggle, showMenu and showContent still work.
 */
package com.alnora.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side menu container: the menu lies behind the content, and the content slides right to show
 * it (by the menu button or a swipe) and back (by a tap on the content or a swipe).
 */
public class SlidingMenu extends FrameLayout {

    private static final int ANIMATION_DURATION = 250;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private final int mTouchSlop;
    private int mBehindOffset;
    private boolean mMenuShowing;
    private boolean mSlidingEnabled = true;
    /**
     * Where the current gesture went down; set in onInterceptTouchEvent, and onTouchEvent measures
     * the release from it.
     */
    private float mDownX;
    private float mDownY;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Defaults to 60 dp in pixels, e.g. 120 px at density 2.0.
        mBehindOffset = (int) (60 * context.getResources().getDisplayMetrics().density);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        addView(mBehind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Stays hidden until showMenu makes it visible.
        mBehind.setVisibility(INVISIBLE);
    }

    /** the view shown above the menu */
    public void setContent(View content) {
        mAbove.removeAllViews();
        mAbove.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getContent() {
        return mAbove.getChildCount() > 0 ? mAbove.getChildAt(0) : null;
    }

    /** the menu view */
    public void setMenu(View menu) {
        setMenu(menu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu, ViewGroup.LayoutParams params) {
        mBehind.removeAllViews();
        mBehind.addView(menu, params);
    }

    public View getMenu() {
        return mBehind.getChildCount() > 0 ? mBehind.getChildAt(0) : null;
    }

    /** width of the content left visible when the menu is open, in px */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        requestLayout();
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return mSlidingEnabled;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    private int menuWidth() {
        // For example, a width of 1080 and an offset of 120 give 960: the content slides 960 px
        // and 120 px of it stay visible. The result is 0 when the offset exceeds the width.
        return Math.max(0, getWidth() - mBehindOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super has already measured both frames at full size; only the menu is measured again, at
        // the narrower width that menuWidth also uses.
        int width = Math.max(0, getMeasuredWidth() - mBehindOffset);
        mBehind.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    public void showMenu() {
        // The flag changes before the animation starts, so toggle and the touch handlers see the
        // new state at once.
        mMenuShowing = true;
        mBehind.setVisibility(VISIBLE);
        mAbove.animate().translationX(menuWidth()).setDuration(ANIMATION_DURATION).start();
    }

    /** there is one menu; the secondary menu is the same */
    public void showSecondaryMenu() {
        showMenu();
    }

    public void showContent() {
        mMenuShowing = false;
        mAbove.animate().translationX(0).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Re-checks the flag because showMenu may run during the close animation, and
                // hiding the menu then would blank an open menu.
                if (!mMenuShowing)
                    mBehind.setVisibility(INVISIBLE);
            }
        }).start();
    }

    public void toggle() {
        if (mMenuShowing)
            showContent();
        else
            showMenu();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled)
            return false;
        switch (ev.getActionMasked()) {
            // Only a down to the right of the content's shifted left edge is taken, so touches on
            // the menu itself still reach the menu.
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // a tap on the visible strip of content closes the menu
                return mMenuShowing && ev.getX() >= mAbove.getTranslationX();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = Math.abs(ev.getY() - mDownY);
                // Takes a move only when the horizontal distance exceeds twice the slop and twice
                // the vertical distance, and it points toward the other state (right to open, left
                // to close). With a slop of 16 px, dx 40 and dy 10 are intercepted, but dx 30 is
                // not.
                return Math.abs(dx) > mTouchSlop * 2 && Math.abs(dx) > dy * 2
                        && (mMenuShowing ? dx < 0 : dx > 0);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down keeps the following move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                // When the menu is open, a leftward swipe past the slop closes it, and so does a
                // tap that moved within the slop; a rightward swipe leaves it open.
                if (mMenuShowing && (dx < -mTouchSlop || Math.abs(dx) <= mTouchSlop))
                    showContent();
                else if (!mMenuShowing && dx > mTouchSlop)
                    showMenu();
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return true;
    }
}
