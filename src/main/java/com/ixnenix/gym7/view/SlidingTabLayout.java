/*
 * Builds one centred, all-caps TextView tab per adapter page inside a horizontal LinearLayout
 * strip, which is the scroll view's only child. setViewPager must run after the pager has its
 * adapter: it reads the count and titles once, wires each tab's click to setCurrentItem, and
 * registers an internal page listener. On each selection the listener restyles every tab and
 * scrolls the strip, then forwards the event to the optional outside listener.
 */
package com.ixnenix.gym7.view;

import android.content.Context;
import android.graphics.Typeface;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs above a ViewPager, one per page, titled by the adapter's getPageTitle. Clicking a
 * tab selects its page, and the selected page's tab is shown bold and fully opaque. Page changes
 * are passed on to the listener given to setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Converted to pixels with the screen density in setViewPager, e.g. 16 dp at density 2.0 gives
     * 32 px on every side of each tab.
     */
    private static final int TAB_PADDING_DP = 16;

    private LinearLayout mTabStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The strip is stretched to the width of this view, so a few tabs share it equally.
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        mTabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Clearing first means a new pager or adapter replaces the old tabs instead of adding more
        // after them.
        mTabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) (TAB_PADDING_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            // The click listener captures this final copy, so each tab selects its own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setAllCaps(true);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 splits the strip equally, e.g. three tabs in a 900 px strip
            // get 300 px each when their text fits.
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        viewPager.addOnPageChangeListener(new InternalPageChangeListener());
        // The pager reports no selection for the page already shown, so the initial tab is marked
        // here.
        markSelectedTab(viewPager.getCurrentItem());
    }

    private void markSelectedTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            TextView tab = (TextView) mTabStrip.getChildAt(i);
            boolean selected = (i == position);
            tab.setSelected(selected);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setAlpha(selected ? 1f : 0.6f);
        }
        // getChildAt gives null for a position with no tab, e.g. when the adapter has no pages, so
        // no scroll happens.
        View selectedTab = mTabStrip.getChildAt(position);
        if (selectedTab != null) {
            // Scrolls so the selected tab's left edge sits at the view's left edge, limited by how
            // far the strip can scroll.
            smoothScrollTo(selectedTab.getLeft(), 0);
        }
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mListener != null) {
                mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The tabs are restyled before the outside listener is called, so it already sees the
            // new selection.
            markSelectedTab(position);
            if (mListener != null) {
                mListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mListener != null) {
                mListener.onPageScrollStateChanged(state);
            }
        }
    }
}
