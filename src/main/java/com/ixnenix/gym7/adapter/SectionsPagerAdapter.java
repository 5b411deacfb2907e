package com.ixnenix.gym7.adapter;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.ixnenix.mymodule.app.GYMLog;

import java.util.List;

/**
 * Builds one fragment per ContentDescriptor and caches the instances by page position.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {
    public static final String TAG = SectionsPagerAdapter.class.getCanonicalName();
    public static final String INNER_FRAGMENT_ARGUMENT__ID = "innerid";
    // Instances cache
    private Fragment[] mInstances;
    // Metadatas describing each tab
    private List<ContentDescriptor> mContent;
    // Current active page index
    private int mCurrentPage=0;
    // Count of content changes; it is part of each page's item id
    private int mGeneration = 0;

    /**
     * Set the current active page
     *
     * @param position Position of the active page
     */
    public void setCurrentPage(int position){
        mCurrentPage=position;
    }

    /**
     * Get the current active page
     *
     * @return Position of the active page
     */
    public int getCurrentPage(){
        return mCurrentPage;
    }

    public SectionsPagerAdapter(FragmentManager fm, List<ContentDescriptor> list) {
        super(fm);
        GYMLog.d(TAG, "ctr");
        mContent = list;
        // The cache has the same size as the list; after the list changes size,
        // notifyDataSetChanged must run before positions are looked up.
        mInstances = new Fragment[mContent.size()];
    }

    @Override
    public void notifyDataSetChanged() {
        // Emptying the cache and giving every page a new item id makes getItem build fresh
        // fragments for the new content: FragmentPagerAdapter finds a page it made by its item id.
        mInstances = new Fragment[mContent.size()];
        mGeneration++;
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position alone until the content changes
        return ((long) mGeneration << 32) + position;
    }

    @Override
    public int getItemPosition(Object object) {
        // Asked only after a content change: every page is made again
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        GYMLog.d(TAG, "getItem position :" + position + ", fragment :" + mInstances[position]);

        // Get instance from cache or instantiate it
        if (mInstances[position] == null) {
            ContentDescriptor desc = mContent.get(position);
            Class<Fragment> fragmentClass = desc.mFragmentClass;
            Fragment fragment = null;
            try {
                // The class needs a public no-argument constructor; any exception leaves null,
                // which is cached and returned.
                fragment = fragmentClass.newInstance();
                // Set fragment extra arguement
                Bundle argBundle = new Bundle();
                // The fragment finds its descriptor id in its arguments under
                // INNER_FRAGMENT_ARGUMENT__ID.
                argBundle.putInt(INNER_FRAGMENT_ARGUMENT__ID, desc.mId);
                fragment.setArguments(argBundle);
            } catch (Exception ex) {
            }
            mInstances[position] = fragment;
        }
        return mInstances[position];
    }

    @Override
    public int getCount() {
        return mContent.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContent.get(position).mTitle;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        GYMLog.d(TAG, "destroyItem, position : " + position);
        // The next getItem for this position creates a new instance. After a content change the
        // cache may be shorter than the old pages.
        if (position < mInstances.length) {
            mInstances[position] = null;
        }

    }

    /**
     * Static class containing the metadatas of a tab
     */
    public static class ContentDescriptor {
        public CharSequence mTitle;
        public int mId;
        private Class mFragmentClass;

        public ContentDescriptor(int id, CharSequence title, Class fragmentClass) {
            mId = id;
            mTitle = title;
            mFragmentClass = fragmentClass;
        }
    }
}
