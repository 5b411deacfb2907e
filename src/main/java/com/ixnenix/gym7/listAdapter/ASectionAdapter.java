/*
 * Flattens a list of sections into the rows of a sectioned list. Subclasses fill the container
 * from getSectionsContainer, then call notifyDataSetChanged, which rebuilds the row index through
 * updateSections when the sections' hash has changed. mIndexes holds one entry per row, typed as
 * header, element or divider, and the Adapter and SectionIndexer methods map a position through it
 * into mSections. Header and element views come from the abstract getViewFor overloads, while
 * divider rows inflate the layout given to the constructor. View types are numbered with the
 * element types first, then the header type, then the divider type.
 */
package com.ixnenix.gym7.listAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.ixnenix.mymodule.app.GYMLog;

import java.util.ArrayList;

public abstract class ASectionAdapter <T> extends BaseAdapter implements SectionIndexer {
    private static final String TAG = ASectionAdapter.class.getCanonicalName();

    public static final int NO_DIVIDER_LAYOUT = -1;
    public static final String SECTION_WITHOUT_HEADER = "__";
    public static final String SECTION_WITH_SPECIAL_HEADER = "";
    /**
     * Shared placeholder that getItem returns for every divider row.
     */
    private static final Object DIVIDER_ELEMENT = new Object();
    private Context mContext;
    /**
     * Sections as the subclass supplied them, empty ones included; the row index is built from
     * this list.
     */
    final ArrayList<Section<? extends T>> mOriginalSections;
    /**
     * Non-empty sections only, in the same order; Index.sectionPosition points into this list, not
     * into mOriginalSections.
     */
    ArrayList<Section<? extends T>> mSections;
    ArrayList<Index> mIndexes;
    /**
     * Hash of mOriginalSections at the last rebuild; it starts at 0 while an empty ArrayList
     * hashes to 1, so the first call rebuilds even with no sections.
     */
    int mOriginalSectionsHashCode = 0;
    protected LayoutInflater mInflater;
    private int mDividerLayout = NO_DIVIDER_LAYOUT;

    public ASectionAdapter(Context context, int dividerLayout) {
        mContext = context;
        mOriginalSections = new ArrayList<Section<? extends T>>();
        mSections = new ArrayList<Section<? extends T>>();
        mIndexes = new ArrayList<Index>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (dividerLayout != NO_DIVIDER_LAYOUT) {
            mDividerLayout = dividerLayout;
        }
    }

    protected final Context getContext() {
        return mContext;
    }

    /**
     * Returns the live list, not a copy: changes to it show only after the next
     * notifyDataSetChanged.
     */
    protected final ArrayList<Section<? extends T>> getSectionsContainer() {
        return mOriginalSections;
    }

    public static class Section <T> {
        public boolean isVisible;
        public CharSequence caption;
        public ArrayList<T> elements;
        public boolean hasHeader;

        private Section() {
            isVisible = true;
        }

        /**
         * hasHeader is false only when caption is a String equal to SECTION_WITHOUT_HEADER,
         * because String.equals rejects any other CharSequence type with the same characters.
         */
        public Section(CharSequence caption, ArrayList<T> elements) {
            isVisible = true;
            if (caption == null)
                throw new NullPointerException("caption could not be null");
            if (elements == null)
                throw new NullPointerException("element list could not be null");
            this.caption = caption;
            // By default the section has an header
            hasHeader = !SECTION_WITHOUT_HEADER.equals(caption);
            this.elements = elements;
        }

        public CharSequence getCaption() {
            return caption;
        }

        public ArrayList<T> getElements() {
            return elements;
        }

        @Override
        public String toString() {
            return caption.toString();
        }

        @Override
        public int hashCode() {
            // isVisible and hasHeader are not part of the hash, so changing only those does not
            // make notifyDataSetChanged rebuild the rows.
            return caption.hashCode() + (elements.hashCode() * 3);
        }
    }

