/*
 * Shows the logged-in music screen by inflating a plain container layout and, once that view
 * exists, putting a new user-library pager fragment into its main_layout through this fragment's
 * child fragment manager.
 */
package com.ixnenix.gym7.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;

/**
 * Logged-in music screen: its main_layout shows the user's library pager (playlists, albums).
 */
public class MusicSelectorLoggedFragment extends ABaseFragment {

    /**
     * Left empty, so this fragment keeps no reference to its handler.
     */
    @Override
    public void onAttach(ABaseFragmentHandler fragmentHandler) {

    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_challenge, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pager is placed only after the view exists, since replace needs main_layout inside
        // this fragment's view hierarchy.
        changeToViewPagerFragment();
    }

    private void changeToViewPagerFragment() {
        FragmentUserLibraryViewPager fragment = new FragmentUserLibraryViewPager();
        // The child manager ties the pager to this fragment's lifecycle rather than to the
        // activity's.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replace removes any fragment already in main_layout, so a repeated view creation does
        // not stack pagers.
        ft.replace(R.id.main_layout, fragment, "FragmentUserLibraryViewPager");
        // The commit is not rejected if the state was already saved; the transaction can then be
        // lost on restore.
        ft.commitAllowingStateLoss();
    }
}
