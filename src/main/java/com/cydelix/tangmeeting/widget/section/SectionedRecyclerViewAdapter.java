/*
 * Flattens sections into one row list for RecyclerView. Every position is mapped back by locate,
 * which walks sections from the start and subtracts each one's rows, so each lookup costs time in
 * proportion to the number of sections before it. The type that getItemViewType derives decides
 * which create method onCreateViewHolder calls. The section and index from the same walk feed the
 * bind call. The counts a subclass reports must therefore stay fixed between layout passes unless
 * a notify follows.
 */
package com.cydelix.tangmeeting.widget.section;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter of sections, each a header, its items and an optional footer. Subclasses
 * give the counts and make and bind the three kinds of rows; positions handed to them are the
 * section and the index within it.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder,
        VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Fixed negative types, so every item row shares one recycling pool whatever its section; the
     * viewType a subclass receives is always one of these three.
     */
    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);

    @Override
    public int getItemCount() {
        int count = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            // Each section adds one header row, its items and one footer row if it has one.
            // Sections of 2 items with a footer and 0 items without one give 4 + 1 = 5 rows.
            count += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return at[1] == -1 ? TYPE_SECTION_HEADER : at[1] == -2 ? TYPE_SECTION_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_SECTION_FOOTER) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    /**
     * The casts hold because onCreateViewHolder made each holder with the subclass method for the
     * same row kind.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] == -1) {
            onBindSectionHeaderViewHolder((H) holder, at[0]);
        } else if (at[1] == -2) {
            onBindSectionFooterViewHolder((F) holder, at[0]);
        } else {
            onBindItemViewHolder((VH) holder, at[0], at[1]);
        }
    }

    /**
     * {section, index in it}; the index is -1 for the header and -2 for the footer.
     */
    private int[] locate(int position) {
        for (int s = 0; s < getSectionCount(); s++) {
            // Trace for sections of 2 items with a footer, then 1 item. Position 3 passes header
            // 0, items 1 and 2, and lands on the footer, giving {0, -2}. Position 4 gives {1, -1}.
            if (position == 0) {
                return new int[]{s, -1};
            }
            position--;
            int items = getItemCountForSection(s);
            if (position < items) {
                return new int[]{s, position};
            }
            position -= items;
            if (hasFooterInSection(s)) {
                if (position == 0) {
                    return new int[]{s, -2};
                }
                position--;
            }
        }
        // Reached only for a position at or past getItemCount(). The message shows what is left
        // after all sections are subtracted, not the position asked for.
        throw new IndexOutOfBoundsException("no row at " + position);
    }
}