    /**
     * One row of the flattened list: its type, the position of its section in mSections and of its
     * element inside that section, with -1 where a field does not apply.
     */
    private static class Index {
        static final byte TYPE_SECTION = 0;
        static final byte TYPE_ELEMENT = 1;
        static final byte TYPE_DIVIDER = 2;

        byte type;
        int sectionPosition;
        int elementPosition;

        private Index() {
        }

        private Index(byte type, int sectionPosition, int elementPosition) {
            this.type = type;
            this.sectionPosition = sectionPosition;
            this.elementPosition = elementPosition;
        }

        public static Index newSectionIndex(int sectionPosition) {
            return new Index(TYPE_SECTION, sectionPosition, -1);
        }

        public static Index newElementIndex(int sectionPosition, int elementPosition) {
            return new Index(TYPE_ELEMENT, sectionPosition, elementPosition);
        }

        public static Index newDividerIndex() {
            return new Index(TYPE_DIVIDER, -1, -1);
        }
    }

    /**
     * Empty sections are dropped, and sectionCounter counts only kept ones. Each kept section adds
     * a header row when hasHeader, one row per element and, when a divider layout is set, a
     * divider after every element including the last. Example with dividers: A (header, 2
     * elements), B (empty), C (header, 1 element) gives A header, A0, divider, A1, divider, C
     * header, C0, divider, eight rows, with C at sectionPosition 1.
     */
    private synchronized void updateSections() {
        mSections.clear();
        mIndexes.clear();

        int sectionCounter = 0;
        for (final Section<? extends T> section : mOriginalSections) {
            int size = section.elements.size();
            if (size != 0) {
                mSections.add(section);
            } else {
                continue;
            }

            if (section.hasHeader) {
                mIndexes.add(Index.newSectionIndex(sectionCounter));
            }

            boolean hasDivider = mDividerLayout != NO_DIVIDER_LAYOUT;
            for (int i = 0; i < size; i++) {
                mIndexes.add(Index.newElementIndex(sectionCounter, i));
                if (hasDivider && i < size -1) {
                    mIndexes.add(Index.newDividerIndex());
                }
            }
            if (hasDivider) {
                // add a divider at the end of a section
                mIndexes.add(Index.newDividerIndex());
            }

            ++sectionCounter;
        }
    }

    private Index positionToIndex(int position) {
        // Positions at or past the end map to null, which the type checks below read as false.
        return position < mIndexes.size() ? mIndexes.get(position) : null;
    }

    private boolean isSectionHeaderItem(Index index) {
        return index != null && index.type == Index.TYPE_SECTION;
    }

    private boolean isElementItem(Index index) {
        return index != null && index.type == Index.TYPE_ELEMENT;
    }

    private boolean isDividerItem(Index index) {
        return index != null && index.type == Index.TYPE_DIVIDER;
    }

    public boolean isSectionHeaderItemAt(int position) {
        return isSectionHeaderItem(positionToIndex(position));
    }

    public boolean isElementItemAt(int position) {
        return isElementItem(positionToIndex(position));
    }

    @Override
    public void notifyDataSetChanged() {
        // TODO Optimiser
        GYMLog.e(TAG, "notifyDataSetChanged");

        // Rebuilds only when the hash differs; super is called either way so attached views
        // refresh.
        int newHashcode = mOriginalSections.hashCode();
        if (newHashcode != mOriginalSectionsHashCode) {
            GYMLog.d(TAG, "notifyDataSetChanged update");
            mOriginalSectionsHashCode = newHashcode;
            updateSections();
        } else {
            GYMLog.d(TAG, "notifyDataSetChanged NO update");
        }

        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mIndexes.size();
    }

