/*
 * Shows a tabbed ViewPager whose adapter is passed in by setAdapter after the view exists. Each
 * page selection is relayed both to the handler given in onAttach and to the adapter. The handler
 * must implement the nested listener interface, and the listener is cleared in onDestroy so later
 * page events no longer reach it.
 */
package com.ixnenix.gym7.fragment;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.adapter.SectionsPagerAdapter;
import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;
import com.ixnenix.gym7.view.SlidingTabLayout;
import com.ixnenix.mymodule.app.GYMLog;

public class FragmentUserLibraryViewPager extends ABaseFragment implements ViewPager.OnPageChangeListener {

    private static final String TAG = FragmentUserLibraryViewPager.class.getCanonicalName();
    private FragmentUserLibraryViewPager_EventListener mListener;

    /**
     * The {@link androidx.viewpager.widget.PagerAdapter} that will provide
     * fragments for each of the sections.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    @Override
    public void onAttach(ABaseFragmentHandler fragmentHandler) {
        GYMLog.d(TAG, "onAttach : " + this);
        try {
            // A handler that does not implement the listener interface fails here with a
            // ClassCastException carrying a readable message.
            mListener = (FragmentUserLibraryViewPager_EventListener) fragmentHandler;
        } catch (ClassCastException e) {
            throw new ClassCastException(ABaseFragmentHandler.class.getCanonicalName()
                    + " must extends " + this.getClass().getCanonicalName() + "_EventListener");
        }
    }

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;

    public FragmentUserLibraryViewPager() {
        GYMLog.d(TAG, "FragmentAlertViewPager ctr");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GYMLog.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        GYMLog.d(TAG, "onCreateView : " + this);
        View rootView = inflater.inflate(R.layout.fragment_alert_viewpager, container, false);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        mSlidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tabs);
        // Replaces the layout id with one computed from a constant string, so the pager gets the
        // same id each time this view is built.
        mViewPager.setId("VP".hashCode());
        // On first creation the adapter field is usually still null; when the view is rebuilt, the
        // adapter kept from an earlier setAdapter is attached again.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mSlidingTabLayout.setOnPageChangeListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        GYMLog.d(TAG, "onActivityCreated : " + this);
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        GYMLog.d(TAG, "onDestroy : " + this);
        mListener = null;
        super.onDestroy();
    }

    /**
     * Needs onCreateView to have run, as it uses the pager and tab views. The adapter is set on
     * the pager before the tab layout is bound to it.
     */
    public void setAdapter(SectionsPagerAdapter sectionsPagerAdapter) {
        GYMLog.d(TAG, "setAdapter adapter, for : " + this);
        this.mSectionsPagerAdapter = sectionsPagerAdapter;

        this.mViewPager.setAdapter(mSectionsPagerAdapter);
        this.mSlidingTabLayout.setViewPager(mViewPager);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /**
     * The handler hears of the selection first, then the adapter records the new page; the adapter
     * must already be set by this point.
     */
    @Override
    public void onPageSelected(int position) {
        if (mListener != null) {
            mListener.onPageSelected(position);
        }

        mSectionsPagerAdapter.setCurrentPage(position);
    }

    public interface FragmentUserLibraryViewPager_EventListener {
        public void onPageSelected(int position);
    }

}
