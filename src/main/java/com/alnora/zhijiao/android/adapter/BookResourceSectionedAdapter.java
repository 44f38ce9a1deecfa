package com.alnora.zhijiao.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.zhijiao.android.R;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a BookResourceAdapter and puts a header row (the unit's title, with a lock when the unit
 * is locked) before the first item of each section.
 */
public class BookResourceSectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type 0 is reserved for headers. Base types are shifted up by one in getItemViewType and
     * shifted back in onCreateViewHolder, so base types must not be negative.
     */
    private static final int SECTION_TYPE = 0;

    private final int mSectionResourceId;
    private final int mTextResourceId;
    private final BookResourceAdapter mBaseAdapter;
    private final LayoutInflater mLayoutInflater;
    /** Sections keyed by their position in this (sectioned) adapter. */
    private final SparseArray<Section> mSections = new SparseArray<Section>();

    public BookResourceSectionedAdapter(Context context, int sectionResourceId, int textResourceId,
                                        BookResourceAdapter baseAdapter) {
        mLayoutInflater = LayoutInflater.from(context);
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;
        // Every base change refreshes the whole list. Section positions are not recomputed, so
        // setSections must be called again when base items are added or removed.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            // The base adapter reports positions taken from its holders, which are positions in
            // this adapter, not in its own list; refreshing every row shows the change either way.
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = (TextView) view.findViewById(textResourceId);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = mLayoutInflater.inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId);
        }
        return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            // Header rows always have an entry in mSections, so section is not null here.
            Section section = mSections.get(position);
            TextView title = ((SectionViewHolder) holder).title;
            title.setText(section.title);
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, section.locked ? R.drawable.qr_lock : 0, 0);
        } else {
            // Non-header rows use the base adapter's holders, created by its own
            // onCreateViewHolder.
            mBaseAdapter.onBindViewHolder((BookResourceAdapter.ResourceHolder) holder,
                    sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;
        boolean locked;

        /**
         * @param firstPosition index in the base adapter of the section's first item
         * @param title         header text
         * @param locked        whether the header shows a lock
         */
        public Section(int firstPosition, CharSequence title, boolean locked) {
            this.firstPosition = firstPosition;
            this.title = title;
            this.locked = locked;
        }
    }

    /**
     * Replaces the sections. Each header goes before the base item at its firstPosition; sections
     * sharing a firstPosition are shown one after the other.
     */
    public void setSections(Section[] sections) {
        mSections.clear();
        // The caller's array is not reordered. The Section objects are shared, though, and get
        // their sectionedPosition set.
        Section[] sorted = sections.clone();
        // Arrays.sort on objects is stable, so sections with the same firstPosition keep their
        // given order.
        Arrays.sort(sorted, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                return o.firstPosition == o1.firstPosition ? 0
                        : (o.firstPosition < o1.firstPosition ? -1 : 1);
            }
        });
        // Each header pushes later rows down by one. Sections at base 0 and 3 get
        // sectionedPositions 0 and 4, and base item 3 sits at 5.
        int offset = 0;
        for (Section section : sorted) {
            section.sectionedPosition = section.firstPosition + offset;
            // Keys grow strictly even for equal firstPositions, so append keeps the SparseArray in
            // order.
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }
        notifyDataSetChanged();
    }

    /** Position in this adapter of the base adapter's item at position. */
    public int positionToSectionedPosition(int position) {
        int offset = 0;
        // Counts headers at or before the item's base position. With headers at base 0 and 3, base
        // item 3 maps to 3 + 2 = 5.
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).firstPosition > position) {
                break;
            }
            ++offset;
        }
        return position + offset;
    }

    /** Base adapter position of the item at sectionedPosition, or NO_POSITION for a header. */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }
        int offset = 0;
        // Subtracts one for each header at or before this row. Row 5 with headers at 0 and 4 maps
        // to base 5 - 2 = 3.
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    public boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by header index: MAX_VALUE, MAX_VALUE - 1,
        // and so on.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemCount() {
        // With no sections this equals the base count.
        return mBaseAdapter.getItemCount() + mSections.size();
    }
}
