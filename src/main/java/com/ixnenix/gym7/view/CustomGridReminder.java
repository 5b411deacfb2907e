/*
 * A ViewGroup that places views from a ListAdapter in a fixed four-column grid. onMeasure sets the
 * column width to a quarter of the offered width. It takes the row height from a freshly built
 * view for item 0, then measures every child to that cell size. onLayout relies on those two
 * values from the latest measure pass and fills the cells row by row. A DataSetObserver registered
 * in setAdapter keeps the children in step with the adapter's items when its data changes.
 */
package com.ixnenix.gym7.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.ixnenix.mymodule.app.GYMLog;

public class CustomGridReminder extends ViewGroup
{
    private static final String TAG = CustomGridReminder.class.getCanonicalName();

    /**
     * Both values are written only in onMeasure and read in onLayout, so a layout pass uses the
     * sizes from the most recent measure.
     */
    private int                 mColumnWidth;
    private int                 mRowHeight;

    AdapterDataSetObserver      mDataSetObserver;
    ListAdapter                 mAdapter;

    class AdapterDataSetObserver extends DataSetObserver
    {
        @Override
        public void onChanged()
        {
            super.onChanged();
            GYMLog.d(TAG, "onChanged, childCount : " + getChildCount() + ", mAdapter.getCount() :" + mAdapter.getCount());
            // Existing children are bound again to the adapter's current items, missing ones are
            // added and extra ones removed.
            for (int i = 0; i < mAdapter.getCount(); i++)
            {
                if (i < getChildCount())
                {
                    // The returned view is dropped here. The adapter must update the convertView
                    // it is given in place, or the change will not appear.
                    mAdapter.getView(i, getChildAt(i), CustomGridReminder.this);
                }
                else
                {
                    addView(mAdapter.getView(i, null, CustomGridReminder.this));
                }
            }
            // With 6 children and 4 items, this removes 2 views starting at index 4.
            if (getChildCount() > mAdapter.getCount())
            {
                removeViews(mAdapter.getCount(), getChildCount() - mAdapter.getCount());
            }
            requestLayout();
        }

        @Override
        public void onInvalidated()
        {
            super.onInvalidated();
            GYMLog.d(TAG, "onInvalidated");
            // Children are left as they are; only a new measure and layout pass is requested.
            requestLayout();
        }
    }

    public CustomGridReminder(Context context)
    {
        super(context);
    }

    public CustomGridReminder(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Only this constructor clears the will-not-draw flag; the other two keep ViewGroup's default.
     */
    public CustomGridReminder(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public void setAdapter(ListAdapter adapter)
    {
        GYMLog.d(TAG, "setAdapter");
        // Without this, the old adapter would keep rebinding and adding children to this view
        // after it is replaced.
        if (mAdapter != null && mDataSetObserver != null)
        {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;

        if (mAdapter != null)
        {
            mDataSetObserver = new AdapterDataSetObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }

        // One view is appended per adapter position, in order, and each is built with no view to
        // reuse.
        for (int i = 0; i < mAdapter.getCount(); i++)
        {
            addView(mAdapter.getView(i, null, CustomGridReminder.this));
        }

        GYMLog.d(TAG, "setAdapter, childCount : " + getChildCount() + ", mAdapter.getCount() :" + mAdapter.getCount());

        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        GYMLog.e(TAG, "onMeasure, widthMode :" + widthMode + ", widthSize :" + widthSize);
        GYMLog.d(TAG, "onMeasure, heightMode :" + heightMode + ", heightSize :" + heightSize);

        // A width of 1080 gives 270 per column; with 1081 the one leftover pixel is not assigned
        // to any column.
        mColumnWidth = widthSize / 4;

        int count, nbRows;
        if (mAdapter == null)
        {
            count = 0;
        }
        else
        {
            count = mAdapter.getCount();
        }

        GYMLog.d(TAG, "onMeasure, count :" + count);

        if (count > 0)
        {
            // A new view for item 0 is built just to size the rows, so every row is given that
            // item's height.
            View child = mAdapter.getView(0, null, this);
            // Let the child calculate the height it needs
            ViewGroup.LayoutParams p = child.getLayoutParams();

            if (p == null)
            {
                p = generateDefaultLayoutParams();
                child.setLayoutParams(p);
            }

            // An unspecified height lets the child report its natural height for an exact column
            // width.
            int childHeightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, p.height);
            int childWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(mColumnWidth, MeasureSpec.EXACTLY), 0, p.width);
            child.measure(childWidthSpec, childHeightSpec);
            mRowHeight = child.getMeasuredHeight();
            GYMLog.d(TAG, "onMeasure, mRowHeight :" + mRowHeight);
        }

        // This rounds count / 4 up: 9 items give 2 + 1 = 3 rows. With 0 items there are 0 rows and
        // a height of 0, whatever mRowHeight holds.
        nbRows = (count / 4) + ((count % 4 == 0) ? 0 : 1);
        heightSize = mRowHeight * nbRows;
        // Each child is measured to the cell onLayout gives it, so its own children are measured too.
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mColumnWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mRowHeight, MeasureSpec.EXACTLY));
        }
        GYMLog.d(TAG, "onMeasure, count :" + count + ", widthSize :" + widthSize + ", heightSize : " + heightSize);
        // The parent's height spec is not used; the measured height is always the row count times
        // the row height.
        setMeasuredDimension(widthSize, heightSize);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Child i goes to column i % 4 and row i / 4. For example, i = 5 gets left = one column
        // width and top = one row height.
        int left = 0, top = 0;
        int count = getChildCount();

        GYMLog.d(TAG, "onLayout, childCount : " + count);
        for (int i = 0; i < count; i++)
        {
            // Each child gets the full cell rectangle, the size it was measured to.
            getChildAt(i).layout(left, top, left + mColumnWidth, top + mRowHeight);
            // This flags the child to redo its own layout on the next pass, even when its cell
            // size has not changed.
            getChildAt(i).forceLayout();
            GYMLog.d(TAG, "onLayout, layout child : index :" + i + ", l :" + left + ", top :" + top);
            left += mColumnWidth;
            if (i % 4 == 3)
            {
                top += mRowHeight;
                left = 0;
            }
        }
    }
}