    @Override
    public Object getItem(int position) {
        // Divider rows give DIVIDER_ELEMENT, header rows the Section itself, element rows the
        // element; positions past the end give null.
        Index index = positionToIndex(position);
        if (index != null) {
            switch(index.type) {
                case Index.TYPE_DIVIDER:
                    return DIVIDER_ELEMENT;
                case Index.TYPE_ELEMENT:
                    Section<? extends T> section = mSections.get(index.sectionPosition);
                    return section.elements.get(index.elementPosition);
                case Index.TYPE_SECTION:
                    return mSections.get(index.sectionPosition);
            }
        }
        return null;
    }

    @Override
    public final long getItemId(int position) {
        // The id is the row position, so ids shift whenever the rows are rebuilt.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // FIXME simplifier
        View v;
        Index index = positionToIndex(position);
        if (isDividerItem(index)) {
            v = getViewForDivider(convertView, parent);
        } else {
            Section<? extends T> section = mSections.get(index.sectionPosition);
            if (isSectionHeaderItem(index)) {
                v = getViewFor(section, convertView, parent);
            } else {
                T element = section.elements.get(index.elementPosition);
                // Passes both the global row position and the element's position inside its
                // section.
                v = getViewFor(element, position, index.elementPosition, convertView, parent);
            }
        }
        return v;
    }

    private View getViewForDivider(View convertView, ViewGroup parent) {
        // TODO should a divider should be at the end of each section
        View dividerView;
        // Reusing convertView as is works because the list only offers recycled views of the same
        // item type, here the divider type.
        if (convertView == null) {
            dividerView = mInflater.inflate(mDividerLayout, parent, false);
        } else {
            dividerView = convertView;
        }
        return dividerView;
    }

    public abstract int getElementViewTypeCount();

    @Override
    public final int getViewTypeCount() {
        // Element types take 0 to n-1, the header n and the divider n+1; with one element type
        // that makes 3 types with dividers, 2 without.
        int typeNumber = getElementViewTypeCount() + 1;  // Header section
        if (mDividerLayout != NO_DIVIDER_LAYOUT) {
            typeNumber++;
        }
        return typeNumber;
    }

    public abstract int getElementViewType(Section<? extends T> section, int elementPosition);

    @Override
    public final int getItemViewType(int position) {
        final Index index = positionToIndex(position);

        int type = 0;
        switch (index.type) {
            case Index.TYPE_DIVIDER:
                type = getElementViewTypeCount() + 1;
                break;
            case Index.TYPE_SECTION:
                type = getElementViewTypeCount();
                break;
            default:
                // TYPE_ELEMENT:
                Section<? extends T> section = mSections.get(index.sectionPosition);
                // The subclass's value must stay below getElementViewTypeCount, or it would
                // collide with the header or divider type.
                type = getElementViewType(section, index.elementPosition);
        }
        return type;
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the first row of the given section, its header or, for a headerless section, its
        // first element, and getCount() when nothing matches. After a non-matching header the loop
        // jumps ahead by that section's element count; divider rows carry -1, so they never match
        // a valid section. Example without dividers, A (header, 2 elements) then B (header):
        // section 1 skips from row 0 to row 2, then stops at row 3.
        final int size = mIndexes.size();
        int i;
        for (i = 0; i < size; i++) {
            Index index = mIndexes.get(i);
            if (index.sectionPosition == section) {
                break;
            }
            // Skip the elements of a section after its header
            if (isSectionHeaderItem(index)) {
                i += mSections.get(index.sectionPosition).elements.size() - 1;
            }
        }
        return i;
    }

    @Override
    public int getSectionForPosition(int position) {
        Index index = positionToIndex(position);
        return index.sectionPosition;
    }

    @Override
    public Object[] getSections() {
        return mSections.toArray();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Header and divider rows are disabled by isEnabled, so not every item is enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return isElementItem(positionToIndex(position));
    }

    abstract public View getViewFor(Section<? extends T> section, View convertView, ViewGroup parent);

    abstract public View getViewFor(T element, int globalPosition, int elementPosition, View convertView, ViewGroup parent);

    public abstract boolean isFastScrollOverlayEnabled();
}
