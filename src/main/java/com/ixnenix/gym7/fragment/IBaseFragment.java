package com.ixnenix.gym7.fragment;

import androidx.fragment.app.Fragment;

import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;

/**
 * Base interface for the fragments of this app
 */
public interface IBaseFragment {
    /**
     * Provide child fragment communication with the parent fragment and activity.
     */
    public interface IBaseFragmentEvent {
        /**
         * Asks the host to refresh its menu.
         */
        public void requestMenuRefresh();
        /**
         * Reports the given fragment to the host as its root fragment.
         */
        public void onInitRootFragment(IBaseFragment rootFragment);
    }
    /**
     * Called when the given handler does provide this fragment
     */
    public void onAttach(ABaseFragmentHandler fragmentHandler);
    public void setFragmentHandler(ABaseFragmentHandler baseFragmentHandler);
    public ABaseFragmentHandler getFragmentHandler();
    /**
     * Gives access to the support Fragment behind this interface, which the interface itself does
     * not extend.
     */
    public Fragment getFragment();
}
