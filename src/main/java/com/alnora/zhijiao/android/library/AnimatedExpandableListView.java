/*
 * The list and its adapter share one flag per group: expandGroup sets it on the adapter before the
 * normal expand, and collapseGroup clears it. While a group's flag is set, each child view the
 * adapter returns for that group starts a 250 ms alpha fade from 0 to 1. Drawing the last child
 * clears the flag, so later rebinds of that group do not fade again. With an adapter of any other
 * type, the list behaves as a plain ExpandableListView.
 */
package com.alnora.zhijiao.android.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose children fade in when their group is expanded through expandGroup.
 * Its adapter must extend AnimatedExpandableListAdapter, which supplies the children through
 * getRealChildView and getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final long ANIMATION_DURATION = 250;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean expandGroup(int groupPos) {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        // Only a group that is collapsed right now is marked, so calling expandGroup on an open
        // group starts no fade.
        if (adapter instanceof AnimatedExpandableListAdapter && !isGroupExpanded(groupPos)) {
            ((AnimatedExpandableListAdapter) adapter).setExpanding(groupPos, true);
        }
        // The flag is set before super.expandGroup so it is already in place when the list next
        // asks for that group's child views.
        return super.expandGroup(groupPos);
    }

    @Override
    public boolean collapseGroup(int groupPos) {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        // The flag is cleared whether or not the group was open, so a group collapsed before its
        // last child was drawn does not fade on later binds.
        if (adapter instanceof AnimatedExpandableListAdapter) {
            ((AnimatedExpandableListAdapter) adapter).setExpanding(groupPos, false);
        }
        return super.collapseGroup(groupPos);
    }

    /**
     * Adapter base for AnimatedExpandableListView. getChildView and getChildrenCount are handled
     * here; subclasses write getRealChildView and getRealChildrenCount instead.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /** Groups just expanded whose children have not all been shown yet. */
        private final SparseBooleanArray mExpanding = new SparseBooleanArray();

        /**
         * Package-private so that only the enclosing list changes the flags; deleting a key that
         * is not present does nothing.
         */
        void setExpanding(int groupPosition, boolean expanding) {
            if (expanding) {
                mExpanding.put(groupPosition, true);
            } else {
                mExpanding.delete(groupPosition);
            }
        }

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            // SparseBooleanArray.get returns false for an absent key, so children of groups that
            // are not being expanded come back without animation.
            if (mExpanding.get(groupPosition)) {
                Animation animation = new AlphaAnimation(0f, 1f);
                animation.setDuration(ANIMATION_DURATION);
                view.startAnimation(animation);
                // If the last child is never bound, for example because it is off screen, the flag
                // stays set until collapseGroup, and later binds of that group keep fading.
                if (isLastChild) {
                    mExpanding.delete(groupPosition);
                }
            }
            return view;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            // Final, so the count the list sees is always getRealChildrenCount.
            return getRealChildrenCount(groupPosition);
        }
    }
}
