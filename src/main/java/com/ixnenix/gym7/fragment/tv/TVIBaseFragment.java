/*
 * Contract for TV fragments bound to a TVABaseFragmentHandler: the handler arrives through
 * onAttach and setFragmentHandler, comes back through getFragmentHandler, and getFragment exposes
 * the framework Fragment.
 */
package com.ixnenix.gym7.fragment.tv;

import android.app.Fragment;

import com.ixnenix.gym7.fragmentHandler.tv.TVABaseFragmentHandler;

public interface TVIBaseFragment {

    public interface TVIBaseFragmentEvent {
        public void onInitRootFragment(TVIBaseFragment fragment);
        public void requestMenuRefresh();
    }

    public void onAttach(TVABaseFragmentHandler fragmentHandler);

    public Fragment getFragment();

    public void setFragmentHandler(TVABaseFragmentHandler handler);

    public TVABaseFragmentHandler getFragmentHandler();
}
